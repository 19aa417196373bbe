package com.selbero.azimov.pojo.menuitems;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.otto.ActiveFragmentInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.ImageUtil;

/**
 * Menu item for the user profile tab.
 */
public class ProfileMenuItem extends AbsBadgedMenuItem {

    private String mIconPath;
    private TextView mTxtRight;
    private AttendeeApi mAttendeeApi;

    public ProfileMenuItem(NavigationItem tab) {
        super(tab);
        mIconPath = "";
    }

    /**
     * The badge is refreshed only when the sync actually received messages.
     */
    @Subscribe
    public void OnNewDirectMessagesSynced(final AttendeeMessagingApi.OnNewDirectMessagesSynced onNewDirectMessagesSynced) {

        // check if updates available
        if (onNewDirectMessagesSynced.mReceived) {
            initBadge();
        }
    }

    @Subscribe
    public void onDirectMessageConversationRead(final AttendeeMessagingApi.OnDirectMessageConversationRead onDirectMessageConversationRead) {
        initBadge();
    }

    /**
     * {@inheritDoc}
     */
    @Subscribe
    @Override
    public void onFirstFragment(ActiveFragmentInfo info) {
        onReplace(info.nav);
    }

    @Override
    protected int getInflationView() {
        return R.layout.row_menudrawer_profile;
    }

    @Override
    protected void initGlobalViews() {
        super.initGlobalViews();
        mTxtRight = (TextView) mView.findViewById(R.id.row_menudrawer_tab_right);
        mImgIcon = (ImageView) mView.findViewById(R.id.menudrawer_tab_icon_avatar);
    }

    /**
     * Override the create view so we get access to the user data.
     */
    @Override
    protected void createView() {
        // This must run before super.createView(), which calls initTitle and the icon hooks that
        // use mAttendeeApi and mIconPath.
        mAttendeeApi = AttendeeApi.getInstance();
        mIconPath = initIconPath();

        super.createView();

        // hide the non-sign in text if the user is logged in
        if (!mAttendeeApi.isLoggedIn(mContext)) {
            mTxtRight.setVisibility(View.VISIBLE);
            mTxtRight.setText(R.string.my_profile_nav_tab_not_signed_in);
        } else {
            mTxtRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getBadgeCount() {
        int badgeCount = 0;

        // Unread counts are shown only for a logged-in user and only when the tab options set
        // show_unread_message_count to 1; missing options mean 0.
        if (mAttendeeApi.isLoggedIn(mContext) &&
                mTab.getOptionsJson() != null &&
                mTab.getOptionsJson().optInt("show_unread_message_count", 0) == 1) {
            badgeCount = DirectMessages.getUnreadDirectMessagesCount(mContext);
        }

        return badgeCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshView() {
        // always refresh
        createView();
        setText();
        setIconDrawable();
    }

    /**
     * @param color The color of the text.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mTxtRight.setTextColor(color);
    }

    private String initIconPath() {
        String iconPath = "";

        // When logged out the path stays "", so only the placeholder is shown.
        if (isAttendeeInfoAvailable()) {
            final Attendee user = mAttendeeApi.getCurrentAttendee(mContext);

            if (user != null && user.exist()) {
                iconPath = user.picture_url();
            } else {
                // check external user
                iconPath = PrefsGlobal.getInstance().get("external_user_picture_url", null);
            }
        }

        return iconPath;
    }

    @Override
    protected Drawable initIconDrawable() {
        return mContext.getResources().getDrawable(R.drawable.profile_placeholder);
    }

    @Override
    protected void setIconDrawable() {
        boolean showIcon = Settings.getBoolean("CONFIG_user_profile_photo_enabled", true);
        if (showIcon) {
            // set the placeholder icon and load the picture path separately
            ImageUtil.PopulateImageView.with(mContext, mImgIcon, mIconPath).
                    placeholder(mIcon).
                    run();
        } else {
            // hide the icon
            mImgIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String initTitle() {
        String title = super.initTitle();

        if (isAttendeeInfoAvailable()) {
            final Attendee user = mAttendeeApi.getCurrentAttendee(mContext);

            if (user != null && user.exist()) {
                title = user.name();
            } else {
                // check external user
                final String userName = PrefsGlobal.getInstance().get("external_user_profile_name", null);
                // An empty or missing external name keeps the tab's own title.
                if (!TextUtils.isEmpty(userName)) {
                    title = userName;
                }
            }
        }

        return title;
    }

    /**
     * @return whether the user is logged in, so the user account can be used.
     */
    private boolean isAttendeeInfoAvailable() {
        return mAttendeeApi.isLoggedIn(mContext);
    }
}
