/** Stand-in for Minecraft's Shapes (not the real class): builds and combines box-union shapes. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Shape factory and combinators.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final double EPSILON = 1.0E-7;

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units (0..1). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // The game's Shapes.box throws IllegalArgumentException when a min value exceeds its max;
        // this stub hands any corners straight to create without that check.
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        AABB b = new AABB(x1, y1, z1, x2, y2, z2);
        if (b.getXsize() < EPSILON || b.getYsize() < EPSILON || b.getZsize() < EPSILON) {
            return EMPTY;
        }
        return new VoxelShape(List.of(b));
    }

    public static VoxelShape create(AABB b) {
        return create(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /**
     * The game joins the shapes with OR into one voxel shape, whose boxes come back merged; this
     * stub only concatenates the box lists, so overlapping or repeated boxes stay separate.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) {
            all.addAll(s.toAabbs());
        }
        return new VoxelShape(all);
    }

    /** Combines two shapes cell by cell over the grid of their box edges. */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        double[] xs = edges(a, b, Direction.Axis.X);
        double[] ys = edges(a, b, Direction.Axis.Y);
        double[] zs = edges(a, b, Direction.Axis.Z);
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i + 1 < xs.length; i++) {
            for (int j = 0; j + 1 < ys.length; j++) {
                for (int k = 0; k + 1 < zs.length; k++) {
                    double cx = (xs[i] + xs[i + 1]) / 2;
                    double cy = (ys[j] + ys[j + 1]) / 2;
                    double cz = (zs[k] + zs[k + 1]) / 2;
                    if (op.apply(inside(a, cx, cy, cz), inside(b, cx, cy, cz))) {
                        // One box per grid cell is kept, never merged with its neighbours, whereas
                        // the game optimizes the joined shape.
                        out.add(new AABB(xs[i], ys[j], zs[k], xs[i + 1], ys[j + 1], zs[k + 1]));
                    }
                }
            }
        }
        return new VoxelShape(out);
    }

    /** True when the two shapes combined by op leave anything. */
    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        return !join(a, b, op).isEmpty();
    }

    /** The shape (drawn facing north) turned to each horizontal direction around the block centre. */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        out.put(Direction.NORTH, north);
        out.put(Direction.EAST, turn(north, 1));
        out.put(Direction.SOUTH, turn(north, 2));
        out.put(Direction.WEST, turn(north, 3));
        return out;
    }

    private static VoxelShape turn(VoxelShape shape, int quarters) {
        List<AABB> out = new ArrayList<>();
        for (AABB a : shape.toAabbs()) {
            double x1 = a.minX;
            double z1 = a.minZ;
            double x2 = a.maxX;
            double z2 = a.maxZ;
            for (int q = 0; q < quarters; q++) {
                double nx1 = 1 - z1;
                double nx2 = 1 - z2;
                z1 = x1;
                z2 = x2;
                x1 = nx1;
                x2 = nx2;
            }
            out.add(new AABB(x1, a.minY, z1, x2, a.maxY, z2));
        }
        return new VoxelShape(out);
    }

    private static boolean inside(VoxelShape s, double x, double y, double z) {
        for (AABB a : s.toAabbs()) {
            if (a.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    private static double[] edges(VoxelShape a, VoxelShape b, Direction.Axis axis) {
        java.util.TreeSet<Double> set = new java.util.TreeSet<>();
        for (VoxelShape s : new VoxelShape[] {a, b}) {
            for (AABB box : s.toAabbs()) {
                set.add(box.min(axis));
                set.add(box.max(axis));
            }
        }
        double[] out = new double[set.size()];
        int i = 0;
        for (double d : set) {
            out[i++] = d;
        }
        return out;
    }

    /** Receives the corners of a box. */
    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
