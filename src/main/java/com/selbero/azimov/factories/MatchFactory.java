package com.selbero.azimov.factories;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.MatchPhrase;
import com.selbero.azimov.pojo.MatchTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the matches from their JSON (as the server sends them and as toJson writes them).
 */
public class MatchFactory {

    /**
     * @param json one match: {"type":"TAG","serial":"&lt;attendee&gt;","tags":[..]} or a PHRASE
     * @return the match, or null for an unknown type
     */
    public static Match getMatch(JSONObject json) throws JSONException {
        // optString gives "" for a missing serial, which means no attendee; a missing type throws
        // JSONException.
        String serial = json.optString(Match.JSON_SERIAL);
        String type = json.getString(Match.JSON_TYPE);
        // A serial that is not a number throws NumberFormatException, which this method lets
        // through.
        Attendee attendee = TextUtils.isEmpty(serial) ? null : new Attendee(Long.parseLong(serial));
        if (Match.TYPE.TAG.name().equals(type)) {
            return new MatchTag(attendee, json);
        } else if (Match.TYPE.PHRASE.name().equals(type)) {
            return new MatchPhrase(attendee, json);
        }
        // Callers get null for any type other than TAG or PHRASE.
        return null;
    }

    /**
     * @return a hole of the same type as the match, to fill its row; it is not valid
     */
    public static Match getRandomMatch(Match match) {
        // Any type other than TAG gets a phrase hole.
        return match.getType() == Match.TYPE.TAG ? new MatchTag(null, new JSONObject())
                : new MatchPhrase(null, new JSONObject());
    }
}
