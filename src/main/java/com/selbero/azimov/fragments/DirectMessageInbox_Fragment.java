package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /inbox. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class DirectMessageInbox_Fragment extends Fragment {
}
