package com.selbero.azimov.interfaces;

/**
 * Called once when an asynchronous job is over.
 *
 * @param <T> always Boolean; the bound keeps raw implementations' onFinish(Boolean) an override
 */
public interface OnFinishListener<T extends Boolean> {

    /**
     * @param success true when the job succeeded; may be null when the outcome is unknown
     */
    public void onFinish(T success);
}
