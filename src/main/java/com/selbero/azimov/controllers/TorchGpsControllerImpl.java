/*
 * Polls a configured URL on a fixed schedule and turns the position in each response into map
 * marker options for a listener. startPolling runs only when the URL setting is non-empty and
 * polling is not already running, and it remembers the listener. onPause cancels the repeating
 * task, shuts its executor down and clears the running flag. onResume then restarts polling with
 * the remembered listener. Each tick reads x and y from the first feature's geometry and reports a
 * marker built there.
 */
package com.selbero.azimov.controllers;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.TorchGpsController;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorchGpsControllerImpl implements TorchGpsController {

    private static final String TAG = "TorchGpsControllerImpl";

    /**
     * The current repeating task; a null or cancelled future is what lets startPolling schedule a
     * new one.
     */
    private ScheduledFuture<?> mTorchGpsScheduledFuture;

    private ScheduledExecutorService mTorchGpsScheduler;

    /**
     * Guards against starting twice; only onPause sets it back to false.
     */
    private boolean mTorchGpsPollingStarted;

    /**
     * Kept so onResume can restart polling; it is set only after the URL check passes.
     */
    private OnFinishResultListener<MarkerOptions> mTorchMarkerOptionsListener;

    @Override
    public void startPolling(final OnFinishResultListener<MarkerOptions> listener) {
        final String apiUrl = Settings.getString("API_panam_torch_url");
        // With no URL, nothing is stored, so a later onResume has no listener to restart with.
        if (TextUtils.isEmpty(apiUrl)) {
            return;
        }
        if (mTorchGpsPollingStarted) {
            return;
        }
        mTorchMarkerOptionsListener = listener;
        mTorchGpsPollingStarted = true;
        if (mTorchGpsScheduledFuture == null || mTorchGpsScheduledFuture.isCancelled()) {
            // A new single-thread executor is made each time polling starts; onPause cancels the
            // task and shuts the executor down.
            mTorchGpsScheduler = Executors.newSingleThreadScheduledExecutor();
            // The first request runs immediately, then repeats every
            // CONFIG_panam_torch_frequency_sec seconds, 60 if the setting gives that default.
            mTorchGpsScheduledFuture = mTorchGpsScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Each tick starts one GET; its result is handled in the callback, which may
                    // run after the tick itself returns.
                    ApiRequest.with(Controller.getContext(),
                            apiUrl)
                            .asGet()
                            .withJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                                public void onJsonObjectReady(final boolean success,
                                                              final JSONObject payload) {
                                    if (success && payload != null) {
                                        try {
                                            // Only the first feature is read, with y as latitude
                                            // and x as longitude. An empty array makes
                                            // getJSONObject(0) throw a JSONException, which is
                                            // caught below.
                                            JSONArray features = payload.getJSONArray("features");
                                            JSONObject feature0 = features.getJSONObject(0);
                                            JSONObject geometry = feature0.getJSONObject("geometry");
                                            double y = geometry.getDouble("y");
                                            double x = geometry.getDouble("x");
                                            // Shift the position slightly on debug builds
                                            if (Util.isDebugBuild()) {
                                                Random rand = new Random();
                                                // rand.nextInt() % 10 lies between -9 and 9, so the
                                                // offset runs from -0.009 to 0.009 degrees and is
                                                // added to both axes; a remainder of 7 shifts both
                                                // by 0.007.
                                                double offset = (rand.nextInt() % 10) / 1000f;
                                                y += offset;
                                                x += offset;
                                            }
                                            LatLng location = new LatLng(y, x);
                                            // Concatenating null yields the literal snippet
                                            // "TORCH_PIN-null- ".
                                            MarkerOptions torchMarkerOptions = new MarkerOptions().position(location)
                                                    .snippet(Map_F.MarkerObject.TYPE.TORCH_PIN.name() + "-" + null + "-" + " ")
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_torch))
                                                    .title("Torch");
                                            // This uses the listener passed to this call, not the
                                            // stored field.
                                            listener.onFinish(true, torchMarkerOptions);
                                        } catch (JSONException ex) {
                                            // On a parse failure no marker is reported, and the
                                            // next tick tries again.
                                            Log.e(TAG, "Unable to parse JSON Object " + payload.toString());
                                        }
                                    }
                                }
                            }).startRequest();
                }
            }, 0, Settings.getInt("CONFIG_panam_torch_frequency_sec", 60), TimeUnit.SECONDS);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {

    }

    @Override
    public void onRestore(Bundle savedState) {
    }

    @Override
    public void onSave(Bundle stateToSave) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // Resumes only if an earlier startPolling got past its URL check.
        if (mTorchMarkerOptionsListener != null) {
            startPolling(mTorchMarkerOptionsListener);
        }
    }

    @Override
    public void onPause() {
        if (mTorchGpsScheduledFuture != null) {
            // cancel(true) may interrupt a tick in progress, and shutdown lets the executor's
            // thread end. Clearing the flag then allows startPolling to run again.
            mTorchGpsScheduledFuture.cancel(true);
            mTorchGpsScheduler.shutdown();
            mTorchGpsPollingStarted = false;
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPress() {
        return false;
    }
}
