package com.ralvivio.v1.industry.silo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;

/**
 * The silo a controller item carries, so a broken and replaced controller runs the same silo.
 * {@link #NONE} marks no silo.
 */
public record SubspaceSiloComponent(UUID silo) {
    /** The sentinel id meaning no silo. */
    public static final UUID NONE = new UUID(0L, 0L);

    /** A missing or malformed id falls back to NONE instead of failing. */
    public static final Codec<SubspaceSiloComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.lenientOptionalFieldOf("silo", NONE).forGetter(SubspaceSiloComponent::silo)
    ).apply(i, SubspaceSiloComponent::new));

    public static final StreamCodec<ByteBuf, SubspaceSiloComponent> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SubspaceSiloComponent::silo,
            SubspaceSiloComponent::new);

    public SubspaceSiloComponent {
        // A null id is normalised to NONE, so hasSilo() never throws.
        silo = silo == null ? NONE : silo;
    }

    public boolean hasSilo() {
        return !NONE.equals(silo);
    }
}
