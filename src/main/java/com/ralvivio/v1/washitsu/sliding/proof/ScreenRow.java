package com.ralvivio.v1.washitsu.sliding.proof;

import com.ralvivio.v1.washitsu.sliding.Rail;
import com.ralvivio.v1.washitsu.sliding.ScreenJoinery;

import java.util.ArrayList;
import java.util.List;

/**
 * A <b>row</b>: N panels plus the frame surround, as quads.
 */
public final class ScreenRow {

    private final List<Cell> cells;
    private final List<Quad> quads;   // panels in order, then surround

    private ScreenRow(List<Cell> cells, List<Quad> quads) {
        this.cells = cells;
        this.quads = quads;
    }

    /** With the stile rule of {@link ScreenJoinery}. */
    public static ScreenRow of(List<Cell> cells, Surround surround) {
        return of(cells, surround, ScreenJoinery::stileRule);
    }

    /** With a custom stile rule. */
    public static ScreenRow of(List<Cell> cells, Surround surround,
            java.util.function.BiPredicate<Rail, Rail> seamRule) {
        return of(cells, surround, seamRule, 0.0);
    }

    /** Also with a stile clearance. */
    public static ScreenRow of(List<Cell> cells, Surround surround,
            java.util.function.BiPredicate<Rail, Rail> seamRule, double clearancePx) {
        return of(cells, surround, seamRule, clearancePx, 2.5);
    }

    /** Also with a rail offset from the frame's centre plane. */
    public static ScreenRow of(List<Cell> cells, Surround surround,
            java.util.function.BiPredicate<Rail, Rail> seamRule,
            double clearancePx, double railOffsetPx) {
        if (cells.isEmpty()) throw new IllegalArgumentException("a row needs at least one panel");
        List<Quad> quads = new ArrayList<>();
        int count = cells.size();
        for (int i = 0; i < count; i++) {
            Cell cell = cells.get(i);
            Rail rear = i > 0 ? cells.get(i - 1).rail() : null;
            Rail fore = i + 1 < count ? cells.get(i + 1).rail() : null;
            // The stile rule decides per side whether the panel edge is open; a null neighbour
            // marks the row's ends.
            boolean openLow = seamRule.test(cell.rail(), rear);
            boolean openHigh = seamRule.test(cell.rail(), fore);
            // Front-rail panels sit forward of the centre plane, others behind it.
            double canonical = 8.0 + (cell.rail() == Rail.FRONT ? railOffsetPx : -railOffsetPx);
            for (Quad q : cell.model().quads(openLow, openHigh, true, true, clearancePx))
                quads.add(q.shifted(16.0 * i + 8.0, 0.0, canonical));
        }
        // The surround comes after the panels, matching the order noted on the quads field.
        quads.addAll(surround.quads(count));
        // Both lists are copied so the row cannot change after construction; quads() hands out
        // that unmodifiable list.
        return new ScreenRow(List.copyOf(cells), List.copyOf(quads));
    }

    public List<Quad> quads() { return quads; }

    /**
     * Each panel is 16 px wide, so three panels give 48 px.
     */
    public double widthPx() { return 16.0 * cells.size(); }

    public List<Rail> rails() {
        List<Rail> rails = new ArrayList<>();
        for (Cell cell : cells) rails.add(cell.rail());
        return rails;
    }
}
