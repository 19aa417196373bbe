/*
 * Stand-in for appcompat-v7's ActionBar: appcompat-v7 is not served to this build, so this class
 * hands the calls the app makes on the support action bar to the framework's android.app.ActionBar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The support action bar, over the window's framework action bar.
 */
public class ActionBar {

    private final android.app.ActionBar mActionBar;

    /**
     * Wraps a framework action bar.
     *
     * @param actionBar the window's action bar
     */
    public ActionBar(android.app.ActionBar actionBar) {
        // Appcompat's ActionBar is abstract and made by the activity, while this stub wraps the
        // framework bar.
        mActionBar = actionBar;
    }

    /**
     * @return the title shown, or null
     */
    public CharSequence getTitle() {
        return mActionBar.getTitle();
    }

    /**
     * @param title the title to show
     */
    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    /**
     * @param resId the drawable to show as the logo
     */
    public void setLogo(int resId) {
        mActionBar.setLogo(resId);
    }

    /**
     * @param elevation the bar's elevation in pixels
     */
    public void setElevation(float elevation) {
        mActionBar.setElevation(elevation);
    }

    /**
     * @param drawable the bar's background, or null for none
     */
    public void setBackgroundDrawable(Drawable drawable) {
        mActionBar.setBackgroundDrawable(drawable);
    }

    /**
     * @param view the custom view of the bar
     */
    public void setCustomView(View view) {
        mActionBar.setCustomView(view);
    }

    /**
     * @param showCustom true to show the custom view
     */
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mActionBar.setDisplayShowCustomEnabled(showCustom);
    }

    /**
     * @return the custom view set, or null
     */
    public View getCustomView() {
        return mActionBar.getCustomView();
    }
}
