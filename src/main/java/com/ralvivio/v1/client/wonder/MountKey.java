package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.client.firearm.ArsenalKeys;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

/**
 * Opens {@link WonderMountScreen} from the mount key.
 */
public final class MountKey {

    /** The world tick the screen last closed on; far in the past until then. */
    private static long closedTick = Long.MIN_VALUE / 2;

    private MountKey() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(MountKey::tick);
    }

    /**
     * The mount key did the close, so this must not now open the same screen in
     * the gap right after it.
     */
    public static void closed(final long tick) {
        closedTick = tick;
    }

    private static void tick(final Minecraft client) {
        final int presses = ArsenalKeys.takeMountPresses();
        // Presses are consumed even when there is no level to open the screen in.
        if (presses <= 0 || client.level == null) {
            return;
        }
        // Never reopen within a tick of the mount key closing the screen.
        if (client.level.getGameTime() - closedTick <= 1L) {
            return;
        }
        if (ArsenalKeys.armed()) {
            WonderMountScreen.tryOpen(client);
        }
    }

}
