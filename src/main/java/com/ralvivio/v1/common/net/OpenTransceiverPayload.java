package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the matter transceiver screen for the transceiver at {@code pos}. */
public record OpenTransceiverPayload(BlockPos pos) implements CustomPacketPayload {
    /**
     * Channel id for opening the transceiver screen.
     */
    public static final Type<OpenTransceiverPayload> TYPE = new Type<>(OukaMod.id("open_transceiver"));
    /**
     * Only the block position goes on the wire. Anything else the screen shows is not carried by
     * this payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTransceiverPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OpenTransceiverPayload::pos,
            OpenTransceiverPayload::new);

    @Override
    public Type<OpenTransceiverPayload> type() {
        return TYPE;
    }
}
