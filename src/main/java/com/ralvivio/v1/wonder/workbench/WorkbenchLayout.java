package com.ralvivio.v1.wonder.workbench;

import java.util.function.IntSupplier;

/**
 * Every pixel position the adaptive workbench screen uses, as one data object selected from the
 * logical screen height. The menu takes its layout when it is created, so the screen and its slots
 * agree.
 *
 * <p><b>Full</b> is used at or above {@link #FULL_HEIGHT}; <b>Compact</b> is the low-height fallback
 * with the same structure in less space.
 */
public final class WorkbenchLayout {

    /** The logical height at and above which the full layout is used. */
    public static final int FULL_HEIGHT = 220;

    public final int height;
    // Tab strip.
    public final int tabY, tabH;
    // Search field under it.
    public final int searchY, searchH;
    // Recipe grid.
    public final int gridY, cell, rows, fitRow;
    // Material requirement rows.
    public final int materialY, materialStep;
    // Craft button.
    public final int craftY, craftH;
    /** The shared detail/fit column. */
    public final int detailX, detailW;
    // Placed-gun slot and its label, then the top of the player inventory.
    public final int gunX, gunY, gunLabelY, inventoryY;

    private WorkbenchLayout(int height, int tabY, int tabH, int searchY, int searchH, int gridY, int cell,
            int rows, int fitRow, int materialY, int materialStep, int craftY, int craftH, int detailX, int detailW,
            int gunX, int gunY, int gunLabelY, int inventoryY) {
        this.height = height;
        this.tabY = tabY;
        this.tabH = tabH;
        this.searchY = searchY;
        this.searchH = searchH;
        this.gridY = gridY;
        this.cell = cell;
        this.rows = rows;
        this.fitRow = fitRow;
        this.materialY = materialY;
        this.materialStep = materialStep;
        this.craftY = craftY;
        this.craftH = craftH;
        this.detailX = detailX;
        this.detailW = detailW;
        this.gunX = gunX;
        this.gunY = gunY;
        this.gunLabelY = gunLabelY;
        this.inventoryY = inventoryY;
    }

    /** The full layout for a 220px frame. */
    public static final WorkbenchLayout FULL = new WorkbenchLayout(
            FULL_HEIGHT, 18, 14, 37, 12, 55, 18, 4, 12,
            96, 14, 158, 12, 172, 100, 182, 178, 184, 136);

    /** The low-height fallback; the shared width is unchanged. */
    public static final WorkbenchLayout COMPACT = new WorkbenchLayout(
            158, 16, 12, 31, 10, 45, 16, 2, 10,
            76, 12, 130, 11, 172, 100, 182, 142, 148, 80);

    /** The layout for a logical frame height — full at or above {@link #FULL_HEIGHT}, else compact. */
    public static WorkbenchLayout forHeight(int logicalHeight) {
        return logicalHeight >= FULL_HEIGHT ? FULL : COMPACT;
    }

    /** Supplies the logical height {@link #current()} selects from; defaults to {@link #FULL_HEIGHT}. */
    private static volatile IntSupplier heightSource = () -> FULL_HEIGHT;

    /** Route every {@link #current()} poll through {@code source}. */
    public static void setHeightSource(IntSupplier source) {
        heightSource = source;
    }

    /** The layout for the height the current height source reports. */
    public static WorkbenchLayout current() {
        return forHeight(heightSource.getAsInt());
    }

    /** The bottom edge of the player-inventory band. */
    public int inventoryBottom() {
        // Example for FULL: 136 + 58 + 18 = 212.
        return inventoryY + 58 + 18; // 3 inventory rows + the gap, then the hotbar row
    }
}
