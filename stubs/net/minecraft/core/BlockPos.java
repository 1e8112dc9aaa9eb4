/** Stand-in for Minecraft's BlockPos (not the real class): integer block coordinates, packed to a long like the game. */
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/** A block position; {@link MutableBlockPos} is the changeable variant. */
public class BlockPos extends Vec3i {
    /** The origin. */
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Reads and writes a position as an int array [x, y, z]. */
    public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.comapFlatMap(
            stream -> {
                int[] a = stream.toArray();
                return a.length == 3 ? com.mojang.serialization.DataResult.success(new BlockPos(a[0], a[1], a[2]))
                        : com.mojang.serialization.DataResult.error(() -> "Block position needs 3 ints, got " + a.length);
            },
            pos -> IntStream.of(pos.getX(), pos.getY(), pos.getZ()));
    /** Writes a position as its packed long. */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BlockPos decode(ByteBuf buf) {
            return BlockPos.of(buf.readLong());
        }

        @Override
        public void encode(ByteBuf buf, BlockPos pos) {
            buf.writeLong(pos.asLong());
        }
    };

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.getX(), v.getY(), v.getZ());
    }

    /** The block containing the given point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The block containing the given point. */
    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    /** Packs coordinates into one long (x 26 bits, z 26 bits, y 12 bits). */
    public static long asLong(int x, int y, int z) {
        return ((x & MASK_XZ) << SHIFT_X) | ((z & MASK_XZ) << SHIFT_Z) | (y & MASK_Y);
    }

    /** Unpacks the x coordinate of a packed position. */
    public static int getX(long packed) {
        return (int) (packed << (64 - SHIFT_X - BITS_XZ) >> (64 - BITS_XZ));
    }

    /** Unpacks the y coordinate of a packed position. */
    public static int getY(long packed) {
        return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
    }

    /** Unpacks the z coordinate of a packed position. */
    public static int getZ(long packed) {
        return (int) (packed << (64 - SHIFT_Z - BITS_XZ) >> (64 - BITS_XZ));
    }

    /** The position packed by {@link #asLong()}. */
    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    /** Packs this position into one long. */
    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    /** Every position in the box spanned by two corners, inclusive. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /**
     * Every position in the box between the given bounds, inclusive, x fastest then z then y: each is made as the
     * iteration reaches it, so a big box costs no memory.
     */
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new Iterator<>() {
            private int x = x0;
            private int y = y0;
            private int z = z0;

            @Override
            public boolean hasNext() {
                return x0 <= x1 && z0 <= z1 && y <= y1;
            }

            @Override
            public BlockPos next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // A new position is made for each step here; the game hands back one
                // MutableBlockPos cursor, moved in place.
                BlockPos pos = new BlockPos(x, y, z);
                // The order here is x, then z, then y; the game steps x, then y, then z.
                if (x < x1) {
                    x++;
                } else if (z < z1) {
                    x = x0;
                    z++;
                } else {
                    x = x0;
                    z = z0;
                    y++;
                }
                return pos;
            }
        };
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        // A zero offset returns this object even on a MutableBlockPos; the game's MutableBlockPos
        // returns an immutable copy.
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    /** This offset by a vector. */
    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    /** This minus a vector. */
    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    @Override
    public BlockPos multiply(int factor) {
        return new BlockPos(getX() * factor, getY() * factor, getZ() * factor);
    }

    @Override
    public BlockPos cross(Vec3i o) {
        return new BlockPos(getY() * o.getZ() - getZ() * o.getY(), getZ() * o.getX() - getX() * o.getZ(),
                getX() * o.getY() - getY() * o.getX());
    }

    /** The neighbour on the given side. */
    public BlockPos relative(Direction d) {
        return offset(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    /** The position {@code n} steps to the given side. */
    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    /** The position {@code n} steps along an axis. */
    public BlockPos relative(Direction.Axis axis, int n) {
        return offset(axis == Direction.Axis.X ? n : 0, axis == Direction.Axis.Y ? n : 0, axis == Direction.Axis.Z ? n : 0);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(int n) {
        return relative(Direction.DOWN, n);
    }

    public BlockPos north() {
        return relative(Direction.NORTH);
    }

    public BlockPos north(int n) {
        return relative(Direction.NORTH, n);
    }

    public BlockPos south() {
        return relative(Direction.SOUTH);
    }

    public BlockPos south(int n) {
        return relative(Direction.SOUTH, n);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos east(int n) {
        return relative(Direction.EAST, n);
    }

    public BlockPos west() {
        return relative(Direction.WEST);
    }

    public BlockPos west(int n) {
        return relative(Direction.WEST, n);
    }

    /** The centre of this block. */
    public Vec3 getCenter() {
        return new Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5);
    }

    /** The middle of this block's bottom face. */
    public Vec3 getBottomCenter() {
        return new Vec3(getX() + 0.5, getY(), getZ() + 0.5);
    }

    /** "x, y, z". */
    public String toShortString() {
        return getX() + ", " + getY() + ", " + getZ();
    }

    /** An immutable copy (this itself when already immutable). */
    public BlockPos immutable() {
        return this;
    }

    /** A mutable copy. */
    public MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    /** A block position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /** Moves to the given coordinates. */
        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        /** Moves to the block containing the given point. */
        public MutableBlockPos set(double x, double y, double z) {
            return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /** Moves to another position. */
        public MutableBlockPos set(Vec3i v) {
            return set(v.getX(), v.getY(), v.getZ());
        }

        /** Moves to a packed position. */
        public MutableBlockPos set(long packed) {
            return set(getX(packed), getY(packed), getZ(packed));
        }

        /** Moves to a position plus an offset. */
        public MutableBlockPos setWithOffset(Vec3i v, int dx, int dy, int dz) {
            return set(v.getX() + dx, v.getY() + dy, v.getZ() + dz);
        }

        /** Moves to the neighbour of a position. */
        public MutableBlockPos setWithOffset(Vec3i v, Direction d) {
            return set(v.getX() + d.getStepX(), v.getY() + d.getStepY(), v.getZ() + d.getStepZ());
        }

        /** Moves to a position plus an offset vector. */
        public MutableBlockPos setWithOffset(Vec3i v, Vec3i offset) {
            return set(v.getX() + offset.getX(), v.getY() + offset.getY(), v.getZ() + offset.getZ());
        }

        /** Moves one step to a side. */
        public MutableBlockPos move(Direction d) {
            return move(d, 1);
        }

        /** Moves {@code n} steps to a side. */
        public MutableBlockPos move(Direction d, int n) {
            return set(getX() + d.getStepX() * n, getY() + d.getStepY() * n, getZ() + d.getStepZ() * n);
        }

        /** Moves by the given amounts. */
        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        /** Moves by a vector. */
        public MutableBlockPos move(Vec3i v) {
            return move(v.getX(), v.getY(), v.getZ());
        }

        @Override
        public MutableBlockPos setX(int x) {
            super.setX(x);
            return this;
        }

        @Override
        public MutableBlockPos setY(int y) {
            super.setY(y);
            return this;
        }

        @Override
        public MutableBlockPos setZ(int z) {
            super.setZ(z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
