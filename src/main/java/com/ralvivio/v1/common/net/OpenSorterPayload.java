/*
 * Pairs a sorter's position with a SorterFilterComponent so a screen opens showing the current
 * filter; STREAM_CODEC writes the position, then the filter through the component's own codec.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.SorterFilterComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the sorter filter GUI for the sorter at {@code pos}, carrying its current filter. */
public record OpenSorterPayload(BlockPos pos, SorterFilterComponent filter) implements CustomPacketPayload {
    public static final Type<OpenSorterPayload> TYPE = new Type<>(OukaMod.id("open_sorter"));
    /**
     * Filter encoding is delegated entirely to SorterFilterComponent.STREAM_CODEC, so that codec's
     * format and limits also govern this payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSorterPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OpenSorterPayload::pos,
            SorterFilterComponent.STREAM_CODEC, OpenSorterPayload::filter,
            OpenSorterPayload::new);

    @Override
    public Type<OpenSorterPayload> type() {
        return TYPE;
    }
}
