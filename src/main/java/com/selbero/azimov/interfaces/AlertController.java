package com.selbero.azimov.interfaces;

/**
 * Shows the alerts posted on the bus.
 */
public interface AlertController extends LifeCycleObserver {
}
