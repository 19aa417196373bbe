package com.selbero.azimov.otto;

/**
 * Posted on the bus when a tab of a details page scrolls.
 */
public class OnDetailListScrollEvent {

    /**
     * The vertical scroll offset of the tab
     */
    public final int y;

    /**
     * @param y the vertical scroll offset of the tab
     */
    public OnDetailListScrollEvent(int y) {
        // When posted through BusProvider, subscribers get it on the main thread.
        this.y = y;
    }
}
