package com.selbero.azimov.pojo.menuitems;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.NavigationItem;

/**
 * A drawer row with a count next to its name; the count is hidden at 0.
 */
public abstract class AbsBadgedMenuItem extends StandardMenuItem {

    /**
     * @param tab the tab of this row
     */
    public AbsBadgedMenuItem(NavigationItem tab) {
        super(tab);
    }

    /**
     * @return the count to show
     */
    protected abstract int getBadgeCount();

    @Override
    protected void createView() {
        // The base class binds the row first; the badge is set up after it.
        super.createView();
        initBadge();
    }

    /**
     * Shows the current count, or hides the badge at 0.
     */
    protected void initBadge() {
        // Before getView has made the row, there is nothing to update, so calling this early does
        // nothing.
        if (mView == null) {
            return;
        }
        TextView badge = (TextView) mView.findViewById(R.id.row_menudrawer_badge);
        int count = getBadgeCount();
        badge.setText(String.valueOf(count));
        // A negative count is hidden too.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
