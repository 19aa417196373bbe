package com.selbero.azimov.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * Puts the event's theme colours on an activity's frame: the action bar and the status bar.
 */
public final class Themer {

    private Themer() {
    }

    /**
     * Colours the activity's action bar and status bar from the theme.
     */
    public static void theme(Activity activity) {
        int background = Theme.getColor(activity, R.color.actionbar_background);
        ActionBar actionBar = activity.getActionBar();
        // This is null for an activity whose theme has no action bar; the status bar is still
        // coloured.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(background));
        }
        // setStatusBarColor exists from API 21 on; older devices keep their own status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darker(background));
        }
    }

    /**
     * The colour a fifth darker, as status bars are drawn under their action bars.
     */
    static int darker(int color) {
        // This uses integer maths and keeps the alpha: a channel of 200 becomes 160, and 255
        // becomes 204.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }
}
