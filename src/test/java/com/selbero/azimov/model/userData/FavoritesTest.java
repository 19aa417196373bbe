/*
 * Exercises the favorites tables of the user database through Event, Index, Attendee and the
 * Favorite wrappers that FavoriteFactory builds. Each test closes and reopens the database and
 * loads settings first, then closes it after, so no connection is carried over from a previous
 * test. The tests cover toggling a favorite with its sync queue, time conflicts among favorite
 * events, separate stores per type, attendee sync to two targets, and the rank icon each favorite
 * shows.
 */
package com.selbero.azimov.model.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.factories.FavoriteFactory;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.pojo.HiddenFavorite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites store in the user database, through the data objects and their favorites.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Closing first drops any connection left open earlier, so getDB opens one for this test's
        // application context.
        Database.close();
        Database.getDB(mContext);
        Settings.initSettings(mContext);
    }

    @After
    public void tearDown() {
        Database.close();
    }

    @Test
    public void aTapOnTheIconAddsThenRemovesTheFavoriteAndQueuesItForSync() {
        Event workshop = new Event(107);
        Favorite favorite = new FavoriteFactory().getFavorite(workshop);
        assertFalse(workshop.isFavorite());

        // The first update on an unfavorited event makes it a favorite. A fresh Event(107) sees it
        // too, so the state is read from the database and not from the object.
        assertEquals(FavoriteStatus.FAVORITED, favorite.updateFavoriteStatus());
        assertTrue(new Event(107).isFavorite());
        assertEquals(1, EventFavorites.getFavoriteStatus(107));
        assertEquals(1, unsynchronised().size());
        // Marking the ids read back from the queue as synchronised empties it.
        EventFavorites.setSynchronised(unsynchronised());
        assertTrue(unsynchronised().isEmpty());

        assertEquals(FavoriteStatus.UNFAVORITED, favorite.updateFavoriteStatus());
        assertFalse(workshop.isFavorite());
        // the removal is sent on the next sync
        assertEquals(1, unsynchronised().size());
    }

    @Test
    public void overlapsAreFoundAmongTheFavoriteEvents() {
        new Event(107).setFavorite(mContext);
        // Event 108 overlaps the favorite 107, so the check returns 107's serial. Event 110
        // overlaps no favorite and gives -1, as does 108 once 107 is removed.
        assertEquals(107, EventFavorites.checkTimeConflict(mContext, new Event(108)));
        assertEquals(-1, EventFavorites.checkTimeConflict(mContext, new Event(110)));
        new Event(107).removeFavorite(mContext);
        assertEquals(-1, EventFavorites.checkTimeConflict(mContext, new Event(108)));
    }

    @Test
    public void eachTypeHasItsOwnStoreAndOnlyTabbedTypesCanBeFavorites() {
        new Index(201).setFavorite(mContext);
        assertEquals("201", IndexFavorites.getActiveIndexesSerialCSV());
        // Serial 201 is stored only as an index favorite, so the event with the same serial is not
        // a favorite.
        assertFalse(new Event(201).isFavorite());
        // A Meeting is given a HiddenFavorite wrapper.
        assertTrue(new FavoriteFactory().getFavorite(new Meeting(1)) instanceof HiddenFavorite);
    }

    @Test
    public void anAttendeeFavoritedAgainIsQueuedForBothSyncTargets() {
        Attendee blake = new Attendee(1001);
        // moveToNextStatus takes the current status and returns the next one: 0 goes to 1 and 1
        // goes back to 0.
        assertEquals(1, blake.moveToNextStatus(mContext, 0));
        assertEquals(0, blake.moveToNextStatus(mContext, 1));
        // Only the Ext queue is cleared here, so its count at the end shows that favoriting again
        // queued the attendee for it anew.
        AttendeeFavorites.setSynchronisedExt(ids(AttendeeFavorites.getUnSynchronisedExt()));
        assertTrue(ids(AttendeeFavorites.getUnSynchronisedExt()).isEmpty());

        assertEquals(1, blake.moveToNextStatus(mContext, 0));
        assertTrue(AttendeeFavorites.isFavorite(mContext, 1001));
        assertEquals(1, ids(AttendeeFavorites.getUnSynchronised()).size());
        assertEquals(1, ids(AttendeeFavorites.getUnSynchronisedExt()).size());
    }

    @Test
    public void eachFavoriteShowsItsOwnRank() {
        // Raises the maximum favorite rank to 3 directly in the settings table. The settings cache
        // is rebuilt next so the new maximum is read.
        Database.getDB(mContext).execSQL("UPDATE settings SET value = '3' WHERE key = 'CONFIG_favorite_degree_max'");
        Settings.reinitSettingsKVcache();
        Favorite workshop = new FavoriteFactory().getFavorite(new Event(107));
        // Two updates take event 107 to rank 2, and one update takes 108 to rank 1.
        workshop.updateFavoriteStatus();
        workshop.updateFavoriteStatus();
        new FavoriteFactory().getFavorite(new Event(108)).updateFavoriteStatus();

        // loaded as a list would load them, each keeps the rank stored for it
        Favorite rankTwo = new FavoriteFactory().getFavorite(new Event(107));
        Favorite rankOne = new FavoriteFactory().getFavorite(new Event(108));
        // New wrappers load the rank stored for each event, so each icon is the drawable for its
        // own rank.
        assertEquals(R.drawable.btn_favorite_2, shadowOf(rankTwo.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.btn_favorite_1, shadowOf(rankOne.getIcon()).getCreatedFromResId());
    }

    private static List<Integer> unsynchronised() {
        return ids(EventFavorites.getUnSynchronised());
    }

    /**
     * Reads the first column of each row as an id and closes the cursor, so callers need not.
     */
    private static List<Integer> ids(Cursor c) {
        List<Integer> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }
}
