package com.ralvivio.v1.client.firearm;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.server.HeldGun;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The arsenal's key mappings and the presses buffered for the held gun.
 */
public final class ArsenalKeys {
    private ArsenalKeys() {}

    public static final String CATEGORY_KEY = "key.category.ouka.firearm";

    /** Upper bound on any buffered press count. */
    public static final int MAX_PENDING = 4;

    private static KeyMapping.Category category;
    private static KeyMapping reload, mode, zoom, ammo, mount;

    private static int attackClicks;
    private static int inspectPresses;
    private static int zoomPresses;
    private static int ammoPresses;
    private static int mountPresses;

    static void init() {
        // Keys are registered here, once; before init the mappings are null, which is why every
        // drain loop checks for null.
        category = KeyMapping.Category.register(OukaMod.id("firearm"));
        reload = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.gun_reload", InputConstants.Type.KEYBOARD, InputConstants.KEY_R, category));
        mode = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.gun_mode", InputConstants.Type.KEYBOARD, InputConstants.KEY_B, category));
        zoom = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.optic_zoom", InputConstants.Type.KEYBOARD, InputConstants.KEY_K, category));
        ammo = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.gun_ammo", InputConstants.Type.KEYBOARD, InputConstants.KEY_N, category));
        mount = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ouka.gun_mount", InputConstants.Type.KEYBOARD, InputConstants.KEY_Z, category));
        // Sampling at the start of each client tick buffers clicks before the tick's own handlers
        // read the keys.
        ClientTickEvents.START_CLIENT_TICK.register(ArsenalKeys::capture);
    }

    /** One of this mod's firearms in the main hand, no screen open, not spectating. */
    public static boolean armed() {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        return player != null
                && client.gui.screen() == null
                && !player.isSpectator()
                && HeldGun.of(player.getMainHandItem()) != null;
    }

    private static void capture(Minecraft client) {
        // While unarmed, zoom, ammo and mount clicks are drained and their counts zeroed so a
        // press made earlier cannot fire once a gun is drawn.
        if (client.player == null || !armed()) {
            while (zoom != null && zoom.consumeClick()) {}
            zoomPresses = 0;
            while (ammo != null && ammo.consumeClick()) {}
            ammoPresses = 0;
            while (mount != null && mount.consumeClick()) {}
            mountPresses = pending(false, mountPresses, 0);
            // Attack and swap-offhand clicks are left to vanilla while no gun is held.
            return;
        }
        // Each buffered count is capped at MAX_PENDING, so holding or mashing a key queues at most
        // four actions.
        while (client.options.keyAttack.consumeClick()) {
            attackClicks = Math.min(attackClicks + 1, MAX_PENDING);
        }
        // The swap-offhand key doubles as inspect while a gun is in hand.
        while (client.options.keySwapOffhand.consumeClick()) {
            inspectPresses = Math.min(inspectPresses + 1, MAX_PENDING);
        }
        while (zoom != null && zoom.consumeClick()) {
            zoomPresses = Math.min(zoomPresses + 1, MAX_PENDING);
        }
        while (ammo != null && ammo.consumeClick()) {
            ammoPresses = Math.min(ammoPresses + 1, MAX_PENDING);
        }
        // Mount clicks are counted first, then merged and capped through pending, the same rule
        // used on the unarmed path.
        int mountClicks = 0;
        while (mount != null && mount.consumeClick()) {
            mountClicks++;
        }
        mountPresses = pending(true, mountPresses, mountClicks);
    }

    /** Reading it consumes it. */
    static int takeAttackClicks() {
        int clicks = attackClicks;
        attackClicks = 0;
        return clicks;
    }

    static int takeInspectPresses() {
        int pending = inspectPresses;
        inspectPresses = 0;
        return pending;
    }

    /** Drains the reload key's clicks directly; they are not buffered by the tick sampler. */
    static int takeReloadPresses() {
        int pending = 0;
        while (reload != null && reload.consumeClick()) {
            pending++;
        }
        return pending;
    }

    /** Drains the mode key's clicks directly; they are not buffered by the tick sampler. */
    static int takeModePresses() {
        int pending = 0;
        while (mode != null && mode.consumeClick()) {
            pending++;
        }
        return pending;
    }

    public static int takeZoomPresses() {
        int pending = zoomPresses;
        zoomPresses = 0;
        return pending;
    }

    static int takeAmmoPresses() {
        int pending = ammoPresses;
        ammoPresses = 0;
        return pending;
    }

    public static int takeMountPresses() {
        int pending = mountPresses;
        mountPresses = 0;
        return pending;
    }

    /**
     * A pending count is only valid while a gun is in hand; unarmed, it drops to zero so it cannot
     * surface on whatever is pulled out next.
     */
    public static int pending(boolean armed, int stored, int clicks) {
        // With 3 stored and 2 new clicks while armed this yields 4, the cap; unarmed it is always
        // 0.
        return armed ? Math.min(stored + clicks, MAX_PENDING) : 0;
    }

    /** Drop whatever is buffered. */
    static void forget() {
        // Reload and mode keep no buffer, so there is nothing of theirs to clear here.
        attackClicks = 0;
        inspectPresses = 0;
        zoomPresses = 0;
        ammoPresses = 0;
        mountPresses = 0;
    }

    public static KeyMapping reloadKey() {
        return reload;
    }

    public static KeyMapping modeKey() {
        return mode;
    }

    public static KeyMapping zoomKey() {
        return zoom;
    }

    public static KeyMapping ammoKey() {
        return ammo;
    }

    public static KeyMapping mountKey() {
        return mount;
    }

}
