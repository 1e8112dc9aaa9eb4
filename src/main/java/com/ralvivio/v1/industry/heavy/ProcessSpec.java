package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.machine.PartLayout;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

import org.jspecify.annotations.Nullable;

/**
 * The data of a heavy machine form: its id, part layout, draw, utilities, slots, water use, sound cues and
 * steam vent.
 *
 * <p>Most forms are <b>processors</b>: they run recipe cycles and may require utilities. A <b>provider</b>
 * supplies exactly one utility, has no slots and requires nothing. A form with no output slots is a
 * <b>generator</b> and may have up to {@link #MAX_GENERATOR_SLOTS} input slots. A processor may have one
 * fuel slot. The machine id a recipe names is {@code "ouka:" + id}.
 *
 * <p>{@code waterPerTick} is only for providers; {@code waterPerCycle} is only for processors, and is zero
 * or at least {@link #MIN_WATER_PER_CYCLE}.
 */
public final class ProcessSpec {

    /** The most input slots of a non-generator and the most output slots of any form. */
    public static final int MAX_SLOTS = 3;
    /**
     * A generator, a form with no output slots, may take up to this many input slots.
     */
    public static final int MAX_GENERATOR_SLOTS = 6;

    /** Cycles of per-cycle water the cooling buffer holds. */
    public static final int WATER_BUFFER_CYCLES = 2;

    /** A cycle's water is zero or at least this. */
    public static final long MIN_WATER_PER_CYCLE = 20;

    /** A machine's sounds; a {@code null} supplier is silent. */
    public record Cues(
            @Nullable Supplier<SoundEvent> hum,
            /** The hum's cadence in ticks. */
            int humEvery,
            /** Played when a cycle starts; {@code done} when it ends. */
            @Nullable Supplier<SoundEvent> start,
            @Nullable Supplier<SoundEvent> done,
            /** Played when the machine stops. */
            @Nullable Supplier<SoundEvent> stop) {

        public static final Cues NONE = new Cues(null, 1, null, null, null);
    }

    /** Where a machine vents steam, in block-local pixels, with the puff rate and how far puffs rise. */
    public record Vent(double xPx, double yPx, double zPx, float rate, float rise) {}

    private final String id;
    private final String machineId;
    private final PartLayout layout;
    private final long drawPerTick;
    private final int requires;
    private final int provides;
    private final int inputSlots;
    private final int outputSlots;
    private final int fuelSlots;
    private final long waterPerTick;
    private final long waterPerCycle;
    private final Cues cues;
    private final @Nullable Vent vent;

    private ProcessSpec(Builder builder) {
        this.id = builder.id;
        // Recipes name machines by this string, so the namespace must match the one used in recipe
        // data.
        this.machineId = "ouka:" + builder.id;
        this.layout = builder.layout;
        this.drawPerTick = builder.drawPerTick;
        this.requires = builder.requires;
        // A provider's single utility is stored as its bit, so provides() is 0 exactly for
        // processors.
        this.provides = builder.provides == null ? 0 : builder.provides.bit();
        this.inputSlots = builder.inputSlots;
        this.outputSlots = builder.outputSlots;
        this.fuelSlots = builder.fuelSlots;
        this.waterPerTick = builder.waterPerTick;
        this.waterPerCycle = builder.waterPerCycle;
        this.cues = builder.cues;
        this.vent = builder.vent;
    }

    public String id() {
        return id;
    }

    public String machineId() {
        return machineId;
    }

    public PartLayout layout() {
        return layout;
    }

    /** The machine's energy draw per tick. */
    public long drawPerTick() {
        return drawPerTick;
    }

    public int requires() {
        return requires;
    }

    /** The utility a provider supplies as {@link Utility#bit()}, or {@code 0} for a processor. */
    public int provides() {
        return provides;
    }

    public int inputSlots() {
        return inputSlots;
    }

    public int outputSlots() {
        return outputSlots;
    }

    public int fuelSlots() {
        return fuelSlots;
    }

    public long waterPerTick() {
        return waterPerTick;
    }

    public long waterPerCycle() {
        return waterPerCycle;
    }

    /** What the cooling buffer holds: {@link #WATER_BUFFER_CYCLES} of the per-cycle upkeep. */
    public long waterBuffer() {
        // For example, 20 mB a cycle gives a 40 mB buffer; a form with no per-cycle water has no
        // buffer.
        return waterPerCycle * WATER_BUFFER_CYCLES;
    }

    /** True if either the per-tick or per-cycle water use is set. */
    public boolean isWaterUser() {
        return waterPerTick > 0 || waterPerCycle > 0;
    }

    public Cues cues() {
        return cues;
    }

    public @Nullable Vent vent() {
        return vent;
    }

    /** A provider: supplies a utility and runs no cycles. */
    public boolean isProvider() {
        return provides != 0;
    }

    /** A processor: runs recipe cycles. */
    public boolean isProcessor() {
        return provides == 0;
    }

    /** A cycle's energy spread over its ticks, rounded up so the last partial tick is paid for. */
    public static long drawPerTickFor(long joules, int ticks) {
        // Zero joules is allowed and gives a draw of 0; a tick count of 0 or less is rejected, so
        // the division below cannot divide by zero.
        if (joules < 0 || ticks < 1) {
            throw new IllegalArgumentException("a cycle needs energy >= 0 over >= 1 step: " + joules + " J over " + ticks);
        }
        // For example, 100 J over 3 ticks is 34 per tick, so 102 J are paid in total, never less
        // than the cycle costs.
        return Math.ceilDiv(joules, ticks);
    }

    public static Builder processor(String id, PartLayout layout, long drawPerTick) {
        return new Builder(id, layout, drawPerTick, null);
    }

    public static Builder provider(String id, PartLayout layout, long drawPerTick, Utility provides) {
        return new Builder(id, layout, drawPerTick, provides);
    }

    /** The construction rules: {@code null} if the values make a valid spec, otherwise the problem. */
    static @Nullable String problem(String id, long drawPerTick, int inputSlots, int outputSlots,
                                    int requires, int provides, long waterPerTick) {
        // With a per-cycle water of 0, the per-cycle rule always passes.
        return problem(id, drawPerTick, inputSlots, outputSlots, requires, provides, waterPerTick, 0);
    }

    static @Nullable String problem(String id, long drawPerTick, int inputSlots, int outputSlots,
                                    int requires, int provides, long waterPerTick, long waterPerCycle) {
        if (id == null || !id.matches("[a-z0-9_]+")) {
            return "a machine id is [a-z0-9_]+: " + id;
        }
        if (drawPerTick <= 0) {
            return "a machine must draw power to work: " + drawPerTick;
        }
        // An input limit of 6 applies only when the output count is 0; with any outputs the limit
        // is 3.
        int inputLimit = outputSlots == 0 ? MAX_GENERATOR_SLOTS : MAX_SLOTS;
        if (inputSlots < 0 || inputSlots > inputLimit || outputSlots < 0 || outputSlots > MAX_SLOTS) {
            return "slots are 0.." + inputLimit + " in (0..3 out, or 0 out for a generator): "
                    + inputSlots + " in, " + outputSlots + " out";
        }
        // Only the low four bits are utilities; any higher bit fails.
        if ((requires & ~0xf) != 0) {
            return "requires holds bits that are no utility: " + requires;
        }
        // byBit returns null for a mask with no single known bit, so this rejects combined or
        // unknown bits.
        if (provides != 0 && Utility.byBit(provides) == null) {
            return "a machine provides exactly one utility: " + provides;
        }
        if (provides != 0 && (inputSlots != 0 || outputSlots != 0 || requires != 0)) {
            return "a provider has no slots and requires nothing";
        }
        if (waterPerTick < 0 || (waterPerTick > 0 && provides == 0)) {
            return "only a provider uses water: " + waterPerTick;
        }
        // A nonzero per-cycle water below the minimum fails, matching WATER_CODEC and the recipe
        // constructor.
        if (waterPerCycle < 0 || (waterPerCycle > 0 && (provides != 0 || waterPerCycle < MIN_WATER_PER_CYCLE))) {
            return "only a processor uses water per cycle, and at least " + MIN_WATER_PER_CYCLE
                    + " mB: " + waterPerCycle;
        }
        return null;
    }

    public static final class Builder {

        private final String id;
        private final PartLayout layout;
        private final long drawPerTick;
        private final @Nullable Utility provides;
        /**
         * By default a processor requires nothing and has no slots, fuel, water or vent.
         */
        private int requires = 0;
        private int inputSlots;
        private int outputSlots;
        private int fuelSlots;
        private long waterPerTick;
        private long waterPerCycle;
        private Cues cues = Cues.NONE;
        private @Nullable Vent vent;

        private Builder(String id, PartLayout layout, long drawPerTick, @Nullable Utility provides) {
            this.id = id;
            this.layout = layout;
            this.drawPerTick = drawPerTick;
            this.provides = provides;
        }

        public Builder requires(int mask) {
            this.requires = mask;
            return this;
        }

        public Builder slots(int in, int out) {
            this.inputSlots = in;
            this.outputSlots = out;
            return this;
        }

        /** Fuel slots: 0 or 1, and only a processor has one. */
        public Builder fuel(int slots) {
            this.fuelSlots = slots;
            return this;
        }

        public Builder water(long mbPerTick) {
            this.waterPerTick = mbPerTick;
            return this;
        }

        /** Cooling water drawn per cycle. */
        public Builder waterPerCycle(long mbPerCycle) {
            this.waterPerCycle = mbPerCycle;
            return this;
        }

        public Builder cues(Cues cues) {
            this.cues = cues;
            return this;
        }

        public Builder vent(Vent vent) {
            this.vent = vent;
            return this;
        }

        public ProcessSpec build() {
            String rule = ProcessSpec.problem(id, drawPerTick, inputSlots, outputSlots,
                    requires, provides == null ? 0 : provides.bit(), waterPerTick, waterPerCycle);
            // The fuel rule is checked here and not in problem(), and only once problem() has
            // found nothing, so its message never hides an earlier fault.
            if (rule == null && (fuelSlots < 0 || fuelSlots > 1
                    || (fuelSlots > 0 && provides != null))) {
                rule = "a fuel slot is 0 or 1, and only a processor has one: " + fuelSlots;
            }
            if (rule != null) {
                throw new IllegalArgumentException(id + ": " + rule);
            }
            return new ProcessSpec(this);
        }
    }
}
