package com.selbero.azimov.pojo.menuitems;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.ActiveFragmentInfo;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

import java.util.HashMap;

/**
 * Conformer class for any standard icon and text
 * navigation items, that can be selected and
 * such.
 *
 */
public class StandardMenuItem extends MenuItem {

    // icon view and drawable
    protected ImageView mImgIcon;
    protected Drawable mIcon;
    // nav
    private Nav mNav;

    /**
     * Construct a standard menu item
     *
     * @param tab
     */
    public StandardMenuItem(NavigationItem tab) {
        super(tab);
        mNav = tab.getNav();
    }

    /**
     * Handle new menu replacements
     */
    public void onReplace(Nav nav) {
        // Exactly one item should match the active nav, so every other item is cleared when a
        // replacement is posted.
        if (mNav.equals(nav)) {
            mView.setSelected(true);
        } else {
            mView.setSelected(false);
        }
    }

    /**
     * On first load, this will trigger
     *
     * @param info
     */
    @Subscribe
    public void onFirstFragment(ActiveFragmentInfo info) {
        onReplace(info.nav);
    }

    /**
     * Create the view
     */
    @Override
    protected void createView() {
        // Order matters: title and icon are resolved before the views are found, and the icon is
        // set only after mImgIcon is bound.
        mName = initTitle();
        mIcon = initIconDrawable();
        initGlobalViews();
        setIconDrawable();
        setBackground();
        setDivider();
        setOnClickListener();
    }

    /**
     * Set the onclick listener
     */
    private void setOnClickListener() {
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StandardMenuItem.this.onClick();
            }
        });
    }

    /**
     * Set the divider to the view
     */
    private void setDivider() {
        Drawable drawableDivider = Theme.DrawableBuilder.with(mContext).res(R.color.menudrawer_divider).build();
        ImageView divider = (ImageView) getView().findViewById(R.id.img_divider);
        // A plain color divider has no size of its own, so it gets a fixed 1-pixel height. Image
        // dividers wrap their own height.
        if (drawableDivider instanceof ColorDrawable) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            divider.setLayoutParams(params);
        }
        divider.setImageDrawable(drawableDivider);
    }

    /**
     * Init the title
     */
    protected String initTitle() {
        return mTab.getTitle();
    }

    /**
     * Set the background state selector handler to the view
     */
    private void setBackground() {
        Drawable bgDrawable = Theme.getDrawableSelector(mContext, R.drawable.menudrawer_row_bg);
        Reflect.setViewBackgroundDrawable(mView, bgDrawable);
    }

    /**
     * Populate the icon view
     */
    protected void setIconDrawable() {
        if (mIcon != null) {
            mImgIcon.setImageDrawable(mIcon);
        } else {
            mImgIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Init the icon drawable
     */
    protected Drawable initIconDrawable() {

        // track the drawable
        Drawable drawable = null;

        // set the icon
        String iconName = mTab.getIcon();
        // With no icon name, null is returned and setIconDrawable hides the icon view while
        // keeping its space.
        if (!TextUtils.isEmpty(iconName)) {
            // load the tinted icon
            int iconTint = Theme.getColor(mContext, R.color.menudrawer_iconColor);
            drawable = Theme.DrawableBuilder.with(mContext)
                    .name(iconName)
                    .tint(iconTint)
                    .build();

            // load fall back icon
            if (drawable == null) {
                // If the named icon cannot be built, the nav_eventbase icon is used with the same
                // tint.
                drawable = Theme.DrawableBuilder.with(mContext).name("nav_eventbase").tint(iconTint).build();
            }
        }

        return drawable;
    }

    /**
     * Init the global view variables
     */
    protected void initGlobalViews() {
        // fields
        mTxtName = (TextView) mView.findViewById(R.id.row_menudrawer_tab_name);
        mImgIcon = (ImageView) mView.findViewById(R.id.menudrawer_tab_icon);
    }

    @Override
    protected int getInflationView() {
        return R.layout.row_menudrawer;
    }

    /**
     * On the click of the menu item
     */
    public void onClick() {
        final Nav nav = mTab.getNav();
        ReplaceInfo ri = new ReplaceInfo(nav);
        ri.setMenuItemSerial(mTab.getSerial());

        // Game action for menu item click
        triggerGameAction();

        // post the replace event
        BusProvider.post(ri);
    }

    /**
     * Trigger a navigation game action
     */
    private void triggerGameAction() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The game action gets the tab's position under "index".
        params.put("index", mTab.getIndex());
        GameApi.getInstance().triggerAction(GameActionType.NAV_ITEM, params);
    }

    @Override
    public void refreshView() {
        // do nothing by default
    }

    @Override
    public void unregister() {
        BusProvider.unregister(this);
    }

    @Override
    public void register() {
        BusProvider.register(this);
    }
}
