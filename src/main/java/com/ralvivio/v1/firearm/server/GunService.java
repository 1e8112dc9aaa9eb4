package com.ralvivio.v1.firearm.server;

import com.google.common.collect.MapMaker;
import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.firearm.AntiMateriel;
import com.ralvivio.v1.firearm.ArmorPierce;
import com.ralvivio.v1.firearm.ArsenalDamageTypes;
import com.ralvivio.v1.firearm.ArsenalSounds;
import com.ralvivio.v1.firearm.FireMode;
import com.ralvivio.v1.firearm.GunAction;
import com.ralvivio.v1.firearm.GunMechanics;
import com.ralvivio.v1.firearm.GunRules;
import com.ralvivio.v1.firearm.GunSpread;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.firearm.PelletPatterns;
import com.ralvivio.v1.firearm.ShotClock;
import com.ralvivio.v1.firearm.SpinClock;
import com.ralvivio.v1.firearm.acoustics.AcousticProbe;
import com.ralvivio.v1.firearm.acoustics.Environment;
import com.ralvivio.v1.firearm.acoustics.LevelCells;
import com.ralvivio.v1.firearm.ballistics.Hitscan;
import com.ralvivio.v1.firearm.ballistics.RoundFlights;
import com.ralvivio.v1.firearm.ballistics.ShotEnd;
import com.ralvivio.v1.firearm.ballistics.ShotTrace;
import com.ralvivio.v1.firearm.data.AmmoDefinition;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.firearm.net.GunActionPayload;
import com.ralvivio.v1.firearm.net.GunFirePayload;
import com.ralvivio.v1.firearm.net.GunHitPayload;
import com.ralvivio.v1.firearm.net.GunImpactPayload;
import com.ralvivio.v1.firearm.net.GunMountPayload;
import com.ralvivio.v1.firearm.net.GunMountReplyPayload;
import com.ralvivio.v1.firearm.net.GunShotPayload;
import com.ralvivio.v1.firearm.part.LoadoutExtras;
import com.ralvivio.v1.sorcery.sight.KeenStrikes;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderMelee;
import com.ralvivio.v1.wonder.WonderMounting;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The server end of a shot. It takes the client's frame, decides what the shot does, and
 * tells every player nearby how to draw it.
 *
 * <p>A shot's pellets travel together so shotgun damage stacks on each target.</p>
 *
 * <p>Burst salvos and shell-by-shell reload sounds are played out by the server's own
 * watch over each selected hand.</p>
 */
public final class GunService {

    /** Most tokens a shooter's bucket holds; every packet spends one. */
    public static final int BUCKET_CAPACITY = 16;
    /** Tokens that come back per tick. */
    public static final int BUCKET_REFILL_PER_TICK = 3;
    /** Beyond this off the server's own aim the server trusts itself instead of the frame. */
    public static final double MAX_AIM_DEVIATION_DEGREES = 25.0;
    /** How many ticks behind the server a frame's client tick may be. */
    public static final int CLIENT_TICK_PAST = 200;
    /** How many ticks ahead of the server a frame's client tick may be. */
    public static final int CLIENT_TICK_FUTURE = 40;

    /** How close to the round's line a listener must be to hear the crack. */
    public static final double CRACK_RADIUS = 6.0;
    /** How far from the muzzle the round must be before a listener hears it crack. */
    public static final double CRACK_MIN_DISTANCE = 12.0;

    /** The pipeline's answers to a fire frame, for the accounting. */
    public enum FireVerdict {
        /** Taken, and the round went. */
        ACCEPTED,
        /** Over the shooter's packet budget, or the connection is closing. */
        DROPPED,
        /** The shooter is not holding a gun. */
        NO_GUN,
        /** The selected slot is not the one the frame named. */
        WRONG_SLOT,
        /** Dead, spectating, or asleep. */
        CANNOT_USE,
        /** Not a finite aim with a pitch inside ±90 degrees. */
        MALFORMED,
        /** Stamped too long ago, or from too far ahead. */
        STALE,
        /** No definition for the gun or its ammunition on this server. */
        NO_DEFINITION,
        /** Inside an action, just drawn, or already salvoing. */
        BUSY,
        /** On safe. */
        SAFETY,
        /** Unable to fire for any other reason, such as an empty gun. */
        EMPTY,
        /** The shot came too soon. */
        RATE,
        /** The eye is inside geometry, so the shot has no honest line. */
        EYE_BLOCKED,
        /** Overheated. */
        OVERHEATED,
        /** The gun is still being raised. */
        RAISING
    }

    /** Why a command resolved the way it did, for the same accounting. */
    public enum ActionVerdict {
        STARTED, DROPPED, NO_GUN, WRONG_SLOT, CANNOT_USE, NO_DEFINITION, BUSY,
        /** Already full, or already amped. */
        FULL,
        /** No ammunition to load. */
        NO_AMMO,
        /** An unknown action id. */
        UNKNOWN,
        /** A calibre switch on a gun that has only one. */
        NOT_DUAL,
        /** Energizing a gun that has no amp. */
        NOT_AMP,
        /** The energy item is not on the player. */
        NO_ENERGY,
        /** There is no chambered round to amp. */
        NO_ROUND,
        NOT_SPRINTING,
        AIRBORNE,
        BLOCKED,
        TOO_SLOW,
        COOLDOWN
    }

    /** What the pipeline accepted and refused, by cause, for the accounting. */
    public record Counters(int accepted, int dropped, int refusedRate,
                           int directionReplaced, int seedMismatch, int flightsRefused) {
        public static final Counters NONE = new Counters(0, 0, 0, 0, 0, 0);
    }

    /**
     * The last shot exactly as the server ran it, so a caller can read which targets the
     * shot reached and with what damage.
     */
    public record Volley(long tick, int shot, Vec3 from, Vec3 direction, ShotTrace trace,
                         List<LivingEntity> targets, List<Float> damage,
                         boolean directionReplaced, @Nullable Environment tail,
                         List<Vec3> pellets, List<Integer> pelletHits, float ampScale,
                         List<Vec3> origins, GunDefinition def) {
    }

    /** How a player's last flying round ended. */
    public record Landing(long tick, int shot, Vec3 point, ShotEnd end, List<LivingEntity> targets,
                          List<Float> damage) {
    }

    /**
     * Weak keys let a closed connection's shooter be collected with it; entries are looked up by
     * connection identity.
     */
    private static final Map<ServerGamePacketListenerImpl, Shooter> SHOOTERS =
            new MapMaker().weakKeys().makeMap();
    private static final LevelCells CELLS = new LevelCells();
    private static final double COS_MAX_AIM_DEVIATION =
            Math.cos(Math.toRadians(MAX_AIM_DEVIATION_DEGREES));

    /** The most listeners one shot can crack for. */
    private static final int HEARD_SLOTS = 8;

    /** The acoustic probe runs when the shooter's eye crosses into a new block, or this
     * many ticks after the last. The walls around a player do not change second to second,
     * and the probe touches a sphere of cells. */
    static final int PROBE_TICKS = 20;

    private GunService() {
    }

    /** Registers the tick that watches held guns, and the movement handling. */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(GunService::tick);
        GunMovement.init();
    }

    /** Validates an arriving shot frame and runs the shot it describes. */
    public static FireVerdict receiveFire(ServerPlayer player, GunFirePayload payload) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            return FireVerdict.DROPPED;
        }
        ServerLevel level = player.level();
        long now = level.getGameTime();
        Shooter shooter = shooter(connection);

        // The cost is charged before anything else is checked: a client spamming frames
        // pays for each one.
        if (!shooter.spend(now)) {
            shooter.dropped++;
            return FireVerdict.DROPPED;
        }
        // A connection that no longer accepts messages gets no shot.
        if (!connection.isAcceptingMessages()) {
            shooter.dropped++;
            return FireVerdict.DROPPED;
        }
        // A NaN pitch fails isFinite before the range test, which NaN would pass since its
        // comparisons are all false.
        if (!Float.isFinite(payload.yaw()) || !Float.isFinite(payload.pitch())
                || Math.abs(payload.pitch()) > 90.0f) {
            return FireVerdict.MALFORMED;
        }
        if (payload.clientTick() < now - CLIENT_TICK_PAST
                || payload.clientTick() > now + CLIENT_TICK_FUTURE) {
            return FireVerdict.STALE;
        }
        // Checked against the selected slot before the held item is read, so a frame sent before a
        // hotbar switch cannot fire the new item.
        if (payload.slot() != player.getInventory().getSelectedSlot()) {
            return FireVerdict.WRONG_SLOT;
        }
        ItemStack stack = player.getMainHandItem();
        HeldGun held = HeldGun.of(stack);
        if (held == null) {
            return FireVerdict.NO_GUN;
        }
        if (!ableToHandle(player)) {
            return FireVerdict.CANNOT_USE;
        }
        WeaponSet set = held.weapons();
        GunDefinition def = held.definition(stack);
        if (def == null) {
            return FireVerdict.NO_DEFINITION;
        }

        // The first frame after a draw only sets the draw going and is refused, so a shot cannot
        // come out on the same tick the gun comes up.
        if (noticeDraw(shooter, player, stack, def, now)) {
            return FireVerdict.BUSY;
        }

        GunState stored = WonderGunItem.state(stack);
        // settle works on the stored state, and writeBack on each refusal saves it only when
        // settle returned a new object; the check is by reference.
        GunState state = GunRules.settle(def, stored, now, player.hasInfiniteMaterials());
        // Pulling the trigger cuts a shell-by-shell reload short.
        GunState firing = GunRules.cutShellReload(def, state, now, player.hasInfiniteMaterials());
        // canFire is tested on the state after the shell cut, while the refusal causes are read
        // from the settled state before it.
        if (!GunRules.canFire(def, firing, now)) {
            writeBack(stack, stored, state);
            // The refusal is named by its first cause: safety, busy, overheat, else empty.
            if (state.safety()) {
                return FireVerdict.SAFETY;
            }
            if (GunRules.busy(state, now)) {
                return FireVerdict.BUSY;
            }
            if (GunMechanics.overheatedAt(def, state.heat(), state.heatTick(), now)) {
                return FireVerdict.OVERHEATED;
            }
            // the empty click
            soundForOthers(player, held.sounds(def).handling()[4], 0.6F);
            return FireVerdict.EMPTY;
        }

        // A gun still being raised refuses the shot; the attempt is not queued.
        if (!GunMovement.pull(player, def, now)) {
            writeBack(stack, stored, state);
            return FireVerdict.RAISING;
        }

        AmmoType ammoType = AmmoType.byId(def.ammoAt(state.ammoSlot()));
        AmmoDefinition ammo = ammoType == null ? null : set.ammo(ammoType);
        if (ammoType == null || ammo == null) {
            writeBack(stack, stored, state);
            return FireVerdict.NO_DEFINITION;
        }

        GunDefinition.Burst burstRule = def.firing().burst().orElse(null);
        boolean burst = burstRule != null && def.resolveMode(firing.fireMode()) == FireMode.BURST;
        // Spin is read before shot() moves it on, so the interval and the reported pitch use the
        // spin as it stood at the trigger pull.
        float spin = shooter.spin.spinFor(def, now, 3.0);
        if (burst) {
            if (firing.salvo().active()) {
                writeBack(stack, stored, state);
                return FireVerdict.BUSY;
            }
            // a burst is one press; the tick watch fires the rest of its rounds
            if (!GunRules.triggerOpen(burstRule, shooter.lastTriggerTick,
                    Shooter.NEVER, now)) {
                writeBack(stack, stored, state);
                shooter.refusedRate++;
                return FireVerdict.RATE;
            }
        } else {
            float interval = SpinClock.ticksPerShot(def, spin);
            if (!shooter.clock.admit(now, interval, 3.0)) {
                writeBack(stack, stored, state);
                shooter.refusedRate++;
                return FireVerdict.RATE;
            }
        }

        Vec3 eye = player.getEyePosition();
        if (eyeBlocked(level, player, eye)) {
            writeBack(stack, stored, state);
            return FireVerdict.EYE_BLOCKED;
        }

        // The shot's origin is the server's own eye, never anything the payload claims.
        // The frame's direction is used only when it lies within MAX_AIM_DEVIATION_DEGREES
        // of the server's own look; otherwise the server's look replaces it.
        double[] look = new double[3];
        GunSpread.look(payload.yaw(), payload.pitch(), look);
        Vec3 server = player.getViewVector(1.0F);
        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them; at or above cos 25° the client's aim is kept.
        double clientDot = look[0] * server.x + look[1] * server.y + look[2] * server.z;
        boolean trusted = clientDot >= COS_MAX_AIM_DEVIATION;
        float yaw = payload.yaw();
        float pitch = payload.pitch();
        if (!trusted) {
            // The server's look vector is turned back into yaw and pitch in the game's convention;
            // the clamp keeps asin inside its domain against rounding just past ±1.
            yaw = (float) Math.toDegrees(Math.atan2(-server.x, server.z));
            pitch = (float) Math.toDegrees(Math.asin(Math.clamp(-server.y, -1.0, 1.0)));
            shooter.directionReplaced++;
        }

        // Heat and amp are read before the shot changes them; the amp flag rides the ammo
        // byte on the wire.
        float heatBefore = GunMechanics.heatNow(def, state, now);
        float ampScale = GunRules.ampScale(def, firing);
        boolean amped = GunRules.ampedNow(def, firing);
        GunState fired = GunRules.fire(def, firing, now);
        // A burst fires its first round now; the rest are owed as a salvo.
        GunDefinition shotDef = def; // the definition the shot runs with
        if (burst) {
            fired = GunRules.startSalvo(def, fired, now);
            shooter.lastTriggerTick = now;
            shooter.salvoSlot = player.getInventory().getSelectedSlot();
            shotDef = def.forBurst();
        }
        // The fired state is stored before the shot is traced, so anything the shot reads from the
        // stack sees the round as spent.
        stack.set(OukaWeaponComponents.GUN_STATE, fired);
        if (fired.lastAction() == GunAction.VENT) {
            soundForOthers(player, held.sounds(def).heat()[0], 0.9F);
        }
        shooter.spin.shot(def, now, 3.0);

        int shot = fired.shots();
        int seed = GunRules.shotSeed(player.getId(), shot);
        // A seed or shot number that does not match is only counted; the server always uses its
        // own seed and number.
        if (payload.seed() != seed || payload.shot() != shot) {
            shooter.seedMismatch++;
        }
        shooter.volley = shoot(level, player, shooter, stack, held, shotDef, ammoType, ammo, set,
                eye, yaw, pitch, seed, shot, now, !trusted,
                GunMechanics.reportPitch(def, spin, heatBefore, state.ammoSlot()),
                amped, ampScale);
        shooter.accepted++;
        return FireVerdict.ACCEPTED;
    }

    /** Validates and applies a gun action such as reload, inspect, mode, calibre, or amp. */
    public static ActionVerdict receiveAction(ServerPlayer player, GunActionPayload payload) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            return ActionVerdict.DROPPED;
        }
        ServerLevel level = player.level();
        long now = level.getGameTime();
        Shooter shooter = shooter(connection);
        if (!shooter.spend(now)) {
            shooter.dropped++;
            return ActionVerdict.DROPPED;
        }
        if (!connection.isAcceptingMessages()) {
            shooter.dropped++;
            return ActionVerdict.DROPPED;
        }

        byte action = payload.action();
        // The slide and melee are handled elsewhere, before any check of the held gun.
        if (action == 7) {
            return GunMovement.receiveSlide(player, payload);
        }
        if (action == 8) {
            return WonderMelee.start(player);
        }
        // 1 reload, 2 inspect, 3 mode, 6 amp, 4 calibre switch
        if (action != 1 && action != 2 && action != 3 && action != 6 && action != 4) {
            return ActionVerdict.UNKNOWN;
        }
        if (payload.slot() != player.getInventory().getSelectedSlot()) {
            return ActionVerdict.WRONG_SLOT;
        }
        ItemStack stack = player.getMainHandItem();
        HeldGun held = HeldGun.of(stack);
        if (held == null) {
            return ActionVerdict.NO_GUN;
        }
        if (!ableToHandle(player)) {
            return ActionVerdict.CANNOT_USE;
        }
        WeaponSet set = held.weapons();
        GunDefinition def = held.definition(stack);
        if (def == null) {
            return ActionVerdict.NO_DEFINITION;
        }

        if (noticeDraw(shooter, player, stack, def, now)) {
            return ActionVerdict.BUSY;
        }
        boolean infinite = player.hasInfiniteMaterials();
        GunState stored = WonderGunItem.state(stack);
        GunState settled = GunRules.settle(def, stored, now, infinite);
        if (GunRules.busy(settled, now)) {
            writeBack(stack, stored, settled);
            return ActionVerdict.BUSY;
        }
        // no action starts while the mechanism is still cycling
        if (GunRules.cycling(def, settled, now)) {
            writeBack(stack, stored, settled);
            return ActionVerdict.BUSY;
        }
        if (action == 6) {
            return energize(player, stack, stored, settled, def, set, held, now, infinite);
        }
        if (action == 4) {
            return switchAmmo(player, stack, stored, settled, def, set, held, now, infinite);
        }
        ArsenalSounds.GunSoundSet sounds = held.sounds(def);
        if (action == 1) {
            // Nothing to load when the magazine is full and a round is chambered.
            if (GunRules.roundsNeeded(def, settled) == 0 && settled.chambered()) {
                writeBack(stack, stored, settled);
                return ActionVerdict.FULL;
            }
            Item ammoItem = ammoItem(set, def, settled);
            int carried = ammoItem == null ? 0 : count(player.getInventory(), ammoItem);
            // Only the shortfall beyond the reserve is taken from the inventory, and only
            // once the reload is known to start.
            int take = infinite ? 0 : Math.clamp(
                    GunRules.roundsNeeded(def, settled) - settled.reserve(), 0, carried);
            GunState loaded = take == 0 ? settled : withReserve(settled, settled.reserve() + take);
            GunState started = GunRules.reload(def, loaded, now, infinite);
            // reload returning the same object means it did not start; the inventory has not been
            // touched yet, so the refusal costs nothing.
            if (started == loaded) {
                writeBack(stack, stored, settled);
                player.sendOverlayMessage(Component.translatable("ouka.firearm.no_ammo"));
                return ActionVerdict.NO_AMMO;
            }
            if (take > 0 && ammoItem != null) {
                takeRounds(player.getInventory(), ammoItem, take);
            }
            stack.set(OukaWeaponComponents.GUN_STATE, started);

            boolean empty = !settled.chambered();
            // Index 2 is the empty-chamber reload sound and 1 the tactical one.
            Holder<SoundEvent> opening = sounds.handling()[empty ? 2 : 1];
            // A shell reload with no shells planned plays only the closing sound.
            if (started.lastAction() == GunAction.RELOAD_SHELL
                    && GunRules.shellsPlanned(def, started) == 0) {
                opening = sounds.shell()[1]; // the closing clack
            }
            soundForOthers(player, opening, 0.8F);
            return ActionVerdict.STARTED;
        }

        boolean inspecting = action == 2;
        GunState next = inspecting ? GunRules.inspect(def, settled, now)
                : GunRules.cycleMode(def, settled, now);
        stack.set(OukaWeaponComponents.GUN_STATE, next);
        soundForOthers(player, sounds.handling()[inspecting ? 3 : 5], 0.8F);
        return ActionVerdict.STARTED;
    }

    /** Starts the calibre switch and hands back the rounds the gun held. */
    private static ActionVerdict switchAmmo(ServerPlayer player, ItemStack stack, GunState stored,
                                            GunState settled, GunDefinition def, WeaponSet set,
                                            HeldGun held, long now, boolean infinite) {
        if (!GunRules.canSwitchAmmo(def, settled, now)) {
            writeBack(stack, stored, settled);
            return def.mechanics().dualCalibre()
                    ? ActionVerdict.BUSY : ActionVerdict.NOT_DUAL;
        }
        // Rounds are handed back as the item of the calibre in use before the switch, and none are
        // handed back in creative.
        int returned = infinite ? 0 : GunRules.roundsHeld(settled);
        Item before = ammoItem(set, def, settled);
        stack.set(OukaWeaponComponents.GUN_STATE, GunRules.switchAmmo(def, settled, now));
        if (returned > 0 && before != null) {
            giveBack(player, before, returned);
        }
        soundForOthers(player, held.sounds(def).calibre()[0], 0.8F);
        return ActionVerdict.STARTED;
    }

    /** Charges the amp; the energy cost comes out of the inventory up front. */
    private static ActionVerdict energize(ServerPlayer player, ItemStack stack, GunState stored,
                                          GunState settled, GunDefinition def, WeaponSet set,
                                          HeldGun held, long now, boolean infinite) {
        Optional<GunDefinition.Amp> rule = def.mechanics().amp();
        GunState started = GunRules.amp(def, settled, now);
        // nothing to charge and nothing taken: the refusal names its cause
        if (started == settled) {
            writeBack(stack, stored, settled);
            return rule.isEmpty() ? ActionVerdict.NOT_AMP
                    : settled.amped() ? ActionVerdict.FULL
                    : !settled.chambered() ? ActionVerdict.NO_ROUND
                    : ActionVerdict.BUSY;
        }
        Item cell = itemOf(rule.get().costAmmo());
        int carried = cell == null ? 0 : count(player.getInventory(), cell);
        // The check comes before the state is stored, so a shortfall leaves both the gun and the
        // inventory as they were.
        if (!infinite && carried < rule.get().cost()) {
            writeBack(stack, stored, settled);
            player.sendOverlayMessage(Component.translatable("ouka.firearm.no_energy"));
            return ActionVerdict.NO_ENERGY;
        }
        if (!infinite) {
            takeRounds(player.getInventory(), cell, rule.get().cost());
        }
        stack.set(OukaWeaponComponents.GUN_STATE, started);
        soundForOthers(player, held.sounds(def).amp()[0], 0.8F);
        return ActionVerdict.STARTED;
    }

    /** Returns items as stacks, dropping whatever the player cannot carry. */
    public static void giveBack(ServerPlayer player, Item item, int amount) {
        int left = amount;
        while (left > 0) {
            // A count-1 stack is built first to read the item's max stack size, and the amount is
            // then paid out in full stacks; example: 70 of a 64 item gives 64 then 6.
            ItemStack pile = new ItemStack(item, 1);
            int n = Math.min(left, pile.getMaxStackSize());
            pile.setCount(n);
            left -= n;
            // add may take part of a stack; only what is left in pile is dropped.
            player.getInventory().add(pile);
            if (!pile.isEmpty()) {
                player.drop(pile, false, Prediction.SERVER_ONLY);
            }
        }
    }

    /**
     * Handles one mount request under the same bucket that polices shots, and replies with
     * the verdict.
     */
    public static MountVerdict receiveMount(ServerPlayer player, GunMountPayload payload) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            return MountVerdict.DROPPED;
        }
        long now = player.level().getGameTime();
        Shooter shooter = shooter(connection);
        if (!shooter.spend(now) || !connection.isAcceptingMessages()) {
            shooter.dropped++;
            return MountVerdict.DROPPED;
        }
        MountVerdict v = WonderMounting.handle(player, payload, now);
        // Every verdict is answered, not only the accepted one.
        ServerPlayNetworking.send(player,
                new GunMountReplyPayload((byte) v.ordinal(), payload.socket()));
        return v;
    }

    /** Runs draw detection for a held-gun packet handled elsewhere. */
    public static boolean noticedDraw(ServerPlayer player, ItemStack stack,
                                      GunDefinition def, long now) {
        ServerGamePacketListenerImpl connection = player.connection;
        return connection != null && noticeDraw(shooter(connection), player, stack, def, now);
    }

    public static @Nullable Volley lastVolley(ServerPlayer player) {
        Shooter s = player.connection == null ? null : SHOOTERS.get(player.connection);
        return s == null ? null : s.volley;
    }

    /** How the last flying round ended, as the server ran it. */
    public static @Nullable Landing lastLanding(ServerPlayer player) {
        Shooter s = player.connection == null ? null : SHOOTERS.get(player.connection);
        return s == null ? null : s.landing;
    }

    /** The spin level the server holds for this shooter. */
    public static float spinLevel(ServerPlayer player) {
        Shooter s = player.connection == null ? null : SHOOTERS.get(player.connection);
        return s == null ? 0.0F : s.spin.level();
    }

    public static Counters counters(ServerPlayer player) {
        Shooter s = player.connection == null ? null : SHOOTERS.get(player.connection);
        return s == null ? Counters.NONE
                : new Counters(s.accepted, s.dropped, s.refusedRate, s.directionReplaced,
                s.seedMismatch, s.flightsRefused);
    }

    // ------- server tick: held-hand bookkeeping -------

    static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (int i = 0; i < players.size(); i++) {
            watchHand(players.get(i));
        }
    }

    /**
     * Every tick, watches the held gun: pays owed salvo rounds, and plays each shell of a
     * shell-by-shell reload for others.
     */
    private static void watchHand(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        HeldGun held = HeldGun.of(stack);
        Shooter shooter = SHOOTERS.get(connection);
        // Leaving the gun's slot with shots owed cancels them.
        if (shooter != null && shooter.salvoSlot >= 0
                && shooter.salvoSlot != player.getInventory().getSelectedSlot()) {
            clearSalvo(player.getInventory().getItem(shooter.salvoSlot));
            shooter.salvoSlot = -1;
        }
        if (held == null) {
            if (shooter != null) {
                // Putting the gun away clears drawn, so coming back to the same stack counts as a
                // new draw.
                shooter.drawn = null; // the next draw will be noticed again
            }
            return;
        }
        GunDefinition def = held.definition(stack);
        if (def == null) {
            return;
        }
        if (shooter == null) {
            shooter = shooter(connection);
        }
        long now = player.level().getGameTime();
        if (noticeDraw(shooter, player, stack, def, now)) {
            return; // the draw settled this hand already
        }
        GunState stored = WonderGunItem.state(stack);
        GunState settled = GunRules.settle(def, stored, now, player.hasInfiniteMaterials());
        writeBack(stack, stored, settled);

        if (settled.salvo().active()) {
            salvoRounds(player, shooter, stack, held, def, settled, now);
        }
        if (!def.magazine().shellByShell()) {
            shooter.shellMark = Shooter.NEVER;
            return;
        }
        // Only a shell reload still in progress plays its shells.
        if (settled.lastAction() != GunAction.RELOAD_SHELL || !settled.busyAt(now)) {
            shooter.shellMark = Shooter.NEVER;
            return;
        }
        WonderDefinitions.weapons();
        // A new actionTick means a different reload, so the played count starts again from zero.
        if (shooter.shellMark != settled.actionTick()) {
            shooter.shellMark = settled.actionTick(); // a reload this shooter has not heard begin
            shooter.shellsPlayed = 0;
        }
        // Each shell loaded so far plays once; the last planned shell plays the closing sound.
        int loaded = GunRules.shellsLoaded(def, settled, now);
        int planned = GunRules.shellsPlanned(def, settled);
        // Plays every shell loaded since the last tick, so a lagging tick catches up rather than
        // skipping sounds.
        while (shooter.shellsPlayed < loaded) {
            shooter.shellsPlayed++;
            boolean last = shooter.shellsPlayed == planned;
            soundForOthers(player, held.sounds(def).shell()[last ? 1 : 0], 0.7F);
        }
    }

    /**
     * Fires the salvo rounds now due, at most 16 per tick. The salvo is cancelled when the gun
     * is no longer in burst mode, the selected slot changed, or a round cannot fire.
     */
    private static void salvoRounds(ServerPlayer player, Shooter shooter, ItemStack stack,
                                    HeldGun held, GunDefinition def, GunState settled, long now) {
        GunDefinition.Burst rule = def.firing().burst().orElse(null);
        // The salvo is dropped when the burst rule is gone, the mode has changed, its start lies
        // in the future, or the selected slot is not the salvo's.
        if (rule == null || def.resolveMode(settled.fireMode()) != FireMode.BURST
                || settled.salvo().startTick() > now
                || shooter.salvoSlot != player.getInventory().getSelectedSlot()) {
            stack.set(OukaWeaponComponents.GUN_STATE, settled.withSalvo(GunState.Salvo.NONE));
            shooter.salvoSlot = -1;
            return;
        }
        WeaponSet set = held.weapons();
        // the definition the burst's rounds run with
        GunDefinition shotDef = def.forBurst();
        GunState state = settled;
        boolean aborted = false;
        int paid = 0;
        // At most 16 rounds a tick, so a long stall cannot unload a whole magazine in one tick.
        while (paid < 16
                && GunRules.salvoDue(rule, state.salvo(), now)) {
            AmmoType ammoType = AmmoType.byId(def.ammoAt(state.ammoSlot()));
            AmmoDefinition ammo = ammoType == null ? null : set.ammo(ammoType);
            Vec3 eye = player.getEyePosition();
            // a round that cannot fire cancels the rest of the salvo
            if (ammo == null || !GunRules.canFire(def, state, now)
                    || eyeBlocked(player.level(), player, eye)) {
                aborted = true;
                break;
            }
            float spin = shooter.spin.spinFor(def, now, 3.0);
            float heatBefore = GunMechanics.heatNow(def, state, now);
            float ampScale = GunRules.ampScale(def, state);
            boolean amped = GunRules.ampedNow(def, state);
            GunState fired = GunRules.fire(def, state, now).withSalvo(GunRules.nextSalvo(state.salvo()));
            stack.set(OukaWeaponComponents.GUN_STATE, fired);
            shooter.spin.shot(def, now, 3.0);
            int shot = fired.shots();
            int seed = GunRules.shotSeed(player.getId(), shot);
            shooter.volley = shoot(player.level(), player, shooter, stack, held, shotDef,
                    ammoType, ammo, set, eye, player.getYRot(), player.getXRot(),
                    seed, shot, now, false,
                    GunMechanics.reportPitch(def, spin, heatBefore, state.ammoSlot()),
                    amped, ampScale);
            state = fired;
            paid++;
        }
        if (aborted) {
            stack.set(OukaWeaponComponents.GUN_STATE, state.withSalvo(GunState.Salvo.NONE));
        }
        // Read back from the stack, so salvoSlot is cleared whether the salvo ended by running out
        // or by the abort above.
        if (!WonderGunItem.state(stack).salvo().active()) {
            shooter.salvoSlot = -1;
        }
    }

    /** Cancels an owed burst on a gun stack. */
    private static void clearSalvo(ItemStack stack) {
        GunState state = WonderGunItem.state(stack);
        // Only a stack that still has a roster and an active salvo is rewritten; a plain item in
        // the old slot is left as it is.
        if (WonderGunItem.rosterOf(stack) != null && state.salvo().active()) {
            stack.set(OukaWeaponComponents.GUN_STATE, state.withSalvo(GunState.Salvo.NONE));
        }
    }

    // ------- the shot -------

    /** Runs one shot: traces each pellet, strikes the targets, plays the sounds, and tells the watchers. */
    private static Volley shoot(ServerLevel level, ServerPlayer player, Shooter shooter, ItemStack stack,
                                    HeldGun held, GunDefinition def, AmmoType ammoType, AmmoDefinition ammo,
                                    WeaponSet set, Vec3 eye, float yaw, float pitch,
                                    int seed, int shot, long now, boolean directionReplaced,
                                    float pitchScale, boolean amped, float ampScale) {
        LoadoutExtras extras = LoadoutExtras.NONE;
        boolean aiming = player.isUsingItem() && player.getUseItem() == stack;
        Vec3 motion = player.getKnownMovement();
        // Horizontal speed squared above 0.0009, that is 0.03 blocks per tick, counts as moving;
        // vertical motion is ignored.
        boolean moving = motion.x * motion.x + motion.z * motion.z > 0.0009F;
        // The bloom that stood when the trigger was pulled.
        float bloom = GunSpread.bloomAt(def, shooter.bloom, shooter.lastShotTick, now);
        float cone = GunSpread.coneDegrees(def, aiming, moving, bloom,
                GunSpread.lying(player), GunSpread.sneaking(player));
        GunDefinition.Ballistics b = def.ballistics();
        // The hitscan leg never reaches beyond the gun's maximum range.
        double instant = Math.min(b.hitscanRange(), b.maxRange());
        float budget = b.penetration() * ammo.penetrationMultiplier();
        Holder<SoundEvent> crack = ArsenalSounds.crack(set, ammoType);
        double crackRadius = CRACK_RADIUS * extras.crackRadius();

        int pellets = def.pellets().count();
        // Where each pellet started.
        List<Vec3> origins = new ArrayList<>(pellets);
        double[] out = new double[3];
        // targets hit by all pellets together, so pellet damage stacks on each target
        Map<LivingEntity, float[]> totals = new IdentityHashMap<>(); // [0]=accumulated damage, [1]=pellet hits
        List<LivingEntity> targets = new ArrayList<>();// accumulated hit list

        // up to two rays per pellet: a ricochet adds a second leg
        List<GunShotPayload.Ray> rays = new ArrayList<>(pellets * 2);
        // Listeners who already heard this shot's crack, at most HEARD_SLOTS.
        int[] heard = new int[HEARD_SLOTS];
        int heardCount = 0;
        boolean head = false;
        Vec3 firstDirection = null;
        ShotTrace firstTrace = null;
        List<Vec3> pelletDirections = new ArrayList<>(pellets);
        for (int i = 0; i < pellets; i++) {
            PelletPatterns.direction(def, aiming, yaw, pitch, cone, seed, i, out);
            Vec3 dir = new Vec3(out[0], out[1], out[2]);
            pelletDirections.add(dir);
            Vec3 origin = eye; // pellets start at the eye
            origins.add(origin);

            ShotTrace trace = Hitscan.trace(level, player, origin, dir, instant,
                    budget, b.pierce(), true);
            // Only the first pellet's line is kept for the volley.
            if (firstTrace == null) {
                firstTrace = trace;
                firstDirection = dir;
            }
            for (ShotTrace.Hit hit : trace.hits()) {
                // The base damage, distance falloff times the ammo multiplier, is passed to
                // KeenStrikes as well, and the result is then scaled by the trace's keep fraction
                // and the amp scale.
                float damage = def.damageAt((float) hit.distance()) * ammo.damageMultiplier()
                        * KeenStrikes
                        .multiplier(level, player, hit.entity(), hit.point(), hit.head(),
                                def.damage().headshot(),
                                def.damageAt((float) hit.distance()) * ammo.damageMultiplier())
                        * hit.keep() * ampScale;
                float[] acc = totals.get(hit.entity());
                if (acc == null) {
                    acc = new float[2];
                    totals.put(hit.entity(), acc);
                    // targets keeps first-hit order, which sets the order of the damage and wound
                    // bits and the index that strike and the ignite loop share.
                    targets.add(hit.entity());
                }
                acc[0] += damage;
                acc[1] += 1f; // this pellet struck it
                // One head hit from any pellet marks the whole shot as a headshot.
                head |= hit.head();
            }
            // Every pellet's line cracks past the listeners it passes.
            if (crack != null) {
                heardCount = crackAlong(level, player, crack, origin, trace, 0.0,
                        heard, 0, heardCount, crackRadius);
            }
            ShotEnd stop = trace.stop();
            // A round that ran out of hitscan range without a ricochet flies on as a
            // simulated round when the gun's range reaches further.
            if (stop == ShotEnd.RANGE && trace.ricochetFrom() == null
                    && b.maxRange() > instant) {
                double speed = b.velocity() * ammo.velocityMultiplier();
                int[] struck = struckIds(trace);
                if (RoundFlights.launch(level, player, held.wonder(), ammoType,
                        shot, trace.end(), dir, speed, b.maxRange() - instant,
                        trace.budgetLeft(), trace.damageKeep() * ampScale,
                        b.pierce() - trace.hits().size(),
                        heard, heardCount, struck, struck.length, def,
                        extras.crackRadius() < 1f)) {
                    stop = ShotEnd.FLIES_ON;
                } else {
                    // A launch the flights refuse leaves the end as RANGE and is only counted; the
                    // ray is still drawn at the hitscan end.
                    shooter.flightsRefused++;
                }
            }
            addRays(rays, origin, dir, trace, stop);
            // A ricochet shows where the round turned.
            if (trace.ricochetFrom() != null && trace.ricochetDirection() != null) {
                ricochetAt(level, trace.ricochetFrom(), dir, trace.ricochetDirection());
            }
            // A round that flies on has not stopped on a block yet.
            if (stop != ShotEnd.FLIES_ON) {
                blockImpact(level, trace);
            }
        }
        List<Float> damage = new ArrayList<>(targets.size());
        List<Integer> pelletHits = new ArrayList<>(targets.size());
        for (LivingEntity t : targets) {
            damage.add(totals.get(t)[0]);
            pelletHits.add((int) totals.get(t)[1]);
        }
        // wounded targets catch fire when the gun ignites
        long wounded = strike(level, player, shot, targets, damage, head, def);
        int igniteTicks = GunMechanics.igniteTicks(def);
        if (igniteTicks > 0) {
            for (int i = 0; i < targets.size(); i++) {
                LivingEntity target = targets.get(i);
                if ((wounded & (1L << i)) != 0L && target.isAlive()) {
                    target.igniteForTicks(igniteTicks);
                }
            }
        }

        ArsenalSounds.GunSoundSet sounds = held.sounds(def);
        Holder<SoundEvent> blast = extras.suppressed() ? sounds.suppressed() : sounds.blast();
        soundForOthers(player, sounds.mechanical(),
                1.0F * extras.mechanicalVolume(), pitchScale);
        soundForOthers(player, blast,
                6.0F * extras.blastVolume(), pitchScale);
        if (amped) {
            soundForOthers(player, sounds.amp()[1], 2.0F);
        }
        if (def.mechanics().antiMateriel()) {
            soundForOthers(player, sounds.anti()[0], 16.0F);
        }
        // Shots closer together than the burst gap count as one volley for the tail.
        shooter.burstIndex = now - shooter.lastShotTick > ArsenalSounds.burstGapTicks(def)
                ? 0 : shooter.burstIndex + 1;
        Environment tail = null;
        if (ArsenalSounds.tailOnShot(def, shooter.burstIndex)) {
            // The echo tail follows the space around the shooter.
            tail = surroundings(level, shooter, eye, now);
            soundForOthers(player, extras.suppressed()
                            ? ArsenalSounds.suppressedTail(tail)
                            : sounds.tails()[tail.ordinal()],
                    8.0F * extras.tailVolume());
        }

        // The payload carries at most 32 rays.
        if (rays.size() > 32) {
            rays = new ArrayList<>(rays.subList(0, 32));
        }
        // Every player tracking the shooter draws the shot.
        GunShotPayload shotPayload = new GunShotPayload(player.getId(), shot, held.wire(),
                GunShotPayload.ammoByte(ammoType, amped, false), eye.x, eye.y, eye.z, rays);
        for (ServerPlayer to : PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(to, shotPayload);
        }

        // Bloom is worked out from the previous lastShotTick before that tick is replaced, so the
        // decay uses the real gap between shots.
        shooter.bloom = GunSpread.bloomAfterShot(def, shooter.bloom, shooter.lastShotTick, now);
        shooter.lastShotTick = now;
        return new Volley(now, shot, eye, firstDirection, firstTrace, List.copyOf(targets),
                List.copyOf(damage), directionReplaced, tail,
                List.copyOf(pelletDirections), List.copyOf(pelletHits), ampScale,
                List.copyOf(origins), def);
    }

    /** The ids of the entities a trace hit, in the order they were met. */
    private static int[] struckIds(ShotTrace trace) {
        int[] ids = new int[trace.hits().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = trace.hits().get(i).entity().getId();
        }
        return ids;
    }

    /**
     * Writes what the trace produced onto the wire. A ricochet writes the line up to the turn,
     * then the deflected leg with the trace's own end.
     */
    private static void addRays(List<GunShotPayload.Ray> rays, Vec3 eye, Vec3 dir,
                                ShotTrace trace, ShotEnd end) {
        if (trace.ricochetFrom() != null && trace.ricochetDirection() != null) {
            rays.add(ray(dir, eye.distanceTo(trace.ricochetFrom()), ShotEnd.RICOCHET));
            rays.add(ray(trace.ricochetDirection(),
                    trace.ricochetFrom().distanceTo(trace.end()), end));
        } else {
            rays.add(ray(dir, eye.distanceTo(trace.end()), end));
        }
    }

    private static GunShotPayload.Ray ray(Vec3 dir, double length, ShotEnd end) {
        return new GunShotPayload.Ray((float) dir.x, (float) dir.y, (float) dir.z,
                (float) length, (byte) end.ordinal());
    }

    // ------- tail selection -------

    /**
     * The acoustic environment around the shooter, for the echo tail.
     *
     * <p>Cached briefly, keyed on the eye's block: the verdict comes from a volume of
     * geometry, and probing per shot would be wasteful. Twenty ticks and a block change are
     * the whole policy; the worst case is a shot echoing the last room instead of the one it
     * left.</p>
     */
    private static Environment surroundings(ServerLevel level, Shooter s, Vec3 eye, long now) {
        // The cache key is the eye's block; floor, not a cast, keeps negative coordinates in the
        // right block.
        int x = floor(eye.x), y = floor(eye.y), z = floor(eye.z);
        // The now >= probedAt test treats a clock that went backwards as stale, so a cached
        // verdict is never trusted across a time jump.
        if (s.environment != null && x == s.eyeX && y == s.eyeY && z == s.eyeZ
                && now - s.probedAt < PROBE_TICKS && now >= s.probedAt) {
            return s.environment;
        }
        // CELLS is one shared instance bound to the level for this probe and released straight
        // after; the probe must not leave it bound, and the tick runs on one thread.
        Environment e = AcousticProbe.classify(CELLS.bind(level), eye.x, eye.y, eye.z);
        CELLS.release();
        s.environment = e;
        s.eyeX = x;
        s.eyeY = y;
        s.eyeZ = z;
        s.probedAt = now;
        return e;
    }

    // ------- the strike -------

    /**
     * Hurts the struck and tells the shooter how many were wounded, whether the shot hit a
     * head, and whether it killed.
     *
     * <p>Headshots are the shot's answer, not each pellet's.</p>
     *
     * <p>Returns a bit per wounded target, for the first 64 targets.</p>
     */
    public static long strike(ServerLevel level, ServerPlayer shooter, int shot,
                              List<LivingEntity> targets, List<Float> damage, boolean head) {
        return strike(level, shooter, shot, targets, damage, head, null);
    }

    public static long strike(ServerLevel level, ServerPlayer shooter, int shot,
                              List<LivingEntity> targets, List<Float> damage, boolean head,
                              @Nullable GunDefinition def) {
        if (targets.isEmpty()) {
            return 0L;
        }
        DamageSource source = ArsenalDamageTypes.gun(level, shooter);

        // made on first use
        DamageSource lethal = null;
        float ratio = def == null ? 0f
                : Math.clamp(def.ballistics().armorIgnore(), 0f, 1f);
        boolean anti = def != null && def.mechanics().antiMateriel();

        boolean kill = false;
        int wounded = 0;
        long woundedBits = 0L;
        for (int i = 0; i < targets.size(); i++) {
            LivingEntity t = targets.get(i);
            DamageSource use = source;
            float amount = damage.get(i);
            if (anti) {
                if (AntiMateriel.spares(t)) {
                    // A spared target is skipped entirely: no damage, no wound bit, no impact
                    // marker, and it takes no part in the kill flag.
                    continue; // spared targets take nothing
                }
                if (AntiMateriel.lethalTo(t)) {
                    if (lethal == null) {
                        lethal = ArsenalDamageTypes.antiMateriel(level, shooter);
                    }
                    use = lethal;
                    // Against a lethal target the accumulated pellet damage is replaced by the
                    // anti-materiel amount, worked out from the target's max health and
                    // absorption.
                    amount = AntiMateriel.damageFor(Targets.isBoss(t),
                            t.getMaxHealth(), t.getAbsorptionAmount());
                }
            }
            // ArmorPierce runs only when the ignore ratio is above zero; with no definition the
            // ratio is 0 and the plain amount goes through.
            boolean hit = t.hurtServer(level, use,
                    ratio > 0f ? ArmorPierce.damageFor(amount, ratio,
                    t.getArmorValue(), t.getAttributeValue(Attributes.ARMOR_TOUGHNESS)) : amount);

            if (hit) {
                wounded += 1;
                // Only 64 bits fit in the long, so targets past index 63 still take damage and
                // count as wounded but get no bit; the caller's ignite loop leaves them alone.
                if (i < 64) {
                    woundedBits |= 1L << i;
                }
            }
            // kill is set by any target that is dead after its hit, including one that was already
            // dead beforehand.
            kill |= !t.isAlive();
            impact(level, (byte) 3, t.getBoundingBox().getCenter(), Vec3.ZERO);
        }
        // No hit message goes to a shooter whose entity has been removed, and none when nothing
        // was wounded.
        if (wounded > 0 && !shooter.isRemoved()) {
            // The wounded count is capped at Byte.MAX_VALUE so the cast to byte cannot wrap
            // negative; example: 200 wounded is sent as 127.
            ServerPlayNetworking.send(shooter, new GunHitPayload(
                    shot, (byte) Math.min(wounded, Byte.MAX_VALUE), head, kill));
        }
        return woundedBits;
    }

    /** Marks the block a flying round stopped on, and remembers where it landed as the
     * shooter's last landing. */
    public static void stopped(ServerLevel level, ServerPlayer shooter, int shot,
                               ShotTrace trace, List<LivingEntity> targets, List<Float> damage) {
        blockImpact(level, trace);
        ServerGamePacketListenerImpl connection = shooter.connection;
        Shooter s = connection == null ? null : SHOOTERS.get(connection);
        if (s != null) {
            s.landing = new Landing(level.getGameTime(), shot, trace.end(), trace.stop(),
                    List.copyOf(targets), List.copyOf(damage));
        }
    }

    private static void blockImpact(ServerLevel level, ShotTrace trace) {
        if (trace.stop() == ShotEnd.BLOCK && trace.stopNormal() != null) {
            // hard blocks get a different impact than soft ones
            byte kind = trace.stopResistance() >= 6.0
                    ? (byte) 1 : (byte) 0;
            impact(level, kind, trace.end(), trace.stopNormal());
        }
    }

    /** Shows a ricochet where the round turned, facing the way it turned. */
    public static void ricochetAt(ServerLevel level, Vec3 point, Vec3 incoming, Vec3 deflected) {
        Vec3 turn = deflected.subtract(incoming);
        impact(level, (byte) 2, point,
                turn.lengthSqr() > 1.0e-12 ? turn.normalize() : Vec3.ZERO);
    }

    /** Writes one impact and sends it to everyone tracking its position. */
    private static void impact(ServerLevel level, byte kind, Vec3 point, Vec3 normal) {
        GunImpactPayload payload = new GunImpactPayload(kind, point.x, point.y, point.z,
                (float) normal.x, (float) normal.y, (float) normal.z);
        for (ServerPlayer to : PlayerLookup.tracking(level, BlockPos.containing(point.x, point.y, point.z))) {
            ServerPlayNetworking.send(to, payload);
        }
    }

    // ------- the heard crack -------

    /**
     * Whether a listener hears the crack: the line passes close enough, and the round is far
     * enough from the muzzle at the closest point.
     */
    static boolean hearsCrack(double distanceSqr, double fromMuzzle) {
        return distanceSqr <= CRACK_RADIUS * CRACK_RADIUS && fromMuzzle >= CRACK_MIN_DISTANCE;
    }

    /** The same, with the default crack radius. */
    public static int crackAlong(ServerLevel level, ServerPlayer shooter, Holder<SoundEvent> crack,
                                 Vec3 muzzle, ShotTrace trace, double missDistance,
                                 int[] heard, int heardOff, int heardCount) {
        return crackAlong(level, shooter, crack, muzzle, trace, missDistance,
                heard, heardOff, heardCount, CRACK_RADIUS);
    }

    /**
     * Sends the crack of a shot's trace to every other non-spectating player the line passed
     * near, one sound packet per listener, following a ricochet's second leg too.
     *
     * <p>Returns the next free slot, so a later leg of the same shot appends to the
     * listeners the first gathered.</p>
     */
    public static int crackAlong(ServerLevel level, ServerPlayer shooter, Holder<SoundEvent> crack,
                                 Vec3 start, ShotTrace trace, double fromMuzzle,
                                 int[] heard, int heardOff, int heardCount, double crackRadius) {
        int count = heardCount;
        if (trace.ricochetFrom() != null) {
            count = crackSegment(level, shooter, crack, start, trace.ricochetFrom(), fromMuzzle,
                    heard, heardOff, count, crackRadius);
            // The second leg's distance from the muzzle continues from the turn.
            count = crackSegment(level, shooter, crack, trace.ricochetFrom(), trace.end(),
                    fromMuzzle + start.distanceTo(trace.ricochetFrom()), heard, heardOff, count,
                    crackRadius);
        } else {
            count = crackSegment(level, shooter, crack, start, trace.end(), fromMuzzle,
                    heard, heardOff, count, crackRadius);
        }
        return count;
    }

    private static int crackSegment(ServerLevel level, ServerPlayer shooter, Holder<SoundEvent> crack,
                                    Vec3 a, Vec3 b, double fromMuzzle,
                                    int[] heard, int heardOff, int heardCount, double crackRadius) {
        int count = heardCount;
        double sx = b.x - a.x, sy = b.y - a.y, sz = b.z - a.z;
        double lengthSqr = sx * sx + sy * sy + sz * sz;
        double length = Math.sqrt(lengthSqr);
        List<ServerPlayer> players = level.players();
        // Stops once HEARD_SLOTS listeners have been gathered for the shot, across all pellets and
        // legs, so one shot sends at most eight crack packets.
        for (int i = 0; i < players.size() && count < HEARD_SLOTS; i++) {
            ServerPlayer listener = players.get(i);
            // Skipping ids already in heard keeps a listener near several pellet lines, or both
            // ricochet legs, from hearing one shot twice.
            if (listener == shooter || listener.isSpectator() || contains(heard, heardOff, count, listener.getId())) {
                continue;
            }
            Vec3 ear = listener.getEyePosition();
            // t is the projection of the ear onto the segment, clamped to its ends, so a listener
            // behind the muzzle or past the end measures to the nearest end point. A segment of
            // near zero length uses t = 0, which avoids dividing by zero.
            double t = lengthSqr > 1.0e-12
                    ? Math.clamp(((ear.x - a.x) * sx + (ear.y - a.y) * sy + (ear.z - a.z) * sz) / lengthSqr, 0.0, 1.0) : 0.0;
            double qx = a.x + sx * t;
            double qy = a.y + sy * t;
            double qz = a.z + sz * t;
            double distanceSqr = (ear.x - qx) * (ear.x - qx)
                    + (ear.y - qy) * (ear.y - qy)
                    + (ear.z - qz) * (ear.z - qz);
            // a narrowed radius only narrows; the default radius is checked in hearsCrack
            if ((!(crackRadius < CRACK_RADIUS) || distanceSqr <= crackRadius * crackRadius)
                    && hearsCrack(distanceSqr, fromMuzzle + length * t)) {
                heard[heardOff + count] = listener.getId();
                count++;
                // the same pitch spread the other gun sounds carry
                float pitch = 0.96f + shooter.getRandom().nextFloat() * 0.08f;
                // a seed off the point the round passed, so it differs between shots
                long variant = Double.doubleToLongBits(qx) * 31L ^ Double.doubleToLongBits(qz);
                listener.connection.send(new ClientboundSoundPacket(crack, SoundSource.PLAYERS,
                        qx, qy, qz, 1.0f, pitch, variant));
            }
        }
        return count;
    }

    private static boolean contains(int[] ids, int off, int count, int id) {
        for (int i = 0; i < count; i++) {
            if (ids[off + i] == id) {
                return true;
            }
        }
        return false;
    }

    // ------- helpers -------

    private static Shooter shooter(ServerGamePacketListenerImpl connection) {
        Shooter s = SHOOTERS.get(connection);
        if (s == null) {
            s = new Shooter();
            SHOOTERS.put(connection, s);
        }
        return s;
    }

    public static boolean ableToHandle(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() && !player.isSleeping();
    }

    /**
     * Notices a newly drawn stack: refunds any amp charge, puts the gun through its draw and
     * plays the draw sound. Returns true when this call was the draw.
     */
    private static boolean noticeDraw(Shooter shooter, ServerPlayer player,
                                      ItemStack stack, GunDefinition def, long now) {
        int slot = player.getInventory().getSelectedSlot();
        // The draw is detected by stack identity plus slot: the same stack moved to another slot,
        // or a new stack in this slot, counts as a draw.
        if (shooter.drawn == stack && shooter.drawnSlot == slot) {
            return false;
        }
        shooter.drawn = stack;
        shooter.drawnSlot = slot;
        GunState before = WonderGunItem.state(stack);
        // A charge does not survive the draw, so its energy is given back.
        int refund = GunRules.ampRefund(def, before, player.hasInfiniteMaterials());
        if (refund > 0) {
            Item cell = itemOf(def.mechanics().amp().get().costAmmo());
            if (cell != null) {
                giveBack(player, cell, refund);
            }
        }
        stack.set(OukaWeaponComponents.GUN_STATE, GunRules.draw(def, before, now));
        HeldGun held = HeldGun.of(stack);
        if (held != null) {
            soundForOthers(player, held.sounds(def).handling()[0], 0.8F);
        }
        return true;
    }

    /** Writes the settled state back only when settle() changed something. */
    public static void writeBack(ItemStack stack, GunState before, GunState after) {
        // A reference comparison: only a new object from settle is written, so an unchanged gun
        // causes no component update.
        if (after != before) {
            stack.set(OukaWeaponComponents.GUN_STATE, after);
        }
    }

    /** True when the eye is inside block geometry: no honest line exists. */
    private static boolean eyeBlocked(ServerLevel level, ServerPlayer player, Vec3 eye) {
        // Only the eye's own block is tested; an eye touching a neighbouring block's shape is not
        // blocked.
        BlockPos pos = BlockPos.containing(eye.x, eye.y, eye.z);
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos,
                CollisionContext.of(player));
        for (AABB box : shape.toAabbs()) {
            if (box.move(pos).contains(eye)) {
                return true;
            }
        }
        return false;
    }

    private static void soundForOthers(ServerPlayer player,
            @Nullable Holder<SoundEvent> sound, float volume) {
        soundForOthers(player, sound, volume, 1.0f);
    }

    private static void soundForOthers(ServerPlayer player,
            @Nullable Holder<SoundEvent> sound, float volume, float pitchScale) {
        if (sound == null) {
            return;
        }
        // Pitch varies by ±4% around the scale; example: a scale of 1.0 gives 0.96 to 1.04.
        float pitch = pitchScale * (0.96f + player.getRandom().nextFloat() * 0.08f);
        // Passing the player as the source leaves the shooter out, since the shooter's client
        // plays its own sounds.
        player.level().playSound(player, player.getX(), player.getEyeY(), player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static GunState withReserve(GunState s, int reserve) {
        return new GunState(s.magazine(), s.chambered(), reserve, s.fireMode(), s.safety(), s.ammoSlot(),
                s.heat(), s.heatTick(), s.amped(), s.shots(), s.lastAction(), s.actionTick(), s.busyUntil(), s.salvo());
    }

    /**
     * The item carrying the active ammo. The definition names that item directly,
     * so no translation layer sits in the path of an ammunition swap.
     */
    public static @Nullable Item ammoItem(WeaponSet set, GunDefinition def, GunState state) {
        Identifier id = def.ammoAt(state.ammoSlot());
        // An id the AmmoType table does not know gives null even when an item with that id exists.
        if (AmmoType.byId(id) == null) {
            return null; // not an ammunition the simulator knows
        }
        return itemOf(id);
    }

    /** A registry item by id, or null when nothing carries it. */
    private static @Nullable Item itemOf(Identifier id) {
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        return item.isEmpty() ? null : item.get();
    }

    /** Counts one item across every slot of the inventory. */
    public static int count(Inventory inventory, Item item) {
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /** Removes items across stacks until the amount has been drawn. */
    public static void takeRounds(Inventory inventory, Item item, int amount) {
        int left = amount;
        // Takes from slots in order until the amount is met; the caller has checked the count
        // before this.
        for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                int n = Math.min(left, stack.getCount());
                stack.shrink(n);
                left -= n;
            }
        }
        inventory.setChanged();
    }

    /**
     * Truncation rounds toward zero, so negative coordinates need the step down: -0.5 truncates to
     * 0 and comes back as -1, the block it lies in.
     */
    private static int floor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    /** One shooter's own clocks and accounts, on the server's terms. */
    static final class Shooter {
        /**
         * A large negative sentinel far below any game time, so now - NEVER stays positive without
         * overflowing and "never happened" compares as long ago.
         */
        static final long NEVER = -2305843009213693952L;

        // bucket: starts full
        long tokens = BUCKET_CAPACITY;
        long refilledAt = NEVER;

        final ShotClock clock = new ShotClock();
        final SpinClock spin = new SpinClock();
        /** The stack being held, compared by identity along with its slot for draw detection. */
        @Nullable ItemStack drawn;
        int drawnSlot = -1;
        /** Last accepted shot's bloom and time, for the spread's decay. */
        float bloom;
        long lastShotTick = NEVER;

        /** The tick of the last burst press. */
        long lastTriggerTick = NEVER;
        /** The slot an owed salvo belongs to, or -1. */
        int salvoSlot = -1;
        /** Which shot of the current volley this is, for the tail's volley rule. */
        int burstIndex;
        /** The shell reload last heard, and how many of its shells have been played. */
        long shellMark = NEVER;
        int shellsPlayed;

        /** The classification for the shooter's last probe and the block it was taken from,
         * kept to spare the probe a fresh run every shot. */
        @Nullable Environment environment;
        int eyeX;
        int eyeY;
        int eyeZ;
        long probedAt = NEVER;

        // accounting
        int accepted;
        int dropped;
        int refusedRate;
        int directionReplaced;
        int seedMismatch;
        int flightsRefused;

        /** The last shot as this server traced it. */
        @Nullable
        Volley volley;
        /** How the last flying round ended. */
        @Nullable
        Landing landing;

        /**
         * Token bucket: the first call, or a game time that ran backwards, restarts the refill
         * clock at now instead of crediting a negative or huge gap. Refill is three tokens per
         * elapsed tick, capped at sixteen; with a full bucket sixteen packets pass in one tick,
         * and after that three per tick. Example: empty at tick 100, called at tick 103, gives
         * min(16, 0 + 3*3) = 9, and 8 are left after spending.
         */
        boolean spend(long now) {
            if (refilledAt == NEVER || now < refilledAt) {
                refilledAt = now;
            }
            // The gap is multiplied as a long, so a long idle shooter only overflows the cap,
            // never the arithmetic, and min clamps it back to sixteen.
            tokens = Math.min(BUCKET_CAPACITY, tokens + (now - refilledAt) * BUCKET_REFILL_PER_TICK);
            refilledAt = now;
            if (tokens < 1) {
                return false;
            }
            tokens -= 1;
            return true;
        }
    }
}
