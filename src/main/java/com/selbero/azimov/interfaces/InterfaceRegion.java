package com.selbero.azimov.interfaces;

/**
 * A region of the event's maps: one the deep map draws, or one shown on the Google map.
 */
public interface InterfaceRegion {
}
