/*
 * Shows a feedback form for one feedback set, built in code: a FeedbackViewGroup for
 * Model.getPid() and the set id, followed by Cancel and Submit buttons, all inside a scroll view.
 * onCreate reads the set id from the arguments, onCreateView creates the buttons, and initDataset
 * attaches their listeners. The listeners can therefore only be set once the buttons exist. Both
 * buttons finish the hosting activity.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FeedbackViewGroup;

public class GeneralAppFeedback_F extends Azimov_F {

    private Button mCancel;
    private Button mSubmit;
    private Context mContext;
    private int mSetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for building the views and the toast.
        mContext = getApplicationContext();

        // A missing "feedback_set_id" key reads as 0, Bundle's default for getInt.
        mSetId = getArguments().getInt("feedback_set_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	ScrollView myScroll = new ScrollView(mContext);

        LinearLayout baseLayout = new LinearLayout(mContext);
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        FeedbackViewGroup feedbackViewGroup = new FeedbackViewGroup(getActivity());
        feedbackViewGroup.initDataSet(Model.getPid(), mSetId);

        // padding to give the layout some breathing room
        int padding = Util.dpToPixel(10);
        // 10 dp is converted to pixels for the screen density and applied on all four sides.
        baseLayout.setPadding(padding,padding,padding,padding);

        mCancel = new Button(mContext);
        mCancel.setText(R.string.cancel);

        mSubmit = new Button(mContext);
        mSubmit.setText(R.string.submit);

        LinearLayout buttonHolder = new LinearLayout(mContext);
        // The button row only wraps its two buttons instead of filling the width.
        buttonHolder.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        buttonHolder.addView(mCancel);
        buttonHolder.addView(mSubmit);

        baseLayout.addView(feedbackViewGroup);
        baseLayout.addView(buttonHolder);

        // wrap the layout in a ScrollView for vertical scrolling
        myScroll.addView(baseLayout);

        return myScroll;
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        super.initDataset(savedInstanceState);

        View.OnClickListener dismissDialog = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };

        View.OnClickListener submit = new View.OnClickListener() {

            // Submit sends the answers (the feedback view group has stored them), shows a
            // thank-you toast and closes the activity.
            @Override
            public void onClick(View v) {
                // Sync runs only when automatic sync is enabled; otherwise nothing is sent from
                // here.
                if (FeedbackSyncApi.getInstance().isAutoSyncEnabled()) {
                    FeedbackSyncApi.getInstance().sync(getActivity(), null);
                }
                Toast myToast = Toast.makeText(mContext,
                        R.string.toast_thanks_filling_survey, Toast.LENGTH_SHORT);
                myToast.setGravity(Gravity.CENTER, 0, 0);
                myToast.show();
                getActivity().finish();
            }
        };

        // onCreateView must have run first, since the buttons are null until then.
        mCancel.setOnClickListener(dismissDialog);
        mSubmit.setOnClickListener(submit);
    }

}
