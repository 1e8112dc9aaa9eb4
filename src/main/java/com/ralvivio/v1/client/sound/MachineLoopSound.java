package com.ralvivio.v1.client.sound;

import java.util.function.DoubleSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Generic machine loop: a local in-world looping sound whose volume/pitch
 * chase a target each tick (one-pole smoothing, see {@link #EASE}).
 *
 * <p>Targets are read from the client's BlockEntity.
 */
public final class MachineLoopSound extends AbstractTickableSoundInstance {

	/** One-pole convergence factor per tick. */
	public static final float EASE = 0.12F;
	/** Below this the loop is inaudible — it fades to silence and stops itself. */
	public static final float SILENT = 0.01F;

	private final BlockEntity machine;
	private final DoubleSupplier targetVolume;
	private final DoubleSupplier targetPitch;

	public MachineLoopSound(SoundEvent event, BlockEntity machine, DoubleSupplier targetVolume, DoubleSupplier targetPitch) {
		super(event, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
		this.machine = machine;
		this.targetVolume = targetVolume;
		this.targetPitch = targetPitch;
		this.looping = true;
		this.delay = 0;
		this.x = machine.getBlockPos().getX() + 0.5;
		this.y = machine.getBlockPos().getY() + 0.5;
		this.z = machine.getBlockPos().getZ() + 0.5;
		// Start near-silent and ease in so the hum doesn't pop on.
		this.volume = 0.02F;
		// Pitch starts at its target so only the volume eases in; it isn't clamped here, but the
		// first tick clamps it to 0.5..2.0.
		this.pitch = (float) targetPitch.getAsDouble();
	}

	/** Which machine this loop belongs to. */
	public BlockEntity machine() {
		return machine;
	}

	/**
	 * Runs once per sound-engine tick while playing; the targets are read fresh each time, so
	 * machine state changes show up without rebuilding the loop.
	 */
	@Override
	public void tick() {
		// Self-stop the moment the machine is gone — no loop outlives its source.
		if (machine.isRemoved()) {
			stop();
			return;
		}
		// Negative targets are treated as zero, so a bad supplier value can only silence the loop
		// and never inverts the easing.
		float wantVolume = (float) Math.max(0, targetVolume.getAsDouble());
		float wantPitch = (float) Math.clamp(targetPitch.getAsDouble(), 0.5, 2.0);
		// Each tick closes 12% of the remaining gap; from 0.02 toward 0.5, the volume is about
		// 0.08 after one tick and about 0.42 after fourteen.
		volume += (wantVolume - volume) * EASE;
		pitch += (wantPitch - pitch) * EASE;
		// Zero target and faded out → stop the loop.
		if (wantVolume <= 0 && volume < SILENT) {
			stop();
		}
	}

	@Override
	public boolean canStartSilent() {
		return true;
	}

	/** Stops the loop. */
	public void finish() {
		stop();
	}
}
