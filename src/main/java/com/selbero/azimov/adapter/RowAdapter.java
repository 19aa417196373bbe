package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's cursor lists: one row layout per row, a click listener on every row, an
 * optional section header at the top of a row (views R.id.header_layout, R.id.header_title1 and
 * R.id.header_title2 of the row layout) and helpers to fill the row's views.
 */
public abstract class RowAdapter extends CursorAdapter {

    /**
     * The activity of the list, when the adapter was made with one
     */
    protected FragmentActivity mActivity;

    private final View.OnClickListener mItemClickListener;

    /**
     * Every image view that was filled is kept here, so clearImageViews can release its picture.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();

    /**
     * @param context           the activity of the list
     * @param cursor            the rows, or null until loaded
     * @param itemClickListener what a tap on a row does; the row's tag holds its serial
     */
    public RowAdapter(Context context, Cursor cursor, View.OnClickListener itemClickListener) {
        // Flags 0: the adapter does not watch the cursor for changes; new rows come only when a
        // new cursor is set.
        super(context, cursor, 0);
        // mActivity stays null when the context is not a FragmentActivity.
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
        mItemClickListener = itemClickListener;
    }

    /**
     * @return the layout of the row at the cursor's position
     */
    protected abstract int getLayoutResId(Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent supplies layout params only. The list adds the row itself, so the row is not
        // attached here.
        View view = LayoutInflater.from(context).inflate(getLayoutResId(cursor), parent, false);
        Drawable selector = Theme.getDrawableSelector(context, R.drawable.row_bg_selector);
        View content = view.findViewById(R.id.content_layout);
        // The selector goes on content_layout when the row has one, otherwise on the whole row.
        // With no selector, the inflated background stays.
        if (selector != null) {
            Reflect.setViewBackgroundDrawable(content != null ? content : view, selector);
        }
        return view;
    }

    /**
     * Sets the row's click listener, if any (without one, taps go to the list's item click
     * listener); subclasses fill the row after calling this.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Once set, the listener stays on recycled rows. With null, nothing is set and the list
        // handles taps.
        if (mItemClickListener != null) {
            view.setOnClickListener(mItemClickListener);
        }
    }

    /**
     * Shows the section header on the first row of each section: the section is the text of the
     * cursor columns given (a column -1 takes the default text instead).
     *
     * @param sectionCols the columns of the first and second header lines
     * @param defHeader1  the first line when there is no column for it
     * @param defHeader2  the second line when there is no column for it
     */
    public void displayAutoHeader(Context context, View view, Cursor cursor, int[] sectionCols,
            String defHeader1, String defHeader2) {
        View header = view.findViewById(R.id.header_layout);
        if (header == null) {
            return;
        }
        String header1 = getSectionText(cursor, sectionCols, 0, defHeader1);
        String header2 = getSectionText(cursor, sectionCols, 1, defHeader2);
        // When both lines are empty, no header is shown, even on the first row.
        boolean show = !TextUtils.isEmpty(header1) || !TextUtils.isEmpty(header2);
        int position = cursor.getPosition();
        // The first row shows any header that is not empty. Any other row is compared with the row
        // above, and the cursor is moved back because callers read the current row after this.
        if (show && position > 0 && cursor.moveToPosition(position - 1)) {
            // same section as the row above: no header
            show = !(TextUtils.equals(header1, getSectionText(cursor, sectionCols, 0, defHeader1))
                    && TextUtils.equals(header2, getSectionText(cursor, sectionCols, 1, defHeader2)));
            cursor.moveToPosition(position);
        }
        header.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            populateTextView((TextView) header.findViewById(R.id.header_title1), header1);
            populateTextView((TextView) header.findViewById(R.id.header_title2), header2);
        }
    }

    private static String getSectionText(Cursor cursor, int[] sectionCols, int which, String def) {
        // A null array, a short array or -1 takes the default. For example, NO_SECTION {-1} makes
        // both lines default.
        if (sectionCols == null || sectionCols.length <= which || sectionCols[which] < 0) {
            return def;
        }
        return cursor.getString(sectionCols[which]);
    }

    /**
     * Keeps the serial of the row in its tag, for the click listener.
     */
    protected void setViewTag(View view, long serial) {
        // The serial is boxed as a Long, because readers check the tag with instanceof Long.
        view.setTag(Long.valueOf(serial));
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    protected void populateTextView(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        // The text is always set, so a recycled row does not keep old text; null or "" also hides
        // the view.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the picture into the view, showing the placeholder meanwhile or when there is none.
     */
    protected void populateImageView(Context context, ImageView imageView, String url, Drawable placeholder) {
        if (imageView == null) {
            return;
        }
        // Recycled views are listed once, so the list grows only with the number of distinct
        // views.
        if (!mImageViews.contains(imageView)) {
            mImageViews.add(imageView);
        }
        ImageUtil.PopulateImageView.with(context, imageView, url).placeholder(placeholder).run();
    }

    /**
     * Shows or hides the view.
     */
    protected void populateVisibleView(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets go of the pictures of the rows (called when the list's view is destroyed).
     */
    public void clearImageViews() {
        for (ImageView imageView : mImageViews) {
            imageView.setImageDrawable(null);
        }
        // The list is emptied too, so the adapter no longer holds the row views.
        mImageViews.clear();
    }
}
