/*
 * Passes arrival, sighting and departure events to one optional VisitListener. While started, it
 * also listens on the local broadcast manager for the delete-session action and then clears the
 * session manager's data. start() registers the receiver and stop() unregisters it, and a
 * broadcastManager that is not null marks the registered state.
 */
package com.ralrelix.proximity.core.visit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.internal.InternalLogging;
import com.ralrelix.log.Logger;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.VisitManager;
import com.ralrelix.proximity.core.locator.ProximityServiceLocator;
import com.ralrelix.proximity.core.session.SessionManager;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

import java.util.List;

public class LocalVisitManager implements VisitManager{
	
	private static Logger log = InternalLogging.getLogger(LocalVisitManager.class.getName());

    private LocalBroadcastManager broadcastManager;

	private VisitListener visitListener =null;

	private SessionManager sessionManager =null;
	
	private DeleteSessionReceiver deleteReceiver=null;

	public LocalVisitManager(SessionManager sessionManager){
	  this.sessionManager =sessionManager;
	}
	
	@Override
	public void start() {
		// The receiver is created once and kept across stop and start, so the same instance is
		// unregistered and registered again.
		if(deleteReceiver ==null) deleteReceiver =new DeleteSessionReceiver();
		
		// Registers only once; a second start() without a stop() in between is a no-op.
		if(broadcastManager ==null){
	        // The service locator must already hold a context when start() runs.
	        this.broadcastManager =LocalBroadcastManager.getInstance(ProximityServiceLocator.getInstance().getContext());
	        this.broadcastManager.registerReceiver(deleteReceiver, 
	        				new IntentFilter("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
		}
		
	}

	@Override
	public synchronized void stop() {
        if(broadcastManager !=null){
        	// The manager is dropped after unregistering, so a later start() registers the
        	// receiver again.
        	broadcastManager.unregisterReceiver(deleteReceiver);
        	broadcastManager =null;
        }
	}

	@Override
	public void setVisitListener(VisitListener listener) {
		// Passing null turns off every dispatch, and events sent meanwhile are dropped.
		this.visitListener=listener;
	}
	
	/**
	 * Equality is called on the literal, so an intent with a null action gives false instead of
	 * throwing.
	 */
	protected static boolean isDeleteSessionIntent(Intent intent) {
	       return "com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent.getAction());
	}
		
	 // Clears the session data when the delete-session broadcast arrives.
	 final class DeleteSessionReceiver extends BroadcastReceiver {
	        @Override
	        public final void onReceive(Context context, final Intent intent) {
	            if (isDeleteSessionIntent(intent)) {
					// The session manager's monitor is held while clearing, which keeps out any
					// other block synchronized on that same object.
					synchronized (sessionManager) {
						sessionManager.clearSessionData();
					}
	            }
	        }
	    }

	/**
	 * If no listener is set, the arrival is dropped silently.
	 */
	public final void dispatchArrival(InternalBeaconFenceVisit visit) {
		if (visitListener != null) {
			visitListener.didArrive(visit);
		}
	}

	public final void dispatchSighting(Sighting sighting, InternalBeaconFenceVisit visit) {
		if (visitListener != null) {
			visitListener.receivedSighting(sighting,visit);
		}
	}

	/**
	 * An empty list dispatches nothing, and a null list throws. Otherwise visits reach the
	 * listener one by one in list order.
	 */
	public final void dispatchDeparture(List<InternalBeaconFenceVisit> visits) {
		for(InternalBeaconFenceVisit visit : visits){
		if(visitListener !=null) {
			visitListener.didDepart(visit);
		} 
		}
	}


}
