package com.ralvivio.v1.industry.silo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The <b>Subspace</b> silo's shape, as pure coordinate arithmetic.
 * A {@value #WIDTH}&times;{@value #HEIGHT}&times;{@value #WIDTH} hollow box, 218
 * shell blocks around 125 cells of air. It only says where things go and needs no
 * world.
 *
 * <p>Coordinates are measured from the <b>bottom centre</b> of the box.
 * {@code x}/{@code z} run &minus;3..3, so the centre column is the middle of the
 * 7&times;7 floor; {@code y} runs 0..6 upward.
 */
public final class SiloGeometry {

    public static final int WIDTH = 7;
    public static final int HEIGHT = 7;
    /** {@value #WIDTH}&sup3; = cells in the whole box region. */
    public static final int CELLS = 343;
    /** Half-extent: {@code (WIDTH - 1) / 2}. */
    public static final int HALF = 3;
    /** Shell blocks: {@code CELLS - 5^3} (the 5&times;5&times;5 interior air is excluded). */
    public static final int SHELL = 218;
    /** Air cells: {@code 5^3}. */
    public static final int INTERIOR = 125;
    /** How far above the bottom centre the controller slots sit, at the centre of each side face. */
    public static final int CONTROLLER_DY = 5;
    /** How far above the bottom centre the side port ring sits: one cell above
     *  the floor, on the four face centres. */
    public static final int SIDE_PORT_DY = 1;
    /**
     * The floor-centre port cell: the bottom-centre block itself, at relative
     * 0,0,0. It is never a controller slot.
     */
    public static final int BOTTOM_PORT = index(0, 0, 0);

    private SiloGeometry() {}

    // ---- coordinates <-> index ------------------------------------------------

    public static int index(int dx, int dy, int dz) {
        // Checks each axis separately; a bad dx cannot be absorbed into dy or dz and yield a valid
        // but wrong index.
        if (dx < -HALF || dx > HALF || dy < 0 || dy >= HEIGHT || dz < -HALF || dz > HALF) {
            throw new IllegalArgumentException("no silo part at dx=" + dx + " dy=" + dy + " dz=" + dz);
        }
        // Packs x fastest, then y, then z, so indices run 0..342; the corner (3,6,3) gives 6 + 42
        // + 294 = 342.
        return (dx + HALF) + WIDTH * dy + WIDTH * WIDTH * (dz + HALF);
    }

    /**
     * Inverse of index for 0..CELLS-1 only; a negative index gives wrong coordinates because % and
     * / truncate toward zero.
     */
    public static int dx(int index) { return index % WIDTH - HALF; }

    /**
     * The % HEIGHT drops the z term: index 300 gives 300 / 7 = 42, and 42 % 7 = 0.
     */
    public static int dy(int index) { return index / WIDTH % HEIGHT; }

    public static int dz(int index) { return index / (WIDTH * WIDTH) - HALF; }

    /** The air inside the hollow: within walls, above the floor, below the roof. */
    public static boolean interior(int dx, int dy, int dz) {
        // Strict < HALF keeps the walls out, so the interior is 5 wide each way and 5 tall (y
        // 1..5): 5^3 = 125.
        return Math.abs(dx) < HALF && Math.abs(dz) < HALF && dy >= 1 && dy < HEIGHT - 1;
    }

    /**
     * The horizontal side a face-centre column points out of, or {@code null} for
     * any other column.
     */
    static Direction sideOf(int dx, int dy, int dz) {
        // Only the four face-centre columns (x or z at ±3, the other 0) map to a side; dy is not
        // read, so callers check the height.
        if (dx == HALF && dz == 0) return Direction.EAST;
        if (dx == -HALF && dz == 0) return Direction.WEST;
        if (dz == HALF && dx == 0) return Direction.SOUTH;
        if (dz == -HALF && dx == 0) return Direction.NORTH;
        return null;
    }

    // ---- the derived sets -----------------------------------------------------

    /**
     * A controller slot: the centre of a side face, at {@link #CONTROLLER_DY}.
     */
    public static boolean isControllerSlot(int index) {
        // Exactly four cells pass this test, one per side face at y 5.
        return dy(index) == CONTROLLER_DY && sideOf(dx(index), CONTROLLER_DY, dz(index)) != null;
    }

    /** The number of controller slots in the box. */
    public static int controllerSlots() {
        int count = 0;
        for (int i = 0; i < CELLS; i++) {
            if (isControllerSlot(i)) count++;
        }
        return count;
    }

    /** The face a controller slot looks out of, for orienting the placed block. */
    public static Direction outward(int index) {
        // Null for any index that is not a controller slot, so callers must handle null.
        return isControllerSlot(index) ? sideOf(dx(index), CONTROLLER_DY, dz(index)) : null;
    }

    /**
     * A <b>Subspace Port</b> face: the floor-centre cell ({@link #BOTTOM_PORT}) on
     * {@link Direction#DOWN}, and the centre of each side face at
     * {@link #SIDE_PORT_DY} on that face's outward side. Agrees with
     * {@link #isPortCell}.
     */
    public static boolean isPort(int index, Direction side) {
        int dx = dx(index);
        int dy = dy(index);
        int dz = dz(index);
        // The floor centre is a port only on its DOWN face; asking it for any other side returns
        // false.
        if (dx == 0 && dy == 0 && dz == 0) return side == Direction.DOWN;
        if (dy != SIDE_PORT_DY) return false;
        return sideOf(dx, dy, dz) == side;
    }

    /**
     * A port cell of either kind: the floor-centre cell or a side-face centre at
     * {@link #SIDE_PORT_DY}.
     */
    public static boolean isPortCell(int index) {
        int dx = dx(index);
        int dy = dy(index);
        int dz = dz(index);
        if (dx == 0 && dy == 0 && dz == 0) return true;
        return dy == SIDE_PORT_DY && sideOf(dx, dy, dz) != null;
    }

    /**
     * A glass cell: on a side face but off the corner columns, at heights 2 to 4.
     */
    public static boolean isGlassCell(int index) {
        int dx = dx(index);
        int dy = dy(index);
        int dz = dz(index);
        // HEIGHT - 3 = 4, so glass covers rows 2..4, leaving rows 0, 1, 5 and 6 for casing, ports
        // and controllers.
        if (dy < 2 || dy > HEIGHT - 3) return false;
        // Edge columns (|dx| and |dz| both 3) fail both tests and stay casing.
        boolean eastWest = Math.abs(dx) == HALF && Math.abs(dz) < HALF;
        boolean northSouth = Math.abs(dz) == HALF && Math.abs(dx) < HALF;
        return northSouth || eastWest;
    }

    /** Every cell of the box outside the interior air. */
    public static boolean isShell(int index) {
        return !interior(dx(index), dy(index), dz(index));
    }

    // ---- world <-> relative ---------------------------------------------------

    /** World position of a relative cell, given where the bottom centre sits. */
    public static BlockPos world(BlockPos bottomCentre, int index) {
        return bottomCentre.offset(dx(index), dy(index), dz(index));
    }

    /**
     * The relative index of {@code controller} for a silo found at
     * {@code bottomCentre}, or {@code -1} when the controller is not on a
     * controller slot of this box. Pure subtraction, no world access.
     */
    public static int slotOf(BlockPos bottomCentre, BlockPos controller) {
        int dx = controller.getX() - bottomCentre.getX();
        int dy = controller.getY() - bottomCentre.getY();
        int dz = controller.getZ() - bottomCentre.getZ();
        // Any height other than CONTROLLER_DY fails, which also stops index() from throwing on an
        // out-of-range dy.
        if (Math.abs(dx) > HALF || Math.abs(dz) > HALF || dy != CONTROLLER_DY
                || sideOf(dx, dy, dz) == null) {
            return -1;
        }
        return index(dx, dy, dz);
    }

    /**
     * Every shell position in the world, derived from the bottom centre. Pure
     * arithmetic plus one offset per cell, no world access.
     */
    public static List<BlockPos> shellPositions(BlockPos bottomCentre) {
        // Presized to SHELL, the 218 cells that are not interior.
        List<BlockPos> out = new ArrayList<>(SHELL);
        for (int i = 0; i < CELLS; i++) {
            if (isShell(i)) out.add(world(bottomCentre, i));
        }
        return out;
    }
}
