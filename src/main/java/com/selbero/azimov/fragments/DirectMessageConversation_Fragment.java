package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /messages. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class DirectMessageConversation_Fragment extends Fragment {
}
