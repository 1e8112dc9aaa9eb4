package com.ralvivio.v1.industry.assembly;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The simulation of an assembly line, reduced to a pure state machine: no Minecraft
 * types, no entities, no time source of its own.
 *
 * <p>A job is taken from the floor at the start of a cycle, placed on station 0 at
 * {@link Timing#place()}, and moves one station further each cycle. The job on the last
 * station is pressed at {@link Timing#impact()} and emitted when the next cycle starts.
 */
public final class AssemblyLine<J> {

    /** What the line did this step. */
    public enum Step {
        /** At the loop point with nothing on the line and nothing to start. */
        IDLE,
        /** The finished piece has nowhere to go; the whole line freezes on it. */
        BLOCKED,
        /** The line has work but no power, so its phase stands still. */
        UNPOWERED,
        /** Advanced one tick. */
        RUNNING,
    }

    /** The line's view of where jobs come from and go to. */
    public interface Floor<J> {
        /** Is there a job ready to start? */
        boolean canStart();

        /** Take the next job. Called only when {@link #canStart} returned true. */
        J start();

        /** Will the output take it right now? A full one freezes the line rather than lose the item. */
        boolean outputTakes(J job);

        void emit(J job);
    }

    /** Tick counts for one cycle and the number of stations. */
    public record Timing(int cycle, int place, int impact, int stations) {
        /**
         * 58-tick cycle: the job is placed at tick 24, pressed at tick 55, over 4 stations.
         */
        public static final Timing OLD = new Timing(58, 24, 55, 4);
    }

    private final Timing timing;

    /** Where in the cycle the line is, in ticks since the loop point. */
    private int phase;

    /** The conveyor stations, 0 the entry and the last one under the press. */
    private final Object[] stations;

    /** A job taken from the floor but not yet placed on the first station. */
    private J carried;

    /** The job that left the last station at the latest index. */
    private J ejected;

    /** Whether a job was started in the current cycle. */
    private boolean started;

    /** Whether the press struck in the previous cycle. */
    private boolean pressedBefore;

    /** Whether the press has struck in the current cycle. */
    private boolean pressedNow;

    public AssemblyLine() {
        this(Timing.OLD);
    }

    public AssemblyLine(Timing timing) {
        this.timing = timing;
        this.stations = new Object[timing.stations()];
    }

    public Timing timing() {
        return timing;
    }

    /**
     * One game tick for the leading line.
     *
     * <p>{@code power} is consulted only once the line would otherwise move.
     *
     * @return what the line did, for the caller to animate.
     */
    public Step step(BooleanSupplier power, Floor<J> floor) {
        if (phase == 0) {
            // Only the loop point may stop the line, so a cycle once begun always runs to its end.
            if (empty() && !floor.canStart()) return Step.IDLE;
            J last = station(timing.stations() - 1);
            // Checked before power so a full output reports BLOCKED rather than UNPOWERED, and the
            // finished job stays on the last station rather than being lost.
            if (last != null && !floor.outputTakes(last)) return Step.BLOCKED;
        }
        if (!power.getAsBoolean()) return Step.UNPOWERED;
        advance();
        // Phase 1 is the first tick after the loop point: the finished job is emitted, then a new
        // one is taken, so the job on the last station leaves before the next is carried in.
        if (phase == 1) {
            J out = index();
            if (out != null) floor.emit(out);
            if (floor.canStart()) {
                carried = floor.start();
                started = true;
            }
        }
        return Step.RUNNING;
    }

    /** One tick following another line: advances and indexes without touching any floor. */
    public void follow() {
        // Must be called once per tick alongside the leading line's step so both share the same
        // phase; it never emits or starts, so whatever the follower indexes off is only kept in
        // ejected.
        advance();
        if (phase == 1) index();
    }

    /** Moves the phase on by one tick and runs the placement or the press strike. */
    private void advance() {
        // Wraps to 0 at cycle; with the old timing phase runs 0..57.
        phase = (phase + 1) % timing.cycle();
        if (phase == timing.place() && carried != null) {
            stations[0] = carried;
            carried = null;
        } else if (phase == timing.impact() && stations[timing.stations() - 1] != null) {
            pressedNow = true;
        }
    }

    /** Shifts every station one along and returns the job that fell off the end. */
    private J index() {
        J out = station(timing.stations() - 1);
        System.arraycopy(stations, 0, stations, 1, timing.stations() - 1);
        stations[0] = null;
        ejected = out;
        // Indexing opens a new cycle, so the per-cycle flags reset here, and the strike of the
        // ending cycle moves to pressedBefore.
        started = false;
        pressedBefore = pressedNow;
        pressedNow = false;
        return out;
    }

    public int phase() {
        return phase;
    }

    public J station(int index) {
        @SuppressWarnings("unchecked")
        J job = (J) stations[index];
        return job;
    }

    public J carried() {
        return carried;
    }

    public J ejected() {
        return ejected;
    }

    public boolean started() {
        return started;
    }

    public boolean pressedBefore() {
        return pressedBefore;
    }

    public boolean pressedNow() {
        return pressedNow;
    }

    /** Nothing carried and no station occupied. */
    public boolean empty() {
        if (carried != null) return false;
        for (Object station : stations) {
            if (station != null) return false;
        }
        return true;
    }

    /** Whether arm {@code arm} has work this cycle. */
    public boolean armActive(int arm) {
        // Arm 1 and 3 follow stations 1 and 2; arm 2 follows the job started this cycle. Other arm
        // numbers never have work.
        return switch (arm) {
            case AssemblyMotions.WELD -> stations[1] != null;
            case AssemblyMotions.PICK -> started;
            case AssemblyMotions.FASTEN -> stations[2] != null;
            default -> false;
        };
    }

    /** Whether a job sits under the press. */
    public boolean presses() {
        return stations[timing.stations() - 1] != null;
    }

    /** Restore a saved snapshot. */
    public void restore(int phase, J[] stations, J carried, J ejected, boolean started, boolean pressedBefore,
                        boolean pressedNow) {
        // floorMod keeps a saved phase inside 0..cycle-1 even if the timing shortened or the value
        // is negative.
        this.phase = Math.floorMod(phase, timing.cycle());
        Arrays.fill(this.stations, null);
        // Saved stations beyond this line's count are dropped; missing ones stay empty.
        for (int s = 0; s < Math.min(stations.length, timing.stations()); s++) {
            this.stations[s] = stations[s];
        }
        this.carried = carried;
        this.ejected = ejected;
        this.started = started;
        this.pressedBefore = pressedBefore;
        this.pressedNow = pressedNow;
    }
}
