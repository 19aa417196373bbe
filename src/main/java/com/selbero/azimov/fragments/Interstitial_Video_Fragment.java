package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /interstitial_video. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class Interstitial_Video_Fragment extends Fragment {
}
