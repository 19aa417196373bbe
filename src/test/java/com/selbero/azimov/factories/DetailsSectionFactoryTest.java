/*
 * Builds sections from one-row cursors shaped like rows of the details_display table and checks
 * which section class the factory returns. setUp opens the sample database and makes one factory
 * for event 101, with a minimal view whose arguments are an empty Bundle and whose loader
 * callbacks are null. make then feeds each case through that factory. The cases cover the choice
 * by style, the switch to a data extension through a key, a url or a feedback set, and rows that
 * yield null.
 */
package com.selbero.azimov.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.sections.CategoriesSection;
import com.selbero.azimov.pojo.sections.DataExtensionSection;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.InvalidSection;
import com.selbero.azimov.pojo.sections.LongHeaderSectionImpl;
import com.selbero.azimov.pojo.sections.ShareSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Which section DetailsSectionFactory makes of a details_display row.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsSectionFactoryTest {

    private DetailsSectionFactory mFactory;

    @Before
    public void setUp() {
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // the sample event's content database
        Database.getDB(activity);
        // The view gives the factory only what these cases ask of it: the activity, an empty
        // Bundle of arguments and no loader callbacks, and it drops any observer passed to it.
        DetailsView view = new DetailsView() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Bundle getArguments() {
                return new Bundle();
            }

            @Override
            public LoaderManager.LoaderCallbacks<android.database.Cursor> getCallBack() {
                return null;
            }

            @Override
            public void addLifeCycleObserver(LifeCycleObserver observer) {
            }
        };
        // Made for event 101 with null as the third argument and reused by every case in a test.
        mFactory = new DetailsSectionFactory(new Event(101), view, null);
    }

    private DetailsSection make(String style, String key, String options, String restriction) {
        MatrixCursor row = new MatrixCursor(new String[]{"_id", "title", "style",
                "data_extension_key", "style_options", "access_restriction", "tabs_ref_uid"});
        // Only style, data_extension_key, style_options and access_restriction vary; the title is
        // empty, and the id and tabs_ref_uid are fixed at 1.
        row.addRow(new Object[]{1, "", style, key, options, restriction, 1});
        // A new cursor sits before its first row, so without this move the factory would read from
        // no row.
        row.moveToFirst();
        return mFactory.getDetailsSectionFrom(row);
    }

    @Test
    public void theStyleChoosesTheSection() {
        assertEquals(HeaderSectionImpl.class, make("header", null, null, null).getClass());
        // The test expects the upper-case style name to give the plain header section as well.
        assertEquals(HeaderSectionImpl.class, make("HEADER_CENTERED_TITLE", null, null, null).getClass());
        assertEquals(LongHeaderSectionImpl.class,
                make("header_longbreathed_title_and_category", null, null, null).getClass());
        // Empty options and options that are not valid JSON still give the section of the style,
        // not an invalid one.
        assertEquals(ShareSection.class, make("share", null, "", null).getClass());
        assertEquals(CategoriesSection.class, make("categories", null, "{bad json", null).getClass());
        // a style the app does not know
        assertTrue(make("carousel", null, null, null) instanceof InvalidSection);
    }

    @Test
    public void aKeyUrlOrFeedbackSetMakesADataExtension() {
        // A data-extension key wins over the share style, and so does a url or a feedback_set in
        // the options.
        assertEquals(DataExtensionSection.class, make("share", "description", null, null).getClass());
        assertEquals(DataExtensionSection.class,
                make("share", null, "{\"url\":\"http://127.0.0.1/x\"}", null).getClass());
        assertEquals(DataExtensionSection.class,
                make("notes", null, "{\"feedback_set\":1}", null).getClass());
    }

    @Test
    public void hiddenRowsMakeNoSection() {
        // setUp logs no one in, so a row restricted to logged_in gives null rather than a section.
        assertNull(make("share", null, null, "logged_in"));
        // the feedback of a session opens once it has started
        assertNull(make("feedback", null, "{\"feedback_set\":1}", null));
    }
}
