package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Action on a recipe cell of the precision assembly block at {@code pos}, addressed by the cell
 * {@code index}. The kind of action is given by {@code op}, one of {@link #ADD}, {@link #REMOVE},
 * {@link #SMART}, {@link #PAUSE}, {@link #MOVE}, {@link #TAKE_OUTPUT}, {@link #TAKE_ALL} and
 * {@link #PUT_FROM_INVENTORY}; {@code recipe} and {@code count} carry the op's arguments.
 */
public record PrecisionAssemblyCellPayload(BlockPos pos, int op, String recipe, int count, int index) implements CustomPacketPayload {
    /**
     * These codes are sent as raw VAR_INT values, so renumbering any of them changes what an
     * existing peer performs.
     */
    public static final int ADD = 0;
    public static final int REMOVE = 1;
    public static final int SMART = 2;
    public static final int PAUSE = 3;
    public static final int MOVE = 4;
    public static final int TAKE_OUTPUT = 5;
    public static final int TAKE_ALL = 6;
    public static final int PUT_FROM_INVENTORY = 7;

    /**
     * The channel id must match on both sides for the payload to be routed.
     */
    public static final Type<PrecisionAssemblyCellPayload> TYPE = new Type<>(OukaMod.id("precision_assembly_cell_action"));

    /**
     * Decoding fails when the recipe string exceeds 256 characters, rejecting the whole packet
     * instead of truncating it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrecisionAssemblyCellPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, PrecisionAssemblyCellPayload::pos,
            ByteBufCodecs.VAR_INT, PrecisionAssemblyCellPayload::op,
            ByteBufCodecs.stringUtf8(256), PrecisionAssemblyCellPayload::recipe,
            ByteBufCodecs.VAR_INT, PrecisionAssemblyCellPayload::count,
            ByteBufCodecs.VAR_INT, PrecisionAssemblyCellPayload::index,
            PrecisionAssemblyCellPayload::new);

    @Override
    public Type<PrecisionAssemblyCellPayload> type() {
        return TYPE;
    }
}
