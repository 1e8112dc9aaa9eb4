/** Stand-in for Minecraft's RegistryAccess (not the real class): finds any registry, built-in or data-driven, by key. */
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/** Access to every registry of the game. */
public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    /** Every registry. */
    Stream<Registry<?>> registries();

    /**
     * An access over a registry of registries. A registry asked for that is not there yet (a data-driven one such as
     * damage types) is created empty and added, so data loading and lookups share it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        return new RegistryAccess() {
            @Override
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> found = root.getValue(key.identifier());
                // Minecraft's lookup returns an empty Optional for an unknown registry instead of
                // creating one.
                if (found == null) {
                    MappedRegistry<E> created = new MappedRegistry<>((ResourceKey<? extends Registry<E>>) key);
                    ((MappedRegistry) root).register(ResourceKey.create((ResourceKey) root.key(), key.identifier()),
                            created);
                    found = created;
                }
                return Optional.of((Registry<E>) found);
            }

            @Override
            public Stream<Registry<?>> registries() {
                return (Stream<Registry<?>>) (Stream) root.stream();
            }
        };
    }
}
