package com.selbero.azimov.enums;

import com.selbero.azimov.R;

/**
 * The two panels of the main screen, each with the id of the frame that holds it.
 */
public enum Side {
    /**
     * Names are lower case; holder is a layout frame id, not a fragment id.
     */
    left(R.id.frame_master),
    right(R.id.frame_slave);

    /**
     * Id of the frame holding this side's fragment.
     */
    public final int holder;

    Side(int holder) {
        this.holder = holder;
    }
}
