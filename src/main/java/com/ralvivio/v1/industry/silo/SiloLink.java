package com.ralvivio.v1.industry.silo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaAttachments;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The <b>Subspace</b> silo a player is linked to, stored as a player attachment
 * together with the silo's dimension and controller position.
 *
 * @param silo the id of the linked {@link SiloLedger.Silo}
 */
public record SiloLink(UUID silo, ResourceKey<Level> dimension, BlockPos controller) {

    /**
     * Saves the dimension with the link so a lookup can find the silo's level, not only the
     * player's current one.
     */
    public static final Codec<SiloLink> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("silo").forGetter(SiloLink::silo),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(SiloLink::dimension),
            BlockPos.CODEC.fieldOf("controller").forGetter(SiloLink::controller)
    ).apply(i, SiloLink::new));

    /**
     * Sends the dimension as its bare identifier and rebuilds the key under the dimension registry
     * on receipt.
     */
    public static final StreamCodec<ByteBuf, SiloLink> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SiloLink::silo,
            Identifier.STREAM_CODEC.map(id -> ResourceKey.create(Registries.DIMENSION, id),
                    ResourceKey::identifier), SiloLink::dimension,
            BlockPos.STREAM_CODEC, SiloLink::controller,
            SiloLink::new);

    /** Link {@code player} to {@code silo}, which lives in {@code level}. */
    public static void link(ServerPlayer player, SiloLedger.Silo silo, ServerLevel level) {
        // Overwrites any earlier link; a player holds at most one.
        player.setAttached(OukaAttachments.SUBSPACE_SILO_LINK,
                new SiloLink(silo.id(), level.dimension(), silo.controller()));
    }
}
