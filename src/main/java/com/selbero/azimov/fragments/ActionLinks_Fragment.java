/*
 * Builds a fixed list of link rows from the CONFIG_action_links setting and sends each tap either
 * to Util.OpenWebSite or to in-app navigation. initDataset parses the JSON on each call and sets a
 * fresh MergeAdapter of ready-made views, so no loader or cursor is involved; open picks the
 * target by whether the url has a scheme.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The event's configurable links (Nav /action_links, /action_tiles): one row per element of the
 * setting CONFIG_action_links, [{"title", "url", "icon_url"}]. A url with a scheme (http...)
 * opens as a web site, any other is a screen of the app (e.g. "/venues").
 */
public class ActionLinks_Fragment extends AzimovList_F {

    private static final String TAG = ActionLinks_Fragment.class.getSimpleName();

    @Override
    protected void initDataset() {
        MergeAdapter adapter = new MergeAdapter();
        try {
            // The "[]" default gives an empty list when the setting is absent; a bad element
            // throws JSONException, which is logged, and the rows added before it stay.
            JSONArray links = new JSONArray(Settings.getString("CONFIG_action_links", "[]"));
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                // Final so the click listener can capture it; a missing url gives an empty string,
                // which open ignores.
                final String url = link.optString("url");
                adapter.addView(ViewUtil.MakeRowItem.with(getApplicationContext(), link.optString("title"))
                        .setThumbnailUrl(link.optString("icon_url"))
                        .setThumbnailDefault(R.drawable.ic_social_website)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                open(url);
                            }
                        }).getView());
            }
        } catch (JSONException e) {
            Log.e(TAG, "CONFIG_action_links", e);
        }
        // Set even after a parse error, so the screen shows whatever rows were built.
        setListAdapter(adapter);
    }

    private void open(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (URI.create(url).getScheme() != null) {
            Util.OpenWebSite.with(getActivity(), url).open();
        } else {
            ReplaceInfoUtil.post(new Nav(URI.create(url)));
        }
    }
}
