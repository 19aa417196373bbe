package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that tells a listener of each scroll.
 */
public class AzimovScrollView extends ScrollView {

    /**
     * Hears the scroll position of an {@link AzimovScrollView}.
     */
    public interface ScrollViewListener {
        /**
         * x and y are the new scroll offsets in pixels; oldx and oldy are the previous ones.
         */
        void onScrollChanged(AzimovScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener mScrollViewListener;

    public AzimovScrollView(Context context) {
        super(context);
    }

    public AzimovScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener of the scrolls (null for none).
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        // Holds a single listener; setting another replaces the old one.
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Runs on every scroll change, including ones made in code. With no listener set, only the
        // base handling runs.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
