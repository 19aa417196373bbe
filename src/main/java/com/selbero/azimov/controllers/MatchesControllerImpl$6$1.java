package com.selbero.azimov.controllers;

/**
 * Refreshes the view after the deletion in MatchesControllerImpl$6.
 */
class MatchesControllerImpl$6$1 implements Runnable {
    final MatchesControllerImpl$6 task;

    MatchesControllerImpl$6$1(MatchesControllerImpl$6 task) {
        this.task = task;
    }

    @Override
    public void run() {
        MatchesControllerImpl.access$300(task.controller).notifyDataSetChanged();
    }
}
