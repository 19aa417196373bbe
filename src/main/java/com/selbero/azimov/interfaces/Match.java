package com.selbero.azimov.interfaces;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.Collection;

import org.json.JSONObject;

/**
 * A search match built from a phrase or a tag; the JSON keys below are the fields used by toJson
 * so it can travel in an Intent.
 */
public interface Match {

    // JSON Representation
    String JSON_TYPE = "type";
    String JSON_SERIAL = "serial";
    String JSON_SERIALS = "serials";
    String JSON_TAGS = "tags";
    String JSON_PHRASE = "phrase";
    String JSON_COUNT = "count";
    String JSON_MATCH = "match";

    // match type
    enum TYPE {PHRASE, INVALID, TAG};

    /**
     * @return The type of this match
     */
    public TYPE getType();

    /**
     * @return serial of this match, or an empty string if there is no match.
     */
    public String getSerial();

    /**
     * @return title of this match
     */
    public String getTitle();

    /**
     * @return data object type of this match
     */
    public DataObjectType getDataObjectType();

    /**
     * @return A tag based match may have many serials if the tag corresponds to
     * multiple objects
     */
    public Collection<String> getSerials();

    /**
     * Get the path to the picture if one exists. Must be the relative link to
     * the picture.
     *
     * @return
     */
    public String getPictureUrl();

    /**
     * @return The weight associated with this match
     */
    public int getWeight();

    /**
     * @return whether the match can be sent to an intent
     */
    public boolean isValid();

    /**
     * Convert the match to a <code>JSONObject</code> so it can be sent via
     * <code>Intent</code>
     *
     * @return the Match in <code>JSONObject</code> format
     */
    public JSONObject toJson();

    /**
     * Gets the data object which can be used for actions
     *
     * @return
     */
    public DataObject getDataObject();

    public String getAttendeeSerial();

    public Collection<Tag> getTags();
}
