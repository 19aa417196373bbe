package com.selbero.azimov.util;

import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.selbero.azimov.Controller;

public class InAppBrowserURLSpan extends URLSpan {
    /**
     * Constructs a {@link URLSpan} from a url string.
     */
    public InAppBrowserURLSpan(String url) {
        super(url);
    }

    /**
     * Constructs a {@link URLSpan} from a parcel.
     */
    public InAppBrowserURLSpan(Parcel src) {
        super(src);
    }

    /**
     * Opens the link through the app's own web opener with the application context, not the
     * default URLSpan intent.
     */
    @Override
    public void onClick(View widget) {
        Util.OpenWebSite.with(Controller.getContext(), getURL()).open();
    }
}
