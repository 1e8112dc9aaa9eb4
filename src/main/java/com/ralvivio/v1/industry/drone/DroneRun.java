package com.ralvivio.v1.industry.drone;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * One drone hop, advanced tick by tick as pure data, so it can be run without a level.
 *
 * <p>A hop has three phases: it launches from home and flies to {@code deliveryPoint} beside the
 * receiving pad, hovers there and unloads ({@link Phase#UNLOADING}), then flies back home.
 */
public final class DroneRun<T> {

    /** Ticks between unload attempts while hovering. */
    public static final int UNLOAD_EVERY = 10;

    /** Horizontal distance of the delivery point from the pad. */
    public static final double DELIVERY_OFFSET = 2.5;

    /** Height of the delivery point above the pad. */
    public static final double DELIVERY_UP = 2.0;

    /** Slots tried in order: front first, then alternating sides outward. */
    static final int[] DELIVERY_SLOTS = {0, 1, -1, 2, -2};

    /** Angle between neighbouring slots around the pad. */
    public static final double DELIVERY_SLOT_DEGREES = 45.0;

    /**
     * Radius of the drone body.
     */
    public static final double DRONE_RADIUS = 0.9;

    /** Minimum horizontal spacing {@link #freeSlot} looks for between delivery points. */
    public static final double DELIVERY_SEPARATION = 1.8;

    /** Seconds over which the cargo clamp opens once the return leg starts. */
    public static final double RELEASE_SECONDS = 0.5;

    /**
     * Tick order is always OUTBOUND, UNLOADING, RETURNING, DONE; DONE is final and tick does
     * nothing more.
     */
    public enum Phase {
        /** In the air, home to the delivery point. */
        OUTBOUND,
        /** Hovering at the delivery point, handing over cargo. */
        UNLOADING,
        /** Receiver to home. */
        RETURNING,
        DONE
    }

    /** What a hop needs from the world around it. */
    public interface World<T> {
        /**
         * Whether the receiver's chunk is loaded; unloading waits while it is not.
         */
        boolean isLoaded(long receiver);

        /** Whether the receiver is still a port. */
        boolean isPort(long receiver);

        /** Hands over the cargo and returns what could not be taken. Only called when {@link #isPort}
         * holds. */
        List<T> insert(long receiver, List<T> cargo);
    }

    private final long home;
    private final long destination;
    private final double[] homePoint;
    private final double[] destinationPoint;
    private final double homeYaw;
    private final int slot;
    private final double[] deliveryPoint;

    private Phase phase;
    private long legStart;
    private DroneFlight leg;
    /** Tick a touchdown was last reported on, so each one is reported once. */
    private long touchdownTick = Long.MIN_VALUE;
    private List<T> cargo;
    private final double cruiseSpeed;

    public DroneRun(
        long home, double[] homePoint, double homeYaw, long destination, double[] destinationPoint,
        int slot, List<T> cargo, long now
    ) {
        this(home, homePoint, homeYaw, destination, destinationPoint, slot, cargo, Phase.OUTBOUND, now,
            12.0);
    }

    public DroneRun(
        long home, double[] homePoint, double homeYaw, long destination, double[] destinationPoint,
        int slot, List<T> cargo, long now, double cruiseSpeed
    ) {
        this(home, homePoint, homeYaw, destination, destinationPoint, slot, cargo, Phase.OUTBOUND, now, cruiseSpeed);
    }

    public DroneRun(
        long home, double[] homePoint, double homeYaw, long destination, double[] destinationPoint,
        int slot, List<T> cargo, Phase phase, long legStart
    ) {
        this(home, homePoint, homeYaw, destination, destinationPoint, slot, cargo, phase, legStart,
            12.0);
    }

    /**
     * A run built in UNLOADING holds the outbound leg, and one built in DONE the inbound leg, so
     * the flight matches the phase it resumes in.
     */
    public DroneRun(
        long home, double[] homePoint, double homeYaw, long destination, double[] destinationPoint,
        int slot, List<T> cargo, Phase phase, long legStart, double cruiseSpeed
    ) {
        // Before the leg is built: the leg's length depends on it.
        this.cruiseSpeed = cruiseSpeed;
        this.home = home;
        this.destination = destination;
        // Points are cloned in and out so callers cannot move a run's path after building it.
        this.homePoint = homePoint.clone();
        this.destinationPoint = destinationPoint.clone();
        this.homeYaw = homeYaw;
        this.slot = slot;
        this.deliveryPoint = deliveryPoint(homePoint, destinationPoint, slot);
        // Cargo is copied so the caller's list is never changed by unloading.
        this.cargo = new ArrayList<>(cargo);
        this.phase = phase;
        this.legStart = legStart;
        this.leg = switch (phase) {
            case OUTBOUND, UNLOADING -> outbound();
            case RETURNING, DONE -> inbound();
        };
    }

    private DroneFlight outbound() {
        return new DroneFlight(homePoint, deliveryPoint, homeYaw, arrivalYaw(), true, false, cruiseSpeed);
    }

    /** Leaves from the same delivery point the outbound leg flew to. */
    private DroneFlight inbound() {
        return new DroneFlight(deliveryPoint, homePoint, arrivalYaw(), homeYaw, false, true, cruiseSpeed);
    }

    /** The cruise heading from home to the delivery point, also held while hovering. */
    private double arrivalYaw() {
        return DroneFlight.cruiseHeading(homePoint, deliveryPoint);
    }

    /**
     * The hover point beside the pad: {@link #DELIVERY_OFFSET} out on the bearing toward home,
     * turned by {@code slot} times {@link #DELIVERY_SLOT_DEGREES}, and {@link #DELIVERY_UP} above it.
     */
    public static double[] deliveryPoint(double[] homePoint, double[] pad, int slot) {
        double dx = homePoint[0] - pad[0];
        double dz = homePoint[2] - pad[2];
        // With home straight above or on the pad there is no bearing, so the front slot points
        // along +Z.
        double toward = Math.hypot(dx, dz) < 1e-6 ? 0 : Math.atan2(dx, dz);
        // Slot 1 turns 45 degrees one way, -1 the other, 2 and -2 give 90; DELIVERY_OFFSET 2.5 out
        // and 2.0 up.
        double angle = toward + Math.toRadians(slot * DELIVERY_SLOT_DEGREES);
        return new double[] { pad[0] + Math.sin(angle) * DELIVERY_OFFSET,
            pad[1] + DELIVERY_UP, pad[2] + Math.cos(angle) * DELIVERY_OFFSET };
    }

    /**
     * The first slot whose delivery point is at least {@link #DELIVERY_SEPARATION} from every taken
     * point; the front slot if none is.
     */
    public static int freeSlot(double[] homePoint, double[] pad, List<double[]> taken) {
        return freeSlot(homePoint, pad, taken, point -> false);
    }

    /**
     * As above, but also passing over any point {@code blocked} rejects. If every clear slot is
     * blocked, the first clear one is used.
     */
    public static int freeSlot(
        double[] homePoint, double[] pad, List<double[]> taken, Predicate<double[]> blocked
    ) {
        // Remembers the first slot that is far enough from taken points but blocked, as a
        // fallback.
        Integer apartButBlocked = null;
        for (int slot : DELIVERY_SLOTS) {
            double[] p = deliveryPoint(homePoint, pad, slot);
            boolean apart = true;
            for (double[] q : taken) {
                if (Math.hypot(p[0] - q[0], p[2] - q[2]) < DELIVERY_SEPARATION) {
                    apart = false;
                    break;
                }
            }
            if (!apart) continue;
            if (!blocked.test(p)) return slot;
            if (apartButBlocked == null) apartButBlocked = slot;
        }
        // With every slot too close to another drone, the front slot is shared.
        return apartButBlocked != null ? apartButBlocked : DELIVERY_SLOTS[0];
    }

    /**
     * Advances the hop one tick; true the moment it changes phase.
     *
     * <p>While hovering, unloading is tried every {@link #UNLOAD_EVERY} ticks, and only while the
     * receiver is loaded. Cargo the port cannot take keeps the drone hovering; a receiver that is no
     * longer a port sends it home with its cargo.
     */
    public boolean tick(long now, World<T> world) {
        switch (phase) {
            case OUTBOUND -> {
                // Leg time is measured from legStart in seconds, 20 ticks each.
                if (seconds(now) >= leg.seconds()) {
                    phase = Phase.UNLOADING;
                    legStart = now;
                    return true;
                }
            }
            case UNLOADING -> {
                // Attempts fall on every tenth tick counted from arrival, so the first try is the
                // arrival tick itself if this runs again on it.
                if ((now - legStart) % UNLOAD_EVERY != 0) return false;
                if (!world.isLoaded(destination)) return false;
                // A receiver no longer a port skips insertion, so the drone returns still carrying
                // its cargo.
                if (world.isPort(destination)) {
                    // The leftover list replaces the cargo, so items taken are never handed over
                    // twice.
                    cargo = new ArrayList<>(world.insert(destination, cargo));
                    // Not everything fit: keep hovering and try again later.
                    if (!cargo.isEmpty()) return false;
                }
                phase = Phase.RETURNING;
                legStart = now;
                // The return leg starts now, so its timing and clamp release count from the moment
                // unloading ended.
                leg = inbound();
                return true;
            }
            case RETURNING -> {
                if (seconds(now) >= leg.seconds()) {
                    phase = Phase.DONE;
                    legStart = now;
                    return true;
                }
            }
            case DONE -> {}
        }
        return false;
    }

    private double seconds(double now) {
        return (now - legStart) / 20.0;
    }

    public double[] position(double now) {
        return switch (phase) {
            case OUTBOUND, RETURNING -> leg.position(seconds(now));
            case UNLOADING -> deliveryPoint.clone();
            case DONE -> homePoint.clone();
        };
    }

    /**
     * True on the tick the current leg crosses {@link DroneFlight#touchdown() leg.touchdown()}, once
     * per landing. Only a leg that settles at its end touches down.
     */
    public boolean touchesDown(long now) {
        if (!flying() || !leg.settlesAtEnd() || now == touchdownTick) return false;
        double at = leg.touchdown();
        // Fires only on the tick whose previous tick was before the touchdown time and this one at
        // or past it, so a skipped or repeated tick cannot report twice.
        if (seconds(now - 1) >= at || seconds(now) < at) return false;
        touchdownTick = now;
        return true;
    }

    private boolean flying() {
        return phase == Phase.OUTBOUND || phase == Phase.RETURNING;
    }

    public double tiltDegrees(double now) {
        return flying() ? leg.tiltDegrees(seconds(now)) : 0;
    }

    public double headingDegrees(double now) {
        return switch (phase) {
            case OUTBOUND, RETURNING -> leg.headingDegrees(seconds(now));
            case UNLOADING -> arrivalYaw();
            case DONE -> homeYaw;
        };
    }

    public double sink(double now) {
        return switch (phase) {
            case OUTBOUND, RETURNING -> leg.sink(seconds(now));
            case UNLOADING -> 0;
            case DONE -> 1;
        };
    }

    public double hover(double now) {
        return switch (phase) {
            case OUTBOUND, RETURNING -> leg.hover(seconds(now));
            case UNLOADING -> 1;
            case DONE -> 0;
        };
    }

    /** Hover bob scaled by {@link #hover}, blending from the loaded to the empty bob as the clamp opens. */
    public double bob(double now) {
        double strength = hover(now);
        if (strength <= 0) return 0;
        // The bob follows absolute game time, not leg time, so it stays smooth across phase
        // changes.
        double seconds = now / 20.0;
        double full = DroneFlight.bob(seconds, true);
        double empty = DroneFlight.bob(seconds, false);
        return strength * (full + (empty - full) * released(now));
    }

    public double clampOpen(double now) {
        return released(now);
    }

    /** 0 while carrying cargo, easing to 1 over {@link #RELEASE_SECONDS} once the return leg starts empty. */
    private double released(double now) {
        if (loaded()) return 0;
        // The clamp eases open from the start of the return leg; an empty drone in any other phase
        // is shown fully open.
        if (phase == Phase.RETURNING) return DroneFlight.smooth(seconds(now) / RELEASE_SECONDS);
        return 1;
    }

    public Phase phase() {
        return phase;
    }

    public double cruiseSpeed() {
        return cruiseSpeed;
    }

    public long legStart() {
        return legStart;
    }

    public long home() {
        return home;
    }

    public long destination() {
        return destination;
    }

    public double[] homePoint() {
        return homePoint.clone();
    }

    public double[] destinationPoint() {
        return destinationPoint.clone();
    }

    public double[] deliveryPoint() {
        return deliveryPoint.clone();
    }

    public int slot() {
        return slot;
    }

    public double homeYaw() {
        return homeYaw;
    }

    public List<T> cargo() {
        return List.copyOf(cargo);
    }

    public boolean loaded() {
        // Cargo left over from a failed unload keeps this true on the way home.
        return !cargo.isEmpty();
    }
}
