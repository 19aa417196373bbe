/*
 * Builds the list of the user's active leads for the current pid, reading the user data database
 * once when the view is created. Alongside the names it keeps a parallel list of row ids, so a tap
 * at a position posts the matching Lead to open it. The list is not reloaded while the view lives.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The leads the user collected for the current event (/leads); a tap opens the lead.
 */
public class LeadList_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_list, container, false);
        // ids and names are filled in the same order, so index i in one matches index i in the
        // other.
        final List<Long> ids = new ArrayList<Long>();
        List<String> names = new ArrayList<String>();
        // IFNULL turns a missing name part into '', and TRIM drops the joining space. A lead with
        // neither name therefore yields an empty string. Rows sort by last name, then first name.
        Cursor c = UserData.getInstance().getdb().rawQuery("SELECT _id, TRIM(IFNULL(first_name, '') || ' ' || "
                + "IFNULL(last_name, '')), badge_code FROM " + Lead.TABLE_NAME
                + " WHERE pid = ? AND active = 1 ORDER BY last_name, first_name", new String[]{Model.getPid()});
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
            // When both names are empty the badge code is shown instead.
            names.add(c.getString(1).length() > 0 ? c.getString(1) : c.getString(2));
        }
        c.close();
        ListView list = (ListView) view.findViewById(R.id.lead_list);
        // The empty view appears when no active lead matches the pid.
        list.setEmptyView(view.findViewById(R.id.lead_list_empty));
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ReplaceInfoUtil.post(new Lead(ids.get(position)));
            }
        });
        return view;
    }
}
