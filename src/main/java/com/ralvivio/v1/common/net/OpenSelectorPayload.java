/*
 * Holds only an InteractionHand, so no item data travels with it; the wire form is the hand alone.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

/** Opens the caster selector GUI for the caster held in {@code hand}. */
public record OpenSelectorPayload(InteractionHand hand) implements CustomPacketPayload {
    public static final Type<OpenSelectorPayload> TYPE = new Type<>(OukaMod.id("open_selector"));
    /**
     * InteractionHand.STREAM_CODEC encodes the enum, so only MAIN_HAND and OFF_HAND can be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSelectorPayload> STREAM_CODEC = StreamCodec.composite(
            InteractionHand.STREAM_CODEC, OpenSelectorPayload::hand,
            OpenSelectorPayload::new);

    @Override
    public Type<OpenSelectorPayload> type() {
        return TYPE;
    }
}
