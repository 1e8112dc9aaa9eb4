package com.ralvivio.v1.industry.vault;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The vault structure as a function of a world probe: a 5×7×5 box of 175 cells with an open 3×5×3 core, a port in
 * the floor centre and one at the bottom of each side, a glass band in the middle of each side, and casing
 * everywhere else. {@link VaultParts} supplies the live probe and acts on the answer.
 */
public final class VaultPattern {
    public enum Part { CASING, GLASS, PORT, CONTROLLER, AIR, OTHER }

    /**
     * What a probe reports for one cell. {@code formed} is whether the block is claimed by a vault; it is compared
     * for every cell except those where air is wanted.
     */
    public record Seen(Part part, boolean formed) {
        /**
         * Air and other blocks are never claimed, so their formed flag is always false.
         */
        public static final Seen AIR = new Seen(Part.AIR, false);
        public static final Seen OTHER = new Seen(Part.OTHER, false);
    }

    @FunctionalInterface
    public interface Probe {
        Seen at(BlockPos world);
    }

    /**
     * The best-fitting placement found by a diagnosis: how many cells matched, the first mismatching cell (or
     * {@code -1}), what was wanted and seen there, the controller's slot, and every mismatching cell.
     */
    public record Report(BlockPos bottomCentre, int matched, int firstMismatch, VaultPattern.Part wanted,
                         VaultPattern.Seen seen, int controllerSlot, List<Integer> mismatches) {
        public boolean complete() {
            return firstMismatch < 0;
        }

        public BlockPos mismatchPos() {
            return firstMismatch < 0 ? null : VaultGeometry.parts(bottomCentre).get(firstMismatch);
        }

        /** The absolute position a cell index occupies under this placement. */
        public BlockPos posOf(int index) {
            return VaultGeometry.parts(bottomCentre).get(index);
        }

        /** The part this placement expected at a cell index. */
        public VaultPattern.Part wantedAt(int index) {
            return VaultPattern.wanted(index, controllerSlot);
        }
    }

    /** Cell index → expected part. */
    private static final Part[] EXPECTED = new Part[175];
    /** The cells a controller may occupy. */
    private static final int[] CONTROLLER_SLOTS;
    /** Cell indices from the bottom layer up, so the first mismatch reported is the lowest one. */
    private static final int[] BOTTOM_UP;

    static {
        List<Integer> slots = new ArrayList<>();
        // Every cell's expectation is fixed once at class load. Index order follows VaultGeometry,
        // not height.
        for (int index = 0; index < 175; index++) {
            int dx = VaultGeometry.dx(index), dy = VaultGeometry.dy(index), dz = VaultGeometry.dz(index);
            EXPECTED[index] = expectedAt(dx, dy, dz);
        }
        List<Integer> byHeight = new ArrayList<>();
        for (int dy = 0; dy < 7; dy++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dx = -2; dx <= 2; dx++) {
                    int index = VaultGeometry.index(dx, dy, dz);
                    byHeight.add(index);
                    // Controller slots are gathered in bottom-up order, so find and diagnose try
                    // lower placements first.
                    if (canHoldController(dx, dy, dz)) slots.add(index);
                }
            }
        }
        CONTROLLER_SLOTS = slots.stream().mapToInt(Integer::intValue).toArray();
        BOTTOM_UP = byHeight.stream().mapToInt(Integer::intValue).toArray();
    }

    private VaultPattern() {
    }

    /**
     * The part expected at an offset from the bottom centre.
     */
    private static Part expectedAt(int dx, int dy, int dz) {
        boolean px = Math.abs(dx) == 2;
        boolean pz = Math.abs(dz) == 2;
        // The core is the inner 3×3 columns from dy 1 to 5. The floor at dy 0 and the roof at dy 6
        // stay solid.
        if (!px && !pz && dy >= 1 && dy <= 5) {
            return Part.AIR;                                                    // open core
        }
        // The floor centre is tested alone, while side ports sit at dy 1 in the middle of each
        // face: for example (2,1,0) or (0,1,-2).
        if ((dx == 0 && dy == 0 && dz == 0) || dy == 1
                && ((px && dz == 0) || (pz && dx == 0))) {
            return Part.PORT;                                                   // floor centre and side ports
        }
        // px != pz keeps the corner columns out. The band is the middle three columns of a face
        // for dy 2 to 4, which is nine glass cells per side.
        if (px != pz && Math.abs(px ? dz : dx) <= 1
                && dy >= 2 && dy <= 4) {
            return Part.GLASS;                                                 // glass band on each side
        }
        return Part.CASING;                                                    // everything else
    }

    /**
     * The cells a controller may occupy: casing on a side face, corner columns excluded.
     */
    private static boolean canHoldController(int dx, int dy, int dz) {
        if (Math.abs(dx) != 2 && Math.abs(dz) != 2) return false;
        // Corner columns belong to two faces, and outward() could not pick one direction for them.
        if (Math.abs(dx) == 2 && Math.abs(dz) == 2) return false;
        return expectedAt(dx, dy, dz) == Part.CASING;
    }

    public static Part expected(int index) {
        return EXPECTED[index];
    }

    public static boolean canHoldController(int index) {
        return canHoldController(VaultGeometry.dx(index), VaultGeometry.dy(index), VaultGeometry.dz(index));
    }

    public static int controllerSlots() {
        return CONTROLLER_SLOTS.length;
    }

    /**
     * The direction a side-face cell faces out of the box.
     */
    public static Direction outward(int index) {
        int dx = VaultGeometry.dx(index), dz = VaultGeometry.dz(index);
        if (dx == 2) return Direction.EAST;
        if (dx == -2) return Direction.WEST;
        // This assumes a side-face cell. Any cell with |dx| < 2 that is not at dz 2 reads as
        // NORTH.
        return dz == 2 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * The bottom-centre of an unformed box that fits around the controller at {@code controller}, or {@code null}.
     * Each slot the controller could hold is tried in turn.
     */
    public static BlockPos find(BlockPos controller, Probe probe) {
        for (int slot : CONTROLLER_SLOTS) {
            BlockPos candidate = VaultGeometry.bottomCentre(controller, slot);
            // Forming needs every non-air part unclaimed. The first fully matching slot wins, so
            // the slot order decides between overlapping fits.
            if (mismatch(candidate, slot, probe, false, null, null) < 0) return candidate;
        }
        return null;
    }

    /**
     * Whether the box whose bottom-centre is {@code candidate} is still the formed vault owned by {@code controller}.
     */
    public static boolean intact(BlockPos candidate, BlockPos controller, Probe probe) {
        int slot = slotOf(candidate, controller);
        // A controller outside the box, or on a cell that cannot hold one, fails before any cell
        // is probed.
        return slot >= 0 && mismatch(candidate, slot, probe, true, null, null) < 0;
    }

    /**
     * Why the box does not form, for the player: the placement with the most matching cells.
     */
    public static Report diagnose(BlockPos controller, Probe probe) {
        Report best = null;
        for (int slot : CONTROLLER_SLOTS) {
            BlockPos candidate = VaultGeometry.bottomCentre(controller, slot);
            int[] matched = new int[1];
            List<Integer> all = new ArrayList<>();
            int first = mismatch(candidate, slot, probe, false, matched, all);
            // Ties keep the earlier placement, since only a strictly higher match count replaces
            // the best.
            if (best != null && matched[0] <= best.matched) continue;
            Report next = first < 0
                    ? new Report(candidate, matched[0], -1, null, null, slot, List.of())
                    : new Report(candidate, matched[0], first, wanted(first, slot),
                    probe.at(VaultGeometry.parts(candidate).get(first)), slot, List.copyOf(all));
            best = next;
        }
        return best;
    }

    /** What is expected at {@code index} given which index holds the controller. */
    private static Part wanted(int index, int controllerSlot) {
        return index == controllerSlot ? Part.CONTROLLER : EXPECTED[index];
    }

    /**
     * @param matched       filled with the number of passing cells
     * @param collect       receives every failing index, not only the first
     * @param requireFormed the claimed state every non-air cell must have
     * @return the index of the first failing cell, or {@code -1}
     */
    private static int mismatch(BlockPos candidate, int controllerSlot, Probe probe, boolean requireFormed, int[] matched, List<Integer> collect) {
        int first = -1;
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int index : BOTTOM_UP) {
            cursor.set(candidate.getX() + VaultGeometry.dx(index), candidate.getY() + VaultGeometry.dy(index), candidate.getZ() + VaultGeometry.dz(index));
            Seen seen = probe.at(cursor.immutable());
            Part wanted = wanted(index, controllerSlot);
            // Air cells ignore the formed flag. Every other cell, the controller included, must
            // match requireFormed.
            boolean ok = seen.part() == wanted && (wanted == Part.AIR || seen.formed() == requireFormed);
            if (ok) {
                count++;
            } else {
                if (collect != null) collect.add(index);
                if (first < 0) {
                    first = index;
                    // A plain validity check stops at the first; a diagnosis wants the whole list.
                    if (matched == null) return first;
                }
            }
        }
        if (matched != null) matched[0] = count;
        return first;
    }

    /**
     * The slot a controller occupies under a placement, or {@code -1} if it lies outside the box or on a cell that
     * cannot hold one.
     */
    public static int slotOf(BlockPos candidate, BlockPos controller) {
        int dx = controller.getX() - candidate.getX();
        int dy = controller.getY() - candidate.getY();
        int dz = controller.getZ() - candidate.getZ();
        if (Math.abs(dx) > 2 || Math.abs(dz) > 2) return -1;
        // The dx and dz bounds are checked before index(), so index() only receives in-box
        // offsets.
        if (dy < 0 || dy >= 7) return -1;
        int index = VaultGeometry.index(dx, dy, dz);
        return canHoldController(index) ? index : -1;
    }
}
