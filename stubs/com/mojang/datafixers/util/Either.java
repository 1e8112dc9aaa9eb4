/** Stand-in for DataFixerUpper's Either (not the real class): holds exactly one of a left or a right value. */
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * A value that is either a left value or a right value.
 *
 * @param <L> the left type
 * @param <R> the right type
 */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public Optional<L> left() {
        return isLeft ? Optional.ofNullable(left) : Optional.empty();
    }

    public Optional<R> right() {
        return isLeft ? Optional.empty() : Optional.ofNullable(right);
    }

    public <T> T map(Function<? super L, ? extends T> onLeft, Function<? super R, ? extends T> onRight) {
        return isLeft ? onLeft.apply(left) : onRight.apply(right);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Either<?, ?> e && e.isLeft == isLeft && Objects.equals(e.left, left)
                && Objects.equals(e.right, right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
