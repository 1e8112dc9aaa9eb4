package com.ralvivio.v1.client.sorcery.sigil;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Client entry point for the sigil field. Initialises the pipelines, the pass and the mesh, and
 * ticks the field, the mesh and the sigil sounds from the client tick loop; the whole field
 * clears when there is no level.
 */
public final class SigilClient {

    private SigilClient() {
    }

    public static void init() {
        SigilPipelines.init();
        SigilPass.init();
        SigilMesh.init();
        // Registered after the pipelines, pass and mesh are set up, so the first tick never finds
        // them uninitialised.
        ClientTickEvents.END_CLIENT_TICK.register(SigilClient::tick);
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        // Clearing here every tick while out of a world is harmless; each reset only empties or
        // rewinds state.
        if (level == null) {
            // Disconnected. Nothing survives the world it was cast in.
            SigilField.clear();
            SigilMesh.forget();
            SigilHum.reset();
            return;
        }
        // While paused, the fades, the mesh and the sounds all hold still.
        if (client.isPaused()) {
            return;
        }
        // Field aging runs before the mesh and sounds, so both see this tick's survivors and
        // withered rows.
        SigilField.tick(level.getGameTime());
        SigilMesh.tick(level);
        SigilHum.tick(client, level);
    }
}
