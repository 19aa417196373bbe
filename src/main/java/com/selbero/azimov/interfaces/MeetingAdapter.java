package com.selbero.azimov.interfaces;

import com.selbero.azimov.services.ApiRequest;

/**
 * Gets the attendee's meetings from a client's own server.
 */
public interface MeetingAdapter {

    /**
     * @return the request that fetches the meetings
     */
    public ApiRequest getMeetingsRequest();

    /**
     * @return the parser that turns the answer into meeting JSON
     */
    public JSONParser getJSONParser();
}
