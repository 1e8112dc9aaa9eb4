/*
 * Builds a Wonder gun's assembly tooltip: a yield line of one, then one line per material, with
 * the row of materials and counts chosen through SHAPE_OF by roster ordinal.
 */
package com.ralvivio.v1.wonder;

import net.minecraft.network.chat.Component;

/**
The materials a Wonder gun is assembled from, as gray tooltip lines. Each roster entry picks one
of a few shared material lists by its ordinal.
 */
public final class WonderHints {
    /**
     * Rows of lang keys; each row lines up index by index with the same row of COUNTS and must be
     * the same length.
     */
    private static final String[][] KEYS = {
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.electronic_circuit", "item.ouka.ouka_alloy_plate"},
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.ouka_alloy_plate", "item.ouka.electronic_circuit"},
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.ouka_alloy_plate", "item.ouka.electronic_circuit"},
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.electronic_circuit"},
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.electronic_circuit"},
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.electronic_circuit", "item.ouka.ouka_alloy_plate"},
        {"item.ouka.titanium_ingot", "item.ouka.ouka_alloy_plate", "item.ouka.composite_plate", "item.ouka.machine_frame"},
        {"item.ouka.titanium_ingot", "item.ouka.composite_plate", "item.ouka.ouka_alloy_plate", "item.ouka.machine_frame"},
    };

    private static final int[][] COUNTS = {
        {6, 2, 3, 1}, {8, 3, 2, 1}, {6, 2, 1, 2}, {4, 2, 2},
        {2, 1, 1}, {3, 1, 1, 1}, {10, 4, 4, 1}, {8, 3, 2, 1},
    };

    /**
     * One entry per roster constant, indexed by ordinal, so this array has to be kept in step when
     * roster entries are added or reordered; values pick rows 0 to 7.
     */
    private static final int[] SHAPE_OF = {0, 1, 2, 2, 3, 4, 0, 0, 5, 5, 6, 2, 2, 4, 2, 2, 5, 3, 1, 1, 0, 7, 2, 2, 4, 6, 6, 2, 1, 0, 7, 4, 6, 2, 4, 3, 2, 2, 4, 6, 6, 2, 2, 2, 0, 2, 1, 4, 4, 5, 2, 3, 3, 3};

    private WonderHints() { }

    public static java.util.List<Component> lines(final WonderRoster roster) {
        // Example: ordinal 4 maps to row 3, giving lines for 4 titanium ingot, 2 composite plate
        // and 2 electronic circuit.
        final int shape = SHAPE_OF[roster.ordinal()];
        final java.util.List<Component> out = new java.util.ArrayList<>();
        // The yield is fixed at one gun, where the ammo recipe lines take their yield from the
        // recipe.
        out.add(Component.translatable("ouka.material.hint.assembled", 1).withStyle(net.minecraft.ChatFormatting.GRAY)); // ouka:allow(raw-chatformatting) gray wiki hint
        for (int i = 0; i < KEYS[shape].length; i++) {
            out.add(Component.translatable("ouka.material.hint.part", Component.translatable(KEYS[shape][i]), COUNTS[shape][i]).withStyle(net.minecraft.ChatFormatting.GRAY)); // ouka:allow(raw-chatformatting) gray wiki hint
        }
        return out;
    }
}
