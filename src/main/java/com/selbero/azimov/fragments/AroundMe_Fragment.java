package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /around_me. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class AroundMe_Fragment extends Fragment {
}
