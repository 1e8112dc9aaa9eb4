package com.ralvivio.v1.client.sound;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;

/**
 * A single looping conveyor sound that is moved to follow a belt network;
 * its volume grows with the network's active runs and its pitch with the
 * cargo carried.
 */
public final class ConveyorRollSound extends AbstractTickableSoundInstance {

    private float wantVolume;
    private float wantPitch = 1.0F;

    public ConveyorRollSound(BlockPos at) {
        super(OukaSounds.CONVEYOR_ROLL, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        looping = true;
        this.delay = 0;
        volume = 0.02F;
        moveTo(at);
    }

    /** Retarget at the listened-to network: its runs, its cargo. */
    public void follow(BlockPos anchor, int active, int cargo) {
        // With no anchor or no active runs the target pitch and position are kept; only the volume
        // fades to zero.
        if (anchor == null || active <= 0) {
            wantVolume = 0;
            return;
        }
        moveTo(anchor);
        // Volume scales with active runs and saturates at 8: 2 runs give 0.15 + 0.35 * 0.25 =
        // 0.2375, 8 or more give 0.5.
        wantVolume = 0.15F + 0.35F * Math.min(1F, active / 8F);
        // A loaded network whines up; an empty one idles low.
        wantPitch = 0.9F + 0.2F * Math.min(1F, cargo / (active * 4F));
    }

    private void moveTo(BlockPos at) {
        x = at.getX() + 0.5D;
        y = at.getY() + 0.4D;
        z = at.getZ() + 0.5D;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        // Each tick closes 12% of the gap, so the volume and pitch glide rather than jump.
        volume += (wantVolume - volume) * 0.12F;
        pitch += (Math.clamp(wantPitch, 0.5F, 2.0F) - pitch) * 0.12F;
        // Stops only once fading was requested and the volume is inaudible, so a follow with
        // active runs before then keeps the loop.
        if (wantVolume <= 0 && volume < 0.01F) {
            stop();
        }
    }

    /** Stops the loop immediately. */
    public void finish() {
        stop();
    }
}
