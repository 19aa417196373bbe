/*
 * Holds an attendee's tags and the observers told about changes to them. The tags are read once
 * from TagLinks at construction into an insertion-ordered set. addTag and removeTag flip a tag's
 * active flag instead of deleting it, and each change hands the whole set to every observer.
 * saveTags stores all tags locally, then sends the active serials to the profile API and, on
 * success, marks them synced and refreshes matches. getAllTagsThatMatch builds a ranked text
 * search over the tag table.
 */
package com.selbero.azimov.controllers;

import android.support.v4.content.CursorLoader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.model.TagSync;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.MatchesApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles managing tags and tag links for an attendee
 * 
 */
public class TagsControllerImpl implements TagsController {
    /**
     * Array of interests on the profile
     */
    private static final String JSON_TAGS = "tags";

    /**
     * Tags for the attendee
     */
    private Set<Tag> mTags = new LinkedHashSet<Tag>();

    /**
     * objects to be notified when tags change
     */
    private List<TagObserver> mObservers = new ArrayList<TagObserver>();

    /**
     * Serial of the attendee
     */
    private String mAttendeeSerial;

    /**
     * The constructor fills the set right away, so getTags and hasTags reflect stored tags from
     * the start.
     */
    public TagsControllerImpl(String attendeeSerial) {
        mAttendeeSerial = attendeeSerial;
        getTagsFor();
    }

    /**
     * Get the current tags for the user
     */
    private void getTagsFor() {
        TagLinks links = new TagLinks();
        mTags.addAll(links.getTagsFor(mAttendeeSerial));
    }

    @Override
    public boolean hasTags() {
        // hasTags counts only active tags, so a set holding only deactivated tags reports false.
        return !getActiveTags().isEmpty();
    }

    @Override
    public void addTag(Tag tag) {
        // Whether add succeeds depends on Tag's equality; a duplicate leaves the stored instance
        // in place, and the loop below reactivates it by serial. A newly added tag keeps whatever
        // active flag it already had.
        boolean added = mTags.add(tag);

        // Tag already existed so lets update the existing
        if (!added) {
            for (Tag curTag : mTags) {
                if (curTag.getSerial().equals(tag.getSerial())) {
                    curTag.setActive(true);
                }
            }
        }

        notifyObservers();
    }

    /**
     * Notify all observers of updates
     */
    private void notifyObservers() {
        for (TagObserver observer : mObservers) {
            // Observers receive the live set, not a copy, so it includes inactive tags.
            observer.onTagUpdate(mTags);
        }
    }

    @Override
    public void registerObserver(TagObserver observer) {
        // Nothing stops the same observer from being added twice, in which case it is notified
        // twice per change.
        mObservers.add(observer);
    }

    @Override
    public void removeObserver(TagObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void removeTag(Tag tag) {
        // Tags are only marked inactive and stay in the set, so saveTags still hands them to
        // saveTagsFor.
        for (Tag curTag : mTags) {
            if (curTag.getSerial().equals(tag.getSerial())) {
                curTag.setActive(false);
            }
        }

        notifyObservers();
    }

    @Override
    public void saveTags() {
        TagLinks links = new TagLinks();

        // All tags, active or not, are saved locally before the API call is attempted.
        links.saveTagsFor(mTags);

        // Lets now try to update the api
        String activeSerialsCsv = "";

        JSONArray tags = new JSONArray();

        Collection<Tag> activeTags = getActiveTags();

        // Active serials "t1" and "t2" give the CSV "t1,t2" and the JSON array ["t1","t2"], in set
        // order.
        for (Tag tag : activeTags) {
            if (activeSerialsCsv.length() > 0) {
                activeSerialsCsv += ",";
            }

            tags.put(tag.getSerial());

            activeSerialsCsv += tag.getSerial();
        }

        // A final copy lets the anonymous callback capture the serial list built above.
        final String syncedSerials = activeSerialsCsv;

        JSONObject data = new JSONObject();
        try {
            data.put(JSON_TAGS, tags);

            AttendeeApi.getInstance().submitProfileUpdate(true,
                    new OnFinishListener<Boolean>() {

                        @Override
                        public void onFinish(Boolean success) {
                            // Mark as synced
                            if (success) {
                                TagSync sync = new TagSync();

                                // Only the serials sent in this request are marked synced, and
                                // only when the update reports success.
                                sync.markSynced(syncedSerials);

                                // Refresh matches
                                new MatchesApi().getMatches();
                            }
                        }
                    }, null, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Collection<Tag> getActiveTags() {
        // A new list is built on every call, in the set's insertion order.
        Collection<Tag> activeTags = new ArrayList<Tag>();

        for (Tag tag : mTags) {
            if (tag.isActive()) {
                activeTags.add(tag);
            }
        }

        return activeTags;
    }

    @Override
    public Collection<Tag> getTags() {
        // The live set is returned, so changes made by callers alter this controller's tags
        // without notifying observers.
        return mTags;
    }

    @Override
    public CursorLoader getAllTagsThatMatch(String match) {
        SqlQuery query = new SqlQuery();

        // Rank closer matches higher
        query.sqlAppend("SELECT serial as _id, "
                + "LIKE(?, tag) * 300 + "
                + "LIKE(?, tag) * 140 + "
                + "LIKE(?, tag) * 120 + "
                + "LIKE(?, tag) * 80 + "
                + "LIKE(?, tag) * 75 + "
                + "LIKE(?, tag) * 50 + "
                + "LIKE(?, tag) * 25 + "
                + "0 AS bonus "
                + "FROM tag "
                + " WHERE (("
                + "tag LIKE ?"
                + "))"
                + " ORDER BY bonus DESC, "
                + "tag ASC, "
                + "serial ASC"
                + " LIMIT 30");
        // Arguments must follow the placeholder order. SQLite's LIKE(X, Y) equals Y LIKE X, giving
        // 0 or 1 per pattern, weighted as: exact 300, first word 140, middle word 120, last word
        // 80, prefix 75, suffix 50, contains 25. The eighth argument feeds the WHERE filter. For
        // match "art", tag "art history" scores 140 + 75 + 25 = 240, and tag "art" scores 300 + 75
        // + 50 + 25 = 450.
        query.sqlArgsAppend(match);
        query.sqlArgsAppend(match + " %");
        query.sqlArgsAppend("% " + match + " %");
        query.sqlArgsAppend("% " + match);
        query.sqlArgsAppend(match + "%");
        query.sqlArgsAppend("%" + match);
        query.sqlArgsAppend("%" + match + "%");
        query.sqlArgsAppend("%" + match + "%");

        return new SqlCursorLoader(Controller.getContext(), query);
    }
}
