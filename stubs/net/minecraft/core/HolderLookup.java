/** Stand-in for Minecraft's HolderLookup (not the real class): lists a registry's holders; Provider finds registries. */
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/** A getter that can also list everything it holds. */
public interface HolderLookup<T> extends HolderGetter<T> {
    /** Every registered element. */
    Stream<Holder.Reference<T>> listElements();

    /** Every tag with at least one bound element. */
    Stream<HolderSet.Named<T>> listTags();

    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
        /** The registry's key. */
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** Finds the lookups of registries by their keys. */
    interface Provider {
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.identifier()
                    + " not found"));
        }
    }
}
