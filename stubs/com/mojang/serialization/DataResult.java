/** Stand-in for DataFixerUpper's DataResult (not the real class): a success value or an error message with an optional partial value. */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The outcome of a decode or encode: either a {@link Success} holding the value, or an {@link Error} holding a lazily
 * built message and maybe a partial value.
 *
 * @param <R> the value type
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    /**
     * The library's DataResult also carries a Lifecycle on every result; this stub keeps none, so
     * no factory here takes or attaches one.
     */
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.ofNullable(partial));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    /** The value, or the partial value after handing the message to the consumer. */
    Optional<R> resultOrPartial(Consumer<String> onError);

    default Optional<R> resultOrPartial() {
        return resultOrPartial(message -> { });
    }

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> setPartial(R partial);

    DataResult<R> promotePartial(Consumer<String> onError);

    boolean isSuccess();

    default boolean isError() {
        return !isSuccess();
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    default <T> T mapOrElse(Function<? super R, ? extends T> onSuccess, Function<? super Error<R>, ? extends T> onError) {
        return isSuccess() ? onSuccess.apply(result().orElseThrow()) : onError.apply(error().orElseThrow());
    }

    /** The value, or throws an IllegalStateException carrying the error message. */
    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E;

    default R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E;

    default R orElse(R fallback) {
        return result().orElse(fallback);
    }

    /** Combines two results; errors from both are joined with "; ". */
    default <R2, T> DataResult<T> apply2(BiFunction<R, R2, T> function, DataResult<R2> second) {
        if (isSuccess() && second.isSuccess()) {
            return success(function.apply(result().orElseThrow(), second.result().orElseThrow()));
        }
        String message = joined(this, second);
        return error(() -> message);
    }

    private static String joined(DataResult<?> a, DataResult<?> b) {
        StringBuilder out = new StringBuilder();
        a.error().ifPresent(e -> out.append(e.message()));
        b.error().ifPresent(e -> out.append(out.isEmpty() ? "" : "; ").append(e.message()));
        return out.toString();
    }

    /**
     * A successful result.
     *
     * @param value the value held
     * @param <R> the value type
     */
    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            return Optional.ofNullable(value);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return this;
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return this;
        }

        @Override
        public DataResult<R> promotePartial(Consumer<String> onError) {
            return this;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exception) {
            return value;
        }

        @Override
        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) {
            return value;
        }
    }

    /**
     * A failed result.
     *
     * @param messageSupplier builds the message on demand
     * @param partialValue what could be read despite the error, if anything
     * @param <R> the value type
     */
    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(partialValue.get());
            if (next instanceof Error<T> other) {
                return new Error<>(() -> message() + "; " + other.message(), other.partialValue());
            }
            return new Error<>(messageSupplier, next.result());
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return new Error<>(messageSupplier, Optional.ofNullable(partial));
        }

        @Override
        public DataResult<R> promotePartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue.<DataResult<R>>map(Success::new).orElse(this);
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
            throw exception.apply(message());
        }

        @Override
        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
            if (partialValue.isPresent()) {
                return partialValue.get();
            }
            throw exception.apply(message());
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
