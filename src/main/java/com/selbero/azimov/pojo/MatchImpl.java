/*
 * Builds a match from a JSON object: the "serial" string becomes the attendee serial, and each
 * entry of the "matched_tags" array becomes a TagImpl. The serial is kept only when an Attendee
 * with that numeric serial exists; otherwise it is "-1". equals and hashCode use only the exact
 * class and the attendee serial, so two matches of one subclass for the same attendee are equal
 * whatever their tags.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** {@link com.selbero.azimov.interfaces.Match} implementation */
public abstract class MatchImpl implements Match {

    private static final String TAG = MatchImpl.class.toString();
    private static final String JSON_MATCHED_TAGS = "matched_tags";
    private static final String JSON_SERIAL = "serial";
    private List<Tag> mTags;
    private String mSerial;

    public MatchImpl(JSONObject jsonObject) {
        // These defaults remain when the JSON fails early. If "serial" is read but "matched_tags"
        // is missing, the serial read from the JSON stays without the attendee check, and the list
        // holds the tags read so far.
        mSerial = "-1";
        mTags = new ArrayList<Tag>();

        try {

            mSerial = jsonObject.getString(JSON_SERIAL);
            JSONArray matchTags = jsonObject.getJSONArray(JSON_MATCHED_TAGS);

            for (int i = 0; i < matchTags.length(); i++) {
                String tagSerial = matchTags.getString(i);
                Tag tag = new TagImpl(tagSerial);
                mTags.add(tag);
            }

            // A non-numeric serial makes parseLong throw NumberFormatException, which the catch
            // below does not handle.
            long serial = Long.parseLong(mSerial);
            Attendee attendee = new Attendee(serial);
            if (!attendee.exist()) {
                mSerial = "-1";
            }


        } catch (JSONException e) {

            Log.e(TAG, "INVALID JSON", e);
        }

    }

    @Override
    public String getAttendeeSerial() {
        return mSerial;
    }

    @Override
    public Collection<Tag> getTags() {
        return mTags;
    }

    @Override
    public int hashCode() {
        return getAttendeeSerial().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two matches are equal only when they are of the same runtime class and have equal
        // attendee serials.
        return o != null && getClass().equals(o.getClass()) && ((Match) o).getAttendeeSerial().equals(getAttendeeSerial());

    }
}
