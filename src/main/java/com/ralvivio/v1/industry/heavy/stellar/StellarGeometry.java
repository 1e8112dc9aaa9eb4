package com.ralvivio.v1.industry.heavy.stellar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The shell's geometry.
 *
 * <p>Everything in this class is a function of plain ints and a {@link Direction}: no world, no block
 * registry.</p>
 *
 * <p>Shell-local coordinates span {@code 0..WIDTH} on x, {@code 0..HEIGHT} on y and {@code 0..DEPTH} on z, with
 * {@code origin} at {@code (0,0,0)}. {@link #origin} recovers a shell's origin from a controller position and the
 * slot the controller stands in.</p>
 */
public final class StellarGeometry {
    /**
     * Static holder only.
     */
    private StellarGeometry() {
    }

    public static final int WIDTH = 32;
    public static final int DEPTH = 32;
    public static final int HEIGHT = 16;

    /** Every cell of the bounding box. */
    public static final int BOX = WIDTH * HEIGHT * DEPTH;
    /**
     * Shell-local cells: BOX = 32*16*32 = 16384, INNER = 30*14*30 = 12600, SHELL = 3784.
     */
    public static final int INNER_WIDTH = WIDTH - 2;
    public static final int INNER_HEIGHT = HEIGHT - 2;
    /** The sealed vacuum: the box with its one-block skin stripped off. */
    public static final int INNER = INNER_WIDTH * INNER_HEIGHT * INNER_WIDTH;
    /** Everything that is not inner. */
    public static final int SHELL = BOX - INNER;

    /** The glass band runs along each side wall from here … */
    public static final int GLASS_ALONG_MIN = 4;
    /** … to here. */
    public static final int GLASS_ALONG_MAX = WIDTH - 1 - GLASS_ALONG_MIN;
    /** And from here … */
    public static final int GLASS_Y_MIN = 3;
    /** … up to here. */
    public static final int GLASS_Y_MAX = HEIGHT - 1 - GLASS_Y_MIN;

    /** The middle column of the box. */
    public static final int CENTRE = WIDTH / 2 - 1;
    /** The shell-local height of every controller slot. */
    public static final int CONTROLLER_Y = 13;

    /**
     * Slots 0..3 are accepted by slotX, slotZ and slotDirection; any other value throws.
     */
    public static final int SLOTS = 4;

    /** The block every required cell must be. */
    public enum Part {
        AIR, CASING, GLASS, FUEL_PORT, POWER_PORT, CONTROLLER, OTHER
    }

    /** A single-block port and the face its storage is offered on. */
    public record Port(int x, int y, int z, Part part, Direction side) {
    }

    /**
     * The fuel ports in the middle of the floor and of the west and east walls, and the power ports in the middle of
     * the north and south walls.
     */
    public static final List<Port> PORTS = List.of(
            new Port(CENTRE, 0, CENTRE, Part.FUEL_PORT, Direction.DOWN),
            new Port(0, 2, CENTRE, Part.FUEL_PORT, Direction.WEST),
            new Port(WIDTH - 1, 2, CENTRE, Part.FUEL_PORT, Direction.EAST),
            new Port(CENTRE, 2, 0, Part.POWER_PORT, Direction.NORTH),
            new Port(CENTRE, 2, DEPTH - 1, Part.POWER_PORT, Direction.SOUTH));

    /** Shell-local indices, bottom layer first. */
    private static final int[] BOTTOM_UP;

    /**
     * Precomputed per index in the static block, so expected() is a plain array read.
     */
    private static final Part[] EXPECTED = new Part[BOX];

    static {
        // The loop nests y outermost, so the order runs layer by layer from the floor up.
        List<Integer> order = new ArrayList<>(BOX);
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) {
                    order.add(index(x, y, z));
                }
            }
        }
        BOTTOM_UP = order.stream().mapToInt(Integer::intValue).toArray();
        // Needs PORTS and the constants above to be initialised first, which static field order
        // guarantees.
        for (int i = 0; i < BOX; i++) {
            EXPECTED[i] = expectedAt(x(i), y(i), z(i));
        }
    }

    public static boolean inside(int x, int y, int z) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && z >= 0 && z < DEPTH;
    }

    /**
     * x varies fastest, then y, then z. For example, (1,2,3) gives 1 + 32*(2 + 16*3) = 1601.
     */
    public static int index(int x, int y, int z) {
        // Out-of-box coordinates throw; use indexOf for a -1 result instead.
        if (!inside(x, y, z)) {
            throw new IllegalArgumentException("no reactor part at " + x + "," + y + "," + z);
        }
        return x + WIDTH * (y + HEIGHT * z);
    }

    /**
     * These invert index(): 1601 % 32 = 1, (1601/32) % 16 = 2, 1601/512 = 3.
     */
    public static int x(int index) {
        return index % WIDTH;
    }

    public static int y(int index) {
        return (index / WIDTH) % HEIGHT;
    }

    public static int z(int index) {
        return index / (WIDTH * HEIGHT);
    }

    /** Strictly inside the skin. */
    public static boolean inner(int x, int y, int z) {
        return x >= 1 && x <= WIDTH - 2 && z >= 1 && z <= DEPTH - 2 && y >= 1 && y <= HEIGHT - 2;
    }

    /** A cell on the skin that faces the void on one horizontal axis and not the other. */
    private static boolean sideWall(int x, int z) {
        // Corner columns lie on both axes, so they are excluded and stay casing.
        boolean onX = x == 0 || x == WIDTH - 1;
        boolean onZ = z == 0 || z == DEPTH - 1;
        return onX != onZ;
    }

    private static boolean glassAt(int x, int y, int z) {
        if (!sideWall(x, z)) {
            return false;
        }
        if (y < GLASS_Y_MIN || y > GLASS_Y_MAX) {
            return false;
        }
        // On the west and east walls the band runs along z, on the north and south walls along x.
        // It covers 4..27 along the wall and y 3..12.
        int along = (x == 0 || x == WIDTH - 1) ? z : x;
        return along >= GLASS_ALONG_MIN && along <= GLASS_ALONG_MAX;
    }

    /** The port part at a shell-local cell, or null when the cell is no port. */
    public static Part portAt(int x, int y, int z) {
        // Linear scan over the five ports; the first match wins.
        for (Port port : PORTS) {
            if (port.x() == x && port.y() == y && port.z() == z) {
                return port.part();
            }
        }
        return null;
    }

    /** What the shell needs at a cell, leaving the controller out. */
    private static Part expectedAt(int x, int y, int z) {
        // Order matters: the interior is air first, then ports override glass, and glass overrides
        // plain casing.
        if (inner(x, y, z)) {
            return Part.AIR;
        }
        Part port = portAt(x, y, z);
        if (port != null) {
            return port;
        }
        if (glassAt(x, y, z)) {
            return Part.GLASS;
        }
        return Part.CASING;
    }

    public static Part expected(int index) {
        return EXPECTED[index];
    }

    /** What a cell must be when the controller stands in {@code controllerSlot}. */
    public static Part wanted(int index, int controllerSlot) {
        // The controller cell replaces the casing it would otherwise be.
        return isSlot(index, controllerSlot) ? Part.CONTROLLER : EXPECTED[index];
    }

    /** Whether the cell is the controller position of {@code slot}. */
    public static boolean isSlot(int index, int slot) {
        return x(index) == slotX(slot) && y(index) == CONTROLLER_Y && z(index) == slotZ(slot);
    }

    /** The slot's shell-local column. Slot 2 sits on the west wall, so its face points west. */
    public static int slotX(int slot) {
        // With CENTRE = 15, slot 0 is at (15,13,0) on the north wall and slot 3 at (31,13,15) on
        // the east wall.
        return switch (slot) {
            case 0, 1 -> CENTRE;
            case 2 -> 0;
            case 3 -> WIDTH - 1;
            default -> throw new IllegalArgumentException("no controller slot " + slot);
        };
    }

    public static int slotZ(int slot) {
        return switch (slot) {
            case 0 -> 0;
            case 1 -> DEPTH - 1;
            case 2, 3 -> CENTRE;
            default -> throw new IllegalArgumentException("no controller slot " + slot);
        };
    }

    /** Which way the controller in a slot faces. */
    public static Direction slotDirection(int slot) {
        return switch (slot) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            case 3 -> Direction.EAST;
            default -> throw new IllegalArgumentException("no controller slot " + slot);
        };
    }

    /** Whether {@code index} is a port whose storage face is {@code side}. */
    public static boolean isPort(int index, Direction side) {
        for (Port port : PORTS) {
            // Checks only the first port whose cell matches; any other face on that cell is
            // refused.
            if (index == index(port.x(), port.y(), port.z())) {
                return port.side() == side;
            }
        }
        return false;
    }

    /** The world position of shell-local {@code (0,0,0)}, recovered from the controller and its slot. */
    public static BlockPos origin(BlockPos controller, int slot) {
        // The inverse of slot placement: a controller at (100,70,50) in slot 0 gives origin
        // (85,57,50).
        return controller.offset(-slotX(slot), -CONTROLLER_Y, -slotZ(slot));
    }

    /** The shell-local index of {@code pos}, or -1 when it is not a cell of the box. */
    public static int indexOf(BlockPos origin, BlockPos pos) {
        int x = pos.getX() - origin.getX();
        int y = pos.getY() - origin.getY();
        int z = pos.getZ() - origin.getZ();
        // Out-of-box positions give -1 rather than throwing.
        return inside(x, y, z) ? index(x, y, z) : -1;
    }

    public static BlockPos at(BlockPos origin, int index) {
        return origin.offset(x(index), y(index), z(index));
    }

    /**
     * Returns the shared array itself; callers must not modify it.
     */
    static int[] bottomUpOrder() {
        return BOTTOM_UP;
    }
}
