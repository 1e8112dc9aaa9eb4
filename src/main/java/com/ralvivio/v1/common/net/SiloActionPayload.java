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
 * Action request on a silo screen, addressed by the open {@code containerId}.
 *
 * <p>{@code variant} identifies the item to act on, {@code other} a second variant where the action needs
 * one, and {@code amount} the requested count.
 */
public record SiloActionPayload(int containerId, Action action, ItemVariant variant, ItemVariant other, int amount) implements CustomPacketPayload {

    /** What the player wants to do. */
    public enum Action {
        /** Move up to {@code amount} of the variant into the cursor. */
        TAKE_TO_CURSOR,
        /** Move one of the variant into the cursor. */
        TAKE_ONE_TO_CURSOR,
        /** Move up to {@code amount} of the variant into the player's inventory. */
        TAKE_TO_INVENTORY,
        /** Put the cursor stack into the silo. */
        PUT_CURSOR,
        /** Put a slot's stack into the silo. */
        PUT_SLOT,
        /** Put all matching inventory stacks into the silo. */
        PUT_ALL_INVENTORY,
        /** Change the silo's sort mode. */
        SET_SORT,
        /** Change the silo's manual ordering. */
        MOVE_MANUAL;

        /**
         * Cached once so id lookups do not clone the values array on every decode.
         */
        private static final Action[] VALUES = values();
        /**
         * An out-of-range id decodes as the ordinal-zero constant, TAKE_TO_CURSOR, rather than
         * failing, so a bad byte becomes a take request.
         */
        public static final IntFunction<Action> BY_ID = ByIdMap.continuous(Action::ordinal, VALUES, ByIdMap.OutOfBoundsStrategy.ZERO);
        /**
         * Actions travel as ordinals, so reordering or inserting constants changes the meaning of
         * ids already in use.
         */
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, Action::ordinal);
    }

    /**
     * The id must be identical on client and server for this action to be routed.
     */
    public static final Type<SiloActionPayload> TYPE = new Type<>(OukaMod.id("subspace_silo_action"));

    /**
     * Both variants are always encoded, even for actions that ignore other, so senders must supply
     * a value for it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiloActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SiloActionPayload::containerId,
            Action.STREAM_CODEC, SiloActionPayload::action,
            ItemVariant.PACKET_CODEC, SiloActionPayload::variant,
            ItemVariant.PACKET_CODEC, SiloActionPayload::other,
            ByteBufCodecs.VAR_INT, SiloActionPayload::amount,
            SiloActionPayload::new
    );

    @Override
    public Type<SiloActionPayload> type() {
        return TYPE;
    }
}
