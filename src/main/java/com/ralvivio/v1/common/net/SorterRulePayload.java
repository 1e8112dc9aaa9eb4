package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.SorterFilterComponent;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Replacement of a sorter rule, addressed by the sorter's block pos, the side face, and the rule slot on
 * that face. An empty {@code rule} clears the rule; a present value sets it.
 */
public record SorterRulePayload(BlockPos pos, Direction side, int slot,
                                Optional<SorterFilterComponent.Rule> rule) implements CustomPacketPayload {

    /**
     * Both sides must register this id for rule changes to arrive.
     */
    public static final Type<SorterRulePayload> TYPE = new Type<>(OukaMod.id("sorter_rule"));
    /**
     * The optional codec writes a presence flag before the rule, so an empty rule costs one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SorterRulePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SorterRulePayload::pos,
            Direction.STREAM_CODEC, SorterRulePayload::side,
            ByteBufCodecs.VAR_INT, SorterRulePayload::slot,
            ByteBufCodecs.optional(SorterFilterComponent.Rule.STREAM_CODEC), SorterRulePayload::rule,
            SorterRulePayload::new);

    @Override
    public Type<SorterRulePayload> type() {
        return TYPE;
    }
}
