/** Stand-in for Minecraft's Recipe (not the real class): matches an input and assembles a result. */
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** A recipe over an input kind. */
public interface Recipe<T extends RecipeInput> {
    /** Recipe keys as their ids. */
    Codec<ResourceKey<Recipe<?>>> KEY_CODEC = ResourceKey.codec(Registries.RECIPE);

    /** Any recipe: its serializer's id, then the serializer's network form. */
    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = new StreamCodec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public Recipe<?> decode(RegistryFriendlyByteBuf buf) {
            // The serializer is named by its identifier here, whereas Minecraft writes it as the
            // serializer registry's network id.
            Identifier id = Identifier.STREAM_CODEC.decode(buf);
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(id);
            if (serializer == null) {
                throw new IllegalStateException("Unknown recipe serializer " + id);
            }
            return serializer.streamCodec().decode(buf);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buf, Recipe<?> recipe) {
            RecipeSerializer serializer = recipe.getSerializer();
            Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer));
            serializer.streamCodec().encode(buf, recipe);
        }
    };

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    PlacementInfo placementInfo();

    RecipeBookCategory recipeBookCategory();

    default boolean showNotification() {
        return true;
    }

    default String group() {
        return "";
    }

    default boolean isSpecial() {
        return false;
    }

    default List<RecipeDisplay> display() {
        return List.of();
    }

    /** Settings shared by the stock recipe kinds. */
    record CommonInfo(boolean showNotification) {
        /** Reads the optional "show_notification" field (default true). */
        public static final com.mojang.serialization.MapCodec<CommonInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(CommonInfo::showNotification)
        ).apply(i, CommonInfo::new));

        /** Sent as one boolean. */
        public static final StreamCodec<RegistryFriendlyByteBuf, CommonInfo> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public CommonInfo decode(RegistryFriendlyByteBuf buf) {
                return new CommonInfo(buf.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, CommonInfo info) {
                buf.writeBoolean(info.showNotification());
            }
        };
    }
}
