package com.selbero.azimov.controllers;

import com.selbero.azimov.services.AttendeeApi;

/**
 * Login result handler; success, failure and cancel are all ignored here.
 */
class MatchesControllerImpl$2$1 implements AttendeeApi.OnAttendeeActivatedListener {
        final MatchesControllerImpl$2 clickListener;

        MatchesControllerImpl$2$1(MatchesControllerImpl$2 clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onAttendeeActivated(boolean flag) {
        }

        @Override
        public void onFail() {
        }

        @Override
        public void onCancel() {
        }
    }
