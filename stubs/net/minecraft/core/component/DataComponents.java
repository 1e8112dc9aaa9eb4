/** Stand-in for Minecraft's DataComponents (not the real class): the game's component types the mod reads or sets. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.item.component.Weapon;

/** Game component types, registered under minecraft ids. */
public final class DataComponents {
    /**
     * Custom data, custom name, food, tool and weapon get no codecs here, so codec() is null and
     * codecOrThrow throws, unlike the game, which saves and syncs them.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b);
    public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(Codec.INT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b);
    public static final DataComponentType<Identifier> ITEM_MODEL =
            register("item_model", b -> b.persistent(Identifier.CODEC));
    public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b);
    public static final DataComponentType<Tool> TOOL = register("tool", b -> b);
    public static final DataComponentType<Weapon> WEAPON = register("weapon", b -> b);
    public static final DataComponentType<UseEffects> USE_EFFECTS = register("use_effects", b -> b);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name,
            UnaryOperator<DataComponentType.Builder<T>> setup) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                setup.apply(DataComponentType.builder()).build());
    }
}
