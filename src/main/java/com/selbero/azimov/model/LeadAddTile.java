/*
 * A profile tile that, when tapped, posts a navigation request for the lead scanner path through
 * ReplaceInfoUtil, without using its activity.
 */
package com.selbero.azimov.model;

import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Profile tile that opens the lead scanner.
 */
public class LeadAddTile extends AbsProfileTile {

    public LeadAddTile(String title) {
        super(title);
    }

    @Override
    public void onClick(FragmentActivity activity) {
        ReplaceInfoUtil.post(new Nav(Nav.PATH_LEAD_SCANNER));
    }
}
