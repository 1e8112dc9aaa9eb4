/*
 * Carries a client's request to fit a part into a numbered socket of a Workbench block to the
 * server. The codec writes the block position, the socket as a VarInt and the part name, and reads
 * them back in that same order.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A client asking the server to fit {@code part} into {@code socket} at the given Workbench.
 */
public record WorkbenchFitPayload(BlockPos pos, int socket, String part) implements CustomPacketPayload {

    public static final Type<WorkbenchFitPayload> TYPE = new Type<>(OukaMod.id("workbench_fit"));

    /**
     * Field order here must match the constructor's parameter order. The part name is limited to
     * 128 characters, and a longer one fails to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkbenchFitPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, WorkbenchFitPayload::pos,
                    ByteBufCodecs.VAR_INT, WorkbenchFitPayload::socket,
                    ByteBufCodecs.stringUtf8(128), WorkbenchFitPayload::part,
                    WorkbenchFitPayload::new);

    /**
     * Returns the shared TYPE constant, so the network layer can route this payload to its codec.
     */
    @Override
    public Type<WorkbenchFitPayload> type() {
        return TYPE;
    }
}
