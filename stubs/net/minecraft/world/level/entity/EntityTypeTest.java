/** Stand-in for Minecraft's EntityTypeTest (not the real class): a typed filter that casts matching entities. */
package net.minecraft.world.level.entity;

import org.jspecify.annotations.Nullable;

/**
 * Casts a base object to T when it matches, else null.
 *
 * @param <B> base type
 * @param <T> matched type
 */
public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override
            public @Nullable T tryCast(B base) {
                return type.isInstance(base) ? type.cast(base) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return type;
            }
        };
    }

    @Nullable T tryCast(B base);

    Class<? extends B> getBaseClass();
}
