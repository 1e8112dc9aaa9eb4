/** Stand-in for Minecraft's Holder (not the real class): a registry value, with its key and tags when registered. */
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Holds a value; a {@link Reference} also knows its registry key and the tags bound to it. */
public interface Holder<T> {
    /** The held value. */
    T value();

    /** Whether the value is in the tag. */
    boolean is(TagKey<T> tag);

    /** Whether the value is registered under the key. */
    boolean is(ResourceKey<T> key);

    /** Whether the value is registered under the id. */
    boolean is(Identifier id);

    /** Whether both hold the same value. */
    default boolean is(Holder<T> other) {
        return other != null && value() == other.value();
    }

    /** The registry key, if registered. */
    Optional<ResourceKey<T>> unwrapKey();

    /** The tags bound to the value. */
    Stream<TagKey<T>> tags();

    /** A holder of a value outside any registry. */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A holder of an unregistered value. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(Identifier id) {
            return false;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }
    }

    /** A registered value with its key and tags. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        /**
         * Tags start empty here, so is(tag) is false before any binding; Minecraft's Reference
         * throws until its tags are bound.
         */
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** The registry key. */
        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return value;
        }

        /** Whether a value is bound. */
        public boolean isBound() {
            return value != null;
        }

        /** Binds a (new) value, as a registry does on register or reload. */
        public void bindValue(T newValue) {
            this.value = newValue;
        }

        /** Replaces the tags of this value, as a registry does when tags are loaded. */
        public void bindTags(Set<TagKey<T>> newTags) {
            this.tags = new HashSet<>(newTags);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        @Override
        public boolean is(Identifier id) {
            return key.identifier().equals(id);
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
