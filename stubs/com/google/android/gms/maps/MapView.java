/*
 * Stand-in for Google Play services maps' MapView: the maps library (a map renderer) is not served
 * to this build, so this view holds a plain in-memory map (see GoogleMap) and draws nothing of it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A view showing a map; its owner forwards the activity's life cycle to it, starting with
 * {@link #onCreate(Bundle)}, which makes the map.
 */
public class MapView extends FrameLayout {

    private static final String KEY_CAMERA = "com.google.android.gms.maps.MapView.camera";

    private GoogleMap mMap;
    private float mDownX;
    private float mDownY;

    /**
     * @param context the context
     */
    public MapView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout.
     *
     * @param context the context
     * @param attrs   the layout attributes
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the map, with the camera saved by {@link #onSaveInstanceState(Bundle)} if given.
     *
     * @param savedInstanceState the saved state, or null
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (camera != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    /**
     * Nothing to start: the map draws nothing.
     */
    public void onResume() {
    }

    /**
     * Nothing to stop: the map draws nothing.
     */
    public void onPause() {
    }

    /**
     * Nothing to release: the map holds no renderer.
     */
    public void onDestroy() {
    }

    /**
     * Saves the map's camera.
     *
     * @param outState the state to save into
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mMap != null) {
            CameraPosition camera = mMap.getCameraPosition();
            outState.putDoubleArray(KEY_CAMERA,
                    new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
        }
    }

    /**
     * @return the map, or null before {@link #onCreate(Bundle)}
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * A tap (a touch that ends where it began) is a click on the map at that point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap == null) {
            return super.onTouchEvent(event);
        }
        // Only taps are seen; drags and pinches never move the camera, as they do in the real
        // view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                mMap.onTap(event.getX(), event.getY());
            }
        }
        return true;
    }
}
