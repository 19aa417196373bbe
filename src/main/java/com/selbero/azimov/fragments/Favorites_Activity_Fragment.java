/*
 * Builds the favorites tabs from FavConfig's tab list; each page is a new list fragment that gets
 * a copy of this fragment's arguments plus the tab's types, table and style.
 * Favorites_ObjectsList_F first reads the user's favorite serials from the user-data database,
 * then loads the matching rows of the content table sorted by name. For the meeting style it
 * instead loads the meetings directly from the user data. It restarts its loader on each
 * FavoriteStatusChange.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.ObjectAdapter;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.FavoriteStatusChange;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorites: one tab per favorites tab of the configuration (FavConfig), the events
 * by day (Favorites_EventsList_F), the indexes, venues or attendees by name, or (style "meeting")
 * the user's meetings.
 */
public class Favorites_Activity_Fragment extends AbsTabsPager_F {

    @Override
    protected PagerAdapter getNewPagerAdapter() {
        // The list is read once, when the adapter is made, and getItem, getCount and getPageTitle
        // all index into it, so later changes to FavConfig appear only with a new adapter.
        final List<TabConfig.FavTab> tabs = FavConfig.getInstance().getTabList();
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TabConfig.FavTab tab = tabs.get(position);
                // Only the table "event" gets the day-grouped events list; every other table uses
                // the object list.
                Fragment fragment = "event".equals(tab.getTable()) ? new Favorites_EventsList_F()
                        : new Favorites_ObjectsList_F();
                // The parent's arguments are copied into a new Bundle so that the tab keys written
                // below do not change this fragment's own arguments.
                Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                args.putStringArray("type", tab.getTypes());
                args.putString(Favorites_ObjectsList_F.KEY_TABLE, tab.getTable());
                args.putString(Favorites_ObjectsList_F.KEY_STYLE, tab.getStyle());
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTabName();
            }
        };
    }

    /**
     * The favorites of one content table (argument KEY_TABLE: event_type, venue or attendee), or
     * the meetings for the style "meeting" (KEY_STYLE): picture, name and subtitle; a tap opens
     * the object.
     */
    public static class Favorites_ObjectsList_F extends Favorites_List_F {

        public static final String KEY_TABLE = "table";
        public static final String KEY_STYLE = "style";

        @Subscribe
        public void onStatusChange(FavoriteStatusChange notification) {
            // Any favorite change reloads the whole list by restarting its loader.
            refreshListAfterFavoriteChanged();
        }

        @Override
        public void initDataset() {
            super.initDataset();
            // The adapter joins the merge adapter before launchLoader hands the merge adapter to
            // the list.
            mAdapter = new ObjectAdapter(getActivity(), getArguments().getString(KEY_TABLE));
            mMergeAdapter.addAdapter(mAdapter);
            launchLoader();
        }

        /**
         * @return the table of the user's favorites of a content table
         */
        static String getFavoritesTable(String table) {
            // Tables other than these three return null, and their list then has no serials.
            switch (table) {
                case "event_type":
                    return "IndexFavorites";
                case "venue":
                    return "VenueFavorites";
                case "attendee":
                    return "AttendeeFavorites";
                default:
                    return null;
            }
        }

        @Override
        protected SqlCursorLoader getCursorLoader() {
            String table = getArguments().getString(KEY_TABLE);
            // The meeting columns are aliased to _id, name, subtitle and picture_url, the same
            // shape as the content query, with no picture.
            if (FavConfig.MEETING_STYLE.equals(getArguments().getString(KEY_STYLE))) {
                return new SqlCursorLoader(getApplicationContext(), UserData.getInstance().getdb(),
                        "SELECT serial AS _id, meeting_title AS name, meeting_location AS subtitle, NULL AS picture_url"
                        + " FROM " + Meeting.TABLE_NAME + " WHERE pid = ? ORDER BY meeting_start_time", new String[] { Model.getPid() });
            }
            List<String> serials = new ArrayList<>();
            String favorites = getFavoritesTable(table);
            // With no favorites table the serial list stays empty.
            if (favorites != null) {
                Cursor c = UserData.getInstance().getdb().query(favorites, new String[] { "serial" },
                        "pid = ? AND active >= 1", new String[] { Model.getPid() }, null, null, null);
                while (c.moveToNext()) {
                    serials.add(c.getString(0));
                }
                c.close();
            }
            SqlQuery query = new SqlQuery();
            // One placeholder is built per serial: three serials give "?,?,?" with three
            // arguments; none gives "IN ()", which SQLite accepts and which matches no rows.
            StringBuilder marks = new StringBuilder();
            for (String serial : serials) {
                marks.append(marks.length() == 0 ? "?" : ",?");
                query.sqlArgsAppend(serial);
            }
            // The table name from the arguments is placed in the SQL text itself, while the
            // serials are passed as bound arguments.
            query.sqlAppend("SELECT serial AS _id, name, subtitle, picture_url FROM " + table
                    + " WHERE serial IN (" + marks + ") ORDER BY name COLLATE NOCASE");
            return new SqlCursorLoader(getApplicationContext(), query);
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
            // The rows are swapped in before the superclass handles the finished load.
            mAdapter.swapCursor(data);
            super.onLoadFinished(loader, data);
        }

        @Override
        public CharSequence getTitle() {
            // The tab strip takes its titles from the pager, so this list has no title of its own.
            return "";
        }
    }
}
