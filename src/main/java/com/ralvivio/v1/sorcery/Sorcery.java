/*
 * Sets up the sorcery subsystem at startup: init calls each module's own init once, in the listed
 * sequence, beginning with the data module and ending with wards and sights.
 */
package com.ralvivio.v1.sorcery;

import com.ralvivio.v1.sorcery.blades.BladeRain;
import com.ralvivio.v1.sorcery.blades.PhantomFlights;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.net.SorceryNetworking;
import com.ralvivio.v1.sorcery.sight.Sights;
import com.ralvivio.v1.sorcery.vein.SorceryCommands;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.vein.SpiritVeins;
import com.ralvivio.v1.sorcery.ward.Wards;

/**
 * Composition root for the sorcery subsystem: {@link #init()} initializes
 * each of its modules in a fixed order.
 */
public final class Sorcery {
    /**
     * The class is never instantiated because it only runs static setup.
     */
    private Sorcery() {
    }

    public static void init() {
        SorceryData.init();
        SpiritVeins.init();
        SorceryNetworking.init();
        SorceryService.init();
        SorceryCommands.init();
        PhantomFlights.init();
        BladeRain.init();
        Wards.init();
        Sights.init();
    }
}
