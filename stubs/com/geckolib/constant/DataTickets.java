/** Stand-in for GeckoLib's DataTickets (not the real class): the built-in render data keys. */
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;

/**
 * The data tickets GeckoLib itself defines.
 */
public final class DataTickets {
    /** The packed light the model is drawn with. */
    public static final DataTicket<Integer> PACKED_LIGHT = DataTicket.create("packed_light", Integer.class);

    private DataTickets() {
    }
}
