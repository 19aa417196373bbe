package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * What a list shows when it has no rows, in one of two states: {@link #STATE_EMPTY} shows the
 * views added to it (the message), {@link #STATE_LOADING} a progress wheel instead.
 */
public class EmptyView extends FrameLayout {

    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADING = 1;

    private final List<View> mStateViews = new ArrayList<>();
    private ProgressBar mProgress;
    private int mState = STATE_EMPTY;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        // super.addView bypasses the override, so the wheel never counts as a state view. Index -1
        // appends it.
        super.addView(mProgress, -1, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // mState is already STATE_EMPTY, so this call hides the wheel.
        setState(STATE_EMPTY);
    }

    /**
     * All addView overloads end here, so views inflated from a layout are tracked too.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != mProgress) {
            mStateViews.add(child);
            // A view added later takes the current state at once, so one added while loading stays
            // hidden.
            child.setVisibility(mState == STATE_EMPTY ? VISIBLE : GONE);
        }
    }

    /**
     * The index-th view added to it (0 = the first).
     */
    public View getStateView(int index) {
        // An index out of range gives null rather than throwing.
        return index >= 0 && index < mStateViews.size() ? mStateViews.get(index) : null;
    }

    /**
     * Shows the added views ({@link #STATE_EMPTY}) or the progress wheel ({@link #STATE_LOADING}).
     */
    public void setState(int state) {
        // Any other state hides both the wheel and the added views.
        mState = state;
        mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        for (View view : mStateViews) {
            view.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        }
    }
}
