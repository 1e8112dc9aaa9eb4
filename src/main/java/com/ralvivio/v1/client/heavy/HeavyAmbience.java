package com.ralvivio.v1.client.heavy;

import com.ralvivio.v1.industry.heavy.AmbientMachine;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.machine.PartLayout;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Plays the heavy machines' ambient cues on the client tick.
 *
 * <p>Loaded machines are tracked as their block entities load and unload; each client tick, a
 * machine within 24 blocks of the listener that is active and due plays its cue from the centre of
 * its part layout.
 */
public final class HeavyAmbience {

    /**
     * Filled and emptied only by the client block-entity load and unload events; the load handler
     * skips a machine already listed, so no machine is held twice.
     */
    private static final List<HeavyMachineBlockEntity> MACHINES = new ArrayList<>();

    /** Client-side cues played. */
    private static long played;

    private HeavyAmbience() {
    }

    public static void init() {
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof HeavyMachineBlockEntity machine && !MACHINES.contains(machine)) {
                MACHINES.add(machine);
            }
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, level) -> {
            if (blockEntity instanceof HeavyMachineBlockEntity machine) {
                MACHINES.remove(machine);
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(HeavyAmbience::tick);
    }

    /** @return how many client cues have been played. */
    public static long cuesPlayed() {
        return played;
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        int count = MACHINES.size();
        if (level == null || client.player == null || client.isPaused() || count == 0) {
            return;
        }
        double earX = client.player.getX();
        double earY = client.player.getEyeY();
        double earZ = client.player.getZ();
        double range = 24.0;
        long now = level.getGameTime();
        // Holds the index of the last removed or level-changed machine seen this pass, or -1 when
        // none; removing during the loop would shift the indices still to be visited.
        int gone = -1;
        for (int i = 0; i < count; i++) {
            HeavyMachineBlockEntity machine = MACHINES.get(i);
            if (machine.isRemoved() || machine.getLevel() != level) {
                gone = i;
                continue;
            }

            BlockPos pos = machine.getBlockPos();
            // Distance is taken from the block centre to the player's eye, compared squared
            // against 24 squared (576) to avoid a square root.
            double dx = pos.getX() + 0.5 - earX;
            double dy = pos.getY() + 0.5 - earY;
            double dz = pos.getZ() + 0.5 - earZ;
            if (dx * dx + dy * dy + dz * dz > range * range) {
                continue;
            }
            if (!wantsCue(machine)) {
                continue;
            }
            // A machine with ambientEvery() of 20 and ambientPhase() of 3 plays on game times 3,
            // 23, 43 and so on.
            if (!cueDue(now, machine.ambientPhase(), machine.ambientEvery())) {
                continue;
            }
            play(level, machine);
        }
        // Only the last stale machine is dropped per tick; the rest follow on later ticks.
        if (gone >= 0) {
            MACHINES.remove(gone);
        }
    }

    /** Should this machine sing at all this cycle -- active, and with a cue to play. */
    private static boolean wantsCue(AmbientMachine machine) {
        return machine.ambientActive() && machine.ambientCue() != null;
    }

    private static void play(ClientLevel level, HeavyMachineBlockEntity machine) {
        SoundEvent cue = machine.ambientCue();
        // The cue is read again here, so a null between wantsCue and play still plays nothing.
        if (cue == null) {
            return;
        }

        PartLayout layout = machine.spec().layout();
        // Pixel offsets at 16 to the block: 8 times (min + max) is the midpoint of the layout's
        // side span in pixels, and 8 times height puts the sound halfway up the layout.
        double[] at = ModelSpace.toWorld(machine.getBlockPos(), machine.facing(),
                8.0 * (layout.sideMin() + layout.sideMax()), 8.0 * layout.height(),
                -8.0 * (layout.frontMin() + layout.frontMax()));
        float load = machine.ambientLoad();
        level.playLocalSound(at[0], at[1], at[2], cue, SoundSource.BLOCKS, cueVolume(load), cuePitch(load), false);
        played++;
    }

    /**
     * Whether a cue should fire this client tick: {@code every} ticks apart, offset by
     * {@code phase}. Never fires when {@code every} is not positive.
     */
    static boolean cueDue(long clientTick, long phase, int every) {
        if (every <= 0) {
            return false;
        }
        // floorMod keeps the remainder in 0 to every-1 even for negative ticks, so a phase outside
        // that range never fires.
        return Math.floorMod(clientTick, (long) every) == phase;
    }

    /** The cue's volume at the given load. */
    static float cueVolume(float load) {
        // Load is clamped to 0..1, so volume runs 0.30 at idle to 0.60 at full load.
        return 0.30F + 0.30F * Math.clamp(load, 0.0F, 1.0F);
    }

    /** The cue's pitch at the given load. */
    static float cuePitch(float load) {
        // Pitch runs 0.92 at idle to 1.08 at full load; out-of-range loads are clamped first.
        return 0.92F + 0.16F * Math.clamp(load, 0.0F, 1.0F);
    }
}
