package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The links between attendees and tags (content table attendee_tag_links(attendee, tag)), with
 * the current user's own edits kept in the user database (TagSync) until the server has them.
 */
public class TagLinks {

    private static final String TABLE_NAME = "attendee_tag_links";

    /**
     * @return the attendees having the tag, the attendee serial in column 0
     */
    public CursorLoader getAttendeesLoaderFor(Tag tag) {
        SqlQuery query = new SqlQuery();
        // The attendee serial is aliased to _id because cursor adapters require a column of that
        // name.
        query.sqlAppend("SELECT attendee AS _id FROM " + TABLE_NAME + " WHERE tag = ?");
        query.sqlArgsAppend(tag.getSerial());
        return new SqlCursorLoader(Controller.getContext(), query);
    }

    /**
     * @return the tags of the attendee, active; for the logged-in attendee the local edits are
     * laid over them (removed tags come back inactive)
     */
    public Collection<Tag> getTagsFor(String attendeeSerial) {
        // Keyed by tag serial in server order. A local edit with the same serial replaces that
        // entry in place, and new local tags are appended.
        Map<String, Tag> tags = new LinkedHashMap<>();
        Cursor c = Database.getDB().query("SELECT tag FROM " + TABLE_NAME + " WHERE attendee = ?",
                new String[]{attendeeSerial});
        while (c.moveToNext()) {
            Tag tag = new TagImpl(c.getString(0));
            tag.setActive(true);
            tags.put(tag.getSerial(), tag);
        }
        c.close();

        Context context = Controller.getContext();
        AttendeeApi api = AttendeeApi.getInstance();
        // Compared as text, so id 17 matches "17" but not "017".
        if (api.isLoggedIn(context) && attendeeSerial.equals("" + api.getCurrentAttendeeId(context))) {
            // Local edits overlay only the logged-in user's own tags, never another attendee's.
            for (Tag local : new TagSync().getTags()) {
                tags.put(local.getSerial(), local);
            }
        }
        return tags.values();
    }

    /**
     * Stores the tags, active or not, in the local queue for the next sync.
     */
    public void saveTagsFor(Collection<Tag> tags) {
        // Inactive tags are queued too, since they record removals for the sync.
        TagSync sync = new TagSync();
        for (Tag tag : tags) {
            sync.updateTag(tag);
        }
    }
}
