package com.ralvivio.v1.industry.heavy.sunv2;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The sun V2 shell's geometry: a 16x16x16 box of plain ints, no world. Shell-local cells run {@code 0..15} on each
 * axis from the origin; the hollow 14x14x14 inside is air, the skin is casing with a glass band on the side walls,
 * three fuel ports, two power ports and the controller in one of four wall slots.
 */
public final class SunV2Geometry {

    private SunV2Geometry() {}

    public static final int WIDTH = SunV2Numbers.WIDTH;
    public static final int DEPTH = SunV2Numbers.DEPTH;
    public static final int HEIGHT = SunV2Numbers.HEIGHT;
    /** Every cell of the box: 4096. */
    public static final int BOX = WIDTH * HEIGHT * DEPTH;

    /** The glass band runs along each side wall from 4 to 11 and from y 3 to 12. */
    private static final int GLASS_ALONG_MIN = 4;
    private static final int GLASS_Y_MIN = 3;
    /** The middle column of the box. */
    public static final int CENTRE = WIDTH / 2 - 1;
    /** The shell-local height of every controller slot. */
    public static final int CONTROLLER_Y = 13;

    /** The block every required cell must be. */
    public enum Part {
        AIR, CASING, GLASS, FUEL_PORT, POWER_PORT, CONTROLLER, OTHER
    }

    /** A single-block port and the face its storage is offered on. */
    public record Port(int x, int y, int z, Part part, Direction side) {
    }

    /** Fuel ports in the middle of the floor and of the west and east walls, power ports on the north and south. */
    public static final List<Port> PORTS = List.of(
            new Port(CENTRE, 0, CENTRE, Part.FUEL_PORT, Direction.DOWN),
            new Port(0, 2, CENTRE, Part.FUEL_PORT, Direction.WEST),
            new Port(WIDTH - 1, 2, CENTRE, Part.FUEL_PORT, Direction.EAST),
            new Port(CENTRE, 2, 0, Part.POWER_PORT, Direction.NORTH),
            new Port(CENTRE, 2, DEPTH - 1, Part.POWER_PORT, Direction.SOUTH));

    /** Shell-local indices, layer by layer from the floor up. */
    private static final int[] BOTTOM_UP = new int[BOX];
    private static final Part[] EXPECTED = new Part[BOX];

    static {
        // Floor layer first; each layer goes row by row in z, with x fastest.
        int n = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) {
                    BOTTOM_UP[n++] = index(x, y, z);
                }
            }
        }
        for (int i = 0; i < BOX; i++) {
            // Filled once here, so wanted is an array lookup with the controller laid over it per
            // slot.
            EXPECTED[i] = expectedAt(x(i), y(i), z(i));
        }
    }

    public static boolean inside(int x, int y, int z) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && z >= 0 && z < DEPTH;
    }

    /** x varies fastest, then y, then z; out-of-box coordinates throw. */
    public static int index(int x, int y, int z) {
        // Out-of-box coordinates throw rather than wrap into another cell.
        if (!inside(x, y, z)) {
            throw new IllegalArgumentException("no reactor part at " + x + "," + y + "," + z);
        }
        // For example, (1, 2, 3) is 1 + 16 * (2 + 16 * 3) = 801, and x, y and z of 801 give back
        // 1, 2 and 3.
        return x + WIDTH * (y + HEIGHT * z);
    }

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

    /** The port part at a shell-local cell, or null when the cell is no port. */
    public static Part portAt(int x, int y, int z) {
        for (Port port : PORTS) {
            if (port.x() == x && port.y() == y && port.z() == z) {
                return port.part();
            }
        }
        return null;
    }

    /** What the shell needs at a cell, leaving the controller out: air, then ports, then glass, then casing. */
    private static Part expectedAt(int x, int y, int z) {
        if (inner(x, y, z)) {
            return Part.AIR;
        }
        // Ports take priority over glass and casing. All ports sit at y 0 or 2, below the glass
        // band.
        Part port = portAt(x, y, z);
        if (port != null) {
            return port;
        }
        // A floor or ceiling cell is on neither wall, so it is casing too.
        boolean onX = x == 0 || x == WIDTH - 1;
        boolean onZ = z == 0 || z == DEPTH - 1;
        int along = onX ? z : x;
        // Side walls only: corner columns lie on both axes and stay casing.
        boolean glass = onX != onZ && y >= GLASS_Y_MIN && y <= HEIGHT - 1 - GLASS_Y_MIN
                && along >= GLASS_ALONG_MIN && along <= WIDTH - 1 - GLASS_ALONG_MIN;
        return glass ? Part.GLASS : Part.CASING;
    }

    /** What a cell must be when the controller stands in {@code slot}. */
    public static Part wanted(int index, int slot) {
        // The three empty slots keep their expected part, which is casing, since y 13 is one row
        // above the glass band's top at y 12.
        return x(index) == slotX(slot) && y(index) == CONTROLLER_Y && z(index) == slotZ(slot)
                ? Part.CONTROLLER : EXPECTED[index];
    }

    /** The slot's shell-local column: 0 north, 1 south, 2 west, 3 east wall. */
    public static int slotX(int slot) {
        // CENTRE is 16 / 2 - 1 = 7, the lower of the two middle cells. Slots outside 0..3 throw
        // here and in the two methods below.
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
        // Non-port cells answer false, and so does a port asked about a face other than its own.
        for (Port port : PORTS) {
            if (index == index(port.x(), port.y(), port.z())) {
                return port.side() == side;
            }
        }
        return false;
    }

    /** The world position of shell-local {@code (0,0,0)}, from the controller and its slot. */
    public static BlockPos origin(BlockPos controller, int slot) {
        // For example, a controller at (100, 64, 200) in slot 0 has its origin at (93, 51, 200).
        return controller.offset(-slotX(slot), -CONTROLLER_Y, -slotZ(slot));
    }

    /** The shell-local index of {@code pos}, or -1 when it is not a cell of the box. */
    public static int indexOf(BlockPos origin, BlockPos pos) {
        // Positions outside the box give -1 instead of throwing.
        int x = pos.getX() - origin.getX();
        int y = pos.getY() - origin.getY();
        int z = pos.getZ() - origin.getZ();
        return inside(x, y, z) ? index(x, y, z) : -1;
    }

    public static BlockPos at(BlockPos origin, int index) {
        return origin.offset(x(index), y(index), z(index));
    }

    /** The shared array itself; callers must not modify it. */
    static int[] bottomUpOrder() {
        return BOTTOM_UP;
    }
}
