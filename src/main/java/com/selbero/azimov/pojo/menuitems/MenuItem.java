package com.selbero.azimov.pojo.menuitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.MenuItemInterface;
import com.selbero.azimov.model.NavigationItem;

/**
 * A row of the navigation drawer for one tab. The row view is made the first time it is asked
 * for: the layout of {@link #getInflationView()} is inflated, then {@link #createView()} binds it
 * and {@link #setText()} shows the name.
 */
public abstract class MenuItem implements MenuItemInterface {

    protected NavigationItem mTab;
    protected Context mContext;
    protected View mView;
    protected String mName;
    protected TextView mTxtName;

    /**
     * @param tab the tab of this row
     */
    public MenuItem(NavigationItem tab) {
        mTab = tab;
        // The context is taken once, when the row is made, and used for every inflation.
        mContext = Controller.getContext();
    }

    /**
     * @return the layout of the row
     */
    protected abstract int getInflationView();

    /**
     * Binds the inflated row to the tab; sets {@link #mName} and {@link #mTxtName}.
     */
    protected abstract void createView();

    /**
     * @return the row view, made on first use
     */
    @Override
    public View getView() {
        if (mView == null) {
            // Inflated with no parent, so the layout's root layout params are not applied. This
            // must happen before createView, which reads mView.
            mView = LayoutInflater.from(mContext).inflate(getInflationView(), null);
            createView();
            // This runs after createView because createView is what sets mName and mTxtName.
            setText();
        }
        return mView;
    }

    /**
     * Shows the name in the row.
     */
    protected void setText() {
        if (mTxtName != null) {
            mTxtName.setText(mName);
        }
    }

    /**
     * @param color the colour of the row's name
     */
    @Override
    public void setTextColor(int color) {
        // Makes sure the row exists. The subclass's createView must set mTxtName, or the next line
        // throws.
        getView();
        mTxtName.setTextColor(color);
    }
}
