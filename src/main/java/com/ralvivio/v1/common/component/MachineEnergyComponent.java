/*
 * Stores a machine's energy amount as a non-negative long. It is saved under "stored", read as 0
 * when that field is missing or unreadable, and sent as a var-long. Both decoding paths go through
 * the constructor, so a negative value from either becomes zero.
 */
package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record MachineEnergyComponent(long stored) {
    public static final MachineEnergyComponent EMPTY = new MachineEnergyComponent(0L);

    public static final Codec<MachineEnergyComponent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.lenientOptionalFieldOf("stored", 0L).forGetter(MachineEnergyComponent::stored)
    ).apply(instance, MachineEnergyComponent::new));

    public static final StreamCodec<ByteBuf, MachineEnergyComponent> STREAM_CODEC = ByteBufCodecs.VAR_LONG
            .map(MachineEnergyComponent::new, MachineEnergyComponent::stored);

    // A negative stored amount clamps to zero.
    public MachineEnergyComponent {
        stored = Math.max(0L, stored);
    }
}
