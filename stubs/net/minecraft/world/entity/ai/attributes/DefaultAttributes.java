/** Stand-in for Minecraft's DefaultAttributes (not the real class): the default attributes of each living entity type. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import org.jspecify.annotations.Nullable;

/** Default attribute suppliers by entity type (registered by Fabric's default attribute registry). */
public final class DefaultAttributes {
    /**
     * Starts empty, unlike Minecraft's, which holds the vanilla defaults.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    public static void register(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static @Nullable AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

}
