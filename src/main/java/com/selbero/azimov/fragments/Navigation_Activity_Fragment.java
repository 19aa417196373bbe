package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * A screen that hosts another screen (its content) as a child, under an optional top bar.
 */
public abstract class Navigation_Activity_Fragment extends Azimov_F {

    /**
     * @return the content screen, with its arguments set
     */
    protected abstract Fragment getFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBarTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A subclass may have put its own content in place in onViewCreated.
        FragmentManager manager = getChildFragmentManager();
        // Runs any child transaction that is committed but not yet executed, such as content a
        // subclass added in onViewCreated, so findFragmentById sees it and no second content is
        // added.
        manager.executePendingTransactions();
        // After recreation the restored child already fills R.id.layout, so getFragment is only
        // asked when the slot is empty.
        if (manager.findFragmentById(R.id.layout) == null) {
            Fragment content = getFragment();
            if (content != null) {
                manager.beginTransaction().add(R.id.layout, content).commit();
            }
        }
    }

    /**
     * Shows the title of the navigation in the action bar.
     */
    protected void initActionBarTitle() {
        CharSequence title = getTitle();
        // A null or empty title leaves the activity's title unchanged.
        if (!TextUtils.isEmpty(title) && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * @return new arguments for the content, holding this screen's navigation
     */
    protected Bundle getFragmentArgsBundle() {
        Bundle args = new Bundle();
        // Requires a navigation in the arguments; Settings_Activity_Fragment overrides this for
        // screens opened without one.
        args.putParcelable("navigation", getNavFromArgs().toUri());
        return args;
    }
}
