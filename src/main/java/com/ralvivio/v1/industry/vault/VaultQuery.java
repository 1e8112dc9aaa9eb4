package com.ralvivio.v1.industry.vault;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Filtering and sorting of vault entries for display: a function of data and a query, reachable without a level,
 * an inventory or a menu.
 */
public final class VaultQuery {
    public enum Category { ALL, BLOCKS, TOOLS, FOOD, MATERIALS, OTHER }

    public enum Sort { COUNT, NAME, ID }

    /**
     * One kind to show. {@code index} is its place in the merged list.
     */
    public record Entry(String name, String id, long count, Category category, int index) {
    }

    private VaultQuery() {
    }

    public static List<Entry> apply(List<Entry> entries, String query, Category category, Sort sort) {
        List<String> words = new ArrayList<>();
        for (String w : normalise(query == null ? "" : query).split("\\s+")) {
            if (!w.isEmpty()) words.add(w);
        }
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) {
            if (category != Category.ALL && e.category() != category) continue;
            if (!matches(e, words)) continue;
            out.add(e);
        }
        Comparator<Entry> byName = Comparator.comparing(e -> normalise(e.name()));
        Comparator<Entry> order = switch (sort) {
            // Ties on count fall back to name and then id, so the order is stable between
            // refreshes.
            case COUNT -> Comparator.comparingLong(Entry::count).reversed().thenComparing(byName).thenComparing(Entry::id);
            case NAME -> byName.thenComparing(Entry::id);
            case ID -> Comparator.comparing(Entry::id);
        };
        out.sort(order);
        return out;
    }

    private static boolean matches(Entry e, List<String> words) {
        String name = normalise(e.name());
        String id = normalise(e.id());
        // An id with no colon is treated as being in the minecraft namespace.
        String namespace = id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft";
        for (String w : words) {
            if (w.startsWith("@")) {
                // "@" filters by namespace, as a prefix so it does not have to be typed whole.
                if (!namespace.startsWith(w.substring(1))) return false;
            } else if (!name.contains(w) && !id.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** A short form of a count, such as "2.3M"; negative counts show as 0. */
    public static String compact(long count) {
        if (count < 1000) return Long.toString(Math.max(0, count));
        String[] units = {"K", "M", "G", "T", "P", "E"};
        int unit = 0;
        long scale = 1000;
        // The largest unit that leaves a whole part below 1000.
        while (unit < units.length - 1 && count / scale >= 1000) {
            scale *= 1000;
            unit++;
        }
        long whole = count / scale;
        if (whole < 10) {
            // The tenth is truncated, not rounded, and it only appears while the whole part is
            // below 10.
            long tenth = (count % scale) * 10 / scale;
            return whole + "." + tenth + units[unit];
        }
        return whole + units[unit];
    }

    /**
     * NFKC-normalises and lowercases, then folds katakana in U+30A1..U+30F6 onto hiragana so either script matches.
     */
    static String normalise(String s) {
        String n = Normalizer.normalize(s, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            // Katakana and hiragana sit 0x60 apart, so subtracting maps each katakana onto its
            // hiragana.
            b.append(c >= 'ァ' && c <= 'ヶ' ? (char) (c - 0x60) : c);
        }
        return b.toString();
    }
}
