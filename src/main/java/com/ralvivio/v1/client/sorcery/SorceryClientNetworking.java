/*
 * Registers one global client receiver per sorcery payload type. Each receiver hands the payload
 * straight to the client part that uses it: definitions go to SorceryClientData, phantom blades
 * and impacts go to the blade rain, ward sigils go to the ward, and sight state goes to the sight
 * part. Nothing here reads the receive context or transforms a payload.
 */
package com.ralvivio.v1.client.sorcery;

import com.ralvivio.v1.client.sorcery.blades.BladeRainClient;
import com.ralvivio.v1.client.sorcery.sight.SightClient;
import com.ralvivio.v1.client.sorcery.ward.WardClient;
import com.ralvivio.v1.sorcery.blades.net.PhantomBladesPayload;
import com.ralvivio.v1.sorcery.blades.net.PhantomImpactPayload;
import com.ralvivio.v1.sorcery.net.SorceryDefsPayload;
import com.ralvivio.v1.sorcery.sight.net.SightStatePayload;
import com.ralvivio.v1.sorcery.ward.net.WardSigilPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Where packets arriving from the server are handed to whatever uses them. */
public final class SorceryClientNetworking {

    private SorceryClientNetworking() {}

    public static void init() {
        // Each definitions payload is parsed in full and may replace the set that
        // SorceryClientData.current returns.
        ClientPlayNetworking.registerGlobalReceiver(SorceryDefsPayload.TYPE,
                (payload, context) -> SorceryClientData.receive(payload));
        // Blade positions and their impacts arrive as two separate payload types, both handled by
        // BladeRainClient.
        ClientPlayNetworking.registerGlobalReceiver(PhantomBladesPayload.TYPE,
                (payload, context) -> BladeRainClient.blades(payload));
        ClientPlayNetworking.registerGlobalReceiver(PhantomImpactPayload.TYPE,
                (payload, context) -> BladeRainClient.impacts(payload));
        ClientPlayNetworking.registerGlobalReceiver(WardSigilPayload.TYPE,
                (payload, context) -> WardClient.sigil(payload));
        ClientPlayNetworking.registerGlobalReceiver(SightStatePayload.TYPE,
                (payload, context) -> SightClient.state(payload));
    }
}
