package com.ralvivio.v1.client.wind;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.wind.WindTurbineBlockEntity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.jspecify.annotations.Nullable;

/**
 * Wind-turbine client state.
 *
 * <p>Tracks loaded turbines by entity identity from
 * {@code ClientBlockEntityEvents}, ranks the nearest ones each tick and drives
 * the hum, whoosh and vapour from that ranking.
 */
public final class WindClient {

	/** Size of the nearest-turbine selection. */
	static final int NEAR_MAX = 6;

	/** A turbine's client-side audio state. */
	static final class Slot {

		final WindTurbineBlockEntity turbine;
		WindSounds.@Nullable HumSound hum;
		/** Claimed for the current sound-selection tick. */
		boolean humMarked;
		double angle;
		double lastPhase = Double.NaN;
		/** Claimed for the current whoosh-detection tick. */
		boolean passMarked;

		Slot(WindTurbineBlockEntity turbine) {
			this.turbine = turbine;
		}

		void release() {
			if (this.hum != null) {
				this.hum.finish();
				this.hum = null;
			}
		}
	}

	/**
	 * Keyed by identity so two turbines that compare equal still keep separate slots and separate
	 * hums.
	 */
	private static final Map<WindTurbineBlockEntity, Slot> SLOTS = new IdentityHashMap<>();
	/** Dense mirror of {@link #SLOTS}; rebuilt only when membership changes. */
	private static Slot[] slots = new Slot[0];
	private static int size;
	/** Cached, unmodifiable mirror of {@link #SLOTS} keys. */
	private static List<WindTurbineBlockEntity> view = List.of();
	/** Membership or level changed since the last rebuild. */
	private static boolean dirty;
	private static @Nullable ClientLevel level;

	/** Nearest-turbine selection, reused every tick. */
	private static final int[] NEAR = new int[NEAR_MAX];
	private static final double[] NEAR_D2 = new double[NEAR_MAX];
	private static int nearCount;

	private WindClient() {
	}

	public static void init() {
		ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
				OukaMod.id("wind_rigs"),
				(ResourceManagerReloadListener) WindRigs::reload
		);

		ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, world) -> {
			if (blockEntity instanceof WindTurbineBlockEntity turbine) {
				// computeIfAbsent keeps an existing slot, and its playing hum, when the same
				// entity loads twice.
				SLOTS.computeIfAbsent(turbine, Slot::new);
				dirty = true;
			}
		});
		ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, world) -> {
			if (blockEntity instanceof WindTurbineBlockEntity turbine) {
				// An unloaded turbine's hum is stopped here, and the dense arrays are only marked
				// dirty, not rebuilt yet.
				Slot gone = SLOTS.remove(turbine);
				if (gone != null) {
					gone.release();
				}
				dirty = true;
			}
		});

		LevelRenderEvents.COLLECT_SUBMITS.register(WindTurbineDraw::collect);
		ClientTickEvents.END_CLIENT_TICK.register(WindClient::tick);
	}

	/** All loaded turbines. */
	public static List<WindTurbineBlockEntity> loaded() {
		// Rebuilds first when dirty, so callers never see a removed or other-level turbine that is
		// still listed in SLOTS.
		refresh();
		return view;
	}

	/** Slot by dense index. */
	static Slot slot(int index) {
		// No refresh here: callers must call size() first and stay within [0, size), or the index
		// may refer to a stale array.
		return slots[index];
	}

	/** Live turbine count — the dense slots are valid for {@code [0, size)}. */
	static int size() {
		refresh();
		return size;
	}

	/** Nearest turbines this tick, nearest first. */
	static int nearCount() {
		return nearCount;
	}

	static Slot nearSlot(int rank) {
		// NEAR holds dense indices from the last tick; they stay valid only until the next refresh
		// replaces the slots array.
		return slots[NEAR[rank]];
	}

	static double nearDistanceSquared(int rank) {
		return NEAR_D2[rank];
	}

	/**
	 * Rebuilds the caches from identity membership when dirty, dropping
	 * removed turbines and those of another level.
	 */
	private static void refresh() {
		if (!dirty) {
			return;
		}
		dirty = false;
		ClientLevel current = Minecraft.getInstance().level;
		List<WindTurbineBlockEntity> alive = new ArrayList<>(SLOTS.size());
		List<Slot> kept = new ArrayList<>(SLOTS.size());
		List<WindTurbineBlockEntity> gone = new ArrayList<>();
		for (Map.Entry<WindTurbineBlockEntity, Slot> entry : SLOTS.entrySet()) {
			WindTurbineBlockEntity turbine = entry.getKey();
			// Identity comparison with the client's current level drops turbines left over from a
			// level the client has already left.
			if (turbine.isRemoved() || turbine.getLevel() != current) {
				gone.add(turbine);
			} else {
				alive.add(turbine);
				kept.add(entry.getValue());
			}
		}
		for (WindTurbineBlockEntity turbine : gone) {
			// Removed outside the entry loop to avoid a ConcurrentModificationException; each
			// removed slot releases its hum.
			SLOTS.remove(turbine).release();
		}
		slots = kept.toArray(Slot[]::new);
		size = slots.length;
		// The copy is unmodifiable, so callers of loaded() cannot change membership.
		view = List.copyOf(alive);
	}

	/**
	 * Once per client tick: ranks the nearest turbines, then ticks the hum,
	 * the whoosh and the vapour.
	 */
	private static void tick(Minecraft client) {
		ClientLevel now = client.level;
		// A level change marks the caches dirty, so the next refresh drops turbines of the old
		// level.
		if (now != level) {
			level = now;
			dirty = true;
		}
		LocalPlayer player = client.player;
		// Ticks are skipped while paused or without a level or player; the near selection from the
		// last active tick is kept.
		if (now == null || player == null || client.isPaused()) {
			return;
		}

		refresh();
		// Reset before the size check, so an empty level leaves no stale ranking for the sound
		// ticks.
		nearCount = 0;
		if (size == 0) {
			return;
		}

		double ex = player.getX();
		double ey = player.getEyeY();
		double ez = player.getZ();
		// Distance to the hum's emission point.
		for (int i = 0; i < size; i++) {
			Slot slot = slots[i];
			WindTurbineBlockEntity turbine = slot.turbine;
			if (turbine.isRemoved()) {
				// Skipped for this tick and purged on the next refresh; it takes no near rank now.
				dirty = true;
				continue;
			}
			double dx = turbine.getBlockPos().getX() + 0.5 - ex;
			// 24.75 above the base is the hum's emission height and matches HumSound's y.
			double dy = turbine.getBlockPos().getY() + 24.75 - ey;
			double dz = turbine.getBlockPos().getZ() + 0.5 - ez;
			// Squared distance: at most NEAR_MAX entries are kept, nearest first.
			nearCount = WindCull.insertNearest(NEAR, NEAR_D2, nearCount, NEAR_MAX, i, dx * dx + dy * dy + dz * dz);
		}

		WindSounds.humTick(client);
		WindSounds.whooshTick(client);
		WindVapour.tick(client);
	}
}
