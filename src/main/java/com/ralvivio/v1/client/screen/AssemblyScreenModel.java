package com.ralvivio.v1.client.screen;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The pure slot browser: filter, scroll window, and the hit test that maps a
 * point onto a slot. No {@code net.minecraft} anywhere — the screen forwards
 * strings. The grid is fixed at {@value #COLUMNS}x{@value #ROWS}.
 */
public final class AssemblyScreenModel {

    public static final int COLUMNS = 8;
    public static final int ROWS = 5;
    /** One inventory cell at UI scale, in pixels. */
    public static final int CELL = 18;

    private AssemblyScreenModel() {}

    /** Indices of {@code names} matching {@code query}: every index for a blank query. */
    public static int[] filter(List<String> names, String query) {
        // A null query counts as blank. Matching is a case-insensitive substring test under
        // Locale.ROOT, so results do not depend on the default locale.
        String needle = query == null ? "" : query.strip().toLowerCase(Locale.ROOT);
        int[] found = new int[names.size()];
        int count = 0;
        for (int i = 0; i < names.size(); i++) {
            if (needle.isEmpty() || names.get(i).toLowerCase(Locale.ROOT).contains(needle)) {
                found[count++] = i;
            }
        }
        // The array is trimmed to the number of matches and is empty when nothing matches.
        return Arrays.copyOf(found, count);
    }

    /** The highest top-row scroll index that keeps a full window on screen. */
    public static int maxScroll(int shown) {
        // This is ceiling division into rows. 17 entries make 3 rows, so the result is 0; 50
        // entries make 7 rows, so the result is 2.
        int rows = (Math.max(0, shown) + COLUMNS - 1) / COLUMNS;
        return Math.max(0, rows - ROWS);
    }

    /** {@code scroll} pulled back into the legal window for {@code shown} entries. */
    public static int clampScroll(int scroll, int shown) {
        return Math.clamp(scroll, 0, maxScroll(shown));
    }

    /**
     * The cell under a local point, as an index into the filtered list — or
     * {@code -1} for a miss.
     */
    public static int cellAt(int localX, int localY, int scroll, int shown) {
        // This check is needed because integer division truncates toward zero. Without it, -5 / 18
        // would land in cell 0.
        if (localX < 0 || localY < 0) {
            return -1;
        }
        int column = localX / CELL;
        int row = localY / CELL;
        if (column >= COLUMNS || row >= ROWS) {
            return -1;
        }
        // The scroll is clamped first, so a stale scroll value cannot reach rows past the list.
        int index = (clampScroll(scroll, shown) + row) * COLUMNS + column;
        return index < shown ? index : -1;
    }
}
