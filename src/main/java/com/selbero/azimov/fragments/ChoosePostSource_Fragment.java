package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /choose_post_source. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class ChoosePostSource_Fragment extends Fragment {
}
