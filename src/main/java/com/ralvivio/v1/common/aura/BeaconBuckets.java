package com.ralvivio.v1.common.aura;

import com.ralvivio.v1.common.beacon.BeaconLedger;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.component.BeaconTuningComponent;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/**
 * The beacon ledger re-indexed by {@link #BUCKET}-block column: a query only looks
 * at the buckets within the widest beacon radius around the point.
 *
 * <p>Immutable: the {@link AuraEngine} rebuilds it only when the ledger's
 * {@code version()} moves.
 */
public final class BeaconBuckets {
	/** Bucket edge length in blocks. */
	public static final int BUCKET = 2048;

	/** The OUKA kind's field radius. */
	public static final double RADIUS = BeaconKind.OUKA.radius();

	private record Beacon(BlockPos pos, double x, double y, double z,
			double radiusSquared, float[] levels) {
	}

	private final Long2ObjectMap<List<Beacon>> buckets = new Long2ObjectOpenHashMap<>();
	private final int size;
	private final double searchRadius;

	private BeaconBuckets(Collection<BeaconLedger.Entry> entries) {
		int count = 0;
		double widest = 0;
		for (BeaconLedger.Entry entry : entries) {
			BeaconTuningComponent tuning = entry.tuning();
			// Inactive beacons and those with no effect levels are left out, so they reach no one
			// and take no wear.
			if (!tuning.isActive() || tuning.effectLevels().isEmpty()) {
				continue;
			}
			// The kind's strength factor is baked into every level here, once.
			BeaconKind kind = tuning.kind();
			float[] levels = new float[AuraChannel.values().length];
			for (AuraChannel channel : AuraChannel.values()) {
				levels[channel.ordinal()] = tuning.level(channel) * kind.strength();
			}
			BlockPos pos = entry.pos();
			double radius = kind.radius();
			// The search radius is the widest radius of any indexed kind, so a lookup covers every
			// kind's sphere.
			widest = Math.max(widest, radius);
			// The centre is the middle of the block, matching the static reaches test.
			Beacon beacon = new Beacon(pos, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
					radius * radius, levels);
			// A beacon is filed only under the bucket of its centre; queries widen by searchRadius
			// to find it from nearby buckets.
			buckets.computeIfAbsent(key(bucket(beacon.x), bucket(beacon.z)), k -> new ArrayList<>(1))
					.add(beacon);
			count++;
		}
		this.size = count;
		// With no beacons the radius stays 0, but reaching returns early on size 0 anyway.
		this.searchRadius = widest;
	}

	public static BeaconBuckets of(Collection<BeaconLedger.Entry> entries) {
		return new BeaconBuckets(entries);
	}

	/** Number of indexed beacons. */
	public int size() {
		return size;
	}

	/**
	 * The per-channel MAX over every beacon reaching the point {@code (x, y, z)};
	 * {@code null} when nothing reaches.
	 */
	public float[] levelsAt(double x, double y, double z) {
		float[] aggregate = null;
		for (Beacon beacon : reaching(x, y, z)) {
			if (aggregate == null) {
				// The aggregate is sized from the beacon's arrays, all of which hold one slot per
				// channel.
				aggregate = new float[beacon.levels.length];
			}
			for (int i = 0; i < aggregate.length; i++) {
				// Overlapping beacons do not stack; each channel takes the strongest level.
				aggregate[i] = Math.max(aggregate[i], beacon.levels[i]);
			}
		}
		return aggregate;
	}

	/**
	 * The positions of every beacon reaching {@code (x, y, z)}, found by the same
	 * bucket-and-radius test that aggregates their levels.
	 */
	public void forEachReaching(double x, double y, double z, Consumer<BlockPos> action) {
		for (Beacon beacon : reaching(x, y, z)) {
			action.accept(beacon.pos);
		}
	}

	private List<Beacon> reaching(double x, double y, double z) {
		List<Beacon> found = new ArrayList<>(0);
		if (size == 0) {
			return found;
		}
		// Buckets span only x and z; height is checked only by the sphere test below.
		int minX = bucket(x - searchRadius);
		int maxX = bucket(x + searchRadius);
		int minZ = bucket(z - searchRadius);
		int maxZ = bucket(z + searchRadius);
		for (int bx = minX; bx <= maxX; bx++) {
			for (int bz = minZ; bz <= maxZ; bz++) {
				List<Beacon> candidates = buckets.get(key(bx, bz));
				if (candidates == null) {
					continue;
				}
				for (Beacon beacon : candidates) {
					double ox = beacon.x - x;
					double oy = beacon.y - y;
					double oz = beacon.z - z;
					if (ox * ox + oy * oy + oz * oz <= beacon.radiusSquared) {
						found.add(beacon);
					}
				}
			}
		}
		return found;
	}

	/** Whether {@code (x, y, z)} lies inside the sphere of a {@code kind} beacon at {@code pos}. */
	public static boolean reaches(BeaconKind kind, BlockPos pos, double x, double y, double z) {
		double ox = pos.getX() + 0.5 - x;
		double oy = pos.getY() + 0.5 - y;
		double oz = pos.getZ() + 0.5 - z;
		double radius = kind.radius();
		return ox * ox + oy * oy + oz * oz <= radius * radius;
	}

	/** The OUKA kind's sphere. */
	public static boolean reaches(BlockPos pos, double x, double y, double z) {
		return reaches(BeaconKind.OUKA, pos, x, y, z);
	}

	/** The bucket index of a world coordinate. */
	static int bucket(double coordinate) {
		// floorDiv keeps negative coordinates in the right bucket: -1 goes to bucket -1, not 0.
		return Math.floorDiv((int) Math.floor(coordinate), BUCKET);
	}

	private static long key(int bx, int bz) {
		// The low 32 bits of bz are masked so a negative bz cannot overwrite bx in the high half.
		return ((long) bx << 32) ^ (bz & 0xFFFFFFFFL);
	}
}
