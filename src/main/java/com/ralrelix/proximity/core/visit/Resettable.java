package com.ralrelix.proximity.core.visit;

/**
 * A simple interface to allow for resetting of a pausable
 * task.
 */
public interface Resettable
{

    /**
     * Called to bring a paused task back into its normal schedule.
     */
    public void reset();

}
