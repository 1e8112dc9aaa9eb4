package com.ralvivio.v1.sorcery.sight;

import com.google.common.collect.MapMaker;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.data.SightRules;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.sight.net.SightModePayload;
import com.ralvivio.v1.sorcery.sight.net.SightStatePayload;
import com.ralvivio.v1.sorcery.vein.SorceryHands;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.vein.SpendKind;
import com.ralvivio.v1.sorcery.vein.SpiritVeinComponent;
import com.ralvivio.v1.sorcery.ward.SigilMarkBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The sight modes, their upkeep, and the per-player state behind them.
 *
 * <p>Per-player state is kept in a map weakly keyed by connection rather than
 * on the player object, so it is dropped on disconnect and never saved.
 */
public final class Sights {

    /** Ticks between upkeep payments while a sight is active. */
    static final int UPKEEP_PERIOD = 20;
    /** Ticks between periodic state resends while a sight is active. */
    static final int RESEND_PERIOD = 20;

    /**
     * Weak keys let a dropped connection's state be collected even if DISCONNECT were missed; the
     * map compares keys by identity.
     */
    private static final ConcurrentMap<ServerGamePacketListenerImpl, State> STATES =
            new MapMaker().weakKeys().makeMap();

    /** Mutable per-player sight state. One place, not parallel maps. */
    static final class State {
        Sight mode = Sight.NONE;
        /** The lens, last tick. */
        boolean lensWasUp;
        int strikes;
        /** Fixed storage: this runs every tick for every opened player. */
        final int[] bound = new int[8];
        int boundCount;
        int upkeepIn = UPKEEP_PERIOD;
        int scanIn;
        int heldTicks;
        /** A far-past tick reads as "never", which a tick count of 0 is not. */
        long lastHeldAt = -2305843009213693952L;
        long immuneUntil = -2305843009213693952L;
        /** Last sent, to send on change only. */
        Sight sentMode = Sight.NONE;
        Sight sentActive = Sight.NONE;
        int sentStrikes;
        int[] sentBound = new int[0];
        int sinceSent;

        boolean holds(int id) {
            for (int i = 0; i < boundCount; i++) {
                if (bound[i] == id) {
                    return true;
                }
            }
            return false;
        }
    }

    private Sights() {}

    public static void init() {
        UseBlockCallback.EVENT.register(Sights::openLensOnBlock);

        ServerTickEvents.END_SERVER_TICK.register(Sights::tick);

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> STATES.clear());
    }

    /** Cycles the sight mode a player is holding. Server-verified. */
    public static void receiveMode(ServerPlayer player, SightModePayload payload) {
        // Rejected packets are dropped silently, before any hand or vein check.
        if (!SorceryService.accept(player, payload.clientTick())) {
            return;
        }
        // Only with the focus or the lens in hand.
        if (!SorceryHands.focus(player) && !SorceryHands.lens(player)) {
            return;
        }

        SpiritVeinComponent vein = SorceryService.vein(player);
        if (vein.openedSights() == 0) {
            // Told rather than silently ignored, so the player learns why nothing happens.
            player.sendOverlayMessage(Component.translatable("ouka.sorcery.sight.locked"));
            return;
        }

        State state = stateOf(player);
        // Cycles from the stored mode even if the lens is down; the mode is kept until used.
        state.mode = state.mode.next(vein.openedSights());
        player.sendOverlayMessage(Component.translatable("ouka.sorcery.sight.mode",
                Component.translatable(modeName(state.mode))));
    }

    public static Sight mode(ServerPlayer player) {
        State state = peek(player);
        return state == null ? Sight.NONE : state.mode;
    }

    /** A sight only works while the spirit lens is raised. */
    public static boolean lensUp(ServerPlayer player) {
        return SightLensItem.raisedBy(player);
    }

    /** What is actually open: the lens raised, a mode chosen, and the vein able to see it. */
    public static Sight active(ServerPlayer player) {
        State state = peek(player);
        // No state means no mode has been chosen, so NONE without creating state.
        return state == null ? Sight.NONE : activeOf(player, state, lensUp(player));
    }

    /** Whether the mob is held by the time lock effect. */
    public static boolean locked(Mob mob) {
        return mob.hasEffect(OukaEffects.TIME_LOCK);
    }

    /** Keen strikes this player has landed while connected. */
    public static int strikes(ServerPlayer player) {
        State state = peek(player);
        return state == null ? 0 : state.strikes;
    }

    public static int bound(ServerPlayer player) {
        State state = peek(player);
        return state == null ? 0 : state.boundCount;
    }

    static void keenStruck(ServerPlayer player) {
        // Creates state if needed so a strike is never lost.
        stateOf(player).strikes++;
        OukaSounds.toPlayer(player, OukaSounds.SORCERY_SIGHT_KEEN_STRIKE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * The state for {@code player} if one has been made, without making one.
     *
     * @see #tick
     */
    static @Nullable State peek(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = player.connection;
        return connection == null ? null : STATES.get(connection);
    }

    static State stateOf(ServerPlayer player) {
        // Without a connection there is nowhere to keep state, so a throwaway
        // one is returned.
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            // Changes to this throwaway state are discarded; callers must not expect them to
            // persist.
            return new State();
        }
        State state = STATES.get(connection);
        if (state == null) {
            state = new State();
            STATES.put(connection, state);
        }
        return state;
    }

    private static Sight activeOf(ServerPlayer player, State state, boolean up) {
        if (!up || state.mode == Sight.NONE) {
            return Sight.NONE;
        }
        // The mode only opens if the vein has that sight.
        return SorceryService.vein(player).sees(state.mode) ? state.mode : Sight.NONE;
    }

    private static String modeName(Sight sight) {
        return switch (sight) {
            case NONE -> "ouka.sorcery.sight.none";
            case STILLNESS -> "ouka.sorcery.sight.stillness";
            case KEEN -> "ouka.sorcery.sight.keen";
        };
    }

    /**
     * Raises the spirit lens when it is used on a block, unless the player is
     * sneaking or spectating, or the block is a sigil mark.
     */
    private static InteractionResult openLensOnBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator() || player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        if (!player.getItemInHand(hand).is(OukaItems.SIGHT_LENS)) {
            return InteractionResult.PASS;
        }
        // A sigil mark keeps its own use.
        if (level.getBlockState(hit.getBlockPos()).getBlock() instanceof SigilMarkBlock) {
            return InteractionResult.PASS;
        }

        player.startUsingItem(hand);
        // CONSUME on the server and SUCCESS on the client, the usual split for a handled use.
        return player instanceof ServerPlayer ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
    }

    private static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (int i = 0; i < players.size(); i++) {
            tickPlayer(players.get(i));
        }
    }

    private static void tickPlayer(ServerPlayer player) {
        // A player without state who has not opened their vein has nothing to
        // upkeep and nothing to tell.
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            return;
        }
        State state = STATES.get(connection);
        if (state == null) {
            // State is only made once the vein is opened, so unopened players cost one map lookup
            // per tick.
            if (!SorceryService.opened(player)) {
                return;
            }
            state = stateOf(player);
        }
        boolean up = lensUp(player);

        // Raising and lowering the lens are both audible.
        if (up != state.lensWasUp) {
            state.lensWasUp = up;
            OukaSounds.toPlayer(player, up ? OukaSounds.SORCERY_SIGHT_OPEN : OukaSounds.SORCERY_SIGHT_CLOSE,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        Sight active = activeOf(player, state, up);

        // Upkeep and scans only run while the level's tick rate runs normally.
        if (active != Sight.NONE && player.level().tickRateManager().runsNormally()) {
            SightRules sight = SorceryData.current().sight();

            // Counts down only while a sight is active and the tick rate runs normally; it keeps
            // its value otherwise, so upkeep resumes where it left off.
            if (--state.upkeepIn <= 0) {
                state.upkeepIn = UPKEEP_PERIOD;
                // Stillness costs a base fee plus a rate per bound target;
                // Keen costs a flat fee.
                double amount = active == Sight.STILLNESS
                        ? sight.stillUpkeep() + sight.stillUpkeepPerTarget() * state.boundCount
                        : sight.keenUpkeep();
                if (!SorceryService.trySpend(player, amount, SpendKind.UPKEEP)) {
                    // Out of vein: the sight closes, and its binds are released below.
                    state.mode = Sight.NONE;
                    // Clearing active here lets the release below run in the same tick.
                    active = Sight.NONE;
                    player.sendOverlayMessage(Component.translatable("ouka.sorcery.sight.mode",
                            Component.translatable(modeName(Sight.NONE))));
                }
            }

            // scanIn starts at 0 and is reset to 0 whenever Stillness is off, so the first active
            // tick always scans.
            if (active == Sight.STILLNESS && --state.scanIn <= 0) {
                state.scanIn = sight.stillScanTicks();
                StillnessScan.scan(player, state, player.level().getGameTime());
            }
        }

        // Bound mobs are released whenever Stillness is not active.
        if (active != Sight.STILLNESS) {
            // Reset so a reopened Stillness scans at once.
            state.scanIn = 0;
            if (state.boundCount > 0) {
                StillnessScan.release(player, state);
            }
        }

        // Runs every tick, also when nothing is active, so closing a sight is reported.
        sendIfChanged(player, state, active);
    }

    private static boolean boundChanged(State state) {
        if (state.boundCount != state.sentBound.length) {
            return true;
        }
        for (int i = 0; i < state.boundCount; i++) {
            if (state.bound[i] != state.sentBound[i]) {
                return true;
            }
        }
        return false;
    }

    private static void sendIfChanged(ServerPlayer player, State state, Sight active) {
        // A periodic resend while a sight is active heals a client that
        // missed a change.
        boolean periodic = active != Sight.NONE && ++state.sinceSent >= RESEND_PERIOD;
        boolean changed = state.mode != state.sentMode
                || active != state.sentActive
                || state.strikes != state.sentStrikes
                || boundChanged(state);
        if (!periodic && !changed) {
            return;
        }

        // Only the first boundCount entries are live; the rest of the array is stale.
        List<Integer> boundCopy = new ArrayList<>(state.boundCount);
        for (int i = 0; i < state.boundCount; i++) {
            boundCopy.add(state.bound[i]);
        }
        ServerPlayNetworking.send(player, new SightStatePayload(
                (byte) state.mode.ordinal(),
                (byte) active.ordinal(),
                state.strikes,
                boundCopy));

        // Recorded after sending so the next comparison is against what the client was told.
        state.sinceSent = 0;
        state.sentMode = state.mode;
        state.sentActive = active;
        state.sentStrikes = state.strikes;
        // A copy, since bound is reused in place and would otherwise change under sentBound.
        state.sentBound = Arrays.copyOf(state.bound, state.boundCount);
    }
}
