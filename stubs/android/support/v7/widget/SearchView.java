/*
 * Stand-in for appcompat-v7's SearchView: appcompat-v7 is not served to this build, so this class
 * is the framework's android.widget.SearchView with the support query-text listener the app sets.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * The framework SearchView, taking the support OnQueryTextListener.
 */
public class SearchView extends android.widget.SearchView {

    /**
     * Used when a menu item's action view is inflated.
     *
     * @param context the context
     */
    public SearchView(Context context) {
        // Unlike appcompat's, there is no (Context, AttributeSet) constructor, so a layout file
        // cannot inflate it.
        super(context);
    }

    /**
     * Sets the listener told of query text changes and submits.
     *
     * @param listener the listener, or null for none
     */
    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener == null ? null : new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    /**
     * Told of query text changes and submits.
     */
    public interface OnQueryTextListener {

        /**
         * @return true if the listener handled the submit
         */
        boolean onQueryTextSubmit(String query);

        /**
         * @return true if the listener handled the change
         */
        boolean onQueryTextChange(String newText);
    }
}
