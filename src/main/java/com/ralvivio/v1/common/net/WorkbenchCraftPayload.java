/*
 * Carries a client's request to craft a recipe at a Workbench block to the server. The composite
 * codec writes the position first, then the recipe string, and reads them back in the same order
 * to rebuild the record.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A client asking the server to craft {@code recipe} at the given Workbench.
 */
public record WorkbenchCraftPayload(BlockPos pos, String recipe) implements CustomPacketPayload {

    public static final Type<WorkbenchCraftPayload> TYPE = new Type<>(OukaMod.id("workbench_craft"));

    /**
     * The recipe name is limited to 128 characters. A longer name fails to encode or decode and is
     * not cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkbenchCraftPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, WorkbenchCraftPayload::pos,
                    ByteBufCodecs.stringUtf8(128), WorkbenchCraftPayload::recipe,
                    WorkbenchCraftPayload::new);

    /**
     * Returns the shared TYPE constant, so the network layer can match this payload to its
     * registered codec.
     */
    @Override
    public Type<WorkbenchCraftPayload> type() {
        return TYPE;
    }
}
