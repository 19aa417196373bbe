package com.selbero.azimov.model;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.util.UrlAuthReplacer;

/**
 * Profile tile that opens a website, with the login placeholders of its URL filled in.
 */
public class WebsiteTile extends AbsProfileTile {

    private final String mUrl;

    public WebsiteTile(String title, String url) {
        super(title);
        mUrl = url;
    }

    @Override
    public void onClick(FragmentActivity activity) {
        // The placeholders are filled at click time rather than in the constructor, so the URL
        // carries the login values current when the tile is opened.
        String url = UrlAuthReplacer.getInstance().replaceInUrl(activity, mUrl);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
