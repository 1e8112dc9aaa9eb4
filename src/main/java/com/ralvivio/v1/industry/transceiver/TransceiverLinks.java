package com.ralvivio.v1.industry.transceiver;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Pure rules for pairing two transceivers, free of the server so they can be
 * checked without a world.
 */
public final class TransceiverLinks {
    private TransceiverLinks() {}

    /** The range of a Normal tier link, in blocks. */
    public static final int RANGE = TransceiverTier.NORMAL.range();

    /** The most receivers one sender ever holds. */
    public static final int MAX_RECEIVERS = 4;

    /** The rate that means no limit. */
    public static final int UNLIMITED = Integer.MAX_VALUE;

    /**
     * The range a pair has, given a tier at each end. A missing end falls back to
     * the other end's range, or to {@link #RANGE} when both are missing.
     */
    public static int range(@Nullable TransceiverTier sender, @Nullable TransceiverTier receiver) {
        // With no tier at either end, the Normal tier range applies.
        if (sender == null) return receiver == null ? RANGE : receiver.range();
        return receiver == null ? sender.range() : TransceiverTier.pairRange(sender, receiver);
    }

    /** The squared straight-line distance between two blocks. */
    public static long distanceSquared(BlockPos a, BlockPos b) {
        // Differences are taken in long so that positions at opposite extremes cannot overflow
        // int, nor their squares overflow.
        long dx = (long) a.getX() - b.getX();
        long dy = (long) a.getY() - b.getY();
        long dz = (long) a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The same distance with the two ends in {@code aDim} and {@code bDim}.
     *
     * Between the Overworld and the Nether, the Nether end's x and z are first
     * scaled by {@link #NETHER_SCALE}.
     */
    public static long distanceSquared(BlockPos a, Identifier aDim, BlockPos b, Identifier bDim) {
        long ax = a.getX(), az = a.getZ(), bx = b.getX(), bz = b.getZ();
        // Only the Nether end is scaled; any other pair of dimensions is measured on raw
        // coordinates, and y is never scaled.
        if (overworldNetherPair(aDim, bDim)) {
            // For example, Nether x 100 against Overworld x 800 gives dx 0.
            if (NETHER.equals(aDim)) { ax *= NETHER_SCALE; az *= NETHER_SCALE; }
            else { bx *= NETHER_SCALE; bz *= NETHER_SCALE; }
        }
        long dx = ax - bx;
        long dy = (long) a.getY() - b.getY();
        long dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Whether two blocks lie within {@code range} blocks. */
    public static boolean withinRange(BlockPos a, BlockPos b, int range) {
        // The range is squared in long so a large range cannot overflow int; the boundary distance
        // itself counts as within range.
        return distanceSquared(a, b) <= (long) range * range;
    }

    public static final Identifier OVERWORLD = Identifier.fromNamespaceAndPath("minecraft", "overworld");
    public static final Identifier NETHER = Identifier.fromNamespaceAndPath("minecraft", "the_nether");

    /** How many Overworld blocks one Nether block spans horizontally. */
    public static final int NETHER_SCALE = 8;

    /** Whether one is the Overworld and the other the Nether. */
    public static boolean overworldNetherPair(Identifier a, Identifier b) {
        // Order does not matter: either end may be the Nether.
        return a.equals(OVERWORLD) && b.equals(NETHER) || a.equals(NETHER) && b.equals(OVERWORLD);
    }

    /**
     * Whether a pair of tiers may link across two different dimensions: both ends
     * cross dimensions, or the pair is Overworld and Nether and both ends can link
     * between those.
     */
    public static boolean crossAllowed(TransceiverTier sender, TransceiverTier receiver,
                                       Identifier senderDim, Identifier receiverDim) {
        // Within a dimension there is nothing to reach across.
        if (senderDim.equals(receiverDim)) return false;
        // Two cross-dimension tiers link between any two dimensions; otherwise only Overworld and
        // Nether are allowed, and only when both ends have the Nether link.
        if (sender.crossDimension() && receiver.crossDimension()) return true;
        return overworldNetherPair(senderDim, receiverDim) && sender.netherLink() && receiver.netherLink();
    }

    /** Why a pair cannot be linked. */
    public enum Refusal {
        // Each carries the translation key shown to the player.
        SELF("ouka.resonance_linker.refused.self"),
        TOO_FAR("ouka.resonance_linker.refused.too_far"),
        OTHER_DIMENSION("ouka.resonance_linker.refused.other_dimension"),
        CROSS_TIER("ouka.resonance_linker.refused.cross_tier"),
        FULL("ouka.resonance_linker.refused.full"),
        NOT_TRANSCEIVER("ouka.resonance_linker.refused.not_transceiver"),
        SOURCE("ouka.resonance_linker.refused.source");

        private final String key;

        Refusal(String key) {
            this.key = key;
        }

        /** The translation key shown for this refusal. */
        public String key() {
            return key;
        }
    }

    /** As the full {@link #validate}, with no crossing between dimensions allowed. */
    public static @Nullable Refusal validate(BlockPos sender, BlockPos receiver,
                                             boolean sameDimension,
                                             boolean senderIsTransceiver, boolean receiverIsTransceiver,
                                             boolean sameContainer,
                                             int receivers, int range) {
        return validate(sender, receiver, sameDimension, false,
                senderIsTransceiver, receiverIsTransceiver, sameContainer, receivers, range);
    }

    /**
     * Validates forming a pair.
     *
     * @param sameDimension whether the two blocks are in the same dimension
     * @param crossAllowed whether the two tiers may link across dimensions
     *                     ({@link #crossAllowed})
     * @param senderIsTransceiver whether the sender is a transceiver
     * @param receiverIsTransceiver whether the receiver is a transceiver
     * @param sameContainer whether the two share a container
     * @param receivers how many receivers the sender already holds
     * @param range the range the pair has, from {@link #range}
     * @return the reason it is refused, or {@code null} when it may be linked
     */
    public static @Nullable Refusal validate(BlockPos sender, BlockPos receiver,
                                             boolean sameDimension, boolean crossAllowed,
                                             boolean senderIsTransceiver, boolean receiverIsTransceiver,
                                             boolean sameContainer,
                                             int receivers, int range) {
        // The checks run in a fixed order and the first match wins, so a pair that is both too far
        // and full reports only too far.
        if (sameDimension && sender.equals(receiver)) return Refusal.SELF;
        // Cross-dimension permission is checked before the transceiver test, so a caller that
        // passes true for a non-transceiver end gets NOT_TRANSCEIVER here instead.
        if (!sameDimension && !crossAllowed) return Refusal.CROSS_TIER;
        if (!senderIsTransceiver || !receiverIsTransceiver) return Refusal.NOT_TRANSCEIVER;
        if (sameContainer) return Refusal.SOURCE;
        // Distance is only checked within one dimension.
        if (sameDimension && !withinRange(sender, receiver, range)) return Refusal.TOO_FAR;
        // The caller passes a count that already excludes a receiver being linked again, so
        // relinking at the cap is not refused.
        if (receivers >= MAX_RECEIVERS) return Refusal.FULL;
        return null;
    }
}
