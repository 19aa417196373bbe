package com.selbero.azimov.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.List;

/**
 * A share menu item: its sub menu lists the apps that take the share intent. A listener may
 * handle the chosen app itself; otherwise the intent is started in that app.
 */
public class AzimovShareActionProvider extends ActionProvider {

    /**
     * Hears the app chosen to share with.
     */
    public interface OnShareTargetSelectedListener {
        /**
         * @param intent the share intent aimed at the chosen app
         * @return true when the listener has handled the share itself
         */
        boolean onShareTargetSelected(AzimovShareActionProvider source, Intent intent);
    }

    private final Context mContext;
    private Intent mShareIntent;
    private OnShareTargetSelectedListener mListener;

    public AzimovShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The intent shared.
     */
    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    /**
     * The listener of the chosen app.
     */
    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateActionView() {
        // shown as a menu item with a sub menu
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Rebuilt each time the sub menu opens, so the list follows apps installed or removed since.
     * With no share intent it stays empty.
     */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        if (mShareIntent == null) {
            return;
        }
        PackageManager pm = mContext.getPackageManager();
        // Flags 0: every activity matching the intent is listed, not only those in the DEFAULT
        // category.
        List<ResolveInfo> targets = pm.queryIntentActivities(mShareIntent, 0);
        for (final ResolveInfo target : targets) {
            subMenu.add(target.loadLabel(pm))
                    .setIcon(target.loadIcon(pm))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The loop variable is final, so each item keeps its own app. The
                            // component comes from that activity's package and class name.
                            share(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                            return true;
                        }
                    });
        }
    }

    private void share(ComponentName component) {
        // A copy, so aiming it at one app leaves the stored intent unchanged for the next choice.
        Intent intent = new Intent(mShareIntent);
        intent.setComponent(component);
        if (mListener != null && mListener.onShareTargetSelected(this, intent)) {
            return;
        }
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context throws without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
