package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.Util;

/**
 * Repopulates only after a successful badge activation.
 */
class MatchesControllerImpl$3$1 implements OnFinishListener {
        final MatchesControllerImpl$3 clickListener;

        MatchesControllerImpl$3$1(MatchesControllerImpl$3 clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onFinish(Boolean aBoolean) {
            // A null Boolean counts as failure, and nothing runs once access$300 returns null.
            if (MatchesControllerImpl.access$300(clickListener.controller) != null && aBoolean != null && aBoolean.booleanValue())
                Util.runOnUiThread(new MatchesControllerImpl$3$1$1(this));
        }
    }
