/*
 * Shows the intros of one Intro.IntroPage in a ViewPager, with one page per intro built by
 * IntroAdapter. The page travels in the arguments as its enum name, and onCreateView turns it back
 * with valueOf and loads mIntros, which the adapter, next and finish all read. An action with a
 * URL posts a Nav and leaves the pager where it is; it advances only when a successful
 * OnAttendeeLogin event arrives on the bus, which it listens to only while resumed. Moving past
 * the last intro, or having no intros at all, sets RESULT_OK and finishes the activity.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.net.URI;
import java.util.List;

/**
 * Pages through the intros of one page of the app. Each intro's button marks it shown and opens
 * its action link (a login, for example; the next intro follows once the user has logged in), or
 * goes on to the next intro; an intro that is not mandatory can be skipped. After the last one the
 * activity finishes.
 */
public class IntroPager_F extends Fragment {

    /**
     * Argument key that holds the name of the IntroPage enum constant.
     */
    private static final String ARG_PAGE = "page";

    private ViewPager mPager;
    private List<Intro> mIntros;

    /**
     * @param page the page whose intros are shown
     * @return the pager
     */
    public static IntroPager_F newInstance(Intro.IntroPage page) {
        IntroPager_F fragment = new IntroPager_F();
        Bundle args = new Bundle();
        // The page is stored by name, so onCreateView's valueOf must receive a name of this same
        // enum.
        args.putString(ARG_PAGE, page.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intro.IntroPage page = Intro.IntroPage.valueOf(getArguments().getString(ARG_PAGE));
        // The list is loaded again each time the view is created.
        mIntros = Intro.getIntrosForPage(getActivity().getApplicationContext(), page);
        View view = inflater.inflate(R.layout.intro_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(new IntroAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment listens only from onResume to onPause, so a login event that arrives while
        // paused does not move the pager.
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
        super.onPause();
    }

    /**
     * Goes on after the login an intro opened.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        // After a failed login the user stays on the same intro.
        if (onAttendeeLogin.mLoggedIn) {
            next();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This check runs after onCreateView has filled mIntros, so a page with no intros closes
        // the activity at once instead of showing an empty pager.
        if (mIntros.isEmpty()) {
            finish();
        }
    }

    private void onAction(Intro intro) {
        // The intro is marked shown before its link opens, whether or not the login that follows
        // succeeds.
        intro.setHasBeenShown();
        if (!TextUtils.isEmpty(intro.getActionUrl())) {
            ReplaceInfoUtil.post(new Nav(URI.create(intro.getActionUrl())));
        } else {
            next();
        }
    }

    private void next() {
        // With 3 intros, items 0 and 1 move on to 1 and 2; at item 2 the test 2 < 2 fails and the
        // activity finishes.
        if (mPager.getCurrentItem() < mIntros.size() - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }

    private void finish() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * One view per intro.
     */
    private class IntroAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mIntros.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Final so that the click listeners below keep this page's intro.
            final Intro intro = mIntros.get(position);
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.intro_page, container, false);
            ((TextView) view.findViewById(R.id.intro_title)).setText(intro.name());
            ((TextView) view.findViewById(R.id.intro_desc)).setText(intro.getDesc());
            ImageView picture = (ImageView) view.findViewById(R.id.intro_picture);
            // An empty picture URL hides the image instead of loading it.
            if (TextUtils.isEmpty(intro.picture_url())) {
                picture.setVisibility(View.GONE);
            } else {
                ImageUtil.PopulateImageView.with(container.getContext(), picture, intro.picture_url()).run();
            }
            Button action = (Button) view.findViewById(R.id.intro_action);
            action.setText(intro.getActionText());
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction(intro);
                }
            });
            Button skip = (Button) view.findViewById(R.id.intro_skip);
            // Mandatory intros hide the skip button, so only the action button can move past them.
            skip.setVisibility(intro.isMandatory() ? View.GONE : View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping also counts as having shown the intro.
                    intro.setHasBeenShown();
                    next();
                }
            });
            // instantiateItem adds the view itself and returns it as the key object;
            // isViewFromObject compares by identity and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
