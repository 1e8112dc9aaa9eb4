/*
 * Opens a caster-selection screen for the hand named in each selector-open payload from the
 * server.
 */
package com.ralvivio.v1.client;

import com.ralvivio.v1.client.screen.CasterSelectScreen;
import com.ralvivio.v1.common.net.OpenSelectorPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Opens the selector on the {@code OpenSelectorPayload} the server sends. */
public final class CircleClientNetworking {
    private CircleClientNetworking() {}

    public static void init() {
        // setScreen replaces any screen already open; the hand is the screen's only input.
        ClientPlayNetworking.registerGlobalReceiver(OpenSelectorPayload.TYPE,
                (payload, ctx) -> ctx.client().gui.setScreen(new CasterSelectScreen(payload.hand())));
    }
}
