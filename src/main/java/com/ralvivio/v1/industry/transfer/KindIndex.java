package com.ralvivio.v1.industry.transfer;

import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

/** Kind enumeration a storage can offer the movers instead of walking all its views. */
public interface KindIndex<T> {
    /** Next kind passing {@code filter} after {@code after} (null = from the start); null when none. */
    @Nullable T nextKind(@Nullable T after, Predicate<T> filter);

    /** First kind passing {@code filter}; null when none. */
    @Nullable T firstKind(Predicate<T> filter);
}
