/*
 * Collects a lead's first name, last name and badge code, lets a barcode scan fill the code, and
 * writes one row to the lead table of the user database. The fragment registers on the bus in
 * onCreate so a scanned Result reaches onScanResult; Azimov_F unregisters it in onDestroy. After
 * the insert it posts a navigation to the leads list.
 */
package com.selbero.azimov.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.Result;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.Lead;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.UUID;

/**
 * Adds a lead (/lead_scanner): the badge code is scanned or typed, the name typed; saving stores
 * the lead in the user database and opens the list of leads.
 */
public class AddLead_Fragment extends AzimovFragmentImpl {

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mBadgeCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment, not just its view, so a scan result
        // posted while the dialog covers the screen is still received.
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_lead, container, false);
        mFirstName = (EditText) view.findViewById(R.id.lead_first_name);
        mLastName = (EditText) view.findViewById(R.id.lead_last_name);
        mBadgeCode = (EditText) view.findViewById(R.id.lead_badge_code);
        view.findViewById(R.id.lead_scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code comes back as a Result through onScanResult, not from this call.
                BarcodeScannerDialogFragment.newInstance(null, getString(R.string.lead_scan_message))
                        .show(getFragmentManager(), "scanner");
            }
        });
        view.findViewById(R.id.lead_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    @Subscribe
    public void onScanResult(Result result) {
        // A result can arrive before onCreateView has set the field.
        if (mBadgeCode != null) {
            mBadgeCode.setText(result.getText());
        }
    }

    private void save() {
        String first = mFirstName.getText().toString().trim();
        String last = mLastName.getText().toString().trim();
        String code = mBadgeCode.getText().toString().trim();
        // A lead needs at least one of the three fields; a badge code alone, e.g. "42", passes and
        // is saved with empty names.
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last) && TextUtils.isEmpty(code)) {
            ViewUtil.displayAlertMsgOnUI(getActivity(), R.string.lead_empty);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("pid", Model.getPid());
        values.put("first_name", first);
        values.put("last_name", last);
        values.put("badge_code", code);
        // Joins the fields with spaces and trims only the ends, so first "A", empty last and code
        // "42" give "A  42" with the inner double space kept.
        values.put("search", (first + " " + last + " " + code).trim());
        values.put("active", 1);
        values.put("timestamp", DateUtil.DateBuilder.withDateNow().getUtcIsoString());
        // A random uuid per save, so each lead gets its own uuid even when the same fields are
        // entered twice.
        values.put("uuid", UUID.randomUUID().toString());
        UserData.getInstance().getdb().insert(Lead.TABLE_NAME, null, values);
        ReplaceInfoUtil.post(new Nav(Nav.PATH_LEADS));
    }
}
