package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.HttpMethod;
import com.selbero.azimov.debug.DebugManager;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple API request. It sends the values as URL parameters for GET
 * requests and as the body for POST requests. It allows configuring the
 * request and response type, custom headers, basic auth and SSL public key
 * pinning.
 */
public class ApiRequest extends StringDownloader {

    // TAG for logs
    private static final String TAG = "ApiRequest";

    /**
     * Custom task queue
     */
    public static interface ApiRequestTaskQueue {

        /**
         * Start the given task
         * 
         * @param task the task
         */
        public void enqueue(Task task);
    }

    /**
     * Task queue that uses the {@link HttpQueue}
     */
    public static class DefaultApiRequestQueue implements ApiRequestTaskQueue {

        /**
         * Hands the request to the shared HttpQueue; nothing in this class runs it directly.
         */
        @Override
        public void enqueue(Task task) {
            HttpQueue.addTask(task);
        }
    }

    /**
     * Response code callback
     */
    public static interface OnResponseCodeListener {

        /**
         * Called when a response code is received
         * 
         * @param responseCode the response code
         * @return true if handled
         */
        public boolean onResponseCode(int responseCode);
    }

    // JSON array request listener
    public static interface OnJsonArrayListener {

        /**
         * Called when the requested JSONArray from the given uri is received or
         * after an error occurred and no data is available
         * 
         * @param success was request successful
         * @param jsonArray the JSONArray or null on error
         */
        public void onJsonArrayReady(boolean success, JSONArray jsonArray);
    }

    // JSON object request listener
    public static interface OnJsonObjectListener {

        /**
         * Called when the requested JSONObject from the given uri is received
         * or after an error occurred and no data is available
         * 
         * @param success was request successful
         * @param jsonObject the JSONObject or null on error
         */
        public void onJsonObjectReady(boolean success, JSONObject jsonObject);
    }

    // If true uses "Content-Type: application/json"
    // and sends the request body as JSON
    private boolean mRequestAsJSON = false;

    // If true the received response should be JSON
    private boolean mResponseAsJSON = false;

    // If true a JSON array response is cast to its first JSONObject
    private boolean mCastArrayToObject = false;

    // The values (GET and POST)
    private Map<String, Object> mValues;

    // The headers
    private HashMap<String, String> mHeaders;

    // The post (if any)
    private Object mPost;

    // Custom request
    private String mPostString;

    // The JSONObject used to create the post based on values
    private JSONObject mJSONObject;

    // The public key as base64 string
    private String mSslPublicKey;

    // The JSON key that contains the real object in case the whole response
    // should be ignored and only the object should be returned in
    // onJsonObjectReady() or onJsonArrayReady()
    private String mRootObjectKey;

    // The app version if any. If set, will be sent to the server on each
    // request.
    private String mVersion;

    // Not null if the version should be saved to the given preference key
    private String mVersionPrefKey;

    // The last successful timestamp preference key
    private String mLastSuccessfulTimestampPrefKey;

    // The key used to get the server's version from JSON
    private String mVersionJSONKey = "version";

    // If true the PID is sent with the values
    private boolean mWithPid = false;

    // The HTTP method
    protected HttpMethod mHttpMethod = HttpMethod.POST;

    // The task queue
    private ApiRequestTaskQueue mTaskQueue = new DefaultApiRequestQueue();

    // The context
    protected Context mContext;
    
    /**
     * Create new API request
     * @param context the context
     * @param uri the URI
     */
    protected ApiRequest(Context context, String uri) {
        // The base downloader keeps the URI; uri() later appends GET values to it but never
        // replaces it.
        super(uri);

        mContext = context;
        // Headers start empty so withHeader() and withBasicAuth() can put into the map without a
        // null check.
        mHeaders = new HashMap<String, String>();
    }

    /**
     * Create new API request
     * 
     * @param context the context
     * @param uri the URI
     * @return the request
     */
    public static ApiRequest with(Context context, String uri) {
        return new ApiRequest(context, uri);
    }

    /**
     * The raw string listener
     * 
     * @param onStringListener the listener
     * @return this
     */
    public ApiRequest withStringListener(OnStringListener onStringListener) {
        mOnStringListener = onStringListener;

        return this;
    }

    /**
     * The parsed JSON object listener. It replaces any string listener set
     * before.
     * 
     * @param onJsonObjectListener the listener
     * @return this
     */
    public ApiRequest withJsonObjectListener(
            final OnJsonObjectListener onJsonObjectListener) {
        // Forces an "Accept: application/json" header in onSendHeaders(); a later
        // withStringListener() replaces this parser but leaves the flag set.
        mResponseAsJSON = true;

        mOnStringListener = new OnStringListener() {

            @Override
            public void onStringReady(boolean success, String string,
                    boolean onNewThread) {
                JSONObject jsonObject = null;

                if (!TextUtils.isEmpty(string)) {
                    try {
                        // Only with the cast flag on does a top-level array become its first
                        // object, so "[{"a":1},{"a":2}]" yields {"a":1}; an empty array throws and
                        // ends as a parse failure.
                        if (mCastArrayToObject && string.startsWith("[")) {
                            jsonObject = new JSONArray(string)
                                    .getJSONObject(0);
                        } else {
                            jsonObject = new JSONObject(string);
                        }

                        // get the root object if any
                        if (mRootObjectKey != null
                                && !TextUtils.isEmpty(mRootObjectKey)) {
                            // A missing root key is not an error: the whole object is passed on
                            // unchanged.
                            if (jsonObject.has(mRootObjectKey)) {
                                jsonObject = jsonObject
                                        .getJSONObject(mRootObjectKey);
                            }
                        }

                        // The version is read after unwrapping, so it must sit inside the root
                        // object when a root key is set.
                        if (!TextUtils.isEmpty(mVersionPrefKey)
                                && jsonObject.has(mVersionJSONKey)) {
                            // store the new version
                            try {
                                Prefs.getInstance().put(mVersionPrefKey,
                                        jsonObject.getString(mVersionJSONKey));
                            } catch (JSONException e) {
                                Log.e(TAG, "Error when parsing the new version", e);

                                // set to false to indicate that something
                                // went wrong
                                success = false;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error when parsing JSON Object: " + string,
                                e);

                        // set to false to indicate that something
                        // went wrong
                        success = false;
                    }
                }

                // call the listener on UI thread if available
                if (onJsonObjectListener != null) {
                    final JSONObject finalJsonObject = jsonObject;
                    final boolean finalSuccess = success;
                    // Unlike the array listener, the object listener is always posted to the UI
                    // thread, whichever thread the download finished on.
                    Util.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onJsonObjectListener.onJsonObjectReady(
                                    finalSuccess,
                                    finalJsonObject);
                        }
                    });
                }
            }
        };

        return this;
    }

    /**
     * The parsed JSON array listener. It replaces any string listener set
     * before.
     * 
     * @param onJsonArrayListener the listener
     * @return this
     */
    public ApiRequest withJsonArrayListener(
            final OnJsonArrayListener onJsonArrayListener) {
        mResponseAsJSON = true;

        mOnStringListener = new OnStringListener() {

            @Override
            public void onStringReady(boolean success, String string,
                    boolean onNewThread) {
                JSONArray jsonArray = null;

                if (!TextUtils.isEmpty(string)) {
                    try {
                        // With a root key the response must be an object holding an array under
                        // that key; a missing key throws and is reported as failure.
                        if (!TextUtils.isEmpty(mRootObjectKey)) {
                            JSONObject jsonObject = new JSONObject(string);
                            jsonArray = jsonObject
                                    .getJSONArray(mRootObjectKey);
                        } else {
                            jsonArray = new JSONArray(string);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error when parsing JSON Array: " + string,
                                e);

                        // set to false to indicate that something
                        // went wrong
                        success = false;
                    }

                }

                // call the listener
                if (onJsonArrayListener != null) {
                    // Called directly on whatever thread delivered the string, not switched to the
                    // UI thread.
                    onJsonArrayListener
                            .onJsonArrayReady(success, jsonArray);
                }
            }
        };

        return this;
    }
    
    /**
     * Send the version in the request values
     * 
     * @param version the version
     * @return this
     */
    public ApiRequest withVersion(String version) {
        mVersion = version;

        return this;
    }

    /**
     * Send the version stored in the given preference key in the request
     * values. A version returned in the JSON response is saved to the same
     * preference key.
     * 
     * @param versionPrefKey the version pref key to get it from and store it
     * @return this
     */
    public ApiRequest withVersionPrefKey(String versionPrefKey) {
        mVersionPrefKey = versionPrefKey;

        // Reads the stored version now, so a value saved after this call is not sent by this
        // request.
        mVersion = Prefs.getInstance().get(versionPrefKey, null);

        return this;
    }

    /**
     * Stores the timestamp of ISO date now in the given preference key after
     * a successful request
     * 
     * @param lastSuccessfulTimestampPrefKey
     *            the preference key
     * @return this
     */
    public ApiRequest withLastSuccessfulTimestampPrefKey(
            String lastSuccessfulTimestampPrefKey) {
        mLastSuccessfulTimestampPrefKey = lastSuccessfulTimestampPrefKey;

        return this;
    }
    
    /**
     * The key used to store the version number.
     * IMPORTANT: This key must be used to store any version number sent in the
     * request values and also the key used when getting the new version from
     * the JSON response.
     * 
     * @param versionJSONKey the key
     * @return this 
     */
    public ApiRequest withVersionJSONKey(String versionJSONKey) {
        // The same key names the version in the outgoing values and is looked up in the JSON
        // response.
        mVersionJSONKey = versionJSONKey;
        return this;
    }

    /**
     * Update the request values
     * 
     * @param values the values
     * @return this
     */
    public ApiRequest withValues(Map<String, Object> values) {
        // The map is used as given, not copied; getValues() later adds the version and pid to it,
        // so the caller's map is modified.
        mValues = values;

        return this;
    }
    
    /**
     * Custom request string. Used for POST requests.
     * @param postString the POST data string
     * @return this 
     */
    public ApiRequest withPostString(String postString) {
        // Used only when the body is not JSON; with withRequestAsJSON() or withJSONObject() it is
        // ignored.
        mPostString = postString;
        
        return this;
    }

    /**
     * Make the request a GET
     * 
     * @return this
     */
    public ApiRequest asGet() {
        mHttpMethod = HttpMethod.GET;

        return this;
    }

    /**
     * Don't use old XOMO basic auth based on api and app keys
     * @deprecated This method does nothing
     * @return this
     */
    @Deprecated
    public ApiRequest withoutXomoBasicAuth() {
        return this;
    }
    
    /**
     * Don't use XOMO token auth
     * @deprecated This method does nothing
     * @return this
     */
    @Deprecated
    public ApiRequest withoutXomoTokenAuth() {        
        return this;
    }

    /**
     * Send the PID in the request values
     * 
     * @return this
     */
    public ApiRequest withPid() {
        mWithPid = true;

        return this;
    }

    /**
     * Tells the request to be sent as JSON (Content-Type: application/json)
     * 
     * @return this
     */
    public ApiRequest withRequestAsJSON() {
        mRequestAsJSON = true;

        return this;
    }

    /**
     * The JSON object used as base of the JSON post; the request values are
     * added to it
     * 
     * @param jsonObject the JSON object used to create the post
     * @return this
     */
    public ApiRequest withJSONObject(JSONObject jsonObject) {
        // Setting a base object implies a JSON body, even without withRequestAsJSON().
        mRequestAsJSON = true;

        mJSONObject = jsonObject;

        return this;
    }

    /**
     * Adds a header to the request
     * 
     * @param headerName the header name
     * @param headerValue the header value
     * @return this
     */
    public ApiRequest withHeader(String headerName, String headerValue) {
        mHeaders.put(headerName, headerValue);

        return this;
    }

    /**
     * Send basic auth header
     * 
     * @param username the username
     * @param password the password
     * @return this
     */
    public ApiRequest withBasicAuth(String username, String password) {
        String auth = username + ":" + password;
        // Without NO_WRAP the encoder inserts line breaks, which would break the header value.
        // auth.getBytes() uses the platform default charset.
        String base64Password = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

        // Written into the same map as custom headers, so it overwrites an earlier Authorization
        // header, and a later withHeader("Authorization", ...) overwrites it.
        mHeaders.put("Authorization", "Basic " + base64Password);

        return this;
    }

    /**
     * Enable public key SSL pinning
     * 
     * @param sslPublicKey the public key as base64 string
     * @return this
     */
    public ApiRequest withSslPublicKeyPinning(String sslPublicKey) {
        mSslPublicKey = sslPublicKey;

        return this;
    }

    /**
     * The JSON key used when the JSON Object listener or JSON Array listener is
     * set to read the JSON Object or Array from given key rather than the root
     * JSONObject or all of the JSONArray
     * 
     * @param rootObjectKey the JSON key
     * @return this
     */
    public ApiRequest withRootObjectKey(String rootObjectKey) {
        mRootObjectKey = rootObjectKey;

        return this;
    }

    /**
     * Tell the API request to cast a JSONArray response to its first
     * JSONObject when a JSON object listener is set
     * 
     * @param castArrayToObject true to force object cast
     * @return this
     */
    public ApiRequest withCastArrayToObject(boolean castArrayToObject) {
        mCastArrayToObject = castArrayToObject;

        return this;
    }

    /**
     * A custom task queue. By default uses the
     * {@link DefaultApiRequestQueue#DefaultApiRequestQueue()}
     * 
     * @param queue the queue
     * @return this
     */
    public ApiRequest withTaskQueue(ApiRequestTaskQueue queue) {
        mTaskQueue = queue;

        return this;
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        // Content-Type and Accept are set before the custom headers, so a header added with
        // withHeader() wins over them.
        super.onSendHeaders(conn);

        if (mRequestAsJSON) {
            conn.setRequestProperty("Content-Type",
                    "application/json");
        }

        if (mResponseAsJSON) {
            conn.setRequestProperty("Accept",
                    "application/json");
        }

        // set the headers
        for (String headerName : mHeaders.keySet()) {
            conn.setRequestProperty(headerName,
                    mHeaders.get(headerName));
        }

        return false;
    }

    /**
     * SSL public key pinning
     */
    @Override
    protected void onConfigureConnection(HttpURLConnection conn) {
        // Pinning applies only with a key, an HTTPS connection, the debug switch enabled and a
        // non-debug build; otherwise the default trust checks stay in place.
        super.onConfigureConnection(conn);

        // Enable SSL public key pinning
        if (!TextUtils.isEmpty(mSslPublicKey) &&
                conn instanceof HttpsURLConnection &&
                DebugManager.getInstance().isSslPinningEnabled() &&
                !Util.isDebugBuild()) {
            // cast the http connection
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;

            // set the ssl socket factory
            try {
                // If the context cannot be created or initialised, the error is only logged and
                // the connection keeps its default socket factory, so the request continues
                // unpinned.
                SSLContext context = SSLContext.getInstance("TLS");
                final TrustManager[] tm = new TrustManager[] {
                        new PublicKeyPinningTrustManager(
                                mSslPublicKey)
                };
                // A null key manager and random source make the platform defaults apply; only the
                // trust check is replaced.
                context.init(null, tm, null);

                httpsConn.setSSLSocketFactory(context
                        .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "onConfigureConnection", e);
            } catch (KeyManagementException e) {
                Log.e(TAG, "onConfigureConnection", e);
            }
        }
    }

    /**
     * Start the request
     */
    public void startRequest() {
        // Sets up nothing itself; every builder call must come before this, since the queue may
        // run the task at once.
        mTaskQueue.enqueue(this);
    }

    @Override
    protected String writeMethod() {
        return mHttpMethod.name();
    }

    /**
     * Get the request values. The returned values will have the version and
     * PID if defined
     * 
     * @return the values
     */
    protected Map<String, Object> getValues() {
        // Both GET and POST build their values here, so the version and pid are added on each
        // call, overwriting any same-named key set by the caller.
        initValuesIfNull();

        // add version if set
        if (!TextUtils.isEmpty(mVersion)) {
            mValues.put(mVersionJSONKey, mVersion);
        }

        // add pid on top of values if defined
        if (mWithPid) {
            // mPid comes from the superclass and is put in as is, even when null.
            mValues.put("pid", mPid);
        }

        return mValues;
    }

    /**
     * Create values if these are null
     */
    private void initValuesIfNull() {
        // init values if null
        if (mValues == null) {
            mValues = new HashMap<String, Object>();
        }
    }

    @Override
    public String uri() {
        String uri = null;
        if (!TextUtils.isEmpty(mUri)) {
            uri = mUri;

            // Only GET puts values in the URI; keys and values are URL-encoded there.
            if (mHttpMethod == HttpMethod.GET) {
                Map<String, Object> values = getValues();

                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Object> entry : values
                        .entrySet()) {
                    // Uses '?' for the first pair unless the base URI already has a query string,
                    // so "a?x=1" plus {b=2} becomes "a?x=1&b=2".
                    builder.append(builder.length() == 0
                            && !mUri.contains("?") ? "?" : "&")
                            .append(Uri.encode(entry.getKey())).append("=")
                            .append(Uri.encode(String.valueOf(entry.getValue())));
                }

                // append values to URI
                uri += builder;
            }
        }

        // Null when the base URI is empty.
        return uri;
    }

    /**
     * Only POST sends a body; any other method defers to the superclass.
     */
    @Override
    protected Object onWrite() throws IOException {
        // set the POST
        return mHttpMethod == HttpMethod.POST ? getPost() : super.onWrite();
    }

    /**
     * Get the values as POST, including the version and PID if defined
     * 
     * @return the values
     */
    protected Object getPost() {
        Map<String, Object> values = getValues();

        // set as JSON if mRequestAsJSON, else the post string or form post
        if (mRequestAsJSON) {
            JSONObject jsonObject;
            if (mJSONObject != null) {
                // Values are put into the caller's object, not a copy, so it is modified and keeps
                // the values after the request.
                jsonObject = mJSONObject;
            } else {
                jsonObject = new JSONObject();
            }

            try {
                for (Map.Entry<String, Object> entry : values
                        .entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                // A failing put is only logged; the body is still sent with whatever keys were
                // added before the failure.
                Log.e(TAG, "onWrite", e);
            }

            // get the post
            mPost = jsonObject.toString();
        } else if (mPostString != null) {
            // The raw string replaces the values entirely, so the version and pid are not sent in
            // the body in this case.
            mPost = mPostString;       
        } else {            
            // set the values as POST
            mPost = values;
        }

        // The result is kept in mPost as well as returned.
        return mPost;
    }

    @Override
    protected void onFinish(boolean success) {
        // Only successful requests update the timestamp, and it is written before the superclass
        // finishes the request.
        if (success && !TextUtils.isEmpty(mLastSuccessfulTimestampPrefKey)) {
            // store timestamp in given preference key
            Prefs.getInstance().put(mLastSuccessfulTimestampPrefKey,
                    DateUtil.DateBuilder.withDateNow().getUtcIsoString());
        }

        super.onFinish(success);
    }
}
