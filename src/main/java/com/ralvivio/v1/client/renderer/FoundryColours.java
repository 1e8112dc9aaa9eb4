package com.ralvivio.v1.client.renderer;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Maps an item to the colour its molten metal wears: the first table name
 * found in the item's id decides, anything else pours orange-hot.
 */
public final class FoundryColours {

    /** Ordered: the first name found in the item's id decides the colour. */
    static final List<Entry> TABLE = List.of(
            new Entry("netherite", 0xB0475A),
            new Entry("gold", 0xFFD040),       // bars, ore, blocks…
            new Entry("copper", 0xFF6A38),
            new Entry("titanium", 0xE8D8C8),
            new Entry("iron", 0xFF9A48),
            new Entry("diamond", 0x7FF0FF),
            new Entry("emerald", 0x5CFF8A),
            new Entry("lapis", 0x4C6CFF),
            new Entry("redstone", 0xFF3020),
            new Entry("quartz", 0xFFF2E6),
            new Entry("coal", 0xFF7A30));

    /** Fallback for empty or unmatched items: orange-hot. */
    static final int DEFAULT = 0xFF9A48;

    /**
     * part is matched as a substring of the item's registry path.
     */
    record Entry(String part, int rgb) {}

    private FoundryColours() {}

    public static int of(ItemStack stack) {
        // A null or empty stack gets the fallback colour, since there is no id to look up.
        if (stack == null || stack.isEmpty()) return DEFAULT;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        for (Entry entry : TABLE) {
            // The first hit wins, so order matters: "netherite" is checked before the others and
            // "gold" before "iron". An id containing both "copper" and "iron" would come out
            // copper-coloured.
            if (path.contains(entry.part())) return entry.rgb();
        }
        return DEFAULT;
    }

    /** ARGB vertex colour: the RGB at {@code heat} opacity. */
    public static int vertex(int rgb, double heat) {
        int a = (int) Math.round(Math.clamp(heat, 0.0, 1.0) * 255.0);
        // Any bits above the RGB in rgb are masked off, so only the heat sets the alpha. A heat of
        // 0.5 gives alpha 128.
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
