/*
 * onMeasure does all the placing: it measures each child at its natural size and walks them in
 * child order, wrapping to a new line when a child would pass the width. It stores each left and
 * top in mPositions, and onLayout only applies them. At the line limit the rest stay unplaced, and
 * the ellipse view takes the end of the last line. The ellipse is added as a child lazily during
 * the first measure after it is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to new lines. With a line limit, the children
 * that would go past the last line are left out and the ellipse view (e.g. "more...") is shown
 * at the end of that line instead.
 */
public class EllipseFlowLayout extends ViewGroup {

    /**
     * MAX_VALUE means no line limit, so by default nothing is cut.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    private View mEllipseView;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    /** Left, top of each child as laid out in the last measure; null for a child left out. */
    private int[][] mPositions = new int[0][];

    public EllipseFlowLayout(Context context) {
        super(context);
        init();
    }

    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 4dp in pixels; for example, density 2 gives 8 px between children and between lines.
        mHorizontalSpacing = Math.round(4 * getResources().getDisplayMetrics().density);
        mVerticalSpacing = mHorizontalSpacing;
    }

    /**
     * The most lines shown.
     */
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines < 1 ? 1 : maxLines;
        requestLayout();
    }

    /**
     * The view shown at the end of the last line when children are left out.
     */
    public void setEllipseView(View ellipseView) {
        // The old ellipse is removed only while it is still this layout's child; the new one is
        // added in the next onMeasure.
        if (mEllipseView != null && mEllipseView.getParent() == this) {
            removeView(mEllipseView);
        }
        mEllipseView = ellipseView;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mEllipseView != null && mEllipseView.getParent() == null) {
            // addViewInLayout adds the child without asking for another layout pass, which matters
            // because this runs inside measure. Index -1 puts it last.
            addViewInLayout(mEllipseView, -1, generateDefaultLayoutParams(), true);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width, nothing ever wraps.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int count = getChildCount();
        mPositions = new int[count][];
        int ellipseIndex = mEllipseView == null ? -1 : indexOfChild(mEllipseView);
        int ellipseWidth = 0;
        if (ellipseIndex >= 0) {
            mEllipseView.measure(childSpec, childSpec);
            ellipseWidth = mEllipseView.getMeasuredWidth();
        }

        int x = 0;
        int y = 0;
        int line = 1;
        int lineHeight = 0;
        int usedWidth = 0;
        boolean cut = false;
        int lastOnLine = -1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i == ellipseIndex || child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childSpec, childSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already holds the trailing spacing, so it is the next slot's left. The x > 0 test
            // keeps the first child of a line from wrapping, even when it is wider than the line.
            // Example: max 100, spacing 8, widths 40, 40, 10: lefts 0 and 48, then x is 96, and 96
            // + 10 > 100, so the third child wraps.
            if (x > 0 && x + w > maxWidth) {
                // Children after this point keep null positions, so onLayout gives them zero size.
                if (line == mMaxLines) {
                    cut = true;
                    break;
                }
                line++;
                x = 0;
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            mPositions[i] = new int[]{x, y};
            lastOnLine = i;
            x += w + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
            // Subtracting the spacing leaves out the trailing gap after the last child.
            usedWidth = Math.max(usedWidth, x - mHorizontalSpacing);
        }

        // Without a cut, the ellipse keeps a null position and is hidden.
        if (cut && ellipseIndex >= 0) {
            // drop children from the end of the last line until the ellipse fits after them
            while (lastOnLine >= 0 && x > 0 && x + ellipseWidth > maxWidth) {
                int[] pos = mPositions[lastOnLine];
                // A position on an earlier line ends the drops, so only the last line loses
                // children.
                if (pos == null || pos[1] != y) {
                    break;
                }
                mPositions[lastOnLine] = null;
                // Example: max 100, ellipse width 30, x is 96: 96 + 30 > 100, so the child at left
                // 48 is dropped, x becomes 48, and the ellipse fits at 48.
                x = pos[0];
                lastOnLine--;
                // The skipped slots are gone children, children left out, or the ellipse itself.
                while (lastOnLine >= 0 && mPositions[lastOnLine] == null) {
                    lastOnLine--;
                }
            }
            // The ellipse is placed at x even when the loop ended before it fit.
            mPositions[ellipseIndex] = new int[]{x, y};
            lineHeight = Math.max(lineHeight, mEllipseView.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, x + ellipseWidth);
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // y is the top of the last line, so adding its tallest child gives the content height.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The min guards against children added or removed since the last measure.
        int count = Math.min(getChildCount(), mPositions.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int[] pos = mPositions[i];
            if (pos == null) {
                // Zero bounds hide the children left out, and gone children too, since they have
                // no position.
                child.layout(0, 0, 0, 0);
            } else {
                int left = getPaddingLeft() + pos[0];
                int top = getPaddingTop() + pos[1];
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
