package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.InterfaceRegion;

import org.json.JSONObject;

/**
 * A region of the deep map, as an entry of the "regions" array of the CONFIG_deep_map setting
 * gives it.
 */
public class DeepMapRegion implements InterfaceRegion {

    private final JSONObject mRegion;

    /**
     * @param region the region's entry of the deep map configuration
     */
    public DeepMapRegion(JSONObject region) {
        // The entry is kept as given and is not parsed here.
        mRegion = region;
    }
}
