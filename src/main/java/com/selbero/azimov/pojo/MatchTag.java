/*
 * A tag match that collects every string in the object's JSON_TAGS array into the inherited
 * mSerials list. It reports type TAG and a fixed weight of 2.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.model.DataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchTag extends AbsMatch {

    public MatchTag(DataObject object, JSONObject jsonObject) {
        super(object);

        JSONArray tags = jsonObject.optJSONArray(JSON_TAGS);

        // A missing or non-array value gives an empty array, so the loop adds nothing.
        if (tags == null) {
            tags = new JSONArray();
        }

        for (int i = 0; i < tags.length(); i++) {
            try {
                String tagSerial = tags.getString(i);
                mSerials.add(tagSerial);
            } catch (JSONException e) {
                // An element that cannot be read as a string is skipped after its stack trace is
                // printed.
                e.printStackTrace();
            }
        }

    }

    @Override
    public Match.TYPE getType() {
        return Match.TYPE.TAG;
    }

    @Override
    public int getWeight() {
        return 2;
    }

}
