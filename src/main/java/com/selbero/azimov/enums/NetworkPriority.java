package com.selbero.azimov.enums;

/**
 * The priority a network job is given in the queue.
 */
public enum NetworkPriority {
    /**
     * NONE is the only constant, so every job is given the same priority.
     */
    NONE
}
