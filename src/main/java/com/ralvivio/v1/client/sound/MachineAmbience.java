package com.ralvivio.v1.client.sound;

import com.ralvivio.v1.client.render.TeslaArcGeometry;
import com.ralvivio.v1.client.renderer.TeslaPylonRenderer;
import com.ralvivio.v1.client.transceiver.TransceiverClient;
import com.ralvivio.v1.client.transceiver.TransceiverSpin;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.accelerator.AcceleratorLevels;
import com.ralvivio.v1.industry.accelerator.AcceleratorState;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlockEntity;
import com.ralvivio.v1.industry.assembly.AssemblyLineBlockEntity;
import com.ralvivio.v1.industry.bioreactor.BioReactorBlockEntity;
import com.ralvivio.v1.industry.bioreactor.CultureBatch;
import com.ralvivio.v1.industry.centrifuge.CentrifugeBlockEntity;
import com.ralvivio.v1.industry.conveyor.ConveyorBlockEntity;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;
import com.ralvivio.v1.industry.desalinator.DesalinatorBlockEntity;
import com.ralvivio.v1.industry.fission.FissionCoreBlockEntity;
import com.ralvivio.v1.industry.foundry.FoundryBlockEntity;
import com.ralvivio.v1.industry.grinder.GrinderState;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlockEntity;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.miner.MinerState;
import com.ralvivio.v1.industry.miner.ResonantMinerBlockEntity;
import com.ralvivio.v1.industry.pipeline.CryoFluidPumpBlockEntity;
import com.ralvivio.v1.industry.pipeline.PumpState;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;
import com.ralvivio.v1.industry.quarry.QuarryBlockEntity;
import com.ralvivio.v1.industry.smes.SmesBatteryBlockEntity;
import com.ralvivio.v1.industry.solar.SolarTowerBlockEntity;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerBlockEntity;
import com.ralvivio.v1.industry.synthesizer.SynthesizerState;
import com.ralvivio.v1.industry.timber.TimberMillBlockEntity;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;
import com.ralvivio.v1.industry.vault.VaultControllerBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side machine ambience — each machine's state drives its hum volume/pitch,
 * rather than a plain on/off hum. Also drives the conveyor roll loop and the
 * Tesla pylon spark effects.
 *
 * <p>Every client tick iterates a registry of loaded machine BlockEntities,
 * gated by a distance check against the player's ears.
 */
public final class MachineAmbience {

	/** Machines within this range may start their hum loop; conveyors within it count for the roll. */
	public static final double HEAR_DISTANCE = 24.0;
	/** Particle-only range — sparks can be seen a little further than they can be heard. */
	public static final double SPARK_DISTANCE = 40.0;

	/** Live machine BlockEntities registered on load, dropped on unload. */
	private static final Set<BlockEntity> MACHINES = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The hum currently playing for each machine, if any — keeps one instance per machine. */
	private static final Map<BlockEntity, MachineLoopSound> LOOPS = new IdentityHashMap<>();
	/** Loaded conveyor belts, kept separately for the shared roll loop. */
	private static final Set<ConveyorBlockEntity> BELTS = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Vaults' last-seen total + smoothed absolute throughput per second, keyed by
	 * controller BE.
	 */
	private static final Map<BlockEntity, double[]> VAULT_FLOW = new IdentityHashMap<>();

	/**
	 * Created lazily by the first tick that hears a loaded belt, and kept afterwards even when
	 * silent, so it may be null or a finished instance.
	 */
	private static ConveyorRollSound roll;
	private static final RandomSource RANDOM = RandomSource.create();

	private MachineAmbience() {
	}

	/**
	 * Registers the load and unload hooks plus the end-of-tick driver; calling this twice would
	 * register every handler twice and double each hum.
	 */
	public static void init() {
		ClientBlockEntityEvents.BLOCK_ENTITY_LOAD
				.register((blockEntity, level) -> {
					// Only block entities matching a type here get a hum; a new machine type must
					// also be added to wantsHum and hum, since hum casts any type it doesn't
					// recognise to SmesBatteryBlockEntity.
					if (blockEntity instanceof TeslaPylonBlockEntity
							|| blockEntity instanceof SmesBatteryBlockEntity
							|| blockEntity instanceof VaultControllerBlockEntity
							|| blockEntity instanceof HydraulicCrusherBlockEntity
							|| blockEntity instanceof CentrifugeBlockEntity
							|| blockEntity instanceof AssemblyLineBlockEntity
							|| blockEntity instanceof FoundryBlockEntity
							|| blockEntity instanceof DesalinatorBlockEntity
							|| blockEntity instanceof QuarryBlockEntity
							|| blockEntity instanceof FissionCoreBlockEntity
							|| blockEntity instanceof BioReactorBlockEntity
							|| blockEntity instanceof SolarTowerBlockEntity
							|| blockEntity instanceof TimberMillBlockEntity
							|| blockEntity instanceof MatterTransceiverBlockEntity
							|| blockEntity instanceof ResonantMinerBlockEntity
							|| blockEntity instanceof CobblestoneSynthesizerBlockEntity
							|| blockEntity instanceof TachyonAcceleratorBlockEntity) {
						MACHINES.add(blockEntity);
					}
					if (blockEntity instanceof CryoFluidPumpBlockEntity) {
						MACHINES.add(blockEntity);
					}
					if (blockEntity instanceof KineticStasisGrinderBlockEntity) {
						MACHINES.add(blockEntity);
					}
					// A belt goes only into BELTS, never MACHINES, so it never gets its own hum
					// and feeds only the shared roll loop.
					if (blockEntity instanceof ConveyorBlockEntity belt) {
						BELTS.add(belt);
					}
				});
		ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD
				.register((blockEntity, level) -> forget(blockEntity));
		ClientTickEvents.END_CLIENT_TICK
				.register(MachineAmbience::tick);
	}

	/** Whether a machine loop or the conveyor roll for {@code event} is currently playing. */
	public static boolean playing(SoundEvent event) {
		SoundManager manager = Minecraft.getInstance().getSoundManager();
		for (MachineLoopSound loop : LOOPS.values()) {
			// Looks for an instance of the event that the sound manager still has active; a
			// finished loop left in LOOPS for up to a tick doesn't count.
			if (loop.getIdentifier().equals(event.location()) && manager.isActive(loop)) {
				return true;
			}
		}
		return roll != null && roll.getIdentifier().equals(event.location()) && manager.isActive(roll);
	}

	/**
	 * Drops every piece of per-machine state and stops its loop at once, so a machine that reloads
	 * starts fresh, with no stale vault total producing a throughput spike.
	 */
	private static void forget(BlockEntity blockEntity) {
		MACHINES.remove(blockEntity);
		VAULT_FLOW.remove(blockEntity);
		if (blockEntity instanceof ConveyorBlockEntity belt) {
			BELTS.remove(belt);
		}
		MachineLoopSound loop = LOOPS.remove(blockEntity);
		if (loop != null) {
			loop.finish();
		}
	}

	private static void tick(Minecraft client) {
		ClientLevel level = client.level;
		// Nothing advances while paused, so the vault smoothing doesn't see one big jump once the
		// game resumes.
		if (level == null || client.isPaused() || client.player == null) {
			return;
		}
		Vec3 ear = client.player.getEyePosition();
		SoundManager manager = client.getSoundManager();
		// Entities to forget are collected and removed after the loop, because forget changes
		// MACHINES and removing mid-iteration would throw ConcurrentModificationException.
		List<BlockEntity> gone = new ArrayList<>();
		for (BlockEntity blockEntity : MACHINES) {
			// Also catches machines left in MACHINES from a previous dimension or world, which
			// can't be heard and would keep their loops alive.
			if (blockEntity.isRemoved() || blockEntity.getLevel() != level) {
				gone.add(blockEntity);
				continue;
			}
			// Distance to the block centre; a machine farther than HEAR_DISTANCE keeps an existing
			// loop but never gets a new one.
			double dist = Math.sqrt(blockEntity.getBlockPos().distToCenterSqr(ear));
			if (dist <= HEAR_DISTANCE && wantsHum(blockEntity)) {
				MachineLoopSound loop = LOOPS.get(blockEntity);
				// A new loop is made only when there is none or the old one has stopped, so each
				// machine has at most one instance at a time.
				if (LoopSounds.lost(loop, manager)) {
					loop = hum(blockEntity);
					LOOPS.put(blockEntity, loop);
					LoopSounds.play(manager, loop);
				}
			}
			if (blockEntity instanceof TeslaPylonBlockEntity pylon && dist <= SPARK_DISTANCE) {
				sparks(level, pylon);
			}
			// Flow is updated for every loaded vault each tick, even out of earshot, so the rate
			// stays correct when the player comes near.
			if (blockEntity instanceof VaultControllerBlockEntity vault) {
				flow(vault);
			}
		}
		gone.forEach(MachineAmbience::forget);
		// Drop loops that are no longer playing so the next pass can re-create the hum.
		LOOPS.values().removeIf(loop -> LoopSounds.lost(loop, manager));
		rollTick(client, level, ear);
	}

	/** Smooth the vault's ABSOLUTE throughput (|change| per second) — both directions count as work. */
	private static void flow(VaultControllerBlockEntity vault) {
		// The first sample is seeded with the current total, so a freshly seen vault starts at
		// zero throughput rather than its whole contents.
		double[] f = VAULT_FLOW.computeIfAbsent(vault, k -> new double[] {vault.total(), 0});
		// Ticks run at 20 per second, so a change of 5 items in one tick is 100 per second.
		double perSecond = Math.abs(vault.total() - f[0]) * 20;
		f[0] = vault.total();
		// An exponential moving average with alpha 0.1: a steady 100/s input climbs from 0 to 10
		// after one tick and to about 65 after ten.
		f[1] += (perSecond - f[1]) * 0.1;
	}

	/** Log-mapped 0..1 activity from the smoothed throughput — ~10/s → ~0.33, ~100/s → ~0.67, ~1000/s → 1. */
	private static double activity(BlockEntity vault) {
		double[] f = VAULT_FLOW.get(vault);
		if (f == null) {
			return 0;
		}
		// Example: f[1]=99 gives log10(100)/3 ≈ 0.67; anything from 999/s up is clamped to 1.
		return Math.clamp(Math.log10(1 + f[1]) / 3.0, 0, 1);
	}

	private static void rollTick(Minecraft client, ClientLevel level, Vec3 ear) {
		ConveyorBlockEntity nearest = null;
		double best = Double.MAX_VALUE;
		int active = 0; // audible belts carrying stacks
		int cargo = 0;
		List<ConveyorBlockEntity> gone = new ArrayList<>();
		for (ConveyorBlockEntity belt : BELTS) {
			if (belt.isRemoved() || belt.getLevel() != level) {
				gone.add(belt);
				continue;
			}
			int size = belt.lane().size();
			// Empty belts are skipped before the distance test; they neither count as active nor
			// can become the nearest belt.
			if (size == 0) {
				continue;
			}
			double dist = Math.sqrt(belt.getBlockPos().distToCenterSqr(ear));
			if (dist > HEAR_DISTANCE) {
				continue;
			}
			active++;
			cargo += size;
			// The roll sound is placed at the closest loaded belt, while active and cargo add up
			// every audible belt.
			if (dist < best) {
				best = dist;
				nearest = belt;
			}
		}
		gone.forEach(BELTS::remove);
		if (wantsRoll(active)) {
			if (LoopSounds.lost(roll, client.getSoundManager())) {
				// nearest is never null when active > 0, so the fallback to the ear position only
				// covers a later change to wantsRoll.
				BlockPos home = nearest != null ? nearest.getBlockPos() : BlockPos.containing(ear);
				roll = new ConveyorRollSound(home);
				LoopSounds.play(client.getSoundManager(), roll);
			}
			roll.follow(nearest != null ? nearest.getBlockPos() : null, active, cargo);
		} else if (roll != null) {
			// With no audible belts the roll gets a zero target rather than being stopped here, so
			// it can fade out on its own.
			roll.follow(null, 0, 0);
		}
	}

	/** Whether the roll loop should be following a belt at all. */
	private static boolean wantsRoll(int active) {
		return active > 0;
	}

	/** On/off predicate per machine type. */
	private static boolean wantsHum(BlockEntity blockEntity) {
		if (blockEntity instanceof TeslaPylonBlockEntity pylon) {
			// Pylon load is treated as a 0..8 strength, the same scale ratio() expects.
			return pylon.load() > 0;
		}
		if (blockEntity instanceof VaultControllerBlockEntity vault) {
			return vault.formed();
		}
		if (blockEntity instanceof HydraulicCrusherBlockEntity crusher) {
			return crusher.running();
		}
		if (blockEntity instanceof CentrifugeBlockEntity centrifuge) {
			// The thresholds of 0.02 here and for the desalinator match the volume cut-offs in
			// hum, so a loop never starts for a machine that would get zero target volume.
			return centrifuge.speed() > 0.02;
		}
		if (blockEntity instanceof AssemblyLineBlockEntity line) {
			return line.running();
		}
		if (blockEntity instanceof FoundryBlockEntity foundry) {
			return foundry.running();
		}
		if (blockEntity instanceof DesalinatorBlockEntity desalinator) {
			return desalinator.load() > 0.02;
		}
		if (blockEntity instanceof QuarryBlockEntity quarry) {
			return quarry.running();
		}
		if (blockEntity instanceof FissionCoreBlockEntity core) {
			return core.running();
		}
		if (blockEntity instanceof BioReactorBlockEntity vat) {
			return vat.running();
		}
		if (blockEntity instanceof SolarTowerBlockEntity tower) {
			return tower.running();
		}
		if (blockEntity instanceof TimberMillBlockEntity mill) {
			return mill.running();
		}
		if (blockEntity instanceof MatterTransceiverBlockEntity transceiver) {
			return transceiver.moving();
		}
		if (blockEntity instanceof ResonantMinerBlockEntity miner) {
			return miner.state() == MinerState.WORKING;
		}
		if (blockEntity instanceof CobblestoneSynthesizerBlockEntity synthesizer) {
			return synthesizer.state() == SynthesizerState.WORKING;
		}
		if (blockEntity instanceof TachyonAcceleratorBlockEntity accelerator) {
			return accelerator.state() == AcceleratorState.BOOSTING;
		}
		if (blockEntity instanceof CryoFluidPumpBlockEntity pump) {
			return pump.state() == PumpState.PUMPING;
		}
		if (blockEntity instanceof KineticStasisGrinderBlockEntity grinder) {
			return grinder.state() == GrinderState.HOLDING;
		}
		// SMES: hums whenever the cell is online.
		return blockEntity instanceof SmesBatteryBlockEntity cell && cell.online();
	}

	private static MachineLoopSound hum(BlockEntity blockEntity) {
		if (blockEntity instanceof TeslaPylonBlockEntity pylon) {
			// Volume goes from 0.22 to 0.70 and pitch from 0.8 to 1.3 as load goes from 0 to 8; a
			// load of 4 gives 0.46 and 1.05.
			return new MachineLoopSound(OukaSounds.PYLON_HUM, pylon,
					() -> pylon.isRemoved() || pylon.load() == 0 ? 0.0 : 0.22 + 0.48 * ratio(pylon.load()),
					() -> 0.8 + 0.5 * ratio(pylon.load()));
		}
		if (blockEntity instanceof VaultControllerBlockEntity vault) {
			// A formed vault always hums; throughput raises volume and pitch on top,
			// and stored density lifts the pitch further.
			return new MachineLoopSound(OukaSounds.VAULT_HUM, vault,
					() -> !vault.formed() ? 0.0 : 0.28 + 0.34 * activity(vault),
					() -> 0.82 + 0.18 * VaultControllerBlockEntity.densityOf(vault.total()) + 0.12 * activity(
							vault));
		}
		if (blockEntity instanceof HydraulicCrusherBlockEntity crusher) {
			return new MachineLoopSound(OukaSounds.CRUSHER_HYDRAULICS, crusher,
					() -> crusher.isRemoved() || !crusher.running() ? 0.0 : 1,
					() -> 0.8 + 0.5 * crusher.overclockRatio());
		}
		if (blockEntity instanceof CentrifugeBlockEntity centrifuge) {
			return new MachineLoopSound(OukaSounds.CENTRIFUGE_SPIN, centrifuge,
					() -> centrifuge.isRemoved() || centrifuge.speed() <= 0.02 ? 0.0 : 0.15 + 0.55 * centrifuge.speed(),
					() -> (0.6 + 0.9 * centrifuge.speed()) * overclocked(centrifuge));
		}
		if (blockEntity instanceof AssemblyLineBlockEntity line) {
			return new MachineLoopSound(OukaSounds.ASSEMBLY_SERVO, line,
					() -> line.isRemoved() || !line.running() ? 0.0 : 0.25 + 0.25 * line.load(),
					() -> (0.9 + 0.2 * line.load()) * overclocked(line));
		}
		if (blockEntity instanceof FoundryBlockEntity foundry) {
			return new MachineLoopSound(OukaSounds.FOUNDRY_ARC, foundry,
					() -> foundry.isRemoved() || !foundry.running() ? 0.0 : 0.35 + 0.35 * foundry.load(),
					() -> (0.8 + 0.5 * foundry.load()) * overclocked(foundry));
		}
		if (blockEntity instanceof DesalinatorBlockEntity desalinator) {
			return new MachineLoopSound(OukaSounds.DESALINATOR_TURBINE, desalinator,
					() -> desalinator.isRemoved() || desalinator.load() <= 0.02 ? 0.0 : 0.25 + 0.45 * desalinator.load(),
					() -> 0.7 + 0.5 * desalinator.load());
		}
		if (blockEntity instanceof QuarryBlockEntity quarry) {
			// Drill tone rises with load.
			return new MachineLoopSound(OukaSounds.QUARRY_DRILL, quarry,
					() -> quarry.isRemoved() || !quarry.running() ? 0.0 : 0.3 + 0.4 * quarry.load(),
					() -> (0.8 + 0.4 * quarry.load()) * overclocked(quarry));
		}
		if (blockEntity instanceof FissionCoreBlockEntity core) {
			// Higher pitch and louder the harder the core runs; silent when not running.
			return new MachineLoopSound(OukaSounds.FISSION_HUM, core,
					() -> core.isRemoved() || !core.running() ? 0.0 : 0.25 + 0.45 * core.load(),
					() -> 0.8 + 0.3 * core.load());
		}
		if (blockEntity instanceof BioReactorBlockEntity vat) {
			// Bubbling grows louder with the culture's activity.
			return new MachineLoopSound(OukaSounds.BIOREACTOR_BUBBLE, vat,
					() -> vat.isRemoved() || !vat.running() ? 0.0 : 0.25 + 0.4 * CultureBatch.activity(vat.progress()),
					() -> overclocked(vat));
		}
		if (blockEntity instanceof SolarTowerBlockEntity tower) {
			// Turbine is audible only while the tower runs.
			return new MachineLoopSound(OukaSounds.SOLAR_TURBINE, tower,
					() -> tower.isRemoved() || !tower.running() ? 0.0 : 0.2 + 0.4 * tower.load(),
					() -> 0.85 + 0.25 * tower.load());
		}
		if (blockEntity instanceof TimberMillBlockEntity mill) {
			// The saw blade — audible only while the mill runs.
			return new MachineLoopSound(OukaSounds.TIMBER_SAW, mill,
					() -> mill.isRemoved() || !mill.running() ? 0.0 : 0.6, () -> overclocked(mill));
		}
		if (blockEntity instanceof MatterTransceiverBlockEntity transceiver) {
			// While a spin animation is active the hum follows TransceiverSpin's gain/pitch
			// curves; otherwise a steady hum plays while the transceiver is moving.
			// Senders sit a little higher in pitch than receivers.
			return new MachineLoopSound(OukaSounds.TRANSCEIVER_HUM, transceiver, () -> {
				if (transceiver.isRemoved()) {
					return 0;
				}
				double spin = transceiverSpin(transceiver);
				if (spin >= 0) {
					return TransceiverSpin.humGain(spin);
				}
				return !transceiver.moving() ? 0.0 : 0.35;
			}, () -> {
				double base = transceiver.isSender() ? 1.06 : 0.94;
				double spin = transceiverSpin(transceiver);
				return spin >= 0 ? TransceiverSpin.humPitch(base, spin) : base;
			});
		}
		if (blockEntity instanceof ResonantMinerBlockEntity miner) {
			return new MachineLoopSound(OukaSounds.RESONANT_MINER_LOOP, miner,
					() -> miner.isRemoved() || miner.state() != MinerState.WORKING ? 0.0 : 0.45,
					() -> overclocked(miner));
		}
		if (blockEntity instanceof CobblestoneSynthesizerBlockEntity synthesizer) {
			return new MachineLoopSound(OukaSounds.SYNTHESIZER_LOOP, synthesizer,
					() -> synthesizer.isRemoved() || synthesizer.state() != SynthesizerState.WORKING
							? 0.0
							: 0.40,
					() -> overclocked(synthesizer));
		}
		if (blockEntity instanceof TachyonAcceleratorBlockEntity accelerator) {
			// The hum steps upward with each acceleration level.
			return new MachineLoopSound(OukaSounds.TACHYON_ACCELERATOR_LOOP, accelerator,
					() -> accelerator.isRemoved() || accelerator.state() != AcceleratorState.BOOSTING
							? 0.0
							: 0.35,
					() -> 0.8 + 0.1 * AcceleratorLevels.index(accelerator.percent()));
		}
		if (blockEntity instanceof CryoFluidPumpBlockEntity pump) {
			return new MachineLoopSound(OukaSounds.CRYO_PUMP_LOOP, pump,
					() -> pump.isRemoved() || pump.state() != PumpState.PUMPING ? 0.0 : 0.4,
					() -> overclocked(pump));
		}
		if (blockEntity instanceof KineticStasisGrinderBlockEntity grinder) {
			return new MachineLoopSound(OukaSounds.STASIS_GRINDER_LOOP, grinder,
					() -> grinder.isRemoved() || grinder.state() != GrinderState.HOLDING ? 0.0 : 0.45,
					() -> overclocked(grinder));
		}
		// Reached only for SMES cells, because init registers nothing else that isn't handled
		// above.
		SmesBatteryBlockEntity cell = (SmesBatteryBlockEntity) blockEntity;
		return new MachineLoopSound(OukaSounds.SMES_HUM, cell,
				() -> !cell.online() ? 0.0 : 0.12 + 0.45 * ratio(Math.abs(cell.flowStrength())),
				() -> 0.75 + 0.55 * cell.permille() / 1000.0);
	}

	/** Overclock pitch factor: overclocked machines hum/whir higher, so the tier reads by ear. */
	static double overclocked(Object machine) {
		// A machine that isn't an Overclock.Holder keeps a factor of 1; a full overclock ratio of
		// 1 raises pitch by 30%.
		return machine instanceof Overclock.Holder holder
				? 1.0 + 0.30 * holder.overclock().ratio() : 1.0;
	}

	/**
	 * Integer division is avoided by dividing by 8.0; a strength of 12 clamps to 1 and a negative
	 * one clamps to 0.
	 */
	private static double ratio(int strength) {
		return Math.clamp(strength / 8.0, 0, 1);
	}

	/** Occasional spark particles along the arcs + an occasional zap sound on one random arc. */
	private static void sparks(ClientLevel level, TeslaPylonBlockEntity pylon) {
		List<TeslaPylonBlockEntity.Arc> arcs = pylon.arcs();
		if (arcs.isEmpty()) {
			return;
		}
		BlockPos origin = pylon.getBlockPos();
		// Seconds, wrapped every hour of game time, used as the arc animation time.
		float time = (level.getGameTime() % 72_000L) / 20F;
		for (TeslaPylonBlockEntity.Arc arc : arcs) {
			// Stronger arcs spark more often (per-tick chance 0.15 + 0.45 * strength / 8).
			float rate = 0.15F + 0.45F * arc.strength() / 8F;
			if (RANDOM.nextFloat() < rate) {
				float[] p = pointOnArc(origin, arc, time, RANDOM.nextFloat());
				// The upward velocity is biased by using -0.3 instead of -0.5, so sparks tend to
				// drift up.
				level.addParticle(ParticleTypes.ELECTRIC_SPARK, origin.getX() + p[0], origin.getY() + p[1], origin.getZ() + p[2], (RANDOM.nextDouble() - 0.5) * 0.12, (RANDOM.nextDouble() - 0.3) * 0.10, (RANDOM.nextDouble() - 0.5) * 0.12);
			}
		}
		// The zap: per-tick chance grows with the arc count (capped at 0.25), at a random point on a random arc.
		if (RANDOM.nextFloat() < Math.min(0.25F, 0.015F * arcs.size())) {
			TeslaPylonBlockEntity.Arc arc = arcs.get(RANDOM.nextInt(arcs.size()));
			// Only the middle 70% of the arc is used, so zaps don't sound at the pylon head or
			// right on the target.
			float[] p = pointOnArc(origin, arc, time, 0.15F + 0.7F * RANDOM.nextFloat());
			level.playLocalSound(origin.getX() + p[0], origin.getY() + p[1], origin.getZ() + p[2], OukaSounds.PYLON_ARC, SoundSource.BLOCKS, 0.35F + 0.35F * RANDOM.nextFloat(), 0.85F + 0.4F * RANDOM.nextFloat(), false);
		}
	}

	/** The point at fraction {@code t} along the arc from the pylon's head to {@code arc.target()}, taken from the same {@link TeslaArcGeometry} path the renderer draws, so sparks sit on the beam. */
	private static float[] pointOnArc(BlockPos origin, TeslaPylonBlockEntity.Arc arc, float time, float t) {
		BlockPos target = arc.target();
		// The end point is the target's block centre relative to the pylon origin; the start at
		// (0.5, 1.72, 0.5) must match the renderer, or sparks leave the beam.
		float dx = target.getX() - origin.getX() + 0.5F;
		float dy = target.getY() - origin.getY() + 0.5F;
		float dz = target.getZ() - origin.getZ() + 0.5F;
		float length = (float) Math.sqrt(sq(dx - 0.5F) + sq(dy - 1.72F) + sq(dz - 0.5F));
		int segments = 16;
		float[] path = TeslaArcGeometry.path(0.5F, 1.72F, 0.5F, dx, dy, dz, TeslaPylonRenderer.seedOf(origin, target), time, segments, TeslaPylonRenderer.amplitudeOf(length));
		// path holds segments + 1 xyz points, so an index of 0..16 reaches both ends; t = 0.5
		// selects point 8.
		int i = Math.clamp(Math.round(t * segments), 0, segments);
		return new float[] { path[i * 3], path[i * 3 + 1], path[i * 3 + 2] };
	}

	private static float sq(float v) {
		return v * v;
	}

	/** The client spin activity for a transceiver. Negative = no animation → the plain hum predicate. */
	private static double transceiverSpin(MatterTransceiverBlockEntity transceiver) {
		Level level = transceiver.getLevel();
		if (level == null) {
			return -1;
		}
		return TransceiverClient.spinActivity(transceiver, level.getGameTime());
	}
}
