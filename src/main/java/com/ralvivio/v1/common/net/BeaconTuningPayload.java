/*
 * Sends a beacon centre and one short tuning step per AuraChannel. of() fills the array by channel
 * ordinal from a BeaconTuningComponent, and STREAM_CODEC writes the position, then exactly one
 * short per channel, so both sides must share the same channel count.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconTuningComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries a beacon's per-channel aura tuning steps, one short per {@link AuraChannel}. */
public record BeaconTuningPayload(BlockPos centre, short[] steps) implements CustomPacketPayload {
    public static final Type<BeaconTuningPayload> TYPE = new Type<>(OukaMod.id("beacon_tuning"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BeaconTuningPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                BlockPos.STREAM_CODEC.encode(buf, payload.centre);
                // Always one entry per channel; missing entries are written as 0.
                for (int i = 0; i < AuraChannel.values().length; i++) {
                    // Entries past the channel count are dropped; for example, with four channels,
                    // steps {3, 5, 7, 9, 1} sends only 3, 5, 7, 9.
                    buf.writeShort(i < payload.steps.length ? payload.steps[i] : 0);
                }
            },
            buf -> {
                BlockPos centre = BlockPos.STREAM_CODEC.decode(buf);
                // Decoding always yields a full-length array indexed by channel ordinal, whatever
                // length the sender's array had.
                short[] steps = new short[AuraChannel.values().length];
                for (int i = 0; i < steps.length; i++) {
                    steps[i] = buf.readShort();
                }
                return new BeaconTuningPayload(centre, steps);
            });

    public static BeaconTuningPayload of(BlockPos centre, BeaconTuningComponent tuning) {
        short[] steps = new short[AuraChannel.values().length];
        for (AuraChannel channel : AuraChannel.values()) {
            // The cast keeps only the low 16 bits, so a step of 40000 arrives as -25536.
            steps[channel.ordinal()] = (short) tuning.steps(channel);
        }
        // immutable() gives a position that later moves of a mutable caller position cannot
        // change.
        return new BeaconTuningPayload(centre.immutable(), steps);
    }

    @Override
    public Type<BeaconTuningPayload> type() {
        return TYPE;
    }
}
