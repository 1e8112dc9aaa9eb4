package com.ralvivio.v1.client.sorcery.blades;

import com.ralvivio.v1.client.sorcery.SorceryClientData;
import com.ralvivio.v1.client.sorcery.sigil.SigilField;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.blades.net.PhantomBladesPayload;
import com.ralvivio.v1.sorcery.blades.net.PhantomImpactPayload;
import com.ralvivio.v1.sorcery.data.BladeClassRules;
import com.ralvivio.v1.sorcery.sigil.SigilStyle;
import com.ralvivio.v1.sorcery.vein.SpiritVeinComponent;
import com.ralvivio.v1.sorcery.vein.SpiritVeins;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side face of the blade rain: feeds the {@link BladePools} caches from the server's payloads, predicts the
 * local player's gates when the rain is first held, and plays the launch, gate and fuse sounds.
 */
public final class BladeRainClient {
    /** Slack added to the flight time when aging the pools. */
    static final int GRACE_TICKS = 10;
    /** Pitch used when a blade names no known class. */
    static final float DEFAULT_PITCH = 1.0F;
    /** Remaining fuse ticks at which a planted blade plays its tick sound. */
    static final int TICK_FAR = 20, TICK_MID = 10, TICK_NEAR = 5;
    /** Tick-sound budget per client tick — a dense volley must not become white noise. */
    static final int TICK_SOUNDS_PER_TICK = 3;
    /** Minimum ticks between two gate sounds of the same owner. */
    static final int GATE_SOUND_GAP = 4;
    /** Key partition for cast sigils, keeping them apart from other sigil keys. */
    static final long SIGIL_KEY = 0x4000_0000_0000_0000L;
    /**
     * Radius of the cast sigil put at the owner, in blocks.
     */
    static final float SIGIL_RADIUS = 3.0F;
    /**
     * Ticks the cast sigil lasts before it is dropped.
     */
    static final int SIGIL_LIFE = 12;

    /** {@link BladeDraw#control} bits. */
    public static final int CONTROL_UNDRAWN = 1;
    /**
     * Bit values are distinct powers of two so both can be set at once in one int.
     */
    public static final int CONTROL_PLANTED_GONE = 2;

    /**
     * Level seen on the last client tick; a change, including to or from null, clears all cached
     * state.
     */
    private static ClientLevel seenLevel;
    /**
     * Game time of the last aged tick; Long.MIN_VALUE means none yet, so the first tick always
     * runs.
     */
    private static long lastTick = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE with owner -1 means no gate sound has played yet.
     */
    private static long lastGateSound = Long.MIN_VALUE;
    private static int lastGateSoundOwner = -1;

    private BladeRainClient() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(BladeRainClient::clientTick);
        LevelRenderEvents.COLLECT_SUBMITS.register(BladeDraw::submit);
        LocalRain.init();
    }

    /** Sets the {@link BladeDraw#control} bits. */
    public static void setControl(int bits) {
        BladeDraw.control = bits;
    }

    /** Pool counts. */
    public static int flying() {
        return BladePools.flying();
    }

    public static int planted() {
        return BladePools.planted();
    }

    public static int gates() {
        return BladePools.gates();
    }

    /**
     * Adds the payload's valid blades to the flight pool, plays the launch sound at the first of them, opens the
     * owner's gates and puts a cast sigil at the owner.
     */
    public static void blades(PhantomBladesPayload payload) {
        // Payloads can arrive with no level loaded; they are dropped rather than cached.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        List<PhantomBladesPayload.Blade> blades = payload.blades();
        if (blades.isEmpty()) return;
        long now = level.getGameTime();
        PhantomBladesPayload.Blade anyId = null;
        for (int i = 0; i < blades.size(); i++) {
            PhantomBladesPayload.Blade blade = blades.get(i);
            // A non-finite position or direction would never leave the pool cleanly, so such
            // blades are skipped one by one while the rest of the volley is kept.
            if (!finite(blade.x(), blade.y(), blade.z()) || !finite(blade.dx(), blade.dy(), blade.dz())) continue;
            // Finite is not enough: a NaN speed poisons the integration, and an absurd one strands a blade
            // crossing the map.
            if (!(blade.speed() > 0.0F && blade.speed() <= 16.0F)) continue;
            BladePools.addFlying(blade.id(), blade.bladeClass(), blade.x(), blade.y(), blade.z(),
                    blade.dx(), blade.dy(), blade.dz(), blade.speed());
            // Only the first kept blade is remembered; it gives the launch sound position, pitch
            // and the direction the gates face.
            if (anyId == null) anyId = blade;
        }
        // Every blade was rejected, so nothing plays and no gates open.
        if (anyId == null) return;
        level.playLocalSound(anyId.x(), anyId.y(), anyId.z(), OukaSounds.SORCERY_BLADE_LAUNCH,
                SoundSource.PLAYERS, 0.5F, pitchOf(anyId.bladeClass()), false);

        // An owner outside the client's loaded entities still gets its blades, but no gates or
        // sigil.
        Entity owner = level.getEntity(payload.ownerId());
        if (owner == null) return;

        // Gate sound only when touchGates reports that gates opened, so refreshing gates already
        // open stays quiet.
        if (BladePools.touchGates(payload.ownerId(), payload.gates(),
                owner.getYRot(), anyId.dx(), anyId.dy(), anyId.dz(), now)) {
            gatesOpened(level, owner, now);
        }

        // The low 32 bits hold the owner id, so each owner has one cast sigil that a new volley
        // replaces; e.g. owner 7 gives key 0x4000_0000_0000_0007.
        SigilField.put(SIGIL_KEY | (payload.ownerId() & 0xFFFF_FFFFL),
                owner.getX(), owner.getY(), owner.getZ(), SIGIL_RADIUS, SigilStyle.CAST, 1.0F, SIGIL_LIFE);
    }

    /**
     * Opens the local player's gates ahead of the server, using the player's rite tier and look direction.
     * Called from {@link LocalRain} when the rain is first held.
     */
    static void predictGates(LocalPlayer player, ClientLevel level) {
        // Players without a vein attachment read as CLOSED and fall through the tier check.
        int tier = player.getAttachedOrElse(SpiritVeins.VEIN, SpiritVeinComponent.CLOSED).riteTier();
        // Tier 0 or below has no gate data to look up, so nothing is predicted.
        if (tier < 1) return;
        Vec3 look = player.getLookAngle();
        long now = level.getGameTime();
        if (BladePools.touchGates(player.getId(), SorceryClientData.current().rain().tier(tier).gates(),
                player.getYRot(), (float) look.x, (float) look.y, (float) look.z, now)) {
            gatesOpened(level, player, now);
        }
    }

    /** Plays the gate sound, at most once per {@link #GATE_SOUND_GAP} ticks for the same owner. */
    private static void gatesOpened(ClientLevel level, Entity owner, long now) {
        // Suppressed only for the same owner within the gap; a clock that went backwards (now
        // below lastGateSound) plays again instead of staying silent.
        boolean poked = lastGateSoundOwner == owner.getId() && now - lastGateSound < GATE_SOUND_GAP && now >= lastGateSound;
        if (poked) return;
        lastGateSound = now;
        lastGateSoundOwner = owner.getId();
        level.playLocalSound(owner.getX(), owner.getEyeY(), owner.getZ(),
                OukaSounds.SORCERY_BLADE_GATE_OPEN, SoundSource.PLAYERS, 0.4F, 1.0F, false);
    }

    /**
     * Applies impacts: every impact ends its flying blade; kind 1 plants it with a clamped fuse, kind 4 removes the
     * planted blade and adds a flash.
     */
    public static void impacts(PhantomImpactPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long now = level.getGameTime();
        List<PhantomImpactPayload.Impact> impacts = payload.impacts();
        for (int i = 0; i < impacts.size(); i++) {
            PhantomImpactPayload.Impact impact = impacts.get(i);
            byte kind = impact.kind();
            // The flying copy is removed for every kind, including unknown ones.
            BladePools.removeFlying(impact.id());
            // A non-finite position drops the planted blade instead of drawing it.
            if (!finite(impact.x(), impact.y(), impact.z())) {
                BladePools.removePlanted(impact.id());
                continue;
            }
            if (kind == 1) {
                // Fuse clamped to 1..400 ticks, so a zero or negative fuse still lasts one tick;
                // e.g. 0 becomes 1, 900 becomes 400.
                int fuse = Math.max(1, Math.min(400, impact.fuseTicks()));
                // Normals arrive as signed bytes scaled by 127, so 127 maps to 1.0 and -127 to
                // -1.0.
                BladePools.addPlanted(impact.id(), impact.bladeClass(),
                        impact.x(), impact.y(), impact.z(),
                        impact.nx() / 127.0F, impact.ny() / 127.0F, impact.nz() / 127.0F, now, now + fuse);
            } else if (kind == 4) {
                BladePools.removePlanted(impact.id());
                BladePools.addFlash(impact.x(), impact.y(), impact.z(), now);
            }
        }
    }

    /**
     * Also resets the tick and gate-sound state, so a fresh level starts with sounds allowed and
     * ticking enabled.
     */
    public static void clear() {
        BladePools.clear();
        lastTick = Long.MIN_VALUE;
        lastGateSound = Long.MIN_VALUE;
        lastGateSoundOwner = -1;
    }

    /** Ages the pools and plays fuse ticks — once per game tick, never while paused. */
    private static void clientTick(Minecraft client) {
        ClientLevel level = client.level;
        if (level != seenLevel) {
            seenLevel = level;
            clear(); // cached blades must not carry over into another level
        }
        // The level check runs first so switching to a null level still clears the pools.
        if (level == null || client.isPaused()) return;
        long now = level.getGameTime();
        // Runs at most once per game time, even if the client ticks more often.
        if (now == lastTick) return;
        lastTick = now;
        // Blades older than the flight time plus GRACE_TICKS are aged out.
        BladePools.tick(now, SorceryClientData.current().rain().flightTicks() + GRACE_TICKS);

        int soundsLeft = TICK_SOUNDS_PER_TICK;
        // Planted blades exactly 20, 10 or 5 ticks from due play a tick; at most three per client
        // tick, the rest skipped for that tick.
        for (int i = 0; i < BladePools.plantCount && soundsLeft > 0; i++) {
            long delta = BladePools.PLANT_DUE[i] - now;
            if (delta != TICK_FAR && delta != TICK_MID && delta != TICK_NEAR) continue;
            soundsLeft--;
            // Pitch rises as the fuse runs down: 1.0, then 1.2, then 1.45.
            float pitch = delta == TICK_FAR ? 1.0F : delta == TICK_MID ? 1.2F : 1.45F;
            level.playLocalSound(BladePools.PLANT_POS[i * 3], BladePools.PLANT_POS[i * 3 + 1],
                    BladePools.PLANT_POS[i * 3 + 2], OukaSounds.SORCERY_BLADE_TICK,
                    SoundSource.PLAYERS, 0.35F, pitch, false);
        }
    }

    /** Class pitch for the launch sound, from the synced class rules. */
    static float pitchOf(int bladeClass) {
        List<BladeClassRules> classes = SorceryClientData.current().classes();
        // Out-of-range classes, including negative ones, fall back to DEFAULT_PITCH.
        return bladeClass >= 0 && bladeClass < classes.size() ? classes.get(bladeClass).pitch() : DEFAULT_PITCH;
    }

    private static boolean finite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }
}
