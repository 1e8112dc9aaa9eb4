package com.ralvivio.v1.sorcery.blades;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.blades.net.PhantomImpactPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

import org.jspecify.annotations.Nullable;

/**
 * The blades still cooking on a block. A facade over the level's {@link BlastQueue}: the queue's
 * arrays are the one source of truth.
 */
public final class PendingBlasts {
    /** Fuses alive at once in one dimension (see {@link PhantomFlights#CAPACITY}). */
    public static final int CAPACITY = PhantomFlights.CAPACITY;

    private PendingBlasts() {}

    /** Fuses alive at once in {@code level}. */
    public static int planted(ServerLevel level) {
        return PhantomFlights.state(level).blasts.count;
    }

    /** Fuses alive at once that {@code owner} set. */
    public static int plantedBy(ServerLevel level, ServerPlayer owner) {
        return PhantomFlights.state(level).blasts.countOwned(owner);
    }

    /** Schedules a fuse to fire at {@code due}, tagged with the blade's id and class. Returns false
     *  when the queue refuses it: the caller then shatters the blade empty. */
    public static boolean add(
            ServerLevel level, long due, int bladeId, int bladeClass, double x, double y, double z,
            @Nullable ServerPlayer owner) {
        return PhantomFlights.state(level).blasts.push(due, bladeId, bladeClass, x, y, z, owner);
    }

    /**
     * Fires every fuse that has come due, at most {@code budget} of them. Returns the number that
     * fired.
     */
    static int fire(ServerLevel level, long clock, int budget) {
        // The clock passed in is the one tickLevel has just advanced, so a fuse due on this tick
        // fires now, before any blade steps.
        PhantomFlights.LevelState s = PhantomFlights.state(level);
        BlastQueue q = s.blasts;
        BlastQueue.Blast b = s.scratch;
        int fired = 0;
        while (q.ready(clock, fired, budget)) {
            q.pop(b);
            fired++;
            var owner = b.owner;
            // Copying the owner out first keeps it usable below while the scratch, shared across
            // ticks, no longer pins the player.
            b.owner = null; // the scratch holds what the queue threw away — drop the reference
            // The cap is shared across every fuse fired this tick; blasts past the fourth still
            // deal damage and send their impact, only silently.
            if (s.blastSounds < PhantomFlights.SOUNDS_PER_TICK) {
                s.blastSounds++;
                level.playSound(
                        null,
                        BlockPos.containing(b.x, b.y, b.z),
                        OukaSounds.SORCERY_BLADE_BLAST,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f);
            }
            // The blast only hurts while its owner is alive and still in this level.
            if (owner != null && !owner.isRemoved() && owner.level() == level) {
                PhantomBlast.detonate(level, b.x, b.y, b.z, owner);
            }
            // Sent whether or not the blast hurt anyone, so watchers see every fuse end even when
            // its owner has left or died.
            PhantomFlights.sendImpact(
                    level,
                    b.id,
                    PhantomImpactPayload.BLAST,
                    b.bladeClass,
                    b.x,
                    b.y,
                    b.z,
                    0,
                    0,
                    0,
                    0);
        }
        return fired;
    }
}
