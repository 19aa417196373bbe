package com.selbero.azimov.fragments;

/**
 * The event category screen under the name the navigation registers (older builds named it
 * EventCategoryList_Activity_Fragment).
 */
public class EventCategoryList_Fragment extends EventCategoryList_Activity_Fragment {
}
