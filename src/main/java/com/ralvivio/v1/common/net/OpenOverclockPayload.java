/*
 * Sends a machine's position along with its current quarters setting and base draw so an editor
 * can open already filled in; STREAM_CODEC writes the three fields in that order.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the overclock editor for the machine at {@code pos}, carrying its current {@code quarters} setting and {@code baseDraw}. */
public record OpenOverclockPayload(BlockPos pos, int quarters, long baseDraw) implements CustomPacketPayload {
    public static final Type<OpenOverclockPayload> TYPE = new Type<>(OukaMod.id("open_overclock"));
    /**
     * baseDraw is a VAR_LONG, so large draws fit past the int range while small ones stay compact;
     * quarters is a VAR_INT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenOverclockPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OpenOverclockPayload::pos,
            ByteBufCodecs.VAR_INT, OpenOverclockPayload::quarters,
            ByteBufCodecs.VAR_LONG, OpenOverclockPayload::baseDraw,
            OpenOverclockPayload::new);

    @Override
    public Type<OpenOverclockPayload> type() {
        return TYPE;
    }
}
