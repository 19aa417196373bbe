package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The venue categories to show on the map, each with a check box (the map's right drawer). The
 * choice is kept in the preferences and posted as a VenueFilterUpdated; none checked means all.
 */
public class VenueFilter_F extends AzimovList_F {

    private static final String PREF_SELECTED = "com.selbero.azimov.fragments.VenueFilter_F.SELECTED";

    /**
     * Told when the chosen venue categories change.
     */
    public interface VenueFilterSubscriber {

        void onVenueFilterUpdated(VenueFilterUpdated msg);

        /**
         * Bus event: the venue categories chosen.
         */
        class VenueFilterUpdated {

            /**
             * The serials of the chosen categories, comma separated; empty for all
             */
            public final String categoriesCsv;

            public VenueFilterUpdated(String categoriesCsv) {
                this.categoriesCsv = categoriesCsv;
            }
        }
    }

    /**
     * @return true when the event has venue categories to choose from
     */
    public static Boolean isCategoriesEnabled(Context context) {
        return !VenueCategory.isEmpty(context);
    }

    /**
     * @return the serials of the chosen categories, comma separated; empty for all
     */
    public static String getSelectedCategories() {
        return Prefs.getInstance().get(PREF_SELECTED, "");
    }

    @Override
    protected void initDataset() {
        Cursor cursor = Database.getDB(getApplicationContext()).query(
                "SELECT serial AS _id, name FROM venue_category ORDER BY sort_order, name COLLATE NOCASE", null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, cursor, new String[] { "name" },
                new int[] { android.R.id.text1 }, 0);
        setListAdapter(adapter);
        final ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // An empty preference splits to [""], which matches no serial, so no box starts checked
        // and the map shows all categories.
        List<String> selected = Arrays.asList(getSelectedCategories().split(","));
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's item ids are the category serials, because the query selects serial AS
            // _id.
            list.setItemChecked(i, selected.contains(String.valueOf(adapter.getItemId(i))));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> serials = new ArrayList<>();
                // The checked ids come from the adapter's _id column, so they are serials in list
                // order. Unchecking every box yields an empty string, which means all.
                for (long checked : list.getCheckedItemIds()) {
                    serials.add(String.valueOf(checked));
                }
                String csv = TextUtils.join(",", serials);
                // The choice is stored before the event is posted, so a subscriber that calls
                // getSelectedCategories already reads the new value.
                Prefs.getInstance().put(PREF_SELECTED, csv);
                BusProvider.post(new VenueFilterSubscriber.VenueFilterUpdated(csv));
            }
        });
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }
}
