/*
 * Client-to-server packet carrying three integers: a character, an action and an argument. The
 * networking setup registers it as serverbound and passes its values to Limitless.act.
 */
package com.ralvivio.v1.limitless.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record LimitlessActionPayload(int character, int action, int argument) implements CustomPacketPayload {

    /**
     * Two-value form for actions that need no argument, which is then sent as 0.
     */
    public LimitlessActionPayload(int character, int action) {
        this(character, action, 0);
    }

    public static final Type<LimitlessActionPayload> TYPE = new Type<>(OukaMod.id("limitless_action"));

    /**
     * The fields are written and read as variable-length ints in declaration order, so values 0 to
     * 127 take one byte each; encoder and decoder depend on this shared order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LimitlessActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LimitlessActionPayload::character,
            ByteBufCodecs.VAR_INT, LimitlessActionPayload::action,
            ByteBufCodecs.VAR_INT, LimitlessActionPayload::argument,
            LimitlessActionPayload::new);

    @Override
    public Type<LimitlessActionPayload> type() {
        return TYPE;
    }
}
