package com.selbero.azimov.fragments;

/**
 * The index category screen under the name the navigation registers (older builds named it
 * IndexCategoryList_Activity_Fragment).
 */
public class IndexCategoryList_Fragment extends IndexCategoryList_Activity_Fragment {
}
