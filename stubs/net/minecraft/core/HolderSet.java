/** Stand-in for Minecraft's HolderSet (not the real class): a list of holders, either given directly or a registry tag. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** An ordered set of holders. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** The holders in order. */
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default int size() {
        return contents().size();
    }

    default Holder<T> get(int index) {
        return contents().get(index);
    }

    /** Whether a holder with the same value is in the set. */
    default boolean contains(Holder<T> holder) {
        // Compares values by identity, also for a tag; Minecraft's Named set instead asks the
        // holder whether it carries the tag.
        for (Holder<T> h : contents()) {
            if (h.value() == holder.value()) {
                return true;
            }
        }
        return false;
    }

    /** The tag this set stands for, if any. */
    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    /** A fixed set of holders. */
    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return () -> list;
    }

    /** A fixed set of holders. */
    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> list = List.copyOf(holders);
        return () -> list;
    }

    /** A registry tag; its contents are read from the registry each time, so reloads show. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> contents;

        public Named(TagKey<T> key, Supplier<List<Holder<T>>> contents) {
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public List<Holder<T>> contents() {
            return contents.get();
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")";
        }
    }
}
