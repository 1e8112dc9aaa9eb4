package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/**
 * Item Uplink list interaction, addressed by the open {@code containerId}. {@code action} is the
 * ordinal of an {@link Action}; {@code variant} is the clicked item's variant.
 */
public record UplinkActionPayload(int containerId, int action, ItemVariant variant) implements CustomPacketPayload {

    /**
     * Stores the ordinal, so reordering Action constants changes what already-built payloads mean.
     */
    public UplinkActionPayload(int containerId, Action action, ItemVariant variant) {
        this(containerId, action.ordinal(), variant);
    }

    public enum Action {
        /** Take a full stack matching the variant. */
        TAKE_STACK,
        /** Take exactly one matching the variant. */
        TAKE_ONE,
        /** Take matching the variant into the player inventory. */
        TAKE_TO_INVENTORY,
        /** Store the held stack. */
        PUT_CURSOR,
        /** Deposit from the player inventory. */
        DEPOSIT_INVENTORY;

        private static final Action[] VALUES = values();

        /** Returns the action with the given ordinal, or null when out of range. */
        public static @Nullable Action byId(int id) {
            // Bounds are checked here instead of in the codec, so a received out-of-range id
            // yields null and callers must handle it.
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    public static final Type<UplinkActionPayload> TYPE = new Type<>(OukaMod.id("uplink_action"));

    /**
     * Action goes as a raw VAR_INT, so decoding accepts any int; validity is checked only by byId.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UplinkActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, UplinkActionPayload::containerId,
            ByteBufCodecs.VAR_INT, UplinkActionPayload::action,
            ItemVariant.PACKET_CODEC, UplinkActionPayload::variant,
            UplinkActionPayload::new
    );

    @Override
    public Type<UplinkActionPayload> type() {
        return TYPE;
    }
}
