package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Link settings: up to {@link #MAX_TARGETS} target positions, each with its own priority and an
 * optional explicit dimension, plus a single transfer rate, beam visibility/gating and the beam colour.
 * Targets are de-duplicated by (position, dimension); priorities are clamped to
 * {@link #MIN_PRIORITY}..{@link #MAX_PRIORITY}.
 */
public record TransceiverLinkComponent(java.util.List<net.minecraft.core.BlockPos> targets, int transferRate,
        boolean showBeam, java.util.List<Integer> priorities, boolean beamOnlyWhileMoving,
        int colour, java.util.List<net.minecraft.resources.Identifier> dimensions) {
    public static final int MAX_TARGETS = 4;
    public static final int MIN_RATE = 1;
    public static final int MAX_RATE = 65536;
    public static final int DEFAULT_RATE = 64;
    /** Allowed priority range per target. */
    public static final int MIN_PRIORITY = -9;
    public static final int MAX_PRIORITY = 9;

    // The ten signature beam colours (opaque ARGB). Sakura Pink is the default.
    public static final int SAKURA = 0xFFFF7FA8;
    public static final int CYAN = 0xFF3FD8FF;
    public static final int PURPLE = 0xFF9D5CFF;
    public static final int ULTRA_GLOW = 0xFFB794F4;
    public static final int ULTRAFAST_GLOW = 0xFFEBF8FF;
    public static final int ULTRACORE_GLOW = 0xFFFEB2B2;
    public static final int ULTIMATE_GLOW = 0xFFFBB6CE;
    public static final int WONDER_FULL_GLOW = 0xFFE6FFFA;
    public static final int PREMIUM_GLOW = 0xFFF7FAFC;
    public static final int MYTHOS_GLOW = 0xFFED64A6;
    public static final java.util.List<Integer> COLOURS = java.util.List.of(SAKURA, CYAN, PURPLE, ULTRA_GLOW,
            ULTRAFAST_GLOW, ULTRACORE_GLOW, ULTIMATE_GLOW, WONDER_FULL_GLOW, PREMIUM_GLOW, MYTHOS_GLOW);

    /** Nothing linked, default rate, beam shown, no gating, default colour. */
    public static final TransceiverLinkComponent DEFAULT = new TransceiverLinkComponent(java.util.List.of(),
            DEFAULT_RATE, true, java.util.List.of(), false, SAKURA, java.util.List.of());

    /**
     * Every field is lenient-optional, so a missing or malformed field decodes to its default and
     * does not fail the whole component. The constructor then normalises the result.
     */
    public static final Codec<TransceiverLinkComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            net.minecraft.core.BlockPos.CODEC.listOf().lenientOptionalFieldOf("targets", java.util.List.of())
                    .forGetter(TransceiverLinkComponent::targets),
            Codec.INT.lenientOptionalFieldOf("transfer_rate", DEFAULT_RATE).forGetter(TransceiverLinkComponent::transferRate),
            Codec.BOOL.lenientOptionalFieldOf("show_beam", true).forGetter(TransceiverLinkComponent::showBeam),
            Codec.INT.listOf().lenientOptionalFieldOf("priorities", java.util.List.of())
                    .forGetter(TransceiverLinkComponent::priorities),
            Codec.BOOL.lenientOptionalFieldOf("beam_only_while_moving", false)
                    .forGetter(TransceiverLinkComponent::beamOnlyWhileMoving),
            Codec.INT.lenientOptionalFieldOf("colour", SAKURA).forGetter(TransceiverLinkComponent::colour),
            net.minecraft.resources.Identifier.CODEC.listOf()
                    .lenientOptionalFieldOf("target_dimensions", java.util.List.of())
                    .forGetter(TransceiverLinkComponent::dimensions))
            .apply(i, TransceiverLinkComponent::new));

    /**
     * The list codecs cap decoding at MAX_TARGETS entries. Encoding stays within that because the
     * constructor never keeps more than four.
     */
    public static final StreamCodec<ByteBuf, TransceiverLinkComponent> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.core.BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_TARGETS)), TransceiverLinkComponent::targets,
            ByteBufCodecs.VAR_INT, TransceiverLinkComponent::transferRate,
            ByteBufCodecs.BOOL, TransceiverLinkComponent::showBeam,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_TARGETS)), TransceiverLinkComponent::priorities,
            ByteBufCodecs.BOOL, TransceiverLinkComponent::beamOnlyWhileMoving,
            ByteBufCodecs.INT, TransceiverLinkComponent::colour,
            net.minecraft.resources.Identifier.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_TARGETS)),
            TransceiverLinkComponent::dimensions,
            TransceiverLinkComponent::new);

    /** Constructor without dimensions: every target resolves to the holder's dimension. */
    public TransceiverLinkComponent(java.util.List<net.minecraft.core.BlockPos> targets, int transferRate,
            boolean showBeam, java.util.List<Integer> priorities, boolean beamOnlyWhileMoving, int colour) {
        // An empty dimension list means every target uses the holder's dimension.
        this(targets, transferRate, showBeam, priorities, beamOnlyWhileMoving, colour, java.util.List.of());
    }

    public TransceiverLinkComponent {
        // Drop null and duplicate (position, dimension) entries and cap at MAX_TARGETS. The dimension list
        // keeps only its leading run of explicit entries; later targets fall back to the holder's dimension.
        java.util.List<net.minecraft.core.BlockPos> kept = new java.util.ArrayList<>();
        java.util.List<Integer> order = new java.util.ArrayList<>();
        java.util.List<net.minecraft.resources.Identifier> dims = new java.util.ArrayList<>();
        java.util.List<net.minecraft.core.BlockPos> givenTargets = targets == null ? java.util.List.of() : targets;
        java.util.List<net.minecraft.resources.Identifier> givenDims = dimensions == null ? java.util.List.of() : dimensions;
        for (int i = 0; i < givenTargets.size(); i++) {
            net.minecraft.core.BlockPos target = givenTargets.get(i);
            net.minecraft.resources.Identifier dim = i < givenDims.size() ? givenDims.get(i) : null;
            // Checks run in order: null positions, then the cap, then duplicates. Any skipped
            // input never takes a slot, so the first four distinct entries win.
            if (target == null || kept.size() >= MAX_TARGETS || hasKey(kept, dims, target, dim)) continue;
            // Reads the priority by input index i, not by kept index, so a skipped entry's
            // priority is dropped along with it. A missing or null priority becomes 0.
            Integer p = priorities != null && i < priorities.size() ? priorities.get(i) : null;
            kept.add(target.immutable());
            // Priority clamp example: 15 becomes 9 and -20 becomes -9.
            order.add(p == null ? 0 : Math.clamp(p, MIN_PRIORITY, MAX_PRIORITY));
            dims.add(dim);
        }
        targets = java.util.List.copyOf(kept);
        priorities = java.util.List.copyOf(order);
        int known = 0;
        while (known < dims.size() && dims.get(known) != null) known++;  // keep only the all-explicit prefix
        dimensions = java.util.List.copyOf(dims.subList(0, known));
        // Rate clamp example: 0 becomes 1 and 100000 becomes 65536. This runs after decoding too,
        // so stored or received values are always in range.
        transferRate = Math.clamp(transferRate, MIN_RATE, MAX_RATE);
        // Any colour outside COLOURS, including one read from saved data, is replaced by SAKURA
        // rather than rejected.
        colour = COLOURS.contains(colour) ? colour : SAKURA;  // force onto the discrete palette
    }

    private static boolean hasKey(java.util.List<net.minecraft.core.BlockPos> kept,
            java.util.List<net.minecraft.resources.Identifier> dims,
            net.minecraft.core.BlockPos pos, net.minecraft.resources.Identifier dimension) {
        for (int i = 0; i < kept.size(); i++) {
            if (kept.get(i).equals(pos) && java.util.Objects.equals(dims.get(i), dimension)) return true;
        }
        return false;
    }

    /**
     * The target's effective dimension: the explicit {@link #dimensions} entry, or {@code holder}
     * (the owner's current dimension) when the component stores none for that index. A brand-new
     * empty component always has an empty list, so every target defaults to the owner's dimension.
     */
    public net.minecraft.resources.Identifier dimension(int i, net.minecraft.resources.Identifier holder) {
        // Indices past the explicit prefix fall back to holder. A holder of null yields null for
        // them.
        return i < dimensions.size() ? dimensions.get(i) : holder;
    }

    /** Whether target {@code i} resolves to the given dimension, honouring the same-dimension default. */
    public boolean sameDimension(int i, net.minecraft.resources.Identifier holder) {
        return java.util.Objects.equals(dimension(i, holder), holder);
    }

    private java.util.List<net.minecraft.resources.Identifier> allDimensions(net.minecraft.resources.Identifier holder) {
        java.util.List<net.minecraft.resources.Identifier> all = new java.util.ArrayList<>(targets.size());
        for (int i = 0; i < targets.size(); i++) all.add(dimension(i, holder));
        return all;
    }

    /**
     * This component with its dimension list fully materialized to one entry per target, resolving
     * every still-implicit target to {@code holder}. Already-explicit components are returned as-is.
     */
    public TransceiverLinkComponent explicit(net.minecraft.resources.Identifier holder) {
        // Equal sizes mean every target is explicit, because the constructor never keeps more
        // dimensions than targets.
        if (dimensions.size() == targets.size()) return this;
        return new TransceiverLinkComponent(targets, transferRate, showBeam, priorities, beamOnlyWhileMoving,
                colour, allDimensions(holder));
    }

    /** Target-side priority at {@code i}. */
    public int priority(int i) {
        // Throws IndexOutOfBoundsException when i is outside the targets; the list is never
        // padded.
        return priorities.get(i);
    }

    /** Whether rate and beam settings are the defaults and the colour equals {@code defaultColour}. */
    public boolean defaultSettings(int defaultColour) {
        return transferRate == DEFAULT_RATE && showBeam && !beamOnlyWhileMoving
                && colour == defaultColour;
    }

    /** Index of the {@code target} in {@code dimension} (per {@code holder} default), or {@code -1} when not linked. */
    public int indexOf(net.minecraft.core.BlockPos target,
            net.minecraft.resources.Identifier dimension, net.minecraft.resources.Identifier holder) {
        for (int i = 0; i < targets.size(); i++) {
            // Equality on both position and resolved dimension means the same position can be
            // linked once per dimension.
            if (targets.get(i).equals(target) && java.util.Objects.equals(dimension(i, holder), dimension)) return i;
        }
        return -1;
    }

    /** {@code target} added, or {@code this} unchanged when already linked or {@link #MAX_TARGETS} is reached. New
     * targets start at normal priority {@code 0} with the given {@code dimension}; existing targets' dimensions
     * are resolved against {@code holder}. */
    public TransceiverLinkComponent withTarget(net.minecraft.core.BlockPos target,
            net.minecraft.resources.Identifier dimension, net.minecraft.resources.Identifier holder) {
        // Returns this unchanged when the (position, dimension) pair is already linked or four
        // targets are held.
        if (indexOf(target, dimension, holder) >= 0 || targets.size() >= MAX_TARGETS) return this;
        java.util.List<net.minecraft.core.BlockPos> t = new java.util.ArrayList<>(targets);
        java.util.List<Integer> p = new java.util.ArrayList<>(priorities);
        // Materialises all dimensions first so the new dimension lands at the new target's index.
        // With a null holder, the existing entries resolve to null and the constructor trims them
        // back to the prefix.
        java.util.List<net.minecraft.resources.Identifier> d = allDimensions(holder);
        t.add(target.immutable());
        p.add(0);
        d.add(dimension);
        return new TransceiverLinkComponent(t, transferRate, showBeam, p, beamOnlyWhileMoving, colour, d);
    }

    /** Adds {@code target} without a dimension, so it follows the holder's dimension. */
    public TransceiverLinkComponent withTarget(net.minecraft.core.BlockPos target) {
        // With both dimension and holder null, the new target stays implicit. Duplicate detection
        // then matches only targets with no explicit dimension.
        return withTarget(target, null, null);
    }

    /** Copy with the target at {@code index} removed (paralleling the priority entry), or {@code this}. */
    public TransceiverLinkComponent withoutTarget(int index, net.minecraft.resources.Identifier holder) {
        if (index < 0 || index >= targets.size()) return this;
        java.util.List<net.minecraft.core.BlockPos> t = new java.util.ArrayList<>(targets);
        java.util.List<Integer> p = new java.util.ArrayList<>(priorities);
        // Materialising before removal keeps the later dimensions aligned with their targets after
        // the shift.
        java.util.List<net.minecraft.resources.Identifier> d = allDimensions(holder);
        t.remove(index);
        p.remove(index);
        d.remove(index);
        return new TransceiverLinkComponent(t, transferRate, showBeam, p, beamOnlyWhileMoving, colour, d);
    }

    public TransceiverLinkComponent withoutTarget(net.minecraft.core.BlockPos target,
            net.minecraft.resources.Identifier dimension, net.minecraft.resources.Identifier holder) {
        // indexOf returning -1 falls into the out-of-range check in withoutTarget(int,
        // Identifier), so an unknown target returns this.
        return withoutTarget(indexOf(target, dimension, holder), holder);
    }

    /** Dimension-agnostic convenience removal. */
    public TransceiverLinkComponent withoutTarget(net.minecraft.core.BlockPos target) {
        // Only targets without an explicit dimension can match here, because both the dimension
        // and the holder are null.
        return withoutTarget(target, null, null);
    }

    /** Copy with every target cleared. */
    public TransceiverLinkComponent withoutTargets() {
        return new TransceiverLinkComponent(java.util.List.of(), transferRate, showBeam, java.util.List.of(),
                beamOnlyWhileMoving, colour, java.util.List.of());
    }

    /** Copy with the priority at {@code index} set (clamped), or {@code this} when out of range. */
    public TransceiverLinkComponent withPriority(int index, int priority) {
        if (index < 0 || index >= targets.size()) return this;
        java.util.List<Integer> p = new java.util.ArrayList<>(priorities);
        // Any value is accepted here; the constructor clamps it to MIN_PRIORITY..MAX_PRIORITY.
        p.set(index, priority);
        return new TransceiverLinkComponent(targets, transferRate, showBeam, p, beamOnlyWhileMoving, colour, dimensions);
    }

    public TransceiverLinkComponent withPriority(net.minecraft.core.BlockPos target, int priority) {
        // List.indexOf ignores dimensions and picks the first matching position. An unlinked
        // target gives -1, so this is returned.
        return withPriority(targets.indexOf(target), priority);
    }

    public TransceiverLinkComponent withRate(int rate) {
        // The rate is clamped by the constructor, so callers may pass any int.
        return new TransceiverLinkComponent(targets, rate, showBeam, priorities, beamOnlyWhileMoving, colour, dimensions);
    }

    public TransceiverLinkComponent withBeam(boolean show, boolean onlyWhileMoving) {
        return new TransceiverLinkComponent(targets, transferRate, show, priorities, onlyWhileMoving, colour, dimensions);
    }

    public TransceiverLinkComponent withColour(int argb) {
        // A colour outside the palette is replaced by SAKURA.
        return new TransceiverLinkComponent(targets, transferRate, showBeam, priorities, beamOnlyWhileMoving, argb, dimensions);
    }

    /**
     * Copy that adopts {@code settings}'s flow rate, beam visibility, moving-gating and colour,
     * while keeping this component's own linked targets, their priorities and dimensions.
     */
    public TransceiverLinkComponent withSettingsOf(TransceiverLinkComponent settings) {
        // Targets, priorities and dimensions come from this component; only the rate, beam flags
        // and colour come from settings.
        return new TransceiverLinkComponent(targets, settings.transferRate, settings.showBeam, priorities,
                settings.beamOnlyWhileMoving, settings.colour, dimensions);
    }
}
