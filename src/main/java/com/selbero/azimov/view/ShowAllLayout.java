/*
 * Shows a window of list rows built by a ShowMoreViewCreator, each row followed by a divider. When
 * there are more rows than the threshold, it appends a "show all" row that toggles the remaining
 * rows in and out. setViewCreator must be called before init, because init and expand build every
 * row through the creator. Children are kept as row/divider pairs with the toggle row always last,
 * and the insert and remove positions rely on that.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;

public class ShowAllLayout extends LinearLayout {
	
	private boolean mIsExpanded = false;
	
	private int mIndexStartShow;
	private int mTotalCount;
	
	private ShowMoreViewCreator mViewCreator;
	
	private TextView mTxtLabel;
	private ImageView mImgArrow;
	
	private int mThreshold;
	
	public ShowAllLayout(Context context) {
		super(context);
		// Window size comes from settings and is 3 when the key is unset.
		mThreshold = Settings.getInt("CONFIG_list_show_more_threshold", 3);	
	}
	
	public int getThreshold() {
		return mThreshold;
	}
	
	public void init(int indexStartShow, int totalCount) {
		mIndexStartShow = indexStartShow;
		mTotalCount = totalCount;
		
		// Example: with threshold 3, start 2 and total 7, this shows rows 2, 3 and 4 as six
		// children ahead of the toggle row.
		for(int i = 0; i<Math.min(mThreshold, totalCount); i++) {
			View view = mViewCreator.createView(indexStartShow + i, this);						
			addView(view);
			View divider = mViewCreator.createDivider();	
			addView(divider);				
		}
		
		if(totalCount > mThreshold) {
			View showAllView = LayoutInflater.from(getContext()).inflate(R.layout.row_showall, this, false);
			
			mTxtLabel = (TextView) showAllView.findViewById(R.id.label);
			mImgArrow = (ImageView) showAllView.findViewById(R.id.image);

			addView(showAllView);

			showAllView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}		
			});
		}
		
	}
	
	private void toggle() {
		if(!mIsExpanded) {
			expand();
		} else {
			collapse();
		}
		mIsExpanded = !mIsExpanded;
	}
	
	private void expand() {
		mTxtLabel.setText(R.string.show_less);
		mImgArrow.setImageResource(R.drawable.showall_uparrow);
		
		// Rows before the window go to the front as pairs at i*2 and i*2+1, and rows after it go
		// just before the toggle row. With start 2, threshold 3 and total 7, this adds rows 0, 1,
		// 5 and 6, giving 14 children plus the toggle row.
		for (int i = 0; i < mIndexStartShow; i++) {
			View before = mViewCreator.createView(i, this);
			addView(before, i * 2);
			View divider = mViewCreator.createDivider();
			addView(divider, i * 2 + 1);
		}
		
		for (int i = mIndexStartShow + mThreshold; i < mTotalCount; i++) {
			View after = mViewCreator.createView(i, this);
			addView(after, getChildCount() - 1);
			View divider = mViewCreator.createDivider();
			addView(divider, getChildCount() - 1);
		}
	}
	
	private void collapse() {
		mTxtLabel.setText(R.string.show_all);
		mImgArrow.setImageResource(R.drawable.showall_downarrow);
		
		for(int i = 0; i < mIndexStartShow; i++) {
			removeViewAt(0);
			removeViewAt(0);
		}
		
		// Index getChildCount()-2 is first the last divider before the toggle row and then the row
		// above it, so each pass drops one trailing pair and leaves the toggle row in place.
		for(int i = mIndexStartShow + mThreshold; i<mTotalCount; i++) {
			removeViewAt(getChildCount() - 2);
			removeViewAt(getChildCount() - 2);
		}
	}
	
	public void setViewCreator(ShowMoreViewCreator viewCreator) {
		mViewCreator = viewCreator;
	}
}
