/** Stand-in for Minecraft's Direction (not the real class): the six block faces with their steps, axes and rotations. */
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A face of a block: 3D data values are the ordinals, 2D values are south, west, north, east. */
public enum Direction implements StringRepresentable {
    DOWN("down", 0, -1, 0, -1),
    UP("up", 0, 1, 0, -1),
    NORTH("north", 0, 0, -1, 2),
    SOUTH("south", 0, 0, 1, 0),
    WEST("west", -1, 0, 0, 1),
    EAST("east", 1, 0, 0, 3);

    /** Reads and writes a direction by name. */
    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
    /** Writes a direction as its 3D data value. */
    public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC =
            ByteBufCodecs.idMapper(Direction::from3DDataValue, Direction::get3DDataValue);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(String name, int stepX, int stepY, int stepZ, int data2d) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    /** The unit step as a float vector. */
    public Vector3f getStep() {
        return new Vector3f(stepX, stepY, stepZ);
    }

    /** The unit step as a float vector. */
    public org.joml.Vector3fc getUnitVec3f() {
        return new Vector3f(stepX, stepY, stepZ);
    }

    /** The unit step as integers. */
    public Vec3i getUnitVec3i() {
        return new Vec3i(stepX, stepY, stepZ);
    }

    /** The unit step as a vector. */
    public Vec3 getUnitVec3() {
        return new Vec3(stepX, stepY, stepZ);
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The axis this face lies across. */
    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    /** Whether this face points along its axis' positive side. */
    public AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The next horizontal face clockwise seen from above; throws for up and down. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** The next horizontal face counter-clockwise seen from above; throws for up and down. */
    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public int get2DDataValue() {
        return data2d;
    }

    /** The face for a 3D data value (wrapped). */
    public static Direction from3DDataValue(int value) {
        // A negative value wraps with floorMod here, so -1 gives EAST; Minecraft takes the
        // absolute remainder instead, so -1 gives UP.
        return values()[Math.floorMod(value, 6)];
    }

    /** The horizontal face for a 2D data value (wrapped). */
    public static Direction from2DDataValue(int value) {
        // Negative values wrap with floorMod here (-1 gives EAST), unlike Minecraft, whose
        // absolute remainder makes -1 give WEST.
        return BY_2D[Math.floorMod(value, 4)];
    }

    /** The face on the given side of an axis. */
    public static Direction get(AxisDirection dir, Axis axis) {
        return switch (axis) {
            case X -> dir == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> dir == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> dir == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The horizontal face for a yaw in degrees. */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    /** The yaw in degrees this horizontal face looks toward (south 0, west 90, ...). */
    public float toYRot() {
        return (data2d & 3) * 90.0F;
    }

    /** Whether this face is horizontal. */
    public boolean isHorizontal() {
        return getAxis().isHorizontal();
    }

    /** Whether this face is up or down. */
    public boolean isVertical() {
        return getAxis().isVertical();
    }

    /** The rotation turning the up vector onto this face. */
    public Quaternionf getRotation() {
        return switch (this) {
            case DOWN -> new Quaternionf().rotationX((float) Math.PI);
            case UP -> new Quaternionf();
            case NORTH -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0F, (float) Math.PI);
            case SOUTH -> new Quaternionf().rotationX((float) (Math.PI / 2));
            case WEST -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0F, (float) (Math.PI / 2));
            case EAST -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0F, (float) (-Math.PI / 2));
        };
    }

    /** A random face. */
    public static Direction getRandom(RandomSource random) {
        return values()[random.nextInt(6)];
    }

    /** The face whose step is closest to the given vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every dot product makes a zero vector give DOWN here; Minecraft starts at
        // Float.MIN_VALUE, so a zero vector keeps NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** The six faces ordered from the one the entity looks at most directly to the one behind it. */
    public static Direction[] orderedByNearest(Entity entity) {
        double pitch = Math.toRadians(entity.getXRot());
        double yaw = Math.toRadians(entity.getYRot());
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(pitch);
        double z = Math.cos(yaw) * Math.cos(pitch);
        Direction[] out = values().clone();
        java.util.Arrays.sort(out, java.util.Comparator.comparingDouble(
                (Direction d) -> -(x * d.stepX + y * d.stepY + z * d.stepZ)));
        return out;
    }

    /** The three axes. */
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"),
        Y("y"),
        Z("z");

        /** Reads and writes an axis by name. */
        public static final Codec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public boolean isVertical() {
            return this == Y;
        }

        /** Picks the value for this axis. */
        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        /** Picks the value for this axis. */
        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis() == this;
        }
    }

    /** Positive or negative along an axis. */
    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }

    /** The horizontal and the vertical faces. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }

        public Stream<Direction> stream() {
            return Arrays.stream(faces);
        }

        @Override
        public boolean test(Direction d) {
            return d != null && Arrays.asList(faces).contains(d);
        }
    }
}
