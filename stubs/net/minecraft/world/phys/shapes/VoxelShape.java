/** Stand-in for Minecraft's VoxelShape (not the real class): a shape held as a union of boxes. */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Union of axis-aligned boxes (block-local coordinates for block shapes).
 */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** Bounding box of every part; throws on an empty shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        AABB b = boxes.get(0);
        for (AABB a : boxes) {
            b = b.minmax(a);
        }
        return b;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB a : boxes) {
            out.add(a.move(x, y, z));
        }
        return new VoxelShape(out);
    }

    public VoxelShape move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public VoxelShape move(BlockPos p) {
        return move(p.getX(), p.getY(), p.getZ());
    }

    public VoxelShape optimize() {
        // The game's optimize rebuilds the shape by OR-joining its boxes; here the same object
        // comes back unchanged.
        return this;
    }

    /** Calls the consumer with each box's corners. */
    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB a : boxes) {
            consumer.consume(a.minX, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ);
        }
    }

    /** Nearest hit of the segment against this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // The game returns null for an empty shape or a segment whose squared length is under
        // 1.0E-7, and it tests and reports a point a thousandth of the way along the segment; this
        // stub tests and reports from itself.
        double best = Double.MAX_VALUE;
        BlockHitResult hit = null;
        Vec3 d = to.subtract(from);
        for (AABB a : boxes) {
            AABB w = a.move(pos);
            if (w.contains(from)) {
                return new BlockHitResult(from, against(d), pos,
                        true);
            }
            java.util.Optional<Vec3> p = w.clip(from, to);
            if (p.isPresent() && p.get().distanceToSqr(from) < best) {
                Vec3 at = p.get();
                best = at.distanceToSqr(from);
                hit = new BlockHitResult(at, faceOf(w, at, d), pos, false);
            }
        }
        return hit;
    }

    private static Direction against(Vec3 d) {
        double ax = Math.abs(d.x);
        double ay = Math.abs(d.y);
        double az = Math.abs(d.z);
        if (ax >= ay && ax >= az) {
            return d.x > 0 ? Direction.WEST : Direction.EAST;
        }
        if (ay >= az) {
            return d.y > 0 ? Direction.DOWN : Direction.UP;
        }
        return d.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    private static Direction faceOf(AABB box, Vec3 at, Vec3 d) {
        double eps = 1.0E-7;
        if (Math.abs(at.x - box.minX) < eps && d.x > 0) {
            return Direction.WEST;
        }
        if (Math.abs(at.x - box.maxX) < eps && d.x < 0) {
            return Direction.EAST;
        }
        if (Math.abs(at.y - box.minY) < eps && d.y > 0) {
            return Direction.DOWN;
        }
        if (Math.abs(at.y - box.maxY) < eps && d.y < 0) {
            return Direction.UP;
        }
        if (Math.abs(at.z - box.minZ) < eps && d.z > 0) {
            return Direction.NORTH;
        }
        return Direction.SOUTH;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
