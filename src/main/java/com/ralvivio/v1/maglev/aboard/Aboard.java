package com.ralvivio.v1.maglev.aboard;

import com.ralvivio.v1.maglev.motion.CarPose;

import net.minecraft.world.entity.Entity;

/**
 * One rider's registration inside one frame host. The rider's feet are kept in the host's
 * local coordinates ({@code lx/ly/lz}) and mapped to the world through {@link #snapshot}.
 */
public final class Aboard {

    /** The frame host this rider is registered with. */
    private final Entity host;
    /** True for a client-side mirror; such riders keep vanilla collision. */
    private final boolean remote;

    /** The host pose last applied to this rider. */
    public final CarPose snapshot = new CarPose();

    /** Feet position in the host's local coordinates. */
    public double lx, ly, lz;

    /** Last game time the rider was inside the host's stay bounds. */
    public long lastInsideTick;

    /** Waiting for the client; the rider leaves once the game time passes {@link #awaitingUntil}. */
    public boolean awaitingClient;
    /** Deadline for {@link #awaitingClient}, in level game time. */
    public long awaitingUntil;
    /** Until this game time a drifted rider is put back at its local position instead of re-deriving it. */
    public long pinnedUntil;

    /** Reusable collision flags for this rider. */
    public final FrameMove move = new FrameMove();

    /**
     * Scratch fields left unexplained here; nothing in this class reads or writes them.
     */
    public double tx, ty, tz;
    public int steps;

    /**
     * The host and the remote flag are fixed for the life of a registration; hand-over builds a
     * new one.
     */
    public Aboard(final Entity host, final boolean remote) {
        this.host = host;
        this.remote = remote;
    }

    public Entity host() {
        return host;
    }

    public boolean remote() {
        return remote;
    }
}
