/*
 * Keeps each connected player's precise spirit in a transient Caster, kept per connection in a
 * weak map, while the persisted vein attachment holds only the floored value, capacity and growth
 * record. Readers and spenders first fetch the Caster and call ready(), which binds it to the
 * current entity and seeds its value from the attachment or capacity. The end-of-tick handler
 * regenerates spirit, runs the arm-then-spend growth cycle, and writes a new attachment through
 * store() only when VeinMath.shouldSync allows. On disconnect the floored value is flushed to the
 * attachment and the Caster dropped; init() must run once to hook these server events.
 */
package com.ralvivio.v1.sorcery.vein;

import com.google.common.collect.MapMaker;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.VeinRules;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundSource;

/**
 * Server-side handling of the vein: credit, debit and growth.
 *
 * <p>The vein lives on the player as an attachment. The per-connection caster holds the precise
 * spirit value and is not persisted; the attachment stores its floor.
 */
public final class SorceryService {
	private SorceryService() {}

	/** A packet is accepted only if its client tick is within this window of the server's tick. */
	public static final int CLIENT_TICK_PAST = 200;

	/**
	 * With CLIENT_TICK_PAST this gives an asymmetric window: at server tick 1000, client ticks 800
	 * through 1040 are accepted and anything else counts as stale.
	 */
	public static final int CLIENT_TICK_FUTURE = 40;

	/** One second at 20 TPS. */
	static final int EMPTY_SOUND_GAP = 20;

	/**
	 * A Caster whose bodyId is this has not yet met an entity; ready() then seeds fine from the
	 * stored vein, and disconnected() skips the flush.
	 */
	static final int NO_BODY = -1;

	/**
	 * Clearly unset rather than mistaken for tick 0. Real game ticks stay far above this, so
	 * "now - NEVER" is always huge.
	 */
	static final long NEVER = Long.MIN_VALUE / 4;

	/**
	 * Transient per-connection state that is never saved; its fine value is authoritative while
	 * the player is online and the attachment lags behind it until store() runs.
	 */
	static final class Caster {
		/** Fine spirit; the attachment stores its floor. */
		double fine;

		/**
		 * The id and the weak reference are checked together in ready(), so a new entity object
		 * for the same connection (for example after respawn) is detected even if the id matches.
		 */
		int bodyId = NO_BODY;
		WeakReference<ServerPlayer> body;

		/**
		 * A token bucket for accept(): at most 16 tokens, refilled at 3 per elapsed tick by
		 * takeToken.
		 */
		long tokens = 16L;
		long refilledAt = NEVER;

		/**
		 * Growth-cycle state: armed when spirit climbs to the high fraction, armedAt starts the
		 * window, and castSpent counts only CAST spending made while armed.
		 */
		boolean armed;
		long armedAt = NEVER;
		double castSpent;

		/**
		 * Set by store(); starting at -1 and NEVER means the first shouldSync check sees a changed
		 * value and a huge elapsed gap.
		 */
		int lastSynced = NO_BODY;
		long lastSyncTick = NEVER;
		int writes;

		long riteReadyAt = NEVER;

		/**
		 * Starts at NEVER so the first empty-spirit warning always plays, then at most once per
		 * EMPTY_SOUND_GAP ticks.
		 */
		long emptySoundAt = NEVER;

		/** Packet accounting. */
		int accepted;
		/**
		 * dropped counts rate-limited or closed-connection packets, malformed is bumped by
		 * countMalformed, and stale counts client ticks outside the window.
		 */
		int dropped;
		int malformed;
		int stale;

		/**
		 * A missing or future refill time resets the baseline to now, so no refill is credited for
		 * that gap. Example: 0 tokens, 2 ticks later gives min(16, 0 + 2*3) = 6, one is taken, 5
		 * remain; several packets in the same tick add nothing, so bursts stop at 16.
		 */
		boolean takeToken(long now) {
			if (this.refilledAt == NEVER || now < this.refilledAt) {
				this.refilledAt = now;
			}
			this.tokens = Math.min(
					16L,
					this.tokens + (now - this.refilledAt) * 3L);
			this.refilledAt = now;
			if (this.tokens < 1) {
				return false;
			}
			this.tokens -= 1;
			return true;
		}
	}

	/**
	 * Guava weakKeys compares keys by identity and lets entries for discarded connections be
	 * collected; the map is emptied when the server stops so no state crosses into the next server
	 * run.
	 */
	private static final Map<ServerGamePacketListenerImpl, Caster> CASTERS =
			new MapMaker().weakKeys().makeMap();

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(SorceryService::tick);
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				disconnected(handler.getPlayer()));
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> CASTERS.clear());
	}

	// ----------------------------------------------------------------- readers

	public static SpiritVeinComponent vein(ServerPlayer player) {
		// A player without the attachment reads as CLOSED, tier 0, so every reader treats them as
		// not opened.
		return player.getAttachedOrElse(SpiritVeins.VEIN, SpiritVeinComponent.CLOSED);
	}

	public static boolean opened(ServerPlayer player) {
		return vein(player).opened();
	}

	public static int tier(ServerPlayer player) {
		return vein(player).riteTier();
	}

	/** The precise caster value, not the floored one. */
	public static double spirit(ServerPlayer player) {
		SpiritVeinComponent vein = vein(player);
		if (!vein.opened()) {
			return 0;
		}
		// ready() runs before fine is read so a fresh Caster or a new body is seeded first.
		Caster caster = caster(player);
		ready(player, caster, vein);
		return caster.fine;
	}

	public static boolean requireTier(ServerPlayer player, int tier) {
		int have = tier(player);
		if (have >= tier) {
			return true;
		}
		// A tier below 1 means no vein at all, which gets its own message; otherwise the message
		// carries the tier asked for.
		player.sendOverlayMessage(have < 1
				? Component.translatable("ouka.sorcery.need_vein")
				: Component.translatable("ouka.sorcery.need_tier", tier));
		return false;
	}

	// ------------------------------------------------------------------ spirit

	public static boolean trySpend(ServerPlayer player, double amount, SpendKind kind) {
		SpiritVeinComponent vein = vein(player);
		if (!vein.opened()) {
			return false;
		}
		// Creative players succeed without any deduction and their spending never counts toward
		// growth.
		if (player.getAbilities().instabuild) {
			return true;
		}

		Caster caster = caster(player);
		ready(player, caster, vein);
		long now = player.level().getGameTime();

		if (caster.fine < amount) {
			/* Debounce the feedback so a dry caster cannot spam it. */
			if (now - caster.emptySoundAt >= EMPTY_SOUND_GAP) {
				caster.emptySoundAt = now;
				OukaSounds.toPlayer(player, OukaSounds.SORCERY_VEIN_EMPTY, SoundSource.PLAYERS, 0.8f, 1.0f);
				player.sendOverlayMessage(Component.translatable("ouka.sorcery.spirit_empty"));
			}
			return false;
		}

		caster.fine -= amount;
		// Only CAST spending while armed counts; completes() needs castSpent to cover the span
		// from high to low fraction of capacity, so draining by upkeep cannot finish a cycle.
		if (kind == SpendKind.CAST && caster.armed) {
			caster.castSpent += amount;
		}
		return true;
	}

	/**
	 * Credit spirit, clamped to capacity. Returns what was actually absorbed.
	 */
	public static double gain(ServerPlayer player, double amount, GainKind kind) {
		SpiritVeinComponent vein = vein(player);
		if (!vein.opened()) {
			return 0;
		}
		Caster caster = caster(player);
		ready(player, caster, vein);
		double before = caster.fine;
		caster.fine = Math.min(vein.capacity(), caster.fine + amount);
		return caster.fine - before;
	}

	/**
	 * Whether a client packet may be acted on: it must pass the rate limit, arrive on an open
	 * connection, carry a client tick within the window, and come from an able, opened player.
	 */
	public static boolean accept(ServerPlayer player, long clientTick) {
		ServerGamePacketListenerImpl connection = player.connection;
		if (connection == null) {
			return false;
		}

		ServerLevel level = player.level();
		long now = level.getGameTime();
		Caster caster = caster(player);

		if (!caster.takeToken(now)) {
			caster.dropped++;
			return false;
		}
		if (!connection.isAcceptingMessages()) {
			caster.dropped++;
			return false;
		}
		if (clientTick < now - CLIENT_TICK_PAST || clientTick > now + CLIENT_TICK_FUTURE) {
			caster.stale++;
			return false;
		}
		if (!ableToHandle(player) || !opened(player)) {
			return false;
		}
		caster.accepted++;
		return true;
	}

	public static void countMalformed(ServerPlayer player) {
		caster(player).malformed++;
	}

	// --------------------------------------------------------------- lifecycle

	/**
	 * Open the vein or set its rite tier, filled to the given capacity. Clamping to the current
	 * data is done here so nothing can exceed the ceiling.
	 */
	public static void open(ServerPlayer player, int tier, int capacity, int sights) {
		VeinRules rules = SorceryData.current().vein();
		SpiritVeinComponent before = vein(player);
		SpiritVeinComponent next = VeinMath.clamp(new SpiritVeinComponent(
				capacity, capacity, tier, before.cycles(), before.lastCycleTick(), sights), rules.capacityMax());

		Caster caster = caster(player);
		caster.fine = next.spirit();
		caster.bodyId = player.getId();
		caster.body = new WeakReference<>(player);
		caster.armed = false;
		caster.castSpent = 0;
		store(player, caster, next);
	}

	/**
	 * The value is clamped to 0..capacity and its floor stored at once; example: capacity 50 and
	 * value 72.4 give fine 50 and stored spirit 50.
	 */
	public static void setSpirit(ServerPlayer player, double value) {
		SpiritVeinComponent vein = vein(player);
		if (!vein.opened()) {
			return;
		}
		Caster caster = caster(player);
		ready(player, caster, vein);
		caster.fine = Math.max(0, Math.min(vein.capacity(), value));
		store(player, caster, new SpiritVeinComponent(
				(int) Math.floor(caster.fine), vein.capacity(), vein.riteTier(), vein.cycles(),
				vein.lastCycleTick(), vein.openedSights()));
	}

	/**
	 * Removing the Caster as well means the next caster() call builds a fresh one with NO_BODY,
	 * seeded from whatever the attachment then holds.
	 */
	public static void reset(ServerPlayer player) {
		player.removeAttached(SpiritVeins.VEIN);
		ServerGamePacketListenerImpl connection = player.connection;
		if (connection != null) {
			CASTERS.remove(connection);
		}
	}

	// ------------------------------------------------------------------- debug

	public static int writes(ServerPlayer player) {
		return caster(player).writes;
	}

	public static int dropped(ServerPlayer player) {
		return caster(player).dropped;
	}

	public static int accepted(ServerPlayer player) {
		return caster(player).accepted;
	}

	// ------------------------------------------------------------------ internals

	static Caster caster(ServerPlayer player) {
		ServerGamePacketListenerImpl connection = player.connection;
		if (connection == null) {
			return new Caster();
		}
		Caster caster = CASTERS.get(connection);
		if (caster == null) {
			caster = new Caster();
			CASTERS.put(connection, caster);
		}
		return caster;
	}

	/**
	 * Equal records skip the write, leaving lastSynced and writes untouched; otherwise setAttached
	 * sends the value to the owning player, since the attachment is declared synced to its target.
	 */
	static void store(ServerPlayer player, Caster caster, SpiritVeinComponent next) {
		if (next.equals(vein(player))) {
			return;
		}
		player.setAttached(SpiritVeins.VEIN, next);
		caster.lastSynced = next.spirit();
		caster.lastSyncTick = player.level().getGameTime();
		caster.writes++;
	}

	/** Alive, not a spectator and not asleep. */
	static boolean ableToHandle(ServerPlayer player) {
		return player.isAlive() && !player.isSpectator() && !player.isSleeping();
	}

	/**
	 * Three cases: an unbound Caster takes the stored floored spirit; a Caster bound to a
	 * different id or object starts at full capacity; the same body keeps its fine. The binding is
	 * refreshed in every case.
	 */
	private static void ready(ServerPlayer player, Caster caster, SpiritVeinComponent vein) {
		int body = player.getId();
		boolean same = caster.bodyId == body && caster.body != null && caster.body.get() == player;

		if (caster.bodyId == NO_BODY) {
			caster.fine = vein.spirit();
		} else if (!same) {
			/* The body changed. The vein survives because it is an attachment; the caster
			   has to meet the new entity and start full. */
			caster.fine = vein.capacity();
		}
		caster.bodyId = body;
		caster.body = new WeakReference<>(player);
	}

	// -------------------------------------------------------------------- tick

	private static void tick(MinecraftServer server) {
		List<ServerPlayer> players = server.getPlayerList().getPlayers();
		for (int i = 0; i < players.size(); i++) {
			ServerPlayer player = players.get(i);
			ServerLevel level = player.level();
			// Levels whose tick rate manager reports they are not running normally, such as when
			// frozen, get no regen or cycle progress.
			if (!level.tickRateManager().runsNormally()) {
				continue;
			}
			SpiritVeinComponent vein = vein(player);
			if (!vein.opened()) {
				continue;
			}
			tickOne(player, level.getGameTime(), vein);
		}
	}

	private static void tickOne(ServerPlayer player, long now, SpiritVeinComponent vein) {
		VeinRules rules = SorceryData.current().vein();
		Caster caster = caster(player);
		ready(player, caster, vein);

		int capacity = vein.capacity();

		if (player.isAlive()) {
			// Regen happens only while alive, but the following clamp still runs for dead players
			// so fine never stays above capacity.
			caster.fine = Math.min(capacity, caster.fine + VeinMath.regenPerTick(rules, capacity));
		}
		caster.fine = Math.min(caster.fine, capacity);

		int newCapacity = capacity;
		int newCycles = vein.cycles();
		long newLast = vein.lastCycleTick();
		boolean event = false;

		// While armed, a completed cycle disarms and grows capacity only if the minimum gap since
		// the last growth has passed; an expired window simply disarms. When not armed, reaching
		// the high fraction arms and resets castSpent.
		if (caster.armed) {
			if (VeinMath.completes(rules, caster.fine, capacity, caster.armedAt, now, caster.castSpent)) {
				caster.armed = false;
				if (VeinMath.mayGrow(rules, vein.lastCycleTick(), now)) {
					// Growth changes only the capacity written to the new component; fine is
					// unchanged, so the extra room is filled by later regen.
					newCapacity = VeinMath.grown(rules, capacity);
					newCycles = vein.cycles() + 1;
					newLast = now;
					event = true;
					OukaSounds.toPlayer(player, OukaSounds.SORCERY_VEIN_GROW, SoundSource.PLAYERS, 1.0f, 1.0f);
					player.sendOverlayMessage(Component.translatable("ouka.sorcery.grown", newCapacity));
				}
			} else if (now - caster.armedAt > rules.windowTicks()) {
				caster.armed = false;
			}
		} else if (VeinMath.arms(rules, caster.fine, capacity)) {
			caster.armed = true;
			caster.armedAt = now;
			caster.castSpent = 0;
		}

		int spirit = (int) Math.floor(caster.fine);
		// Nothing is written when no growth happened and the floored spirit matches the stored
		// value.
		if (!event && spirit == vein.spirit()) {
			return;
		}

		// Growth always syncs; otherwise the change from the last synced value must reach max(1,
		// ceil(syncStep*capacity)), for example 5 with a step of 0.05 and capacity 100, or
		// syncInterval ticks must have passed.
		if (VeinMath.shouldSync(rules, caster.lastSynced, spirit, newCapacity, now - caster.lastSyncTick, event)) {
			store(player, caster, new SpiritVeinComponent(
					spirit, newCapacity, vein.riteTier(), newCycles, newLast, vein.openedSights()));
		}
	}

	private static void disconnected(ServerPlayer player) {
		if (player == null) {
			return;
		}
		SpiritVeinComponent vein = vein(player);
		if (vein.opened()) {
			Caster caster = caster(player);
			// A Caster that never met a body holds no value of its own, so the stored vein is left
			// as is.
			if (caster.bodyId != NO_BODY) {
				store(player, caster, new SpiritVeinComponent(
						(int) Math.floor(caster.fine), vein.capacity(), vein.riteTier(), vein.cycles(),
						vein.lastCycleTick(), vein.openedSights()));
			}
		}
		ServerGamePacketListenerImpl connection = player.connection;
		if (connection != null) {
			CASTERS.remove(connection);
		}
	}
}
