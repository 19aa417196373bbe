/*
 * Lets TagListController drive the screen: it is built with the loader manager, a tag from the
 * nav's serial and this fragment, then supplies the header view and the list adapter and follows
 * the fragment's resume and pause.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.TagListController;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.pojo.TagImpl;

/**
 * The attendees holding a tag (/tags_list, serial = the tag), run by TagListController.
 */
public class TagList_Fragment extends Azimov_F {

    private TagFragmentController mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made in onCreateView, so each view rebuild replaces the controller; getNav must return a
        // nav here.
        mController = new TagListController(getLoaderManager(), new TagImpl(getNav().getSerial()), this);
        mController.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        mController.createHeaderView((ViewGroup) view.findViewById(R.id.header_container));
        ((ListView) view.findViewById(R.id.list)).setAdapter(mController.getAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    public void onPause() {
        // The controller pauses before super.onPause, the reverse of onResume.
        mController.onPause();
        super.onPause();
    }
}
