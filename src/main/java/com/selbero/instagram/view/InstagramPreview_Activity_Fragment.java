package com.selbero.instagram.view;

import android.support.v4.app.Fragment;

/**
 * The screen of /gallery_instagram. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class InstagramPreview_Activity_Fragment extends Fragment {
}
