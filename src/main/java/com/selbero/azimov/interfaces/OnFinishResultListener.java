package com.selbero.azimov.interfaces;

/**
 * Called once when an asynchronous job is over, with what it produced.
 *
 * @param <T> the type of the result
 */
public interface OnFinishResultListener<T> {

    /**
     * @param success true when the job succeeded; may be null when the outcome is unknown
     * @param result  the result, or null when there is none
     */
    public void onFinish(Boolean success, T result);
}
