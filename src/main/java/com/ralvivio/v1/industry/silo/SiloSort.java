package com.ralvivio.v1.industry.silo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** The orderings the silo membership can be displayed in. */
public enum SiloSort {
    /** Largest stack first; ties keep a stable key order. */
    COUNT,
    /** By the item's display name, case-insensitive. */
    NAME,
    /** Most recently moved first. */
    RECENT,
    /** The player's own order; keys it doesn't list follow in key order. */
    MANUAL,
    /**
     * Constants end here; reordering those above changes their ordinal values.
     */
    ;

    /** The keys of {@code inventory} in the order of {@code sort}, reversed on request. */
    public static <K> List<K> order(SiloInventory<K> inventory, SiloSort sort, boolean reversed,
                                    Function<K, String> name, List<K> manual) {
        List<K> keys = new ArrayList<>(inventory.keys());
        switch (sort) {
            case COUNT -> keys.sort(Comparator.comparingLong(inventory::amount).reversed());
            case NAME -> keys.sort(Comparator.comparing(name, String.CASE_INSENSITIVE_ORDER));
            case RECENT -> keys.sort(Comparator.comparingLong(inventory::touchedAt).reversed());
            case MANUAL -> {
                Set<K> rest = new HashSet<>(keys);
                List<K> ordered = new ArrayList<>();
                for (K key : manual) {
                    if (rest.remove(key)) {
                        ordered.add(key);
                    }
                }
                for (K key : keys) {
                    if (rest.contains(key)) {
                        ordered.add(key);
                    }
                }
                keys = ordered;
            }
        }
        return reversed ? keys.reversed() : keys;
    }
}
