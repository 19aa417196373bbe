package com.selbero.azimov.controllers;

/**
 * Reloads the controller's data; posted so it runs on the UI thread.
 */
class MatchesControllerImpl$3$1$1 implements Runnable {
            final MatchesControllerImpl$3$1 finishListener;

            MatchesControllerImpl$3$1$1(MatchesControllerImpl$3$1 finishListener) {
                this.finishListener = finishListener;
            }

            @Override
            public void run() {
                finishListener.clickListener.controller.populateData();
            }
        }
