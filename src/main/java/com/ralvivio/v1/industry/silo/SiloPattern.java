package com.ralvivio.v1.industry.silo;

import net.minecraft.core.BlockPos;

/**
 * The <b>Subspace</b> fingerprint: what should surround a controller, stated as a
 * pure function of geometry and the part kinds a probe reports, so it needs no
 * world.
 */
public final class SiloPattern {

    /** The part kinds the pattern reasons about. Roof, floor etc. are all {@link #CASING}. */
    public enum Part {
        CASING, GLASS, PORT, CONTROLLER, AIR,
        /** Anything else. Never satisfies a requirement. */
        OTHER;
    }

    /**
     * One cell as the fingerprint sees it. {@code claimed} is the ledger's claim
     * state for this block, as the probe reports it.
     */
    public record Seen(Part part, boolean claimed) {
        public static final Seen AIR = new Seen(Part.AIR, false);
        public static final Seen OTHER = new Seen(Part.OTHER, false);
    }

    /** Answers for the block at a world position. */
    @FunctionalInterface
    public interface Probe {
        Seen at(BlockPos pos);
    }

    private SiloPattern() {}

    /** What cell {@code index} is required to be. */
    public static Part expected(int index) {
        int dx = SiloGeometry.dx(index);
        int dy = SiloGeometry.dy(index);
        int dz = SiloGeometry.dz(index);
        if (SiloGeometry.interior(dx, dy, dz)) return Part.AIR;
        if (SiloGeometry.isPortCell(index)) return Part.PORT;
        if (SiloGeometry.isGlassCell(index)) return Part.GLASS;
        // Floor, roof and the rest of the side faces.
        return Part.CASING;
    }

    /**
     * Does {@code controller} bind a complete silo whose floor sits at
     * {@code bottomCentre}? {@code claimedByOwn} is the claim state every shell
     * part must report — supplied by the caller because the silo need not be
     * registered yet when this runs.
     */
    public static boolean matches(BlockPos bottomCentre, BlockPos controller,
                                  Probe probe, boolean claimedByOwn) {
        int slot = SiloGeometry.slotOf(bottomCentre, controller);
        if (slot < 0) return false;
        for (int i = 0; i < SiloGeometry.CELLS; i++) {
            // Interior cells are checked only for air, and their claim state is ignored.
            if (!SiloGeometry.isShell(i) && expected(i) == Part.AIR) {
                // An interior cell: it must be air.
                Seen seen = probe.at(SiloGeometry.world(bottomCentre, i));
                if (seen.part() != Part.AIR) return false;
                continue;
            }
            Seen seen = probe.at(SiloGeometry.world(bottomCentre, i));
            if (seen.part() == Part.OTHER || seen.part() == Part.AIR) return false;
            // Claim state. A part claimed by a different silo is the twin case.
            if (claimedByOwn != seen.claimed()) return false;
            if (i == slot) {
                if (seen.part() != Part.CONTROLLER) return false;
            } else {
                // Any other controller in the box is a twin, and two cores over one
                // shell are exactly what this fingerprint exists to refuse.
                if (seen.part() == Part.CONTROLLER) return false;
                // Every cell must be its own expected kind.
                if (expected(i) == Part.CASING) {
                    if (seen.part() != Part.CASING) return false;
                } else if (seen.part() != expected(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Find a valid binding for {@code controller}, or {@code null}: try every one
     * of the four slots and accept the first that fits. Four probes, not a search.
     */
    public static BlockPos find(BlockPos controller, Probe probe) {
        for (int i = 0; i < SiloGeometry.CELLS; i++) {
            if (!SiloGeometry.isControllerSlot(i)) continue;
            // Works back from each of the four slots to a candidate bottom centre, e.g. the east
            // slot (3,5,0) gives controller minus (3,5,0).
            BlockPos bottom = controller.offset(
                    -SiloGeometry.dx(i), -SiloGeometry.dy(i), -SiloGeometry.dz(i));
            // Claimed is false here because a silo being found is not yet in the ledger.
            if (matches(bottom, controller, probe, false)) return bottom;
        }
        return null;
    }
}
