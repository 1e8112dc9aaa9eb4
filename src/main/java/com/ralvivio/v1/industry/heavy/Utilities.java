package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Grid maths for utility points: whether a cell lies on the machine's outer
 * face, where it sits in the world, and which way it opens. */
public final class Utilities {

    private Utilities() {
    }

    /**
     * A mask is satisfied only when every wanted bit is present in found; extra found bits are
     * ignored, and a wanted of zero is always satisfied.
     */
    public static boolean satisfied(int found, int wanted) {
        return (found & wanted) == wanted;
    }

    /**
     * The wanted bits that found lacks, for example wanted 0b0110 and found 0b0010 give 0b0100.
     */
    public static int missing(int found, int wanted) {
        return wanted & ~found;
    }

    /** A cell is on the face when it sits exactly one cell outside the
     * machine's box on exactly one axis; edges, corners and interior cells
     * are not. */
    public static boolean onFace(PartLayout layout, int side, int front, int level) {
        // Each axis reports 0 inside, 1 one cell past either end, or -1 further out; any -1 rules
        // the cell out before the sum is taken.
        int s = overshoot(side, layout.sideMin(), layout.sideMax());
        int f = overshoot(front, layout.frontMin(), layout.frontMax());
        int l = overshoot(level, 0, layout.height() - 1);
        if (s < 0 || f < 0 || l < 0) {
            return false;
        }
        // A sum of 1 means exactly one axis is one cell out, so interior cells (sum 0) and edge or
        // corner cells (sum 2 or 3) are rejected.
        return s + f + l == 1;
    }

    /** 0 inside the span, 1 just past either end, -1 further out. */
    private static int overshoot(int value, int min, int max) {
        if (value >= min && value <= max) {
            return 0;
        }
        return value == min - 1 || value == max + 1 ? 1 : -1;
    }

    /** How many cells the face contains: the surface area of the box. */
    public static int faceCells(PartLayout layout) {
        int w = layout.width();
        int d = layout.depth();
        int h = layout.height();
        // For a 3 by 2 by 4 box this gives 2 * (6 + 12 + 8) = 52, the number of cells for which
        // onFace is true.
        return 2 * (w * d + w * h + d * h);
    }

    /** Which side of the machine a face cell opens to. Null off the face;
     * horizontals are relative to the controller facing. */
    public static @Nullable Direction outward(PartLayout layout, net.minecraft.core.Direction facing, int side, int front, int level) {
        // Only one axis is out of range here, so the checks below can test each axis on its own.
        if (!onFace(layout, side, front, level)) {
            return null;
        }
        if (level < 0) {
            return net.minecraft.core.Direction.DOWN;
        }
        if (level >= layout.height()) {
            return net.minecraft.core.Direction.UP;
        }
        if (front > layout.frontMax()) {
            return facing;
        }
        if (front < layout.frontMin()) {
            return facing.getOpposite();
        }
        // The remaining case is a side overshoot, either one past sideMax (clockwise) or one
        // before sideMin (counter-clockwise).
        return side > layout.sideMax() ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /** Turn grid offsets into a world cell: {@code side} runs along
     * clockwise(facing), {@code front} along the facing, {@code level}
     * straight up. Writes into the caller's scratch. */
    public static void at(BlockPos.MutableBlockPos out, BlockPos base, net.minecraft.core.Direction facing, int side, int front, int level) {
        net.minecraft.core.Direction clockwise = facing.getClockWise();
        // Only the X and Z steps are used, because horizontal facings have no Y step; level is
        // added to Y directly.
        out.set(base.getX() + facing.getStepX() * front + clockwise.getStepX() * side,
                base.getY() + level,
                base.getZ() + facing.getStepZ() * front + clockwise.getStepZ() * side);
    }

    /** Inverse of {@link #at}: the controller's cell given a part's cell and
     * its local position. */
    public static void baseOf(BlockPos.MutableBlockPos out, PartLayout layout, net.minecraft.core.Direction facing, int part, int x, int y, int z) {
        net.minecraft.core.Direction clockwise = facing.getClockWise();
        int side = layout.side(part);
        int front = layout.front(part);
        // This subtracts the same offsets that at adds, so at(baseOf(p)) gives back p for the same
        // facing and part.
        out.set(x - clockwise.getStepX() * side - facing.getStepX() * front,
                y - layout.level(part),
                z - clockwise.getStepZ() * side - facing.getStepZ() * front);
    }

}
