/*
 * Shows one category table's rows as single-line cells and navigates when a row is tapped. The
 * activity constructor builds a click listener that reads the serial from the view tag and asks
 * the Category whether it has children. It then posts a ReplaceInfo carrying a Nav path on the
 * bus: the sub-category list when children exist, the item list otherwise. bindView reads the
 * serial, count, title and picture URL by fixed column positions and takes section headers from a
 * "section" column. The default header strings are read on every bind, so the setters affect rows
 * bound after they are called.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

public class CategoryAdapter extends RowAdapter {

	private String mTableName;
	private String mDefaultHeader1;
	private String mDefaultHeader2;
	/**
	 * Null until the first bind, then it caches the index of the "section" column for later rows;
	 * getColumnIndex returns -1 when that column is absent.
	 */
	private Integer mSectionCursorIndex;
	
	public CategoryAdapter(final FragmentActivity activity, Cursor cursor,
			final String tableName) {
		this(activity, cursor, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The cast relies on bindView having tagged the row view with its Long serial.
				Long serial = (Long) view.getTag();
				Category category = new Category(tableName, serial);

				// A table name outside the three handled ones leaves the path empty, so the check
				// below posts nothing. For example, an event_category row with children goes to
				// "/event_categories", and one without children goes to "/events".
				String path = "";
				boolean showCategory = category.hasChildren(activity);
				if (tableName.equals("event_category")) {
					if (showCategory) {
						path = "/event_categories";
					} else {
						path = "/events";
					}

				} else if (tableName.equals("venue_category")) {
					if (showCategory) {
						path = "/venue_categories";
					} else {
						path = "/venues";
					}
				} else if (tableName.equals("event_type_category")) {
					if (showCategory) {
						path = "/index_categories";
					} else {
						path = "/indexes";
					}
				}

				if (!TextUtils.isEmpty(path)) {
					Nav nav = new Nav(path);
					// The serial is passed as text, e.g. 42 becomes "42".
					nav.setCategory(String.valueOf(serial));
					ReplaceInfo replaceInfo = new ReplaceInfo(nav);
					BusProvider.post(replaceInfo);
				}
			}
		}, tableName);
	}

	public CategoryAdapter(Context context, Cursor cursor,
			View.OnClickListener itemClickListener, String tableName) {
		super(context, cursor, itemClickListener);
		mTableName = tableName;
	}

	@Override
	protected int getLayoutResId(Cursor cursor) {
		return R.layout.row_1line;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		TextView eventCategoryName = (TextView) view.findViewById(R.id.title);
		
		if (mSectionCursorIndex == null) {
			mSectionCursorIndex = cursor.getColumnIndex("section");
		}
		
		displayAutoHeader(context, view, cursor,
				new int[] { mSectionCursorIndex }, 
				mDefaultHeader1, mDefaultHeader2);
		
		// The column layout read here is: 0 is the serial, 1 the item count, 2 the title and 3 the
		// picture URL.
		long serial = cursor.getLong(0);
		setViewTag(view, serial);
		
		// The thumbnail is shown unless the setting turns it off, and the placeholder type follows
		// the table name, with GENERIC for any other table.
		if (Settings.getBoolean("CONFIG_show_category_row_thumbnail", true)) {
			thumbnail.setVisibility(View.VISIBLE);
			Drawable placeholderDrawable;
			if (mTableName.equals("event_category")) {
				placeholderDrawable = ViewUtil
						.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.EVENT);
			} else if (mTableName.equals("event_type_category")) {
				placeholderDrawable = ViewUtil
						.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.INDEX);
			} else if (mTableName.equals("venue_category")) {
				placeholderDrawable = ViewUtil
						.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.VENUE);
			} else {
				placeholderDrawable = ViewUtil
						.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.GENERIC);
			}

			// A serial of -1 always shows the placeholder
			if (serial == -1) {
				thumbnail.setImageDrawable(placeholderDrawable);
			} else {
				// Any other serial loads the picture URL from column 3, and the placeholder is
				// passed in as the image to use with it.
				ImageUtil.PopulateImageView.with(context, thumbnail,
						cursor.getString(3)).placeholder(placeholderDrawable)
						.run();
			}

		} else {
			thumbnail.setVisibility(View.GONE);
		}

		String title = cursor.getString(2);
		
		// When the count is not hidden, a title "Music" with count 5 becomes "Music (5)"; a
		// negative count such as -1 leaves "Music" unchanged.
		if (!Settings.getBoolean("CONFIG_sub_category_records_amt_in_cell_hide", false)) {
			int numberItems = cursor.getInt(1);
			if (numberItems >= 0) {
				title += " (" + numberItems + ")";
			}
		}
		eventCategoryName.setText(title);
	}

	public void setDefaultHeader1(String defaultHeader1) {
		mDefaultHeader1 = defaultHeader1;
	}
	
	public void setDefaultHeader2(String defaultHeader2) {
		mDefaultHeader2 = defaultHeader2;
	}
	
}
