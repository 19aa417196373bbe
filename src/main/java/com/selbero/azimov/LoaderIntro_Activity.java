/*
 * Startup intro screen: on first creation it puts the startup intro pager into content_frame and
 * styles the action bar title with the bold custom font and themed color. It listens on the event
 * bus only while resumed. A ReplaceInfo event stacks the given fragment over the intro with the
 * tag "login" and a back-stack entry, and an attendee-login event removes that tagged fragment
 * again. Once such a fragment has been shown, pressing back starts a fresh copy of this activity
 * instead of reporting RESULT_INTRO_BACKED_OUT to the caller.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.IntroPager_F;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.CustomFont;
import com.selbero.azimov.util.Themer;

/**
 * This activity displays an intro
 */
@SuppressWarnings ({"PMD.LongVariable",
"PMD.AvoidDuplicateLiterals",
"PMD.MethodArgumentCouldBeFinal",
"PMD.LocalVariableCouldBeFinal"})
public class LoaderIntro_Activity extends ActionBarActivity {

    private DialogController mDialogController;
    // Becomes true when a replacement fragment is added and is never set back to false in this
    // class. It decides what back does.
    private boolean mShowingBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        Themer.theme(this);
        mDialogController = new DialogController(getSupportFragmentManager());
        // On recreation the fragment manager restores the pager itself, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null)
            showFragment();

        setTitle();
    }


    private void setTitle() {
        // Reads back the title the action bar already shows, since this method takes no title of
        // its own. A missing title becomes null, and no styling is applied to it.
        String title = getSupportActionBar().getTitle() == null ? null : getSupportActionBar().getTitle().toString();
        if (!TextUtils.isEmpty(title)) {
            SpannableStringBuilder spn = CustomFont.getInstance(getApplicationContext()).applyFont(title,
                    Typeface.BOLD);

            // Colors the entire title with the action bar text color after the bold custom font is
            // applied.
            spn.setSpan(new ForegroundColorSpan(Theme.getColor(getApplicationContext(), R.color.actionbar_textColor)),
                    0,
                    title.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(spn);
        }
    }

    private void showFragment() {
        IntroPager_F frag = IntroPager_F.newInstance(Intro.IntroPage.STARTUP);
        FragmentManager manager = getSupportFragmentManager();
        // replace clears anything in content_frame, so only one intro pager is shown.
        manager.beginTransaction()
                .replace(R.id.content_frame, frag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Without a barcode screen the caller gets RESULT_INTRO_BACKED_OUT. Otherwise a fresh intro
        // activity is started in place of this one. In both cases super still finishes or pops.
        if (!mShowingBarcode)
            setResult(Loader.RESULT_INTRO_BACKED_OUT);
        else {
            startActivity(new Intent(this, LoaderIntro_Activity.class));
            finish();
        }
        super.onBackPressed();
    }

    @Subscribe
    public void replaceInfo(final ReplaceInfo info) {
        // Set before the transaction so a back press after this point takes the restart path.
        mShowingBarcode = true;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Added rather than replaced, so the intro stays underneath. The back-stack entry lets
        // back pop the new fragment. The "login" tag is what onAttendeeLogin looks for.
        fragmentManager.beginTransaction()
                .add(R.id.content_frame, info.getReplacement(), "login")
                .addToBackStack(null)
                .commit();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        // post login, we need to remove the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("login");
        // The tagged fragment may already be gone, for example after back popped it, so a missing
        // one is skipped.
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before pausing, so fragment transactions from bus events are only run while
        // the activity is resumed.
        BusProvider.unregister(this);
        super.onPause();
        mDialogController.onPause();
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume, which mirrors the unregister in onPause.
        BusProvider.register(this);
        super.onResume();
        mDialogController.onResume();
    }


}
