package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /session_live_stream_compose. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class SessionLiveStreamComposer_F extends Fragment {
}
