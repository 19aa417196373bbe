/*
 * Base of matches that wrap one data object, possibly null, and a list of tag serials. The
 * accessors read the object and fall back to empty or null values when there is none. toJson
 * writes the subclass's type, the serial and the tag serials.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.DataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * A match that points at a data object (a hole when the object is null); its serials are the
 * matched tags' serials.
 */
public abstract class AbsMatch implements Match {

    protected final DataObject mObject;
    /**
     * Starts empty and is returned as is by getSerials, so changes made through that collection
     * show in getTags and toJson.
     */
    protected final Collection<String> mSerials = new ArrayList<String>();

    protected AbsMatch(DataObject object) {
        mObject = object;
    }

    @Override
    public String getSerial() {
        return mObject == null ? "" : String.valueOf(mObject.serial());
    }

    @Override
    public String getTitle() {
        return mObject == null ? "" : mObject.name();
    }

    @Override
    public DataObjectType getDataObjectType() {
        if (mObject == null) {
            return null;
        }
        String type = mObject.getType();
        // Locale.US keeps the upper-casing independent of the device locale. "event_type" maps to
        // INDEX; any other type must name a DataObjectType constant, or valueOf throws
        // IllegalArgumentException.
        return "event_type".equals(type) ? DataObjectType.INDEX : DataObjectType.valueOf(type.toUpperCase(Locale.US));
    }

    @Override
    public Collection<String> getSerials() {
        return mSerials;
    }

    @Override
    public String getPictureUrl() {
        return mObject == null ? null : mObject.picture_url();
    }

    @Override
    public boolean isValid() {
        return mObject != null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_TYPE, getType().name());
            json.put(JSON_SERIAL, getSerial());
            json.put(JSON_TAGS, new JSONArray(mSerials));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public DataObject getDataObject() {
        return mObject;
    }

    @Override
    public String getAttendeeSerial() {
        return getSerial();
    }

    @Override
    public Collection<Tag> getTags() {
        Collection<Tag> tags = new ArrayList<Tag>();
        for (String serial : mSerials) {
            // A fresh TagImpl is built on each call and starts active, so setActive on a returned
            // tag is lost on the next call.
            tags.add(new TagImpl(serial));
        }
        return tags;
    }
}
