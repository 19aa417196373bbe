package com.selbero.azimov.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a server's JSON answer into the JSON the app works with.
 */
public interface JSONParser {

    /**
     * @param object the parsed answer
     * @return the items it holds
     */
    public JSONArray parseArray(Object object);

    /**
     * @param object the parsed answer
     * @return the object it holds
     */
    public JSONObject parseObject(Object object);
}
