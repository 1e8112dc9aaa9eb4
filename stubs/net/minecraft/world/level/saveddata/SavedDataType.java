/** Stand-in for Minecraft's SavedDataType (not the real class): id, factory and codec of a kind of saved data. */
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/**
 * How to create and (de)serialize one kind of saved data.
 *
 * @param <T> saved data class
 */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
        @Nullable Object dataFixType) {
}
