package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /photo_slideshow and /gallery. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class Slideshow_Activity_Fragment extends Fragment {
}
