package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.pojo.Nav;

/**
 * The feedback screen (Nav /feedback): hosts the form of the nav's feedback set
 * (feedback_set_id) about the app, GeneralAppFeedback_F.
 */
public class FeedbackList_Activity_Fragment extends Navigation_Activity_Fragment {

    @Override
    protected Fragment getFragment() {
        Fragment fragment = new GeneralAppFeedback_F();
        Bundle args = getFragmentArgsBundle();
        Nav nav = getNavFromArgs();
        String setId = nav == null ? null : nav.getFeedbackSetId();
        // An empty or missing set id becomes 0. A set id that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        args.putInt("feedback_set_id", TextUtils.isEmpty(setId) ? 0 : Integer.parseInt(setId));
        fragment.setArguments(args);
        return fragment;
    }
}
