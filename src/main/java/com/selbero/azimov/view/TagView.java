/*
 * Displays a tag as a padded, clickable pill showing its uppercased name. A click logs an
 * analytics event and posts navigation to the tags list for that tag's serial. Construction runs
 * the protected hooks in order (theme and click listener, then createView, then setText), so a
 * subclass can change each step.
 */
package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

public class TagView extends LinearLayout {
	
	private TextView mTxtName;
	protected Nav mNav;
	private Tag mTag;

	public TagView (Tag tag, Nav nav) {
		super(Controller.getContext());
		// Runs before mNav and mTag are assigned, so overrides of theme or setOnClickListener see
		// both as null.
		baseConstructor();
		mNav = nav;
		mTag = tag;
		createView();
		setText();
	}

	protected void setText() {
		// The text is computed off the UI thread and then applied through Util.runOnUiThread,
		// because views may only be changed on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = getTagText();
				Util.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Guards against a subclass createView that leaves the text view unset.
						if(mTxtName != null) {
							mTxtName.setText(text);
						}
					}			
				});
			}		
		}).start();
	}
	
	public void baseConstructor() {
		setOrientation(HORIZONTAL);
		theme();
		setOnClickListener();
	}

	protected void setOnClickListener() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagView.this.onClick();
			}
		});
	}

	protected void onClick() {
		Analytics.getInstance().trackEvent(mNav, "Tag Clicked", null);
		Nav tagsNav = new Nav("/tags_list");
		tagsNav.setSerial(mTag.getSerial());
		ReplaceInfoUtil.post(tagsNav);
	}

	protected void theme() {
		setBackgroundResource(R.drawable.tag_bg);
		int padding = Util.dpToPixel(5);
		int paddingTopBottom = Util.dpToPixel(2);
		setPadding(padding, paddingTopBottom, padding, paddingTopBottom);

		setGravity(Gravity.CENTER);
	}
	
	protected void createView() {
		mTxtName = new TextView(getContext());
		mTxtName.setTextColor(getResources().getColor(R.color.tag_text_color));
		addView(mTxtName);
	}

	protected String getTagText() {
		return mTag.getName().toUpperCase();
	}
	
	/**
	 * Appends a delete icon 5dp to the right of the name; no click handling is attached here.
	 */
	public void enableDelete() {
		ImageView imgDelete = new ImageView(getContext());
		imgDelete.setImageResource(R.drawable.delete_tags);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.dpToPixel(5), 0, 0, 0);
		addView(imgDelete, params);
	}
}
