/*
 * Pairs a recipe string with its product item and gives it two codecs: one for saved data and one
 * for network packets. The constructor normalises both fields, so every instance built from either
 * codec has a non-null recipe of at most 256 characters and a non-null product.
 */
package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * 装配台当前的选择状态：所选配方的 Recipe 字符串，以及它对应的产物。
 */
public record AssemblySelectionComponent(String recipe, ItemVariant product) {
    /**
     * Only the recipe is required; a missing or unreadable product reads back as a blank variant.
     */
    public static final Codec<AssemblySelectionComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("recipe").forGetter(AssemblySelectionComponent::recipe),
            ItemVariant.CODEC.lenientOptionalFieldOf("product", ItemVariant.blank())
                    .forGetter(AssemblySelectionComponent::product)
    ).apply(i, AssemblySelectionComponent::new));

    /**
     * The wire string is capped at 256, the same limit the constructor enforces.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblySelectionComponent> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(256), AssemblySelectionComponent::recipe,
                    ItemVariant.PACKET_CODEC, AssemblySelectionComponent::product,
                    AssemblySelectionComponent::new
            );

    /** Compact ctor：null 回落为空字符串 / 空产物，超长 recipe 截断到 256 个字符。 */
    public AssemblySelectionComponent {
        recipe  = recipe  == null ? "" : (recipe.length()  <= 256 ? recipe  : recipe.substring(0, 256));
        product = product == null ? ItemVariant.blank() : product;
    }
}
