/** Stand-in for Minecraft's CommandBuildContext (not the real class): the registries commands are built against. */
package net.minecraft.commands;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

/** Registry lookups for command arguments. */
public interface CommandBuildContext extends HolderLookup.Provider {
    /** A context over a registry access. */
    static CommandBuildContext simple(RegistryAccess access) {
        return new CommandBuildContext() {
            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(
                    ResourceKey<? extends Registry<? extends T>> key) {
                return access.lookup(key);
            }
        };
    }
}
