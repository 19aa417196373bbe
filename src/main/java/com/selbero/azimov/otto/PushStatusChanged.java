package com.selbero.azimov.otto;

/**
 * Bus event: a push message arrived or changed its read state.
 */
public class PushStatusChanged {
}
