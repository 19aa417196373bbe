/*
 * Lazily creates a single shared instance, without synchronization, that decides whether discover
 * is enabled from a setting and, for databases that are not packaged, from whether the first event
 * day is still ahead. Static helpers keep a one-time flag in Prefs for the schedule-ready bubble.
 */
package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.Settings;

import java.util.Date;

public class Discover
{
    private static Discover INSTANCE = null;

    private Discover()
    {
        // Private
    }

    public static Discover getInstance()
    {
        if ( null == INSTANCE )
        {
            INSTANCE = new Discover();
        }
        return INSTANCE;
    }

    public boolean isDiscoverEnabled( Context ctx )
    {
        boolean enabled = Settings.getBoolean( "CONFIG_enable_discover", false );

        // When the database isn't packaged, the first day must also be in the future
        if ( !Database.isDbPackaged( ctx ) )
        {
            // The setting must be true and the first event day must come after now.
            enabled &= Event.firstDay( ctx ).after( new Date() );
        }

        return enabled;
    }

    public static boolean isSchedReadyBubbleAlreadyShown( Context ctx )
    {
        return Prefs.getInstance().get( Discover.KEY_PREF_BUBBLE_SCHED_READY_ALREADY_SHOWN,
                false
                                      );
    }

    public static void setSchedReadyBubbleShown( Context ctx )
    {
        Prefs.getInstance().put( KEY_PREF_BUBBLE_SCHED_READY_ALREADY_SHOWN, true );
    }

    private static final String KEY_PREF_BUBBLE_SCHED_READY_ALREADY_SHOWN = "key_pref_bubble_sched_ready_already_shown";
}
