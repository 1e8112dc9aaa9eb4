package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.ByIdMap;

/**
 * A client asking the server to move stock between the vault and the cursor or inventory.
 * {@code containerId} names the vault menu the client believes it is in.
 */
public record VaultActionPayload(int containerId, Action action, ItemVariant variant, int amount)
        implements CustomPacketPayload {

    public enum Action {
        /** Take {@code variant} out of the vault onto the cursor. */
        TAKE_TO_CURSOR,
        /** Take {@code variant} out of the vault into the inventory. */
        TAKE_TO_INVENTORY,
        /** Put the cursor stack into the vault. */
        PUT_CURSOR,
        /** Put a single item from the cursor into the vault. */
        PUT_ONE_FROM_CURSOR;

        /**
         * Ids are the enum ordinals, so reordering or inserting constants changes the wire format;
         * both sides must agree. An id outside the range decodes as TAKE_TO_CURSOR rather than
         * failing.
         */
        public static final IntFunction<Action> BY_ID = ByIdMap.continuous(Action::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, Action::ordinal);
    }

    /**
     * The id must match the one registered on both client and server for this payload to be
     * routed.
     */
    public static final Type<VaultActionPayload> TYPE = new Type<>(OukaMod.id("vault_action"));

    /**
     * Fields are written and read in this order; changing the order or a codec breaks
     * compatibility with the other side. Amount is a signed VarInt, so negative values decode as
     * sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VaultActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VaultActionPayload::containerId,
            Action.STREAM_CODEC, VaultActionPayload::action,
            ItemVariant.PACKET_CODEC, VaultActionPayload::variant,
            ByteBufCodecs.VAR_INT, VaultActionPayload::amount,
            VaultActionPayload::new);

    @Override
    public Type<VaultActionPayload> type() {
        return TYPE;
    }
}
