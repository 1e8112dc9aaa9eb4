package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.client.wonder.ClientWonderDefs;
import com.ralvivio.v1.client.wonder.WonderMuzzle;
import com.ralvivio.v1.firearm.ArsenalSounds;
import com.ralvivio.v1.firearm.FireMode;
import com.ralvivio.v1.firearm.GunAction;
import com.ralvivio.v1.firearm.GunMechanics;
import com.ralvivio.v1.firearm.GunRules;
import com.ralvivio.v1.firearm.GunSpread;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.ShotClock;
import com.ralvivio.v1.firearm.SpinClock;
import com.ralvivio.v1.firearm.SprintFire;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.firearm.net.GunActionPayload;
import com.ralvivio.v1.firearm.net.GunFirePayload;
import com.ralvivio.v1.firearm.server.HeldGun;
import com.ralvivio.v1.wonder.WonderFold;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.WonderTracers;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client half of the gun: an optimistic mirror of every action on
 * the held gun, held to account by the state the server syncs back.
 */
public final class LocalGun {

    /**
     * How close the synced action tick must be to the predicted one for
     * the two to count as the same action rather than a new one.
     */
    static final long SAME_ACTION_TICKS = 10L;

    /**
     * How long a prediction may stand without the server agreeing before
     * it is dropped. A wrong guess about whether an input was accepted
     * never shows up in the synced state, so without this it would stay.
     */
    static final long ANSWER_TICKS = 20L;

    /** The band the reload sound's pitch is kept within. */
    static final float RELOAD_PITCH_MIN = 0.8f;
    static final float RELOAD_PITCH_MAX = 1.25f;

    /** Most shots fired in a single tick when the clock catches up. */
    static final int MAX_SHOTS_PER_TICK = 4;

    /** The recoil scale for a shot fired from the sights. */
    static final double AIMED_KICK = 0.6;

    /** The lowest shown spin that still plays a spin-down sound. */
    static final float SPIN_DOWN_MIN = 0.25f;

    private static final ShotClock CLOCK = new ShotClock();

    /** The barrel's predicted spin. */
    private static final SpinClock SPIN = new SpinClock();

    private static final double[] DIRECTION = new double[3];

    private static @Nullable HeldGun held;
    private static int heldSlot = -1;
    private static @Nullable GunDefinition definition;
    private static @Nullable ClientLevel level;

    /** The locally predicted state, or null while following the synced one. */
    private static @Nullable GunState predicted;
    /** The gameplay tick the prediction was made, for ageing it out. */
    private static long predictedTick;
    /** What to draw: the prediction while one is standing, else the stack. */
    private static @Nullable GunState displayed;

    /** The action the view animates, and the tick it means to start at. */
    private static GunAction animAction = GunAction.NONE;
    private static long animStart;

    /** The tick the draw has finished; shots and input wait until then. */
    private static long drawReadyTick;
    private static int pendingClicks;
    private static boolean dryArmed = true;

    /**
     * ADS progress. The previous level is kept so the partial tick
     * interpolates, or aiming stutters at the tick rate.
     */
    private static float aimPrevious;
    private static float aimNow;

    // Far in the past without overflowing when a tick is subtracted.
    private static long lastShotTick = Long.MIN_VALUE / 2;
    private static int lastShot;
    private static int burstIndex;
    private static float bloom;
    private static int inventoryRounds;
    private static int predictedTake;
    private static @Nullable Item ammoItem;
    private static @Nullable Identifier ammoId;
    private static float shotPitch = 1.0f;

    /** Whether the trigger is pulled this tick. */
    private static boolean triggerHeld;
    private static boolean wasPulling;
    private static float rotorPhase;
    private static double rotorShotTime;
    private static float rotorInterval;
    private static boolean shotAimed;
    private static final long NEVER = Long.MIN_VALUE;
    /**
     * NEVER means no shell reload is being counted.
     */
    private static long shellMark = Long.MIN_VALUE;
    private static int shellsPlayed;
    private static boolean shotAmped;
    private static int cellRounds;
    private static int predictedCell;
    private static @Nullable Item cellItem;
    private static @Nullable Identifier cellId;

    // Long.MIN_VALUE / 4 marks the gun as raised.
    private static long raiseStart = Long.MIN_VALUE / 4;
    private static boolean sprintInit;

    /** The sprint state on the previous tick. */
    private static boolean wasSprinting;
    private static long lastTrigger = Long.MIN_VALUE / 2;
    private static long lastBurstTrigger = Long.MIN_VALUE / 2;

    /** Whether a probe for the current pull is already in flight. */
    private static boolean probeSent;
    private static int probes;

    /** The fraction of the remaining distance the sprint pose eases per tick. */
    static final float SPRINT_EASE = 0.5f;
    private static float sprintShown;
    private static float sprintShownPrevious;
    private static boolean alignPlayed;

    private LocalGun() {
    }

    static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(LocalGun::tick);
    }

    /** Whether a gun with a known definition is held. */
    public static boolean holding() {
        return held != null && definition != null;
    }

    public static @Nullable GunDefinition definition() {
        // Null whenever no gun is held, even though definition may still hold a value.
        return held == null ? null : definition;
    }

    public static @Nullable GunState displayed() {
        return held == null ? null : displayed;
    }

    public static GunAction animAction() {
        return animAction;
    }

    public static long animStart() {
        return animStart;
    }

    public static long lastShotTick() {
        return lastShotTick;
    }

    public static int lastShot() {
        return lastShot;
    }

    /** The current spin level of the held gun, or 0. */
    public static float spinLevel() {
        return held == null ? 0.0f : SPIN.level();
    }

    /** The spin to draw at the partial tick, or 0 for a gun that does not spin. */
    public static float spinShown(float partialTick) {
        GunDefinition def = held == null ? null : definition;
        ClientLevel at = level;
        if (def == null || at == null || !SpinClock.spins(def)) {
            return 0.0f;
        }
        // Spin is shown at the partial tick, so the barrel turns smoothly between ticks.
        return SPIN.shownAt(def, (double) at.getGameTime() + partialTick, triggerHeld);
    }

    /** The index of the last shot within the current run of shots. */
    public static int burstIndex() {
        return burstIndex;
    }

    /** The pitch of the last shot's report, decided at the fire. */
    static float shotPitch() {
        return shotPitch;
    }

    /** The barrel heat to draw, or 0 for a gun with no heat. */
    public static float heatShown() {
        GunDefinition def = held == null ? null : definition;
        ClientLevel at = level;
        GunState state = displayed;
        if (def == null || at == null || state == null || def.mechanics().heat().isEmpty()) {
            return 0f;
        }
        return GunMechanics.heatShown(def, state, at.getGameTime());
    }

    /** Whether the displayed gun is overheated, so the hud may say so. */
    public static boolean overheated() {
        GunDefinition def = held == null ? null : definition;
        ClientLevel at = level;
        GunState state = displayed;
        return def != null && at != null && state != null
            && GunMechanics.overheatedAt(def, state.heat(), state.heatTick(), at.getGameTime());
    }

    /** The reserve to show, net of the rounds a predicted reload has taken. */
    public static int inventoryRounds() {
        // Clamped at 0, so a take larger than the counted inventory never shows a negative
        // reserve.
        return predicted == null ? inventoryRounds : Math.max(0, inventoryRounds - predictedTake);
    }

    /** Shells loaded so far in a shell-by-shell reload, for the loading strip. */
    public static int shellsLoaded() {
        GunDefinition def = held == null ? null : definition;
        ClientLevel at = level;
        GunState state = displayed;
        if (def == null || at == null || state == null || !def.magazine().shellByShell()) {
            return 0;
        }
        return GunRules.shellsLoaded(def, state, at.getGameTime());
    }

    /** The amp level to draw at the partial tick, as {@link GunRules#ampLevel} reads it. */
    public static float ampLevel(float partialTick) {
        GunDefinition def = held == null ? null : definition;
        ClientLevel at = level;
        GunState state = displayed;
        if (def == null || at == null || state == null || def.mechanics().amp().isEmpty()) {
            return 0f;
        }
        return GunRules.ampLevel(def, state, at.getGameTime() + (double) partialTick);
    }

    /** Whether the most recent predicted shot was amped. */
    public static boolean shotAmped() {
        return shotAmped;
    }

    /** Energy cells for the counter, mirrored like the ammo: net of predictions. */
    public static int energyRounds() {
        return predicted == null ? cellRounds : Math.max(0, cellRounds - predictedCell);
    }

    /** Whether the most recent predicted shot was fired from the sights. */
    public static boolean shotAimed() {
        return shotAimed;
    }

    /**
     * How far the sight is raised, from 0 at the hip to 1 fully up,
     * interpolated to the partial tick.
     */
    public static float aimProgress(float partialTick) {
        // The partial tick is clamped to 0..1 so a value outside that range cannot overshoot the
        // sight.
        float t = partialTick <= 0.0f ? 0.0f : Math.min(partialTick, 1.0f);
        return GunFrames.smoothstep(aimPrevious + (aimNow - aimPrevious) * t);
    }

    /** The sprint pose level for the partial tick. */
    public static float sprintLevel(float partialTick) {
        float t = partialTick <= 0.0f ? 0.0f : Math.min(partialTick, 1.0f);
        return held == null ? 0.0f : sprintShownPrevious + (sprintShown - sprintShownPrevious) * t;
    }

    /** The tick the view believes the raise from sprint started at. */
    public static long raiseStartShown() {
        return raiseStart;
    }

    /** Marks the gun raised and clears the outstanding probe. */
    static void markRaised(long now) {
        raiseStart = Long.MIN_VALUE / 4;
        lastTrigger = now;
        probeSent = false;
    }

    public static void reset() {
        forget();
        level = null;
        CLOCK.reset();
        forgetSprint();
    }

    private static void forgetSprint() {
        raiseStart = Long.MIN_VALUE / 4;
        sprintInit = false;
        wasSprinting = false;
        lastTrigger = Long.MIN_VALUE / 2;
        probeSent = false;
        GunSlide.reset();
    }

    private static void forget() {
        held = null;
        heldSlot = -1;
        definition = null;
        predicted = null;
        predictedTake = 0;
        displayed = null;
        animAction = GunAction.NONE;
        pendingClicks = 0;
        dryArmed = true;
        aimPrevious = 0.0f;
        aimNow = 0.0f;
        shotAimed = false;
        shotAmped = false;
        predictedCell = 0;
        cellRounds = 0;
        shellMark = NEVER;
        shellsPlayed = 0;
        CLOCK.release();
        forgetSpin();
        ArsenalKeys.forget();
        sprintShown = 0.0f;
        sprintShownPrevious = 0.0f;
        probeSent = false;
        alignPlayed = false;
        GunSlide.forget();
    }

    private static void forgetSpin() {
        SPIN.reset();
        shotPitch = 1.0f;
        triggerHeld = false;
        wasPulling = false;
        rotorPhase = 0.0f;
        rotorShotTime = 0.0;
        rotorInterval = 0.0f;
    }

    /**
     * The gun with the holder's attachments fitted, or null when the
     * stack names no known gun.
     */
    private static @Nullable GunDefinition definitionOf(WeaponSet set, HeldGun gun, ItemStack stack) {
        GunDefinition base = ClientWonderDefs.gun(gun.wonder().id());
        return base == null ? null : WonderFold.fitted(base, WonderGunItem.mods(stack), ClientWonderDefs.parts());
    }

    private static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        ClientLevel clientLevel = minecraft.level;
        if (player == null || clientLevel == null) {
            // Without a world everything is forgotten, the springs included.
            if (held != null || level != null) {
                // Only reset once, on the tick the world goes away.
                reset();
                GunSprings.reset();
            }
            return;
        }

        // A new world drops all state tied to the old one.
        if (clientLevel != level) {
            level = clientLevel;
            forget();
            GunSprings.reset();
            forgetSprint();
        }
        long now = clientLevel.getGameTime();

        // Advance the raise from this tick's sprint state.
        boolean sprinting = player.isSprinting();
        if (sprintInit) {
            raiseStart = SprintFire.step(raiseStart, sprinting, wasSprinting, lastTrigger, now);
        }
        wasSprinting = sprinting;

        ItemStack stack = player.getMainHandItem();
        HeldGun gun = HeldGun.of(stack);
        WeaponSet set = ClientWonderDefs.weapons();
        GunDefinition def = gun == null ? null : definitionOf(set, gun, stack);

        if (gun == null || def == null) {
            if (held != null) {
                forget();
            }
            return;
        }

        if (!sprintInit) {
            // Sprinting when first seen: no press will come, so start lowered.
            sprintInit = true;
            // Long.MAX_VALUE marks the gun lowered; Long.MIN_VALUE / 4 marks it raised.
            raiseStart = sprinting ? Long.MAX_VALUE : Long.MIN_VALUE / 4;
        }

        // Read once and used for every charge decision below.
        boolean infinite = player.hasInfiniteMaterials();
        int slot = player.getInventory().getSelectedSlot();
        GunState synced = GunRules.settle(def, WonderGunItem.state(stack), now, infinite);

        // Switching the gun in plays the draw here, not after the server answers.
        if (!gun.equals(held) || slot != heldSlot || def != definition) {
            // Read before held and heldSlot are overwritten below.
            boolean switched = !gun.equals(held) || slot != heldSlot;
            held = gun;
            heldSlot = slot;
            definition = def;
            GunSprings.select(def, player.getId());
            if (switched) {
                // Only a change of gun or slot draws; a changed definition
                // alone, such as a fitted attachment, does not.
                predicted = GunRules.draw(def, synced, now);
                predictedTick = now;
                predictedTake = 0;
                animAction = GunAction.DRAW;
                animStart = now;
                shotAimed = false;
                shotAmped = false;
                predictedCell = 0;
                shellMark = NEVER;
                probeSent = false;
                alignPlayed = false;
                GunSlide.forget();
                // One tick past the draw, so a shot never cuts it short.
                drawReadyTick = now + GunRules.drawTicks(def) + 1;
                CLOCK.reset();
                forgetSpin();
                pendingClicks = 0;
                burstIndex = 0;
                bloom = 0.0f;
                dryArmed = true;
                GunSoundsClient.handling(player, gun, GunSoundsClient.DRAW);
            }
        }

        reconcile(synced, now);
        // Settled again from the prediction when one stands, so every later step sees time-driven
        // changes up to now.
        GunState base = GunRules.settle(def, predicted != null ? predicted : synced, now, infinite);
        countInventory(player, def, base);

        GunSprings.tickHooks(player, now);

        if (gun != null) {
            GunSlide.tick(minecraft, player, gun.wonder(), def, now);
        }

        sprintShownPrevious = sprintShown;
        // Eases half the remaining distance each tick. For example, 0 toward 1 reads 0.5, then
        // 0.75, then 0.875.
        sprintShown += (SprintFire.poseTarget(def, raiseStart, now, 0.0f) - sprintShown) * SPRINT_EASE;

        aimPrevious = aimNow;
        boolean usable = minecraft.gui.screen() == null && !player.isSpectator();
        boolean wantAim = usable
            && player.isUsingItem()
            && WonderGunItem.rosterOf(player.getUseItem()) != null
            && !inMotion(def, base, now);
        // The ADS time is in seconds at 20 ticks each, and the step is one over that. For example,
        // 0.25 s gives 5 ticks and a step of 0.2; anything under one tick moves in a single tick.
        float step = 1.0f / Math.max(1.0f, def.ads().time() * 20.0f);
        aimNow = wantAim ? Math.min(1.0f, aimNow + step) : Math.max(0.0f, aimNow - step);

        int clicks = ArsenalKeys.takeAttackClicks();
        int reloads = ArsenalKeys.takeReloadPresses();
        int modes = ArsenalKeys.takeModePresses();
        int ammos = ArsenalKeys.takeAmmoPresses();
        int inspects = ArsenalKeys.takeInspectPresses();
        if (!usable) {
            CLOCK.release();
            pendingClicks = 0;
            dryArmed = true;
            // The trigger counts as released while the gun cannot be used.
            if (wasPulling) {
                spinDown(player, gun, def, now);
            }
            wasPulling = false;
            triggerHeld = false;
            // A shell reload keeps sounding while a screen is open.
            shellBeats(player, gun, def, base, now);
            displayed = base;
            return;
        }

        boolean down = minecraft.options.keyAttack.isDown();

        // All firing happens in the trigger handling.
        base = trigger(minecraft, player, gun, def, base, slot, now, clicks, down);

        // Reload comes after the trigger, so a shot this tick sees the magazine from before the
        // reload.
        if (reloads > 0) base = reload(player, gun, def, base, slot, now, infinite);

        // Inspecting is refused while busy or mid-cycle; the server is told either way.
        if (inspects > 0 && !GunRules.busy(base, now) && !GunRules.cycling(def, base, now)) {
            GunState next = GunRules.inspect(def, base, now);
            if (next != base) {
                base = predict(next, now);
                GunSoundsClient.handling(player, gun, GunSoundsClient.INSPECT);
            }
            send(new GunActionPayload((byte) 2, (byte) slot));
        }

        if (modes > 0 && !GunRules.busy(base, now) && !GunRules.cycling(def, base, now)) {
            GunState next = GunRules.cycleMode(def, base, now);
            if (next != base) {
                base = predict(next, now);
                GunSoundsClient.handling(player, gun, GunSoundsClient.MODE);
            }
            // Always sent: the server has the final say on the mode.
            send(new GunActionPayload((byte) 3, (byte) slot));
        }

        // Switching calibre is refused while busy, mid-cycle and for a
        // single-calibre gun, and only sent when it was predicted.
        if (ammos > 0 && def.mechanics().dualCalibre()
            && !GunRules.busy(base, now) && !GunRules.cycling(def, base, now)) {
            GunState next = GunRules.switchAmmo(def, base, now);
            if (next != base) {
                base = predict(next, now);
                GunSoundsClient.calibre(player, gun);
                send(new GunActionPayload((byte) 4, (byte) slot));
            }
        }

        // Amping is only predicted when the cell cost can be paid; an
        // infinite-materials player pays nothing.
        if (ammos > 0 && def.mechanics().amp().isPresent()
            && !GunRules.busy(base, now) && !GunRules.cycling(def, base, now)) {
            GunDefinition.Amp rule = def.mechanics().amp().get();
            if (infinite || energyRounds() >= rule.cost()) {
                GunState next = GunRules.amp(def, base, now);
                if (next != base) {
                    base = predict(next, now);
                    // The cell cost is set after predict, because predict zeroes predictedCell.
                    predictedCell = infinite ? 0 : rule.cost();
                    GunSoundsClient.amp(player, gun, 0);
                }
            }
            // Always sent: the server decides the outcome.
            send(new GunActionPayload((byte) 6, (byte) slot));
        }

        shellBeats(player, gun, def, base, now);

        displayed = base;
    }

    /**
     * Plays one shell sound per round loaded during a shell-by-shell
     * reload, the last planned one marked as such. The count restarts
     * whenever a new reload begins.
     */
    private static void shellBeats(LocalPlayer player, HeldGun gun, GunDefinition def, GunState settled, long now) {
        if (def.magazine().shellByShell()
            && settled.lastAction() == GunAction.RELOAD_SHELL
            && settled.busyAt(now)) {
            // The actionTick marks the reload, so a new reload starts counting shells from zero.
            if (shellMark != settled.actionTick()) {
                shellMark = settled.actionTick();
                shellsPlayed = 0;
            }
            int loaded = GunRules.shellsLoaded(def, settled, now);
            int planned = GunRules.shellsPlanned(def, settled);
            // Catches up every shell loaded since the last tick, so a skipped tick still plays
            // each sound.
            while (shellsPlayed < loaded) {
                shellsPlayed++;
                GunSoundsClient.shell(player, gun, shellsPlayed == planned);
            }
        } else {
            // Cleared when not reloading, so a later reload with the same tick still counts from
            // zero.
            shellMark = NEVER;
        }
    }

    /** Stands a new prediction and animates its action. */
    private static GunState predict(GunState next, long now) {
        predicted = next;
        predictedTake = 0;
        predictedCell = 0;
        predictedTick = now;
        animAction = next.lastAction();
        animStart = next.actionTick();
        shotAimed = false;
        shotAmped = false;
        return next;
    }

    /** Turns this tick's trigger input into shots for the gun's fire mode. */
    private static GunState trigger(Minecraft minecraft, LocalPlayer player, HeldGun gun,
            GunDefinition def, GunState start, int slot, long now, int clicks, boolean down) {
        GunState base = start;
        boolean pulling = down || clicks > 0;
        if (!pulling) {
            CLOCK.release();
            dryArmed = true;
            // The probe flag is cleared only once no clicks are queued, so a queued click does not
            // send a second probe.
            if (pendingClicks == 0) probeSent = false;
        }
        // Letting go of the trigger plays the spin-down.
        if (wasPulling && !pulling) {
            spinDown(player, gun, def, now);
        }
        wasPulling = pulling;
        triggerHeld = pulling;
        // Before the draw is done, clicks are thrown away rather than queued, so they do not fire
        // the moment it ends.
        if (now < drawReadyTick) {
            pendingClicks = 0;
            return base;
        }
        FireMode mode = def.resolveMode(base.fireMode());
        if (mode == FireMode.AUTO) {
            if (pulling) {
                // An empty chamber clicks dry only when not on safety and not busy; a reload in
                // progress does not click.
                if (!base.chambered() && !base.safety() && !GunRules.busy(base, now)) {
                    dry(player, gun, base, slot, now);
                } else if (GunRules.canFire(def, GunRules.cutShellReload(def, base, now, player.hasInfiniteMaterials()), now)
                        && !raiseWait(player, base, slot, def, now)) {
                    float interval = SpinClock.ticksPerShot(def, SPIN.spinFor(def, now, 0.0));
                    // Fires every shot the clock says is due, capped at four per tick, so a
                    // lagging client catches up in short steps rather than all at once.
                    int due = CLOCK.due(now, interval, MAX_SHOTS_PER_TICK);
                    for (int i = 0; i < due; i++) {
                        // The shell reload is cut again before each shot, since the previous shot
                        // has already changed the state.
                        GunState firing = GunRules.cutShellReload(def, base, now, player.hasInfiniteMaterials());
                        if (!GunRules.canFire(def, firing, now)) break;
                        // Each shot is stamped with the grid time it was owed, counting back from
                        // the clock's next slot by the shots still to come this tick.
                        base = shoot(minecraft, player, gun, def, firing, slot, now, scheduled(now, interval, due - i));
                    }
                } else {
                    // Unable to fire, or rising to the shoulder: the clock must
                    // not bank that time, or the first tick after owes a burst of shots.
                    CLOCK.release();
                }
                // With only a click and the key not held, the clock is released so a lone click
                // never banks time toward a second automatic shot.
                if (!down) CLOCK.release();
            }
            return base;
        }
        if (mode == FireMode.BURST) {
            return burstTrigger(minecraft, player, gun, def, base, slot, now, clicks, pulling);
        }
        // Clicks queue up to two, so a quick double press in semi fires twice but mashing never
        // stores a long run.
        pendingClicks = Math.min(pendingClicks + clicks, 2);
        if (pendingClicks > 0) {
            if (!base.chambered() && !base.safety() && !GunRules.busy(base, now)) {
                // The dry click does not queue: a second one would play a
                // second click with no shot behind it.
                dry(player, gun, base, slot, now);
                pendingClicks = 0;
            } else if (GunRules.canFire(def, GunRules.cutShellReload(def, base, now, player.hasInfiniteMaterials()), now)) {
                if (!raiseWait(player, base, slot, def, now)) {
                    float interval = SpinClock.ticksPerShot(def, SPIN.spinFor(def, now, 0.0));
                    // A queued click still waits for the clock, so semi fire cannot go faster than
                    // the gun's interval however fast the clicks come.
                    if (CLOCK.due(now, interval, 1) > 0) {
                        GunState firing = GunRules.cutShellReload(def, base, now, player.hasInfiniteMaterials());
                        base = shoot(minecraft, player, gun, def, firing, slot, now, scheduled(now, interval, 1));
                        pendingClicks--;
                        // Released after the shot so the clock only times the next click from this
                        // shot, never from banked time.
                        CLOCK.release();
                    }
                }
            } else if (base.safety() || GunRules.busy(base, now)) {
                pendingClicks = 0;
            }
        }
        return base;
    }

    /**
     * Burst fire: continues an active salvo without sending packets, or
     * starts one when the burst trigger window is open.
     */
    private static GunState burstTrigger(Minecraft minecraft, LocalPlayer player, HeldGun gun,
            GunDefinition def, GunState start, int slot, long now, int clicks, boolean pulling) {
        GunDefinition.Burst rule = def.firing().burst().orElse(null);
        if (rule == null) return start;
        GunDefinition shotDef = def.forBurst();
        GunState base = start;
        if (base.salvo().active()) {
            // Never more than 16 salvo rounds in one tick, so a long stall cannot fire an
            // unbounded run at once.
            for (int i = 0; i < 16 && GunRules.salvoDue(rule, base.salvo(), now); i++) {
                // The salvo ends where the gun can no longer fire.
                if (!GunRules.canFire(def, base, now)) return predict(base.withSalvo(GunState.Salvo.NONE), now);
                GunState.Salvo next = GunRules.nextSalvo(base.salvo());
                // Follow-up salvo rounds pass false to send nothing; the server plays the salvo
                // from the one packet that started it.
                base = predict(shoot(minecraft, player, gun, shotDef, base, slot, now, now, false).withSalvo(next), now);
            }
            return base;
        }
        pendingClicks = Math.min(pendingClicks + clicks, 2);
        // A continuous burst gun fires while held; otherwise a queued click is needed.
        boolean wanted = rule.continuousShoot() ? pulling : pendingClicks > 0;
        if (!wanted) return base;
        if (!base.chambered() && !base.safety() && !GunRules.busy(base, now)) {
            dry(player, gun, base, slot, now);
            pendingClicks = 0;
            return base;
        }
        GunState firing = GunRules.cutShellReload(def, base, now, player.hasInfiniteMaterials());
        if (!GunRules.canFire(def, firing, now)) {
            if (base.safety() || GunRules.busy(base, now)) pendingClicks = 0;
            return base;
        }
        // A press landing before the window opens is held, not discarded.
        if (!GunRules.triggerOpen(rule, lastBurstTrigger, Long.MIN_VALUE / 4, now)) return base;
        if (raiseWait(player, base, slot, def, now)) return base;
        pendingClicks = 0;
        lastBurstTrigger = now;
        float interval = SpinClock.ticksPerShot(def, SPIN.spinFor(def, now, 0.0));
        // Released so the clock starts fresh from the burst's first shot and owes nothing from
        // before.
        CLOCK.release();
        GunState shot = shoot(minecraft, player, gun, shotDef, firing, slot, now, scheduled(now, interval, 1), true);
        return predict(GunRules.startSalvo(def, shot, now), now);
    }

    /**
     * Records the pull and starts the raise from sprint. Returns true,
     * after sending a probe, while the gun is not yet raised.
     */
    private static boolean raiseWait(LocalPlayer player, GunState base, int slot, GunDefinition def, long now) {
        lastTrigger = now;
        raiseStart = SprintFire.pull(raiseStart, now);
        if (!SprintFire.raised(def, raiseStart, now, 0)) {
            probe(player, base, slot, now);
            return true;
        }
        probeSent = false;
        return false;
    }

    /** The number of probes sent. */
    public static int probesSent() {
        return probes;
    }

    /**
     * Sends a pull the raise held back as a fire packet, so the server
     * walks its own gates and answers. Only one is in flight at a time.
     */
    private static void probe(LocalPlayer player, GunState base, int slot, long now) {
        // Only one probe per pull; markRaised or a raised gun clears the flag.
        if (probeSent) return;
        probeSent = true;
        probes++;
        int shot = base.shots() + 1;
        send(new GunFirePayload((byte) slot, shot, player.getYRot(), player.getXRot(),
            GunRules.shotSeed(player.getId(), shot), now));
    }

    /**
     * The hammer on empty: plays once per press and sends the pull so the
     * server can answer with a corrected sync.
     */
    private static void dry(LocalPlayer player, HeldGun gun, GunState base, int slot, long now) {
        // One dry click per press: this is armed again only on release or on a new draw.
        if (!dryArmed) return;
        dryArmed = false;
        GunSoundsClient.handling(player, gun, GunSoundsClient.DRY_FIRE);
        int shot = base.shots() + 1;
        send(new GunFirePayload((byte) slot, shot, player.getYRot(), player.getXRot(),
            GunRules.shotSeed(player.getId(), shot), now));
    }

    /**
     * When the shot was due on the clock's grid rather than when it is
     * drawn, never later than {@code now}.
     */
    private static double scheduled(long now, float interval, int fromLast) {
        // Capped at now so a shot is never scheduled in the future. For example, next at 12.0 with
        // an interval of 2.5 and two shots left gives 7.0.
        return Math.min(now, CLOCK.next() - (double) fromLast * interval);
    }

    /** Plays a spin-down for the spin shown as the pull ends, if it is high enough. */
    private static void spinDown(LocalPlayer player, HeldGun gun, GunDefinition def, long now) {
        if (!SpinClock.spins(def)) return;
        float spun = SPIN.shownAt(def, now, true);
        if (spun >= SPIN_DOWN_MIN) {
            GunSoundsClient.spinDown(player, gun, spun);
        }
    }

    /** Fires one predicted shot and sends it to the server. */
    private static GunState shoot(Minecraft minecraft, LocalPlayer player, HeldGun gun,
            GunDefinition def, GunState base, int slot, long now, double scheduled) {
        return shoot(minecraft, player, gun, def, base, slot, now, scheduled, true);
    }

    private static GunState shoot(Minecraft minecraft, LocalPlayer player, HeldGun gun,
            GunDefinition def, GunState base, int slot, long now, double scheduled, boolean send) {
        // The report is pitched at the spin the shot is fired at.
        float spin = SPIN.spinFor(def, now, 0.0);
        SPIN.shot(def, now, 0.0);
        // Captured before the fire moves the charge on.
        boolean amped = GunRules.ampedNow(def, base);
        // Read before the fire updates the heat, for the shot it describes.
        float heatBefore = GunMechanics.heatNow(def, base, now);
        // Pitch comes from the spin and the heat before this shot changes either.
        shotPitch = GunMechanics.reportPitch(def, spin, heatBefore, base.ammoSlot());

        GunState fired = GunRules.fire(def, base, now);
        predict(fired, now);
        shotAmped = amped;
        if (fired.lastAction() == GunAction.VENT) {
            GunSoundsClient.vent(player, gun);
        }

        int shot = fired.shots();
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        int seed = GunRules.shotSeed(player.getId(), shot);
        // Salvo follow-up rounds send no packet.
        if (send) send(new GunFirePayload((byte) slot, shot, yaw, pitch, seed, now));

        // A gap longer than the gun's burst gap starts a new run of shots.
        long previousShot = lastShotTick;
        // lastShotTick starts at Long.MIN_VALUE / 2, so the first shot's gap is huge without
        // overflowing and always starts a new run.
        burstIndex = now - previousShot > ArsenalSounds.burstGapTicks(def) ? 0 : burstIndex + 1;
        lastShotTick = now;
        lastShot = shot;
        float steady = GunMechanics.stabiliseScale(def, burstIndex);
        // Counted as aimed once the sight is at least halfway up; it then kicks at AIMED_KICK
        // times the full recoil.
        shotAimed = aimNow >= 0.5f;
        GunSprings.fire(now, shot, (shotAimed ? AIMED_KICK : 1.0) * steady);
        GunSprings.climb(def, player.getId(), shot, now, steady);

        GunSoundsClient.shot(player, gun, burstIndex);
        if (amped) {
            GunSoundsClient.amp(player, gun, 1);
        }
        if (def.mechanics().antiMateriel()) {
            GunSoundsClient.boom(player, gun);
        }

        // The shot's cone from aiming, movement, bloom and stance.
        Vec3 motion = player.getDeltaMovement();
        // Horizontal speed squared against 9.0E-4, that is a speed above 0.03 blocks per tick.
        boolean moving = motion.x * motion.x + motion.z * motion.z > 9.0E-4F;
        boolean aiming = player.isUsingItem() && WonderGunItem.rosterOf(player.getUseItem()) != null;
        float cone = GunSpread.coneDegrees(def, aiming, moving,
            GunSpread.bloomAt(def, bloom, previousShot, now),
            GunSpread.lying(player), GunSpread.sneaking(player));
        GunSpread.direction(yaw, pitch, cone, seed, 0, DIRECTION);

        WonderRoster wonder = gun.wonder();
        if (wonder != null) {
            int wonderShot = GunTracers.nextWonderShot(wonder);
            // Every n-th shot is a tracer, counted by the shared interval.
            boolean tracer = GunTracers.wonderTracerShown(
                WonderTracers.isTracer(ClientWonderDefs.tracerCountInterval(wonder.id()), wonderShot));
            if (tracer) {
                GunTracers.localWonder(minecraft, player, new WonderMuzzle(wonder), def,
                    base.ammoSlot(), DIRECTION[0], DIRECTION[1], DIRECTION[2], now);
            }
        }

        // Bloom grows after the cone was taken, so this shot uses the bloom from before it.
        bloom = GunSpread.bloomAfterShot(def, bloom, previousShot, now);
        return fired;
    }

    /**
     * Predicts a reload, taking the missing rounds from the counted
     * inventory, and always tells the server.
     */
    private static GunState reload(LocalPlayer player, HeldGun gun, GunDefinition def, GunState base, int slot,
            long now, boolean infinite) {
        if (!GunRules.busy(base, now) && !GunRules.cycling(def, base, now)) {
            int needed = GunRules.roundsNeeded(def, base);
            if (needed == 0 && base.chambered()) {
                return base;
            }
            GunState result = base;
            // Takes only what the loose reserve cannot cover, and never more than the counted
            // inventory; an infinite-materials player takes nothing.
            int take = infinite ? 0 : Math.max(0, Math.min(needed - base.reserve(), inventoryRounds));
            // With nothing to take the state is reused, so the identity check below still sees
            // whether the reload changed anything.
            GunState loaded = take == 0 ? base
                : new GunState(base.magazine(), base.chambered(), base.reserve() + take, base.fireMode(),
                    base.safety(), base.ammoSlot(), base.heat(), base.heatTick(), base.amped(), base.shots(),
                    base.lastAction(), base.actionTick(), base.busyUntil(), base.salvo());
            GunState next = GunRules.reload(def, loaded, now, infinite);
            if (next != loaded) {
                result = predict(next, now);
                predictedTake = take;
                // A shell reload planning no shells plays the closing shell sound once right away.
                if (next.lastAction() == GunAction.RELOAD_SHELL && GunRules.shellsPlanned(def, next) == 0) {
                    GunSoundsClient.shell(player, gun, true);
                } else {
                    WonderRoster roster = gun.wonder();
                    GunDefinition original = roster == null ? null : ClientWonderDefs.gun(roster.id());
                    float warp = 1.0f;
                    GunSoundsClient.handling(player, gun,
                        !next.chambered() ? GunSoundsClient.RELOAD_EMPTY : GunSoundsClient.RELOAD_TACTICAL,
                        Math.clamp(warp, RELOAD_PITCH_MIN, RELOAD_PITCH_MAX));
                }
            }
            send(new GunActionPayload((byte) 1, (byte) slot));
            return result;
        }
        return base;
    }

    /** Counts the rounds of the loaded calibre in the inventory, and the energy cells. */
    private static void countInventory(LocalPlayer player, GunDefinition def, GunState state) {
        Identifier id = def.ammoAt(state.ammoSlot());
        // The registry is looked up again only when the calibre changes.
        if (!id.equals(ammoId)) {
            ammoId = id;
            ammoItem = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        }
        int count = 0;
        Item item = ammoItem;
        if (item != null) {
            Inventory inventory = player.getInventory();
            int size = inventory.getContainerSize();
            for (int i = 0; i < size; i++) {
                ItemStack pocket = inventory.getItem(i);
                if (pocket.is(item)) {
                    count += pocket.getCount();
                }
            }
        }
        inventoryRounds = count;
        countCells(player, def);
    }

    private static void countCells(LocalPlayer player, GunDefinition def) {
        if (def.mechanics().amp().isEmpty()) {
            cellRounds = 0;
            return;
        }
        Identifier id = def.mechanics().amp().get().costAmmo();
        if (!id.equals(cellId)) {
            cellId = id;
            cellItem = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        }
        int count = 0;
        Item item = cellItem;
        if (item != null) {
            Inventory inventory = player.getInventory();
            int size = inventory.getContainerSize();
            for (int i = 0; i < size; i++) {
                ItemStack pocket = inventory.getItem(i);
                if (pocket.is(item)) {
                    count += pocket.getCount();
                }
            }
        }
        cellRounds = count;
    }

    private static void send(GunFirePayload payload) {
        if (ClientPlayNetworking.canSend(GunFirePayload.TYPE)) {
            ClientPlayNetworking.send(payload);
        }
    }

    private static void send(GunActionPayload payload) {
        if (ClientPlayNetworking.canSend(GunActionPayload.TYPE)) {
            ClientPlayNetworking.send(payload);
        }
    }

    /**
     * Drops the prediction once the synced state has caught up with it,
     * or after {@link #ANSWER_TICKS} without that happening. With nothing
     * predicted, the animation follows the synced state.
     */
    private static void reconcile(GunState synced, long now) {
        GunState guess = predicted;
        if (guess != null) {
            // Compared by difference so the test still holds should the shot counter wrap past the
            // int range.
            boolean shots = synced.shots() - guess.shots() >= 0;
            GunAction action = guess.lastAction();
            // FIRE and NONE need only the shot count to catch up.
            boolean acted = action == GunAction.FIRE
                || action == GunAction.NONE
                || (synced.lastAction() == action
                    && Math.abs(synced.actionTick() - guess.actionTick()) <= SAME_ACTION_TICKS)
                || synced.actionTick() > guess.actionTick() + SAME_ACTION_TICKS;
            if (shots && acted) {
                predicted = null;
            } else if (now - predictedTick > ANSWER_TICKS) {
                predicted = null;
            }
        }
        if (predicted == null) {
            predictedTake = 0;
            predictedCell = 0;
            // Follow the synced animation unless it is the one already playing.
            if (synced.lastAction() != animAction
                || Math.abs(synced.actionTick() - animStart) > SAME_ACTION_TICKS) {
                animAction = synced.lastAction();
                animStart = synced.actionTick();
            }
        }
    }

    /** Whether the gun is mid-action, which keeps the sights down. */
    private static boolean inMotion(GunDefinition def, GunState state, long now) {
        if (GunRules.busy(state, now)) return true;
        return false;
    }

}
