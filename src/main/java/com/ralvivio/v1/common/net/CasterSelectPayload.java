/*
 * Carries a hand and a CircleProjectileComponent, telling which held caster to update and with
 * what data; the hand is written first, then the component through its own codec.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.CircleProjectileComponent;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

/** Caster GUI → server: write the chosen projectile data into the caster held in {@code hand}. */
public record CasterSelectPayload(InteractionHand hand, CircleProjectileComponent data) implements CustomPacketPayload {
    public static final Type<CasterSelectPayload> TYPE = new Type<>(OukaMod.id("caster_select"));
    /**
     * Changing CircleProjectileComponent.STREAM_CODEC changes this payload's wire format, so both
     * sides need the same component codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CasterSelectPayload> STREAM_CODEC = StreamCodec.composite(
            InteractionHand.STREAM_CODEC, CasterSelectPayload::hand,
            CircleProjectileComponent.STREAM_CODEC, CasterSelectPayload::data,
            CasterSelectPayload::new);

    @Override
    public Type<CasterSelectPayload> type() {
        return TYPE;
    }
}
