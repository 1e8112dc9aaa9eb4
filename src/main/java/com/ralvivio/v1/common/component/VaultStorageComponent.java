/*
 * Holds a summary of a vault's contents, made up of its UUID, total item count and number of
 * kinds, that can be saved and sent over the network. The compact constructor normalises every
 * instance, so decoded and directly built values alike end up with a non-null vault and
 * non-negative counts.
 */
package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Storage summary for a vault: total item count and number of kinds. {@link #NONE} marks no vault.
 */
public record VaultStorageComponent(UUID vault, long totalItems, int kinds) {
    public static final UUID NONE = new UUID(0L, 0L);
    public static final VaultStorageComponent EMPTY = new VaultStorageComponent(NONE, 0L, 0);

    /**
     * Missing or unreadable fields fall back to NONE, 0 and 0, so bad saved data decodes to the
     * same state as EMPTY.
     */
    public static final Codec<VaultStorageComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.lenientOptionalFieldOf("vault", NONE).forGetter(VaultStorageComponent::vault),
            Codec.LONG.lenientOptionalFieldOf("total_items", 0L).forGetter(VaultStorageComponent::totalItems),
            Codec.INT.lenientOptionalFieldOf("kinds", 0).forGetter(VaultStorageComponent::kinds)
    ).apply(i, VaultStorageComponent::new));

    public static final StreamCodec<ByteBuf, VaultStorageComponent> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, VaultStorageComponent::vault,
            ByteBufCodecs.VAR_LONG, VaultStorageComponent::totalItems,
            ByteBufCodecs.VAR_INT, VaultStorageComponent::kinds,
            VaultStorageComponent::new);

    /**
     * A null vault becomes NONE and negative counts are raised to zero, for example -5 total items
     * becomes 0.
     */
    public VaultStorageComponent {
        vault = vault == null ? NONE : vault;
        totalItems = Math.max(0L, totalItems);
        kinds = Math.max(0, kinds);
    }

    /**
     * False for EMPTY and for any component built with a null vault.
     */
    public boolean hasStorage() { return !NONE.equals(vault); }
}
