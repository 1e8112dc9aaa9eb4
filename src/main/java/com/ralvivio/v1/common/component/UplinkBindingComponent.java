/*
 * Records which vault an item is bound to, as a UUID, together with the dimension key and block
 * position of that vault's controller. Both codecs carry the same three fields in record order.
 * The disk codec requires every field, so saved data missing one fails to decode rather than
 * falling back to a default.
 */
package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Binds an item to a vault UUID and the position of its controller in a dimension.
 */
public record UplinkBindingComponent(UUID vault, ResourceKey<Level> dimension, BlockPos controller) {
    public static final Codec<UplinkBindingComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("vault").forGetter(UplinkBindingComponent::vault),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(UplinkBindingComponent::dimension),
            BlockPos.CODEC.fieldOf("controller").forGetter(UplinkBindingComponent::controller)
    ).apply(i, UplinkBindingComponent::new));

    public static final StreamCodec<ByteBuf, UplinkBindingComponent> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, UplinkBindingComponent::vault,
            ResourceKey.streamCodec(Registries.DIMENSION), UplinkBindingComponent::dimension,
            BlockPos.STREAM_CODEC, UplinkBindingComponent::controller,
            UplinkBindingComponent::new);

    /**
     * Stores an immutable copy of the position so later changes to a mutable BlockPos passed in
     * cannot alter the binding; a null controller throws here.
     */
    public UplinkBindingComponent {
        controller = controller.immutable();
    }
}
