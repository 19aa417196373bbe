package com.selbero.azimov.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Sharing to Facebook. A plain stand-in for the Facebook SDK, which this build does not have: the
 * post is handed to the Facebook app (or any app that takes text) as a plain text share, with no
 * Facebook login.
 */
public class FacebookApi {

    private static FacebookApi sInstance;

    /**
     * @return the instance
     */
    public static FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }

    /**
     * Shares a post.
     *
     * @param activity    the current activity
     * @param name        the title of the post
     * @param caption     the caption
     * @param description the description
     * @param message     the message
     * @param pictureUrl  the URL of the picture, may be null
     */
    public void shareViaFacebook(Activity activity, String name, String caption, String description,
                                 String message, String pictureUrl) {
        // A null message becomes empty text. A picture URL goes on its own line after it.
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (!TextUtils.isEmpty(pictureUrl)) {
            text.append('\n').append(pictureUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // The Facebook app is targeted on a copy, so the original intent stays unpinned for
            // the chooser fallback.
            activity.startActivity(new Intent(intent).setPackage("com.facebook.katana"));
        } catch (ActivityNotFoundException e) {
            // Without the Facebook app, the user picks any app that takes plain text.
            activity.startActivity(Intent.createChooser(intent, name));
        }
    }
}
