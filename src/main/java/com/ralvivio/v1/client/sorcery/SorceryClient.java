/*
 * Sets up the client side of the sorcery system by calling each part's init once, in a fixed order
 * that starts with the keys and packet receivers.
 */
package com.ralvivio.v1.client.sorcery;

import com.ralvivio.v1.client.sorcery.blades.BladeRainClient;
import com.ralvivio.v1.client.sorcery.hud.SpiritHud;
import com.ralvivio.v1.client.sorcery.sight.SightClient;
import com.ralvivio.v1.client.sorcery.sigil.SigilClient;
import com.ralvivio.v1.client.sorcery.ward.WardClient;

/** Everything the sorcery system needs on the client, set up in order. */
public final class SorceryClient {

    private SorceryClient() {}

    public static void init() {
        // Registers the rain, sight and status key mappings and the start-of-tick handler that
        // counts their presses.
        SorceryKeys.init();
        SorceryClientNetworking.init();
        SpiritHud.init();
        SigilClient.init();
        BladeRainClient.init();
        WardClient.init();
        SightClient.init();
    }
}
