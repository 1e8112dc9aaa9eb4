package com.ralvivio.v1.client.sorcery.sight;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.sorcery.SorceryKeys;
import com.ralvivio.v1.client.sorcery.sigil.SigilField;
import com.ralvivio.v1.sorcery.sight.Sight;
import com.ralvivio.v1.sorcery.sight.SightLensItem;
import com.ralvivio.v1.sorcery.sight.net.SightModePayload;
import com.ralvivio.v1.sorcery.sight.net.SightStatePayload;
import com.ralvivio.v1.sorcery.sigil.SigilStyle;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

// Client side of sight: holds the mode, active sight, strikes and bound entity
// ids last sent by the server, and drives the aura, hum and bind marks.
public final class SightClient {
    private SightClient() {}

    // Key space for bind marks in the sigil field, ORed with the entity id.
    static final long BIND_KEY = 0x2000_0000_0000_0000L;
    static final float BIND_RADIUS = 1.2f;
    // Marks are refreshed every tick while the binding holds.
    static final int BIND_LIFE_TICKS = 10;

    private static Sight active = Sight.NONE;
    private static Sight mode = Sight.NONE;
    private static int strikes;
    /**
     * At most eight bound ids are kept; any more in a payload are dropped.
     */
    private static final int[] BOUND = new int[8];
    private static int boundCount;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(SightClient::tick);
        LevelRenderEvents.COLLECT_SUBMITS.register(SightProjection::capture);
        HudElementRegistry.addLast(OukaMod.id("sorcery_sight"), SightHud::extract);
        SightAura.init();
    }

    public static void state(final SightStatePayload payload) {
        mode = sightOf(payload.mode());
        active = sightOf(payload.active());
        strikes = payload.strikes();
        // Each state payload replaces the bound list rather than adding to it.
        boundCount = 0;
        for (final int id : payload.boundIds()) {
            if (boundCount == BOUND.length) {
                break;
            }
            BOUND[boundCount++] = id;
        }
    }

    /**
     * Unknown ordinals fall back to NONE.
     */
    private static Sight sightOf(final int ordinal) {
        return switch (ordinal) {
            case 1 -> Sight.STILLNESS;
            case 2 -> Sight.KEEN;
            default -> Sight.NONE;
        };
    }

    public static Sight active() {
        return active;
    }

    public static Sight mode() {
        return mode;
    }

    public static int strikes() {
        return strikes;
    }

    public static boolean bound(final int id) {
        for (int i = 0; i < boundCount; i++) {
            if (BOUND[i] == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean lensUp(final LocalPlayer player) {
        return SightLensItem.raisedBy(player);
    }

    // Sends one mode request per buffered key press.
    private static void tick(final Minecraft minecraft) {
        final LocalPlayer player = minecraft.player;
        final ClientLevel level = minecraft.level;
        // With no player or level, all sight state is cleared so nothing carries over into the
        // next world.
        if (player == null || level == null) {
            active = Sight.NONE;
            mode = Sight.NONE;
            boundCount = 0;
            SightScan.TABLE.clear();
            SightProjection.forget();
            SightAura.reset();
            return;
        }
        // Every buffered press is sent, so several presses in one tick give several requests.
        for (int presses = SorceryKeys.takeSightPresses(); presses > 0; presses--) {
            ClientPlayNetworking.send(new SightModePayload((int) level.getGameTime()));
        }
        // The aura and hum run while a sight is active and the lens is raised.
        final boolean sightUp = active != Sight.NONE && lensUp(player);
        SightScan.tick(minecraft);
        SightAura.tick(sightUp, active == Sight.KEEN);
        SightHum.tick(level, player, sightUp);

        // Bind marks over the bound entities, under their own key space.
        for (int i = 0; i < boundCount; i++) {
            final Entity entity = level.getEntity(BOUND[i]);
            if (entity != null) {
                // The mask keeps a negative id from sign-extending over BIND_KEY.
                SigilField.put(BIND_KEY | (BOUND[i] & 0xFFFF_FFFFL),
                    entity.getX(), entity.getY(), entity.getZ(),
                    BIND_RADIUS, SigilStyle.BIND, 1.0f, BIND_LIFE_TICKS);
            }
        }
    }
}
