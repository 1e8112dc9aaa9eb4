/*
 * Sends a terminal's centre position and an edit-permission flag for opening the terminal screen;
 * STREAM_CODEC writes the position and then the flag.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens the Ouka Terminal for {@code centre}; {@code canEdit} tells whether the viewer may edit
 * or only view.
 */
public record OpenTerminalPayload(BlockPos centre, boolean canEdit) implements CustomPacketPayload {
    public static final Type<OpenTerminalPayload> TYPE = new Type<>(OukaMod.id("open_terminal"));
    /**
     * BOOL writes canEdit as one byte, so the permission flag adds only a single byte after the
     * position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTerminalPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OpenTerminalPayload::centre,
            ByteBufCodecs.BOOL, OpenTerminalPayload::canEdit,
            OpenTerminalPayload::new);

    @Override
    public Type<OpenTerminalPayload> type() {
        return TYPE;
    }
}
