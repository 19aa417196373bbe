package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /friends_invite. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class InviteFriends_Fragment extends Fragment {
}
