package com.selbero.azimov.services;

/**
 * A unit of work that the {@link HttpQueue} runs on one of its worker threads.
 */
public interface Task extends Runnable {
}
