/*
 * Snapshots cargo on many belts at one game tick: each Lane pairs a belt position with its Cargo
 * list, and each Cargo holds an item stack with current and previous positions. Codecs nest Cargo
 * into Lane into the payload, so one read rebuilds everything.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Per-belt cargo positions together with the game tick they were captured at.
 */
public record ConveyorSyncPayload(long gameTime, List<Lane> lanes) implements CustomPacketPayload {

    /** A cargo item with its current and previous position, each sent as one byte. */
    public record Cargo(ItemStack item, int position, int previous) {
        /**
         * Positions go out as a single signed byte via Integer::byteValue, so only -128 to 127
         * survive; for example, 200 is read back as -56.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Cargo> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Cargo::item,
                ByteBufCodecs.BYTE.map(Byte::intValue, Integer::byteValue), Cargo::position,
                ByteBufCodecs.BYTE.map(Byte::intValue, Integer::byteValue), Cargo::previous,
                Cargo::new);
    }

    public record Lane(BlockPos pos, List<Cargo> cargo) {
        /**
         * list(4) caps each lane at four cargo entries, and a longer list makes the codec throw.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Lane> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Lane::pos, Cargo.STREAM_CODEC.apply(ByteBufCodecs.list(4)), Lane::cargo,
                Lane::new);
    }

    /** Parse-side cap on the number of lanes in one payload. */
    public static final int MAX_LANES = 1024;
    public static final Type<ConveyorSyncPayload> TYPE = new Type<>(OukaMod.id("conveyor_sync"));
    /**
     * gameTime is a VAR_LONG, so small tick counts take fewer bytes, and lanes are limited to
     * MAX_LANES by list(MAX_LANES).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConveyorSyncPayload> STREAM_CODEC = StreamCodec
            .composite(ByteBufCodecs.VAR_LONG, ConveyorSyncPayload::gameTime,
                    Lane.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LANES)), ConveyorSyncPayload::lanes,
                    ConveyorSyncPayload::new);

    @Override
    public Type<ConveyorSyncPayload> type() {
        return TYPE;
    }
}
