/*
 * Builds the sections of a details page for one data object. The constructor reads the object from
 * the fragment's "navigation" Uri argument and, for web-extended attendees, starts an attendee
 * load. createSections reads the display rows for the object and turns each into a section through
 * a factory. It keeps the header apart, filters the other sections with SectionUtil and hooks
 * those that observe the lifecycle into the view. Later calls look sections up by loader id or
 * refresh them all.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.selbero.azimov.Controller;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.InvalidSection;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.util.SectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for all Details pages
 */
public class DetailsControllerImpl implements DetailsController {
    protected final DetailsView mView;
    protected final Context mContext;
    protected final DataObject mDataObject;
    /**
     * Holds only non-header sections that passed SectionUtil.shouldAdd, in cursor order.
     */
    protected List<DetailsSection> mSections;
    protected HeaderSectionImpl mHeaderSection;

    /**
     * Controller construct for the set detail view
     */
    public DetailsControllerImpl(DetailsView view) {
        mSections = new ArrayList<DetailsSection>();
        mView = view;
        // Requires the view to be attached to an activity when the controller is built.
        mContext = mView.getActivity().getApplicationContext();
        // The arguments must exist and contain a "navigation" Uri; Nav turns it into the data
        // object.
        mDataObject = getDataObjectFromArgs();
        getData();
    }

    private void getData() {
        // Runs only for attendee objects when attendee data is extended from the web.
        if (mDataObject.isType("attendee") && AuxAttendeeSyncApi.isDataExtensionFromWeb()){
            // The serial number is turned into a string by appending an empty string.
            AuxAttendeeSyncApi attendeeSyncApi = new AuxAttendeeSyncApi(mDataObject.serial()+ "");
            attendeeSyncApi.loadAttendee();
        }
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) mView.getActivity();
    }

    private DataObject getDataObjectFromArgs() {
        Bundle args = mView.getArguments();
        Uri nav = args.getParcelable("navigation");
        return new Nav(nav).obj();
    }

    /**
     * Linear search by loader id; the first match wins, and the result is never null.
     */
    public DetailsSection getSectionById(int id) {
        for (DetailsSection s : mSections) {
            if (s.getLoaderId() == id) {
                return s;
            }
        }
        // in the case of missing sections return an Invalid section instead of null
        return new InvalidSection();
    }

    @Override
    public void reloadSections() {
        // Refreshes in list order; the header is not in mSections, so it is not refreshed here.
        for (DetailsSection s : mSections) {
            s.onRefresh();
        }
    }

    @Override
    public DataObject getDataObject() {
        return mDataObject;
    }




    @Override
    public void createMenu(Menu menu) {

    }

    @Override
    public void createSections() {
        Cursor sectionsCursor = getDetailsDisplaysForDataObjCursor();
        DetailsSectionFactory factory = getDetailsSectionFactory();
        // Sections for which the factory returns null are skipped.
        while (sectionsCursor.moveToNext()) {
            DetailsSection section = factory.getDetailsSectionFrom(sectionsCursor);
            if (section != null) {
                // The header is kept apart and never added to mSections; if there are several
                // header rows, the last one wins.
                if (section instanceof HeaderSectionImpl) {
                    mHeaderSection = (HeaderSectionImpl) section;
                } else if(SectionUtil.shouldAdd(section)){
                    // Lifecycle-aware sections are registered with the view before being added.
                    if (section instanceof LifeCycleObserver) {
                        registerObserver((LifeCycleObserver) section);
                    }
                    mSections.add(section);
                }
            }
        }
        // Closed once every row has been read.
        sectionsCursor.close();
    }


    /**
     * Protected, so subclasses can supply their own factory.
     */
    protected DetailsSectionFactory getDetailsSectionFactory() {
        return Controller.getInstance().getDetailsSectionFactory(mDataObject, mView, mView.getCallBack());
    }

    @Override
    public List<DetailsSection> getSections() {
        // Returns the live list, not a copy.
        return mSections;
    }

    /**
     * @return the type of the details displays
     */
    @Override
    public String getDetailsType() {
        return mDataObject.getDetailsDisplayType();
    }

    private Cursor getDetailsDisplaysForDataObjCursor() {
        return DetailsDisplay.getDetailsDisplaysForDataObjCursor(mContext, mDataObject, false, null);
    }

    public void registerObserver(LifeCycleObserver observer) {
        mView.addLifeCycleObserver(observer);
    }

    @Override
    public DetailsSection getHeaderSection() {
        // Null if the cursor had no header row.
        return mHeaderSection;
    }



}
