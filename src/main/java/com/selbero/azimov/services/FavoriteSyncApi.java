package com.selbero.azimov.services;

import android.app.Activity;
import android.database.Cursor;

import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteStatusChange;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.voting.VotingConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service class for syncing favorites (eg. EventFavorites, IndexFavorites, etc)
 * with the project server.
 */
public class FavoriteSyncApi {

    /**
     * The favorites sync preference for storing the sync version string
     */
    protected static final String PREF_FAVORITES_SYNC_VERSION = "PREF_FAVORITES_SYNC_VERSION";
    /**
     * The favorites sync preference for storing the timestamp of last successful response
     */
    protected static final String PREF_FAVORITES_SYNC_LAST_TIMESTAMP = "PREF_FAVORITES_SYNC_LAST_TIMESTAMP";

    /**
     * Lazily created singleton; may hold a subclass named in settings, so callers must reach it
     * through getInstance rather than the constructor.
     */
    protected static FavoriteSyncApi INSTANCE;
    private static final String TAG = "FavoriteSyncApi";
    public boolean mIsSyncing;

    protected FavoriteSyncApi() {
    }

    /**
     * Reads the class from "CONFIG_class_favorite_sync_api" on the first call only. Any failure to
     * load or instantiate it, such as a missing no-arg constructor or a wrong type, falls back to
     * the base class. The check is unsynchronised, so concurrent first calls can each build an
     * instance.
     */
    public static FavoriteSyncApi getInstance() {
        if (INSTANCE == null) {
            try {
                Class c = Util.getClassFromSettings("CONFIG_class_favorite_sync_api", FavoriteSyncApi.class);
                INSTANCE = (FavoriteSyncApi) c.newInstance();
            } catch (Exception ex) {

                // fallback
                INSTANCE = new FavoriteSyncApi();
            }
        }
        return INSTANCE;
    }

    public boolean isEnabled() {
        return EbApiEndpoint.favorite_sync.isEnabled();
    }

    /**
     * Without the endpoint enabled, the listener is told success at once and no request is made.
     * Otherwise the outcome is also posted on the bus as OnFavoriteSyncFinished.
     */
    public void syncFavorites(final Activity activity, final OnFinishListener onFinishListener) {
        if (!isEnabled()) {
            if (onFinishListener != null) {
                onFinishListener.onFinish(true);
            }
            return;
        }
        VotingConfiguration votingConfiguration = new VotingConfiguration();
        final SyncStrategy syncStrategy;
        // The strategy decides both the payload keys and how the response is applied, so the same
        // instance must serve both halves of the request.
        if( votingConfiguration.isVotingEnabled()) {
            syncStrategy = new VoteSyncStrategy( activity, votingConfiguration.getVotingDetailsDisplayType());
        } else {
            syncStrategy = new DefaultSyncStrategy(activity);
        }
        // construct payload of all unsynchronised favorite list
        final Map<String, List<Integer>> unSynchronisedFavoritesIds = new HashMap<>();
        JSONObject favorites = syncStrategy.getSyncPayload(unSynchronisedFavoritesIds);

        // build request
        Map<String, Object> postValues = new HashMap<>(2);
        postValues.put("favorites", favorites.toString());

        ApiRequest syncFavoritesRequest = EbApiRequest.with(activity, EbApiEndpoint.favorite_sync).withValues(postValues);

        // With nothing to send, the request becomes a GET so the server still returns its
        // favorites state for download.
        if (favorites.length() == 0) {
            syncFavoritesRequest.asGet();
        }

        // the sync strategy processes the response
        ApiRequest.OnJsonObjectListener onJsonObjectListener = new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onJsonObjectReady(boolean status, JSONObject jsonObject) {

                // process ok status only
                if (status) {

                    // process the response
                    syncStrategy.processSyncResponse(jsonObject, unSynchronisedFavoritesIds);

                }

                // post out important even to the listeners
                BusProvider.post(new OnFavoriteSyncFinished(status));

                if (onFinishListener != null) {
                    onFinishListener.onFinish(status);
                }
            }
        };
        syncFavoritesRequest.withJsonObjectListener(onJsonObjectListener);
        // The sync version and last success timestamp are stored under these keys. getLastSyncDate
        // reads the timestamp back.
        syncFavoritesRequest.withVersionPrefKey(PREF_FAVORITES_SYNC_VERSION)
                            .withLastSuccessfulTimestampPrefKey(PREF_FAVORITES_SYNC_LAST_TIMESTAMP)
                            .startRequest();
    }

    /**
     * The active value is mapped through FavoriteStatus.fromOrdinal, so it must be a valid ordinal
     * of that enum.
     */
    protected void sendFavoriteChangeEvent(DataObject dataObject, int active) {
        BusProvider.getInstance().post(new FavoriteStatusChange(
                FavoriteStatus.fromOrdinal(active),
                dataObject
        ));
    }

    /**
     * The interface of the strategy for processing the sync request and the response
     * Introduced to simplify maintaining of different strategies for creating the payload:
     * 1. EbEd where every entity is associated with favourites
     * 2. Voting where only vote_list is sent
     */
    protected interface SyncStrategy {
        JSONObject getSyncPayload(final Map<String, List<Integer>> unSynchronisedFavoritesIds);

        void processSyncResponse(final JSONObject jsonObject, final Map<String, List<Integer>> unSynchronisedFavoritesIds);
    }

    /**
     * Retrieves if favorite responses should be used or not
     * when processing the sync response. Defaults to true.
     */
    protected boolean useResponse() {
        return true;
    }

    /**
     * @see {@link #buildJSONForCursor(Activity, String, JSONObject, Cursor, Map, FavoriteFilter)}. This version uses a pass-all filter.
     */
    protected void buildJSONForCursor(
            Activity activity,
            String key,
            JSONObject favorites,
            Cursor cursor,
            final Map<String,List<Integer>> unSynchronisedFavoritesIds)
    {
        buildJSONForCursor(activity, key, favorites, cursor, unSynchronisedFavoritesIds, new MatchAllFilter());
    }

    protected interface FavoriteFilter{
        boolean matches(long object_id);
    }

    public class MatchAllFilter implements FavoriteFilter {
        @Override
        public boolean matches(long object_id) {
            return true;
        }
    }

    /**
     * Helper method to build the JSON object for the
     * provided set of favorites data.
     */
    protected void buildJSONForCursor(
        Activity activity,
        String key,
        JSONObject favorites,
        Cursor cursor,
        final Map<String,List<Integer>> unSynchronisedFavoritesIds,
        FavoriteFilter favoriteFilter
    ) {

        try {
            if (cursor.getCount() > 0) {
                // build key
                JSONArray jsonArray = new JSONArray();

                // loop through items
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0); // id
                    // Read with getInt and widened to long, so object ids are limited to the int
                    // range.
                    long object_id = cursor.getInt(1); // object_id
                    String timestamp = cursor.getString(2); // timestamp
                    int value = cursor.getInt(3); // value

                    // apply filtering criteria
                    if(!favoriteFilter.matches(object_id)){
                        continue;
                    }

                    // update sync status of favorite list
                    if (unSynchronisedFavoritesIds.get(key) == null) {
                        // Capacity is the full row count, an upper bound since the filter may skip
                        // rows.
                        unSynchronisedFavoritesIds.put(key, new ArrayList<Integer>(cursor.getCount()));
                    }
                    unSynchronisedFavoritesIds.get(key).add(id);

                    // create line here
                    JSONObject line = new JSONObject();
                    line.put("object_id", object_id);
                    // The stored value is read as a UTC datetime and sent in ISO 8601 form.
                    line.put("timestamp", DateUtil.iso8601FromDateTime(DateUtil.datetime_from_utc(timestamp)));
                    line.put("value", value);

                    // push into array
                    jsonArray.put(line);
                }

                // add payload keyed to the given favorite type
                favorites.put(key, jsonArray);
            }
        } catch (Exception ex) {
             Log.e(TAG, "Error when building the favorites JSON payload", ex);
        } finally {
            try {
                cursor.close();
            } catch (Exception ex) {
                Log.e(TAG, "buildJSONForCursor close", ex);
            }
        }
    }

    /**
     * Returns true if auto sync the favorites to the server is enabled
     */
    public boolean isAutoSyncOnFavoriteEnabled() {
        return Settings.getBoolean("CONFIG_favorite_sync_on_click", true);
    }

    /**
     * The base implementation treats every object as syncable. The argument is unused here.
     */
    public boolean isSyncable(String objectId) {
        return true;
    }

    /**
     * Returns null until a successful sync has stored a timestamp. The argument is unused in the
     * base class.
     */
    public Date getLastSyncDate(String objectId) {
        Date lastDate = null;
        String lastSyncDateString = Prefs.getInstance().get( PREF_FAVORITES_SYNC_LAST_TIMESTAMP, null);
        if ( lastSyncDateString != null ) {
            lastDate = DateUtil.DateBuilder.withDateUTC( lastSyncDateString ).getDate();
        }
        return lastDate;
    }

    public static class OnFavoriteSyncFinished {
        private final boolean mSuccess;

        public OnFavoriteSyncFinished(boolean status) {

            mSuccess = status;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    /**
     * The default sync strategy, all entities are sent with the payload
     */
    protected class DefaultSyncStrategy implements SyncStrategy {
        /**
         * The collection list of favorite types (in db) to sync with the server
         */
        private final String[] favoriteTypes = {"schedule_list", "index_list", "venue_list", "attendee_list"};
        private Activity mActivity;

        private DefaultSyncStrategy(Activity activity) {
            mActivity = activity;
        }

        @Override
        public JSONObject getSyncPayload(final Map<String, List<Integer>> unSynchronisedFavoritesIds) {
            // build the key => types JSONObject
            JSONObject favorites = new JSONObject();
            for (String key : favoriteTypes) {
                FavoriteFilter f = new MatchAllFilter();
                Cursor c = null;

                // add favorite type into the favorites JSONObject as the key
                // and value as a collection JSONArray with the favorite items
                if (key.equals("schedule_list")) {
                    c = EventFavorites.getUnSynchronised();
                } else if (key.equals("index_list")) {
                    c = IndexFavorites.getUnSynchronised();
                } else if (key.equals("venue_list")) {
                    c = VenueFavorites.getUnSynchronised();
                } else if (key.equals("attendee_list")) {
                    c = AttendeeFavorites.getUnSynchronised();
                }
                buildJSONForCursor(mActivity, key, favorites, c, unSynchronisedFavoritesIds, f);
            }
            return favorites;
        }

        @Override
        public void processSyncResponse(final JSONObject jsonObject, final Map<String, List<Integer>> unSynchronisedFavoritesIds) {
            // A JSONException from any item stops processing of the rest. The remaining lists are
            // then neither applied nor marked synchronised.
            try {
                for (String key : favoriteTypes) {

                    // process each key for potential insert or delete
                    JSONObject favorites = jsonObject.optJSONObject("favorites");
                    if (useResponse() && favorites != null) {
                        JSONArray array = favorites.optJSONArray(key);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {

                                final JSONObject item = array.getJSONObject(i);
                                long object_serial = item.getLong("object_id");
                                int value = item.getInt("value");
                                String timestamp = item.getString("timestamp");
                                DataObject dataObject = null;

                                if (key.equals("schedule_list")) {
                                    dataObject = new Event(object_serial);
                                    // Server items are written locally with synchronised flag 1 so
                                    // that they are not sent back on the next sync.
                                    EventFavorites.addEvent(mActivity, object_serial, 1, value, timestamp);
                                } else if (key.equals("index_list")) {
                                   dataObject = new Index(object_serial);
                                    IndexFavorites.addIndex(mActivity, (Index)dataObject, 1, value, timestamp);
                                } else if (key.equals("venue_list")) {
                                   dataObject = new Venue(object_serial);
                                    VenueFavorites.addVenue(mActivity, (Venue)dataObject, 1, value, timestamp);
                                } else if (key.equals("attendee_list")) {
                                   dataObject = new Attendee(object_serial);
                                    AttendeeFavorites.addAttendee(mActivity, (Attendee)dataObject, 1, value, timestamp);
                                }
                                sendFavoriteChangeEvent(dataObject, value);
                            }
                        }
                    }

                    // set synchronised
                    List<Integer> ids = unSynchronisedFavoritesIds.get(key);
                    if (ids != null && !ids.isEmpty()) {
                        if (key.equals("schedule_list")) {
                            EventFavorites.setSynchronised(ids);
                        } else if (key.equals("index_list")) {
                            IndexFavorites.setSynchronised(ids);
                        } else if (key.equals("venue_list")) {
                            VenueFavorites.setSynchronised(ids);
                        } else if (key.equals("attendee_list")) {
                            AttendeeFavorites.setSynchronised(ids);
                        }
                    }
                }

            } catch (JSONException ex) {
                Log.e(TAG, "Error when reading the favorites sync response", ex);
            }
        }
    }

    /**
     * The strategy to send the voted entities with the payload.
     * The strategy is applied depending on the flag that indicates that the app is
     * configured to work in the voting mode.
     */
    private class VoteSyncStrategy implements SyncStrategy {

        /**
         * The collection list of voted entities types (in db) to sync with the server
         */
        private final String[] favoriteTypes = {"vote_list"};
        private Activity mActivity;
        private String mDetailsDisplayType;

        private VoteSyncStrategy(Activity activity, String detailsDisplayType){
            mActivity = activity;
            mDetailsDisplayType = detailsDisplayType;
        }

        @Override
        public JSONObject getSyncPayload(final Map<String, List<Integer>> unSynchronisedFavoritesIds) {
            // build the key => types JSONObject
            JSONObject favorites = new JSONObject();
            for (String key : favoriteTypes) {

                // Only index favorites whose details display type equals the configured voting
                // type are sent as votes.
                FavoriteFilter f =  new DisplayTypeFilter("index", mDetailsDisplayType);

                Cursor c = null;

                // add favorite type into the favorites JSONObject as the key
                // and value as a collection JSONArray with the favorite items
                if (key.equals("vote_list")) {
                    c = IndexFavorites.getUnSynchronised();
                }
                buildJSONForCursor(mActivity, key, favorites, c, unSynchronisedFavoritesIds, f);
            }
            return favorites;
        }

        @Override
        public void processSyncResponse(final JSONObject jsonObject, final Map<String, List<Integer>> unSynchronisedFavoritesIds) {
            try {
                for (String key : favoriteTypes) {

                    // process each key for potential insert or delete
                    JSONObject favorites = jsonObject.optJSONObject("favorites");
                    if (useResponse() && favorites != null) {
                        JSONArray array = favorites.optJSONArray(key);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {

                                final JSONObject item = array.getJSONObject(i);
                                long object_serial = item.getLong("object_id");
                                int value = item.getInt("value");
                                String timestamp = item.getString("timestamp");
                                DataObject dataObject = null;
                                if (key.equals("vote_list")) {
                                    dataObject = new Index(object_serial);
                                    // add to local so that we have the correct local state
                                    IndexFavorites.addIndex(mActivity, (Index) dataObject, 1, value, timestamp);
                                }
                                sendFavoriteChangeEvent(dataObject, value);
                            }
                        }
                    }

                    // set synchronised
                    List<Integer> ids = unSynchronisedFavoritesIds.get(key);
                    if (ids != null && !ids.isEmpty()) {
                        if (key.equals("vote_list")) {
                            IndexFavorites.setSynchronised(ids);
                        }
                    }
                }

            } catch (JSONException ex) {
                Log.e(TAG, "Error when reading the favorites sync response", ex);
            }
        }
    }

    private class DisplayTypeFilter implements FavoriteFilter{

        private String objectType;
        private String detailsDisplayType;

        private DisplayTypeFilter(String objectType, String detailsDisplayType) {
            this.objectType = objectType;
            this.detailsDisplayType = detailsDisplayType;
        }

        @Override
        public boolean matches(long object_id) {
            DataObject dataObject = DataObject.getObject( objectType, object_id);
            // The configured type is the receiver of equals, so a null voting display type throws
            // here. A null object from getObject also throws.
            return detailsDisplayType.equals(dataObject.getDetailsDisplayType());
        }
    }
}
