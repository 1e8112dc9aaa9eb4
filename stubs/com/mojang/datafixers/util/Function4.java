/** Stand-in for DataFixerUpper's Function4 (not the real class): a function of 4 arguments. */
package com.mojang.datafixers.util;

/** A function taking 4 arguments, as used by record codec builders. */
@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
