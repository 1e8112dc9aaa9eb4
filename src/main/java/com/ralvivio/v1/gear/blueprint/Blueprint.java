/*
 * Holds a box of block states, at most 16 per side, as a palette plus a flat list of run pairs,
 * and expands the runs into one palette index per cell when built. Every way in (of from a state
 * array, CODEC from disk through fromRaw, STREAM_CODEC through read) ends in the private
 * constructor, which runs check first. A bad input therefore surfaces as an
 * IllegalArgumentException, a DataResult error or a DecoderException. Cells are ordered with x
 * fastest, then z, then y; equality and hashing use the sides, palette and runs.
 */
package com.ralvivio.v1.gear.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A small build captured from the world: a palette of block states and run-length encoded cells.
 *
 * <p>{@link #CODEC} is for disk; {@link #STREAM_CODEC} is for the network.
 */
public final class Blueprint {

    /**
     * Sides are sent as single bytes on the wire, and check rejects any side above this.
     */
    public static final int MAX_SIDE = 16;
    /**
     * The most cells a blueprint can hold; bounds the list sizes in {@link #read}.
     */
    private static final int MAX_CELLS = MAX_SIDE * MAX_SIDE * MAX_SIDE;

    /** Palette entry 0, always present. */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /**
     * Disk form; decoded data is validated through {@link #fromRaw}.
     */
    public static final Codec<Blueprint> CODEC = RecordCodecBuilder.<Raw>create(instance -> instance.group(
            Codec.INT.fieldOf("width").forGetter(Raw::width),
            Codec.INT.fieldOf("height").forGetter(Raw::height),
            Codec.INT.fieldOf("depth").forGetter(Raw::depth),
            BlockState.CODEC.listOf().fieldOf("palette").forGetter(Raw::palette),
            Codec.INT.listOf().fieldOf("runs").forGetter(Raw::runs)
    ).apply(instance, Raw::new)).flatXmap(Blueprint::fromRaw, blueprint ->
            DataResult.success(blueprint.raw()));

    /** Network form: sides as bytes, block state ids and run numbers as var-ints. */
    public static final StreamCodec<ByteBuf, Blueprint> STREAM_CODEC =
            StreamCodec.of(Blueprint::write, Blueprint::read);

    private final int width;
    private final int height;
    private final int depth;

    /**
     * Entry 0 is an air state, which check enforces; blocks() counts every cell whose index is not
     * 0.
     */
    private final List<BlockState> palette;
    /**
     * Even positions hold a palette index and odd positions hold a run length; the lengths sum to
     * exactly the volume.
     */
    private final List<Integer> runs;
    /**
     * Uses the same x + width * (z + depth * y) order as of and at; short suffices because check
     * caps the palette at 4097 entries.
     */
    private final short[] cells;

    /**
     * Validates the data, freezes palette and runs, and expands the runs into cells.
     */
    private Blueprint(int width, int height, int depth, List<BlockState> palette, List<Integer> runs) {
        // Must run before the loop: it guarantees the run lengths fill cells exactly, so at never
        // passes the end.
        check(width, height, depth, palette, runs);
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.palette = List.copyOf(palette);
        this.runs = List.copyOf(runs);
        this.cells = new short[width * height * depth];
        int at = 0;
        for (int pair = 0; pair < runs.size(); pair += 2) {
            // The cast cannot truncate, since check keeps every index below the palette size.
            short index = (short) runs.get(pair).intValue();
            for (int n = runs.get(pair + 1).intValue(); n > 0; n--) {
                cells[at++] = index;
            }
        }
    }

    /**
     * Builds a blueprint from cells indexed {@code x + width * (z + depth * y)};
     * null and air cells become air.
     *
     * @throws IllegalArgumentException the array does not hold {@code width × height × depth} cells,
     *         or the sides are out of range
     */
    public static Blueprint of(int width, int height, int depth, BlockState[] states) {
        if (states.length != width * height * depth) {
            throw new IllegalArgumentException(states.length + " states for "
                    + width + " x " + height + " x " + depth);
        }
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new HashMap<>();
        // Registering air first makes it index 0, which check and blocks() rely on.
        palette.add(AIR);
        index.put(AIR, 0);
        List<Integer> runs = new ArrayList<>();
        // The -1 with length 0 makes the first state open a run without emitting anything, so -1
        // never reaches runs.
        int current = -1;
        int length = 0;
        for (BlockState state : states) {
            // Null and every air variant collapse into AIR, so they all share index 0.
            BlockState cell = state == null || state.isAir() ? AIR : state;
            // New states are appended in the order first seen.
            int i = index.computeIfAbsent(cell, key -> {
                palette.add(key);
                return palette.size() - 1;
            });
            if (i == current) {
                length++;
            } else {
                if (length > 0) {
                    runs.add(current);
                    runs.add(length);
                }
                current = i;
                length = 1;
            }
        }
        // Flushes the last run, which the loop never emits. Example: air, air, stone, air gives
        // palette [air, stone] and runs [0, 2, 1, 1, 0, 1].
        runs.add(current);
        runs.add(length);
        return new Blueprint(width, height, depth, palette, runs);
    }

    /**
     * Checks the sides and the invariants of {@link #palette} and {@link #runs}.
     *
     * <p>Also runs on data decoded from disk and from the network.
     *
     * @throws IllegalArgumentException the data cannot be turned into a blueprint
     */
    private static void check(int width, int height, int depth, List<BlockState> palette, List<Integer> runs) {
        // Sides are checked first so the volume below cannot overflow; it is at most 4096.
        for (int side : new int[] {width, height, depth}) {
            if (side < 1 || side > MAX_SIDE) {
                throw new IllegalArgumentException("a side of " + side
                        + " (1 to " + MAX_SIDE + ")");
            }
        }
        int volume = width * height * depth;
        // One air entry plus at most one distinct state per cell; repeated palette entries are not
        // rejected.
        if (palette.isEmpty() || palette.size() > volume + 1 || !palette.getFirst().isAir()) {
            throw new IllegalArgumentException("a palette of " + palette.size()
                    + " states must start with air and hold at most " + (volume + 1));
        }
        // At most one pair per cell, which also keeps every pair complete.
        if (runs.size() % 2 != 0 || runs.size() > 2 * volume) {
            throw new IllegalArgumentException(runs.size() + " run numbers");
        }
        int total = 0;
        for (int pair = 0; pair < runs.size(); pair += 2) {
            int index = runs.get(pair);
            int length = runs.get(pair + 1);
            if (index < 0 || index >= palette.size() || length < 1 || length > volume) {
                throw new IllegalArgumentException("run " + (pair / 2) + ": state " + index
                        + " x " + length);
            }
            // The running total is tested at each step, so an oversized run fails early. With
            // volume 8, runs [0, 5, 1, 3] pass, while [0, 5, 1, 4] fail at the second run.
            total += length;
            if (total > volume) {
                throw new IllegalArgumentException("the runs cover more than " + volume + " cells");
            }
        }
        // Runs that cover too few cells are rejected here.
        if (total != volume) {
            throw new IllegalArgumentException("the runs cover " + total + " of " + volume + " cells");
        }
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int depth() {
        return depth;
    }

    /** Number of cells, {@code width × height × depth}. */
    public int volume() {
        return cells.length;
    }

    /** State of the cell at {@code x, y, z}. */
    public BlockState at(int x, int y, int z) {
        // Maps the coordinates through the same layout the constructor filled.
        return palette.get(cells[x + width * (z + depth * y)]);
    }

    /** Number of non-air cells. */
    public int blocks() {
        int count = 0;
        for (short cell : cells) {
            if (cell != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Both lists are the unmodifiable copies made in the constructor.
     */
    List<BlockState> palette() {
        return palette;
    }

    List<Integer> runs() {
        return runs;
    }

    /**
     * Mirrors the five codec fields so RecordCodecBuilder can build and read them.
     */
    private record Raw(int width, int height, int depth, List<BlockState> palette, List<Integer> runs) {}

    private Raw raw() {
        return new Raw(width, height, depth, palette, runs);
    }

    /**
     * Turns the constructor's IllegalArgumentException into a DataResult error, so decoding
     * reports the failure instead of throwing.
     */
    private static DataResult<Blueprint> fromRaw(Raw raw) {
        try {
            return DataResult.success(new Blueprint(
                    raw.width(), raw.height(), raw.depth(), raw.palette(), raw.runs()));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "not a blueprint: " + e.getMessage());
        }
    }

    // ===== the wire =====

    private static void write(ByteBuf buffer, Blueprint blueprint) {
        FriendlyByteBuf out = new FriendlyByteBuf(buffer);
        // Sides of 1 to 16 fit in a byte; read takes them back with readUnsignedByte.
        out.writeByte(blueprint.width);
        out.writeByte(blueprint.height);
        out.writeByte(blueprint.depth);
        out.writeVarInt(blueprint.palette.size());
        for (BlockState state : blueprint.palette) {
            // Sends each state as its numeric state id; read maps the ids back with
            // Block.stateById.
            out.writeVarInt(Block.getId(state));
        }
        out.writeVarInt(blueprint.runs.size());
        for (int number : blueprint.runs) {
            out.writeVarInt(number);
        }
    }

    private static Blueprint read(ByteBuf buffer) {
        FriendlyByteBuf in = new FriendlyByteBuf(buffer);
        int width = in.readUnsignedByte();
        int height = in.readUnsignedByte();
        int depth = in.readUnsignedByte();
        int states = in.readVarInt();
        // The counts are bounded before the lists are sized, so a large count from the wire cannot
        // force a large allocation. The limits match check's bounds at the largest volume.
        if (states < 1 || states > MAX_CELLS + 1) {
            throw new DecoderException("a blueprint palette of " + states + " states");
        }
        List<BlockState> palette = new ArrayList<>(states);
        for (int i = 0; i < states; i++) {
            palette.add(Block.stateById(in.readVarInt()));
        }
        int numbers = in.readVarInt();
        if (numbers < 0 || numbers > 2 * MAX_CELLS) {
            throw new DecoderException("a blueprint of " + numbers + " run numbers");
        }
        List<Integer> runs = new ArrayList<>(numbers);
        for (int i = 0; i < numbers; i++) {
            runs.add(in.readVarInt());
        }
        // The full validation still happens in the constructor; its IllegalArgumentException is
        // rethrown as the DecoderException the network layer expects.
        try {
            return new Blueprint(width, height, depth, palette, runs);
        } catch (IllegalArgumentException e) {
            throw new DecoderException("not a blueprint: " + e.getMessage());
        }
    }

    @Override
    public boolean equals(Object other) {
        // Compares the encoded form, so the same cells stored with a different palette order or
        // run split are not equal.
        return other instanceof Blueprint that
                && width == that.width
                && height == that.height
                && depth == that.depth
                && palette.equals(that.palette)
                && runs.equals(that.runs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, depth, palette, runs);
    }

    @Override
    public String toString() {
        // Subtracts one so that the air entry at index 0 is not counted as a state.
        return "Blueprint[" + width + " x " + height + " x " + depth
                + ", " + blocks() + " blocks, " + (palette.size() - 1) + " states]";
    }
}
