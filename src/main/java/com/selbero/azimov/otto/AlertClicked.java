package com.selbero.azimov.otto;

import com.selbero.azimov.controllers.DialogController;

/**
 * Bus event: a button of an alert was clicked.
 */
public class AlertClicked {

    /**
     * The button clicked.
     */
    public enum Type {
        POSITIVE,
        NEGATIVE
    }

    public final DialogController.Action action;
    public final Type type;

    /**
     * @param action what the alert was about
     * @param type   the button clicked
     */
    public AlertClicked(DialogController.Action action, Type type) {
        // Every alert posts this same type, so subscribers must check action to know which alert
        // was answered.
        this.action = action;
        this.type = type;
    }
}
