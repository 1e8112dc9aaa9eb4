package com.ralvivio.v1.common.aura;

import com.ralvivio.v1.common.beacon.BeaconLedger;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The every-twenty-ticks poll that turns "who is standing where" into modifiers,
 * and wears down the beacons that reach living players.
 */
public final class AuraEngine {
	/** Ticks between polls. */
	public static final int PERIOD = 20;

	/** Flat-rate wear multiplier used by {@link #wearLoss(int, float)}. */
	public static final float WEAR_SCALE = 1.25f;

	private AuraEngine() {
	}

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(AuraEngine::tick);
	}

	private static void tick(MinecraftServer server) {
		// Polls run on every twentieth server tick, so per-poll amounts apply once a second at the
		// normal tick rate.
		if (server.getTickCount() % PERIOD != 0) {
			return;
		}
		for (ServerLevel level : server.getAllLevels()) {
			updateLevel(level);
		}
	}

	/** Re-derives every player's aura in {@code level} and books the resulting wear. */
	public static void updateLevel(ServerLevel level) {
		// A level with no players skips the index rebuild and wear entirely.
		if (level.players().isEmpty()) {
			return;
		}
		// Apply first, then count for every beacon how many living, non-spectator
		// players it reaches; that count drives the wear below.
		BeaconBuckets buckets = buckets(level);
		Map<BlockPos, Integer> givers = new HashMap<>();
		// Spectators and dying players still go through apply so their aura is cleared, but they
		// cause no wear.
		for (ServerPlayer player : level.players()) {
			AuraApplier.apply(player, levelsFor(player, buckets));
			if (!player.isSpectator() && !player.isDeadOrDying()) {
				buckets.forEachReaching(player.getX(), player.getY(), player.getZ(),
						pos -> givers.merge(pos, 1, Integer::sum));
			}
		}
		wear(level, givers);
	}

	/**
	 * Books one poll's durability cost for every active beacon that reached a player.
	 * Loss scales with the summed channel levels, the number of players reached and
	 * the kind's {@link BeaconKind#wearScale() wear scale}.
	 */
	private static void wear(ServerLevel level, Map<BlockPos, Integer> givers) {
		BeaconLedger ledger = BeaconLedger.get(level);
		for (Map.Entry<BlockPos, Integer> giver : givers.entrySet()) {
			BlockPos pos = giver.getKey();
			BeaconLedger.Entry entry = ledger.at(pos).orElse(null);
			// A beacon deactivated or removed since the index was built takes no wear.
			if (entry == null || !entry.tuning().isActive()) {
				continue;
			}
			float sum = 0;
			for (AuraChannel channel : AuraChannel.values()) {
				sum += entry.tuning().level(channel);
			}
			// Wear uses the raw tuned levels, not the strength-scaled levels players receive.
			int loss = wearLoss(giver.getValue(), sum, entry.tuning().kind());
			// A zero level sum gives zero loss, so nothing is written.
			if (loss <= 0) {
				continue;
			}
			// Durability never drops below 0.
			int left = Math.max(0, entry.tuning().durability() - loss);
			// A placed beacon applies its own wear; otherwise the ledger entry is
			// rewritten directly with the same clamped value.
			if (level.getBlockEntity(pos) instanceof OukaBeaconBlockEntity be) {
				be.applyWear(left);
			} else {
				ledger.put(new BeaconLedger.Entry(pos, entry.tuning().withDurability(left), entry.owner()));
			}
		}
	}

	/**
	 * The flat-rate poll loss of a beacon granting {@code levelSum} across its channels
	 * to {@code givers} players, scaled by {@link #WEAR_SCALE}. Rounds up.
	 */
	public static int wearLoss(int givers, float levelSum) {
		// Example: 2 players and a level sum of 3 give ceil(1.25 × 2 × 3) = ceil(7.5) = 8.
		return (int) Math.ceil(WEAR_SCALE * givers * levelSum);
	}

	/**
	 * The per-poll loss of a beacon of the given {@code kind}, scaled by the kind's
	 * {@link BeaconKind#wearScale() wear scale}. Rounds up.
	 */
	public static int wearLoss(int givers, float levelSum, BeaconKind kind) {
		return (int) Math.ceil(kind.wearScale() * givers * levelSum);
	}

	/**
	 * The cached bucket index per level, rebuilt whenever the ledger's version moves.
	 * {@link WeakHashMap}: an unloaded level's index goes with it.
	 */
	private static final Map<ServerLevel, Cached> CACHE = new WeakHashMap<>();

	private record Cached(long version, BeaconBuckets buckets) {
	}

	/** The (cached) bucket index over every active beacon in {@code level}. */
	public static BeaconBuckets buckets(ServerLevel level) {
		BeaconLedger ledger = BeaconLedger.get(level);
		Cached cached = CACHE.get(level);
		// Any ledger version change rebuilds the whole index; between changes every poll reuses
		// it.
		if (cached == null || cached.version != ledger.version()) {
			cached = new Cached(ledger.version(), BeaconBuckets.of(ledger.entries()));
			CACHE.put(level, cached);
		}
		return cached.buckets;
	}

	/**
	 * The aggregate aura reaching {@code player} from {@code buckets};
	 * {@link AuraLevels#NONE} for spectators, dying players or an empty index.
	 */
	public static AuraLevels levelsFor(ServerPlayer player, BeaconBuckets buckets) {
		// These players get NONE directly, skipping the spatial query.
		if (player.isSpectator() || player.isDeadOrDying() || buckets.size() == 0) {
			return AuraLevels.NONE;
		}
		// A null result from levelsAt, meaning nothing reaches, becomes NONE in AuraLevels.of.
		return AuraLevels.of(buckets.levelsAt(player.getX(), player.getY(), player.getZ()));
	}
}
