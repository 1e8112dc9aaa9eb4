package com.ralvivio.v1.client.maglev;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.maglev.aboard.ClientAboard;
import com.ralvivio.v1.client.maglev.track.ClientLines;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Client wiring of the Ryusei maglev: riding aboard, the client's copy of the lines, the cab
 * sound loops, the car rigs (reloaded with the client resources), the car draw and the cab HUD.
 */
public final class RyuseiClient {

    private RyuseiClient() {}

    /** Registers every hook once, from client init. */
    public static void init() {
        ClientAboard.init();
        ClientLines.init();
        // The cab sound loops advance once at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(RyuseiLoops::tick);
        // The rigs are rebuilt whenever client resources reload, so a resource pack change reaches
        // them.
        ResourceLoader.get(PackType.CLIENT_RESOURCES)
                .registerReloadListener(OukaMod.id("ryusei_rigs"),
                        (ResourceManagerReloadListener) RyuseiRigs::reload);
        // The car draws are gathered on every level render, not cached between frames.
        LevelRenderEvents.COLLECT_SUBMITS.register(RyuseiDraw::collect);
        CabHud.init();
    }
}
