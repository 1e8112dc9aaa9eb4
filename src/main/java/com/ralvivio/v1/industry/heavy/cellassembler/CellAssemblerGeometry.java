package com.ralvivio.v1.industry.heavy.cellassembler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/**
 * The Cell Assembler's placed geometry: a box of casing with glass panels in
 * its side walls around an open interior, two input ports, one output port in
 * the floor and four possible controller positions, one per side wall.
 *
 * <p>The builder and the formation check share this one definition.
 */
public final class CellAssemblerGeometry {

    /** The kinds of cell the pattern distinguishes; OTHER is anything else. */
    public enum Part { AIR, CASING, GLASS, INPUT_PORT, OUTPUT_PORT, CONTROLLER, OTHER }

    public static final int WIDTH = 12;  // x
    public static final int DEPTH = 12;  // z
    public static final int HEIGHT = 16; // y
    /**
     * 12 * 16 * 12 = 2304 cells.
     */
    public static final int BOX = WIDTH * HEIGHT * DEPTH;

    public static final int INNER_WIDTH = 10;
    public static final int INNER_HEIGHT = 14;
    /**
     * The interior is 10 by 10 by 14, leaving a one-cell shell on every face.
     */
    public static final int INNER = INNER_WIDTH * INNER_WIDTH * INNER_HEIGHT; // 1400
    /** Cells outside the interior: casing, glass, ports and the controller. */
    public static final int SHELL = BOX - INNER; // 904

    /** Along-wall span of the glass, inclusive. */
    public static final int GLASS_ALONG_MIN = 2;
    public static final int GLASS_ALONG_MAX = 9;
    public static final int GLASS_Y_MIN = 3;
    public static final int GLASS_Y_MAX = 12;

    /** The middle cell along a wall. */
    public static final int CENTRE = 5;
    /** The input ports' row. */
    public static final int INPUT_Y = 2;
    /** The row the controllers sit on. */
    public static final int CONTROLLER_Y = 13;
    public static final int SLOTS = 4;

    /** A port cell in box coordinates and the side it serves. */
    public record Port(int x, int y, int z, Part part, Direction side) {}

    public static final List<Port> PORTS = List.of(
            new Port(0, INPUT_Y, CENTRE, Part.INPUT_PORT, Direction.WEST),
            new Port(11, INPUT_Y, CENTRE, Part.INPUT_PORT, Direction.EAST),
            new Port(CENTRE, 0, CENTRE, Part.OUTPUT_PORT, Direction.DOWN)
    );

    private CellAssemblerGeometry() {}

    public static boolean inside(int x, int y, int z) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && z >= 0 && z < DEPTH;
    }

    /** Flat index of a box cell: x varies fastest, then y, then z. */
    public static int index(int x, int y, int z) {
        if (!inside(x, y, z)) throw new IllegalArgumentException("no cell assembler part at " + x + "," + y + "," + z);
        // For example, (1, 2, 3) gives 1 + 12 * (2 + 16 * 3) = 601.
        return x + WIDTH * (y + HEIGHT * z);
    }

    public static int x(int index) { return index % WIDTH; }
    /**
     * Inverse of index(): for 601, x = 1, y = (601 / 12) % 16 = 2, z = 601 / 192 = 3.
     */
    public static int y(int index) { return (index / WIDTH) % HEIGHT; }
    public static int z(int index) { return index / (WIDTH * HEIGHT); }

    /** Whether a cell lies inside the shell, where the pattern wants air. */
    public static boolean inner(int x, int y, int z) {
        // Matches a one-cell shell: 1..WIDTH-2 on x and z and 1..HEIGHT-2 on y.
        return x >= 1 && x <= 10 && z >= 1 && z <= 10 && y >= 1 && y <= 14;
    }

    /**
     * Whether a column lies on a side wall: exactly one of the two horizontal
     * axes is at an edge, so the vertical edges are excluded.
     */
    private static boolean sideWall(int x, int z) {
        boolean onX = x == 0 || x == WIDTH - 1;
        boolean onZ = z == 0 || z == DEPTH - 1;
        // Corner columns, which lie on both axes, count as casing rather than glass.
        return onX != onZ;
    }

    /** Whether a shell cell lies in the glass panel of a side wall. */
    public static boolean glassAt(int x, int y, int z) {
        if (!sideWall(x, z)) return false;
        if (y < GLASS_Y_MIN || y > GLASS_Y_MAX) return false;
        // Along the wall — x on the north/south walls, z on the east/west.
        int along = (x == 0 || x == WIDTH - 1) ? z : x;
        return along >= GLASS_ALONG_MIN && along <= GLASS_ALONG_MAX;
    }

    /** The port part at a box coordinate, or null if there is none. */
    public static @Nullable Part portAt(int x, int y, int z) {
        for (Port port : PORTS) {
            if (port.x() == x && port.y() == y && port.z() == z) return port.part();
        }
        return null;
    }

    private static Part expectedAt(int x, int y, int z) {
        // The order matters: interior air first, then ports, then glass, with casing as the
        // default.
        if (inner(x, y, z)) return Part.AIR;
        Part port = portAt(x, y, z);
        if (port != null) return port;
        return glassAt(x, y, z) ? Part.GLASS : Part.CASING;
    }

    /** The part the pattern expects at an index, not counting the controller. */
    public static Part expected(int index) {
        return EXPECTED[index];
    }

    /**
     * What must be in a cell for the assembler in {@code slot} to read as built:
     * the controller at the slot's cell, the expected part everywhere else.
     */
    public static Part wanted(int index, int slot) {
        // The controller cell depends on the slot, so it is not stored in EXPECTED.
        return isSlot(index, slot) ? Part.CONTROLLER : EXPECTED[index];
    }

    /** Whether {@code index} is the controller cell of the assembler in {@code slot}. */
    public static boolean isSlot(int index, int slot) {
        return x(index) == slotX(slot) && y(index) == CONTROLLER_Y && z(index) == slotZ(slot);
    }

    /**
     * The controller slots: 0 on the north wall, 1 on the south, 2 on the west
     * and 3 on the east, each in the middle of its wall.
     */
    public static int slotX(int slot) {
        return switch (slot) {
            case 0, 1 -> CENTRE; // north and south walls
            // West and east slots sit at x = 0 and x = WIDTH-1 on the controller row.
            case 2 -> 0;         // west wall
            case 3 -> 11;        // east wall
            default -> throw new IllegalArgumentException("no controller slot " + slot);
        };
    }

    public static int slotZ(int slot) {
        return switch (slot) {
            case 0 -> 0;         // north wall
            case 1 -> DEPTH - 1; // south wall
            case 2, 3 -> CENTRE; // west and east walls
            default -> throw new IllegalArgumentException("no controller slot " + slot);
        };
    }

    /** Which way a controller faces: out of the wall it is set in. */
    public static Direction slotDirection(int slot) {
        return switch (slot) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            case 3 -> Direction.EAST;
            default -> throw new IllegalArgumentException("no controller slot " + slot);
        };
    }

    /** Whether {@code index} is a port serving {@code side}. */
    public static boolean isPort(int index, Direction side) {
        for (Port port : PORTS) {
            // Each port index is recomputed per call; PORTS has three entries, so the cost is
            // small.
            if (index != index(port.x(), port.y(), port.z())) continue;
            // The first port at this index decides the answer; no two ports share a cell.
            return port.side() == side;
        }
        return false;
    }

    /** The low corner of the box for a controller at {@code controller} in {@code slot}. */
    public static BlockPos origin(BlockPos controller, int slot) {
        // Inverse of the slot offset: the slot's cell is (slotX, CONTROLLER_Y, slotZ) from the
        // origin.
        return controller.offset(-slotX(slot), -CONTROLLER_Y, -slotZ(slot));
    }

    /** The index of {@code pos} in the box anchored at {@code origin}, or -1 if it lies outside. */
    public static int indexOf(BlockPos origin, BlockPos pos) {
        int dx = pos.getX() - origin.getX();
        int dy = pos.getY() - origin.getY();
        int dz = pos.getZ() - origin.getZ();
        return inside(dx, dy, dz) ? index(dx, dy, dz) : -1;
    }

    /** The world cell for an index of the box anchored at {@code origin}. */
    public static BlockPos at(BlockPos origin, int index) {
        return origin.offset(x(index), y(index), z(index));
    }

    private static final Part[] EXPECTED = new Part[BOX];

    /** Box indices ordered layer by layer from the bottom up. */
    private static final int[] BOTTOM_UP;

    static {
        List<Integer> order = new ArrayList<>(BOX);
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) order.add(index(x, y, z));
            }
        }
        BOTTOM_UP = order.stream().mapToInt(Integer::intValue).toArray();
        // Filled in a static block after the geometry constants are set, so expected() is a plain
        // array lookup.
        for (int i = 0; i < BOX; i++) EXPECTED[i] = expectedAt(x(i), y(i), z(i));
    }

    static int[] bottomUpOrder() {
        return BOTTOM_UP;
    }
}
