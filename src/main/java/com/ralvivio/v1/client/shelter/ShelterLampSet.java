/*
 * Stores the positions of up to 256 lamps and a bitmask of each lamp's exposed faces in fixed
 * parallel arrays. add fills the arrays and the indexed getters read them back. The static helpers
 * split a 33-layer scan across 9 ticks and build each mask by asking a Probe about the six
 * neighbours. clear resets the count so that a new pass can fill the arrays again.
 */
package com.ralvivio.v1.client.shelter;

/**
 * 避難所燈的收集：記錄每盞燈的位置與外側暴露面，並把掃描分散到多個 tick。
 */
public final class ShelterLampSet {
    /** 收集上限；超過的燈會被丟棄並計數。 */
    public static final int CAPACITY = 256;

    /** 掃描半徑（格）。 */
    public static final int SCAN_RADIUS = 16;
    /** 每 tick 掃描的層數。 */
    public static final int SCAN_LAYERS_PER_TICK = 4;
    /** 一輪掃描的層數（2 × 16 + 1）。 */
    public static final int SCAN_LAYERS = 33;
    /** 一輪掃描的 tick 數：33 層每 tick 4 層，無條件進位為 9。 */
    public static final int SCAN_CYCLE_TICKS = 9;

    /** 方向索引 0 −Y, 1 +Y, 2 −Z, 3 +Z, 4 −X, 5 +X；OPPOSITE 為各方向的反向索引。 */
    public static final int[] OPPOSITE = {1, 0, 3, 2, 5, 4};
    /**
     * Read together, the three arrays give the offset for each direction index; for example, index
     * 5 is (+1, 0, 0).
     */
    public static final int[] STEP_X = {0, 0, 0, 0, -1, 1};
    public static final int[] STEP_Y = {-1, 1, 0, 0, 0, 0};
    public static final int[] STEP_Z = {0, 0, -1, 1, 0, 0};

    /** 查詢世界格子的探針。 */
    public interface Probe {
        /** 格子是不是燈。 */
        boolean isLamp(int x, int y, int z);

        /** 格子在某朝向上是不是擋住面。 */
        boolean blocksFace(int x, int y, int z, int direction);
    }

    /**
     * Slot i of every array belongs to the same lamp. Only slots below count hold current data,
     * because clear does not wipe the arrays.
     */
    private final int[] xs = new int[CAPACITY];
    private final int[] ys = new int[CAPACITY];
    private final int[] zs = new int[CAPACITY];
    private final int[] masks = new int[CAPACITY];
    private int count;
    private int dropped;

    /** 對一盞燈算外側暴露位元：鄰格既不是燈也不擋面時，該方向的位元為 1。 */
    public static int faceMask(Probe probe, int x, int y, int z) {
        int mask = 0;
        for (int direction = 0; direction < 6; direction++) {
            int nx = x + STEP_X[direction];
            int ny = y + STEP_Y[direction];
            int nz = z + STEP_Z[direction];
            // The neighbour is asked about its face that turns back toward the lamp. Example: a
            // lamp with open air only above it gets the mask 1 << 1 = 2.
            if (!probe.isLamp(nx, ny, nz) && !probe.blocksFace(nx, ny, nz, OPPOSITE[direction])) {
                mask |= 1 << direction;
            }
        }
        return mask;
    }

    /** 第 {@code tickInCycle}（0..{@link #SCAN_CYCLE_TICKS} −1）個 tick 的起始層。 */
    public static int firstLayer(int tickInCycle) {
        return tickInCycle * SCAN_LAYERS_PER_TICK;
    }

    /** 該 tick 掃描的層數：33 層排 9 tick 為 4/4/…/1。 */
    public static int layerCount(int tickInCycle) {
        // Example: tick 0 starts at layer 0 and scans 4 layers; tick 8 starts at layer 32 and
        // scans min(4, 33 − 32) = 1, which finishes all 33 layers.
        return Math.min(SCAN_LAYERS_PER_TICK, SCAN_LAYERS - firstLayer(tickInCycle));
    }

    /** 放入一盞燈；滿了回 false 並計入丟棄數。 */
    public boolean add(int x, int y, int z, int faces) {
        // Once the arrays are full, every later add is rejected and counted until clear, so
        // dropped tells how many lamps the pass lost.
        if (count >= CAPACITY) {
            dropped++;
            return false;
        }
        this.xs[count] = x;
        this.ys[count] = y;
        this.zs[count] = z;
        this.masks[count] = faces;
        count++;
        return true;
    }

    /** 清空收集結果與丟棄數。 */
    public void clear() {
        count = 0;
        dropped = 0;
    }

    public int size() {
        return count;
    }

    public int x(int i) {
        return xs[i];
    }

    public int y(int i) {
        return ys[i];
    }

    public int z(int i) {
        return zs[i];
    }

    public int faces(int i) {
        return masks[i];
    }

    public int dropped() {
        return dropped;
    }
}
