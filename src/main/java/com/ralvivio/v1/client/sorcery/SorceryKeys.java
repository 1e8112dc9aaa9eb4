package com.ralvivio.v1.client.sorcery;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.sorcery.vein.SorceryHands;
import com.ralvivio.v1.sorcery.vein.SpiritVeinComponent;
import com.ralvivio.v1.sorcery.vein.SpiritVeins;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** The sorcery keys, and whether each is allowed to do anything right now. */
public final class SorceryKeys {

    /**
     * Translation key for the category heading.
     */
    public static final String CATEGORY_KEY = "key.category.ouka.sorcery";

    /** The most sight presses that may be queued before they are taken. */
    static final int MAX_PENDING = 4;

    /** How long the status stays on the screen once asked for. */
    static final int STATUS_TICKS = 5 * 20;

    /**
     * Assigned in init. Calling the key methods before init would dereference null.
     */
    private static KeyMapping.Category category;
    private static KeyMapping rain;
    private static KeyMapping sight;
    private static KeyMapping status;

    /** Sight presses counted on the tick and not yet taken. */
    private static int sightPresses;

    /** Ticks the status has left on the screen. */
    private static int statusTicks;

    private SorceryKeys() {}

    static void init() {
        category = KeyMapping.Category.register(OukaMod.id("sorcery"));
        // The default key is given as a keyboard code constant and can be rebound by the player.
        rain = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.sorcery_rain", InputConstants.Type.KEYBOARD, InputConstants.KEY_J, category));
        sight = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.sorcery_sight", InputConstants.Type.KEYBOARD, InputConstants.KEY_U, category));
        status = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.sorcery_status", InputConstants.Type.KEYBOARD, InputConstants.KEY_I, category));
        ClientTickEvents.START_CLIENT_TICK.register(SorceryKeys::capture);
    }

    /** Whether holding the rain key should be doing anything at all right now. */
    public static boolean armed() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        return player != null && minecraft.gui.screen() == null && !player.isSpectator()
                && SorceryHands.focus(player) && opened(player);
    }

    /**
     * Whether the sight key should be doing anything right now.
     *
     * <p>More permissive than {@link #armed()}: holding the lens counts as well as the focus.
     */
    public static boolean sightArmed() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Closed veins, an open screen or spectator mode all block sight, whatever the player is
        // holding.
        if (player == null || minecraft.gui.screen() != null || player.isSpectator() || !opened(player)) {
            return false;
        }
        return SorceryHands.focus(player) || SorceryHands.lens(player);
    }

    /** Whether the rain key is held while armed. */
    public static boolean rainHeld() {
        return armed() && rain.isDown();
    }

    /** The sight presses queued since the last take, clearing the queue. */
    public static int takeSightPresses() {
        int presses = sightPresses;
        sightPresses = 0;
        return presses;
    }

    /** Whether the status should be shown — true for a while after the key was pressed. */
    public static boolean statusOpen() {
        return statusTicks > 0;
    }

    /**
     * Runs at the start of each client tick, so presses are counted before any end-of-tick
     * consumer takes them.
     */
    private static void capture(Minecraft minecraft) {
        // The countdown runs before the new presses are read, so a press on this tick sets the
        // full STATUS_TICKS.
        if (statusTicks > 0) statusTicks--;
        while (status.consumeClick()) statusTicks = STATUS_TICKS;

        boolean usable = sightArmed();
        // All pending clicks are always drained, even when sight is unusable, so none carry over
        // to a later tick.
        while (sight.consumeClick()) {
            // Presses only count while sight is usable.
            if (usable) sightPresses = Math.min(sightPresses + 1, MAX_PENDING);
        }
        // Any queue left over is discarded the moment sight becomes unusable.
        if (!usable) sightPresses = 0;
    }

    private static boolean opened(LocalPlayer player) {
        // A player without the attachment counts as closed.
        return player.getAttachedOrElse(SpiritVeins.VEIN, SpiritVeinComponent.CLOSED).opened();
    }
}
