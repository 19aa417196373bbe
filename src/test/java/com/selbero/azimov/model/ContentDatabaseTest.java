/*
 * Reads the packaged sample database through the Event, Venue, Category, Attendee and Index
 * objects, the EventsQueryBuilder list query and Theme drawables. Each test closes the database
 * and then reopens it with Database.getDB, and closes it again afterwards. The serials helper runs
 * a builder's loader on the test thread and collects the first column of each row.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The packaged sample database read through the data objects, the theme and the event list query.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Closing first means a database left open by another test is not reused.
        Database.close();
        assertNotNull("the packaged database opens", Database.getDB(mContext));
    }

    @After
    public void tearDown() {
        Database.close();
    }

    @Test
    public void objectsReadTheirRowsAndTheirLinks() {
        // Event 101 links to venue 2, and the venue read through that serial is Hall A.
        Event keynote = new Event(101);
        assertEquals("Opening Keynote", keynote.name());
        assertEquals(2, keynote.venueSerial());
        assertEquals("Hall A", new Venue(keynote.venueSerial()).name());
        assertNotNull(new Venue(2).latLng());
        // Event 102 lists category serials as "3,2", and category 3's parent in event_category is
        // 2.
        assertEquals("3,2", new Event(102).categoriesCSV(mContext));
        assertEquals(2, Category.getParentSerial("event_category", 3));
        // A known original serial maps back to the row serial; an unknown one gives null.
        assertEquals(Long.valueOf(101), Event.getSerial_from_originalSerial("S-101"));
        assertNull(Event.getSerial_from_originalSerial("nope"));
        assertTrue(new Attendee(1001).exist());
        assertFalse(new Attendee(999).exist());
        // Each {:field:} placeholder is replaced with the event's value, and a placeholder for a
        // field that does not exist is left as written.
        assertEquals("Opening Keynote (Why events go mobile)",
                keynote.formatObjectValues(mContext, "{:name:} ({:subtitle:})", null, false));
        assertEquals("{:nothing:}", keynote.formatObjectValues(mContext, "{:nothing:}", null, false));
    }

    @Test
    public void objectsAreEqualByTypeAndSerial() {
        // Objects are equal when both type and serial match. getObject finds a type by table name
        // and getObjectShort by short code.
        assertEquals(new Event(101), new Event(101));
        assertEquals(new Event(101).hashCode(), new Event(101).hashCode());
        assertFalse(new Event(101).equals(new Index(101)));
        assertFalse(new Event(101).equals(new Event(102)));
        assertEquals(new Index(201), DataObject.getObject("index", 201));
        assertEquals(new Index(201), DataObject.getObjectShort("et", 201));
    }

    @Test
    public void eventListFollowsItsFiltersAndHidesRestrictedEvents() {
        // the second day, in UTC
        EventsQueryBuilder day2 = EventsQueryBuilder.with(mContext)
                .withFrom(dateOf("2027-03-11 00:00:00"))
                .withTo(dateOf("2027-03-11 23:59:00"));
        // The lists are compared as strings, so the query's row order is checked along with the
        // serials.
        assertTrue(serials(day2).contains(111L));
        assertEquals("[107, 108, 109]", serials(day2.withCategories("2")).toString());
        assertEquals("[108, 109]", serials(day2.withOnlyBottom(true)).toString());
        assertEquals("[107]", serials(EventsQueryBuilder.with(mContext).withEventSerialsIn(new Long[]{107L})).toString());

        // nobody is logged in, so the speakers-only breakfast is left out once the rules are applied
        new DatabaseAccessRestrictionUpdater().resetTable();
        assertFalse(serials(EventsQueryBuilder.with(mContext)).contains(111L));
        assertEquals(11, serials(EventsQueryBuilder.with(mContext)).size());

        // a restriction with no effect given disables the event, which stays listed
        Database.getDB(mContext).execSQL("UPDATE event SET access_effect = NULL WHERE serial = 111");
        // resetTable is run again so that the changed access_effect of event 111 takes effect.
        new DatabaseAccessRestrictionUpdater().resetTable();
        assertTrue(serials(EventsQueryBuilder.with(mContext)).contains(111L));
    }

    @Test
    public void aThemeDrawableIsTintedAlsoWhenItComesFromTheMemoryCache() {
        // the first build keeps the theme's color in the memory cache
        assertNotNull(Theme.DrawableBuilder.with(mContext).name("topbar_bgColor").build());
        // The build above already cached the color. This build must still carry a SRC_IN red color
        // filter.
        Drawable tinted = Theme.DrawableBuilder.with(mContext).name("topbar_bgColor").tint(Color.RED).build();
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), tinted.getColorFilter());
    }

    /**
     * Parses the text as a UTC date and time.
     */
    private static Date dateOf(String utc) {
        return DateUtil.datetime_from_utc(utc);
    }

    private List<Long> serials(EventsQueryBuilder builder) {
        // loadInBackground runs synchronously on the test thread. Column 0 holds the event serial,
        // and the cursor is closed after reading.
        Cursor c = builder.getSqlCursorLoader().loadInBackground();
        List<Long> serials = new ArrayList<>();
        while (c.moveToNext()) {
            serials.add(c.getLong(0));
        }
        c.close();
        return serials;
    }
}
