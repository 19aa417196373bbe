package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.model.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match told as a phrase ("phrase"), e.g. about the object it points at; it takes one slot of a
 * row. Without an object it is a hole that fills a row.
 */
public class MatchPhrase extends AbsMatch {

    private final String mPhrase;

    public MatchPhrase(DataObject object, JSONObject jsonObject) {
        super(object);
        // optString gives "" when the key is absent, so mPhrase is never null.
        mPhrase = jsonObject.optString(JSON_PHRASE);
    }

    @Override
    public Match.TYPE getType() {
        return Match.TYPE.PHRASE;
    }

    @Override
    public int getWeight() {
        // One slot of a row.
        return 1;
    }

    @Override
    public String getTitle() {
        // The phrase replaces the object's name, even for a hole.
        return mPhrase;
    }

    @Override
    public JSONObject toJson() {
        try {
            // The phrase is added to the base fields: type, serial and tags.
            return super.toJson().put(JSON_PHRASE, mPhrase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
