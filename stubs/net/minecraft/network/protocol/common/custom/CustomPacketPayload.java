/** Stand-in for Minecraft's CustomPacketPayload (not the real class): a mod payload with its type id. */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.Identifier;

/** A payload sent over a custom channel; its {@link Type} names the channel. */
public interface CustomPacketPayload {
    /** The payload's type. */
    Type<? extends CustomPacketPayload> type();

    /** A codec from a member encoder and a decoder. */
    static <B, T extends CustomPacketPayload> StreamCodec<B, T> codec(StreamMemberEncoder<B, T> encoder,
            StreamDecoder<B, T> decoder) {
        return StreamCodec.ofMember(encoder, decoder);
    }

    /** The type of a payload: its channel id. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
