package com.selbero.azimov.services;

import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP exchange, run as a {@link Task} on the {@link HttpQueue}. Subclasses give the URI and
 * hook into each step: onConfigureConnection, then the method (writeMethod), onSendHeaders, the
 * body (onWrite), and for a 2xx answer onRead. onFinish(true) follows a 2xx answer; any other
 * answer (its body kept for errorResponse()) or a transfer error gives onFinish(false) without
 * onRead.
 */
public abstract class HttpRequest implements Task {

    private static final String TAG = "HttpRequest";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private int mResponseCode = -1;
    private String mErrorResponse;

    /**
     * @return the URI to request
     */
    public abstract String uri();

    @Override
    public void run() {
        boolean success = false;
        String uri = uri();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) toUrl(uri).openConnection();
            onConfigureConnection(conn);

            // Asked before the method is set, because the default method depends on whether there
            // is a body. For example, a null writeMethod() with a Map body gives POST.
            Object body = onWrite();
            String method = writeMethod();
            conn.setRequestMethod(method != null ? method : body != null ? "POST" : "GET");

            // Runs after the method is set and before the body. Headers set here win over
            // writeBody's Content-Type. Returning true sends nothing, leaves the response code at
            // -1 and finishes as failed.
            if (!onSendHeaders(conn)) {
                if (body != null) {
                    writeBody(conn, body);
                }

                // With no body written, this call is what sends the request.
                mResponseCode = conn.getResponseCode();
                if (mResponseCode >= 200 && mResponseCode < 300) {
                    onRead(conn);
                    success = true;
                } else {
                    // Null when the connection gives no error stream; readStream passes that
                    // through.
                    mErrorResponse = readStream(conn.getErrorStream());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "run " + uri, e);
        } finally {
            if (conn != null) {
                // Disconnected before onFinish, so any answer must already be read in onRead.
                conn.disconnect();
            }
        }
        onFinish(success);
    }

    /**
     * The URL of the text with the characters a URL cannot hold (spaces, quotes, braces of a JSON
     * value, non-ASCII) percent-encoded, as Android's HTTP stack sends them.
     */
    private static URL toUrl(String uri) throws IOException {
        if (uri == null) {
            throw new MalformedURLException("No URI");
        }
        StringBuilder url = new StringBuilder();
        // Steps by code point so that a surrogate pair becomes one 4-byte UTF-8 sequence. For
        // example, a space becomes %20 and "é" becomes %C3%A9.
        for (int i = 0; i < uri.length(); i = uri.offsetByCodePoints(i, 1)) {
            int c = uri.codePointAt(i);
            // Keeps printable ASCII except the listed characters; controls, space and DEL are
            // escaped. '%' is kept, so escapes already in the text are not encoded twice.
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                url.append((char) c);
            } else {
                for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
                    url.append('%').append(String.format("%02X", b & 0xff));
                }
            }
        }
        return new URL(url.toString());
    }

    /**
     * Sends the body: a Map as a form, anything else as its text, in UTF-8.
     */
    private void writeBody(HttpURLConnection conn, Object body) throws IOException {
        String text;
        if (body instanceof Map) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) body).entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // URLEncoder turns a space into '+'. A null key or value is sent as the text
                // "null", and pairs follow the Map's iteration order.
                form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            text = form.toString();
            if (conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
        } else {
            // Sent as its text, with no Content-Type set here.
            text = body.toString();
        }
        byte[] bytes = text.getBytes("UTF-8");
        // Must come before getOutputStream().
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Sets up the connection before anything is sent; the base sets the time-outs.
     *
     * @param conn the connection
     */
    protected void onConfigureConnection(HttpURLConnection conn) {
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
    }

    /**
     * Adds the request headers.
     *
     * @param conn the connection
     * @return true to cancel the request (it then finishes as failed)
     * @throws IOException on a transfer error
     */
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        return false;
    }

    /**
     * @return the HTTP method, or null for POST when there is a body and GET otherwise
     */
    protected String writeMethod() {
        return null;
    }

    /**
     * @return the body: null for none, a Map for a form, else an object whose text is sent
     * @throws IOException on a transfer error
     */
    protected Object onWrite() throws IOException {
        return null;
    }

    /**
     * Reads a 2xx answer; the base ignores it.
     *
     * @param conn the connection
     * @throws IOException on a transfer error
     */
    protected void onRead(HttpURLConnection conn) throws IOException {
    }

    /**
     * Called once on the worker thread when the request is over.
     *
     * @param success true after a 2xx answer was read
     */
    protected void onFinish(boolean success) {
    }

    /**
     * @param conn the connection
     * @return the answer body as UTF-8 text
     * @throws IOException on a transfer error
     */
    protected String readString(HttpURLConnection conn) throws IOException {
        return readStream(conn.getInputStream());
    }

    /**
     * @return the body of a non-2xx answer, or null
     */
    protected String errorResponse() {
        return mErrorResponse;
    }

    /**
     * @return the HTTP status of the answer, or -1 when there was none
     */
    protected int getResponseCode() {
        return mResponseCode;
    }

    private static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataUtil.streamFromStream(out, in);
            // Decoded as UTF-8 whatever charset the answer declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
