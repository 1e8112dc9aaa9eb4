/** Stand-in for DataFixerUpper's Function3 (not the real class): a function of 3 arguments. */
package com.mojang.datafixers.util;

/** A function taking 3 arguments, as used by record codec builders. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
