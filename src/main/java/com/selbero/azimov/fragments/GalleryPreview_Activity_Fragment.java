package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;

/**
 * The screen of /gallery_livexp and /lxpgallery. The app names it for its navigation only; its content is not part of
 * this code.
 */
public class GalleryPreview_Activity_Fragment extends Fragment {
}
