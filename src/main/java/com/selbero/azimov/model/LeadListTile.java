/*
 * A profile tile whose tap posts a navigation request for the leads path through ReplaceInfoUtil;
 * the activity argument goes unused.
 */
package com.selbero.azimov.model;

import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Profile tile that opens the list of leads.
 */
public class LeadListTile extends AbsProfileTile {

    public LeadListTile(String title) {
        super(title);
    }

    @Override
    public void onClick(FragmentActivity activity) {
        ReplaceInfoUtil.post(new Nav(Nav.PATH_LEADS));
    }
}
