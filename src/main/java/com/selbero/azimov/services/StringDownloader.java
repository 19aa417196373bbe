package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Model;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Downloads the answer of a URI as text and hands it to the string listener, once, on the worker
 * thread: on success the body, on failure the error body (or null).
 */
public class StringDownloader extends HttpRequest {

    // The URI
    protected String mUri;

    // The pid of the event open when the request was made
    protected String mPid;

    // Told the result
    protected OnStringListener mOnStringListener;

    // The body of a 2xx answer
    private String mString;

    /**
     * @param uri the URI
     */
    public StringDownloader(String uri) {
        mUri = uri;
        // The pid is taken when the downloader is made, not when it runs.
        mPid = Model.getPid();
    }

    @Override
    public String uri() {
        return mUri;
    }

    @Override
    protected void onRead(HttpURLConnection conn) throws IOException {
        // Read here because the connection is disconnected before onFinish.
        mString = readString(conn);
    }

    @Override
    protected void onFinish(boolean success) {
        if (mOnStringListener != null) {
            // On failure the text is null after a transfer error or a cancel. The third argument
            // is always true.
            mOnStringListener.onStringReady(success, success ? mString : errorResponse(), true);
        }
    }
}
