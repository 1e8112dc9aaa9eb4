/*
 * Tests the gun-definition registry across a server reload. The first test runs the reload command
 * and checks that the client's generation and gun ids match the server's. The second installs a
 * build whose only gun is an empty JSON object and expects errors while the earlier set of gun ids
 * stays in force. It reloads in a finally block, so later tests get the data-pack guns back
 * whatever its assertions did.
 */
package com.ralvivio.v1.wonder.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.wonder.ClientWonderDefs;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 14: gun definitions load from data/ouka/wonder and the client holds the same set after a reload. */
class WonderDefinitionsTest {

    @Test
    void reloadLoadsGunsAndSendsThemToTheClient() throws Exception {
        Host host = Host.get();
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "reload");
        // The error list is the failure message, so a bad load shows its errors.
        assertTrue(WonderDefinitions.errors().isEmpty(), WonderDefinitions.errors().toString());
        assertTrue(WonderDefinitions.guns().containsKey(WonderRoster.BITTERN.id()), "bittern.json not loaded");
        // Equal generations show the client holds the latest build and not an earlier one.
        assertEquals(WonderDefinitions.generation(), ClientWonderDefs.generation());
        assertEquals(WonderDefinitions.guns().keySet(), ClientWonderDefs.guns().keySet());
    }

    @Test
    void brokenBuildKeepsTheGunsInForce() throws Exception {
        Host host = Host.get();
        // Copied before the install, so the comparison is against the ids as they were rather than
        // a live view of the map.
        Set<?> before = Set.copyOf(WonderDefinitions.guns().keySet());
        try {
            // Reuses the current ammo source and an empty list, so the build differs only in
            // having a single field-less gun under the id broken.
            WonderDefinitions.install(Map.of(OukaMod.id("broken"), new JsonObject()),
                    WonderDefinitions.currentAmmoSource(), List.of());
            assertFalse(WonderDefinitions.errors().isEmpty(), "a gun file without fields raised no error");
            assertEquals(before, WonderDefinitions.guns().keySet());
        } finally {
            host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "reload");
        }
    }
}
