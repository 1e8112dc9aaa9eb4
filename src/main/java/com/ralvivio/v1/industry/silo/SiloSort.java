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
    MANUAL_PLACEHOLDER_NEVER_USED_REMOVED,
    /**
     * Constants end here; reordering those above changes their ordinal values.
     */
    ;
}
