package com.selbero.azimov.fragments;

/**
 * The venue category screen under the name the navigation registers (older builds named it
 * VenueCategoryList_Activity_Fragment).
 */
public class VenueCategoryList_Fragment extends VenueCategoryList_Activity_Fragment {
}
