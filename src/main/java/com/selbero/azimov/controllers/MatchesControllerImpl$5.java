package com.selbero.azimov.controllers;

/**
 * Resets the flag set by MatchesControllerImpl$2 back to false.
 */
class MatchesControllerImpl$5 implements Runnable {
        final MatchesControllerImpl controller;

        MatchesControllerImpl$5(MatchesControllerImpl controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            MatchesControllerImpl.access$100(controller, false);
        }
    }
