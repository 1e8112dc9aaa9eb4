package com.ralvivio.v1.maglev.car;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.maglev.cabin.CarKind;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A consist card: how many cars, and which kind each one is (head, passenger, observation,
 * power).
 *
 * <p>The kind selector is the one {@link Consist} holds: 2 bits per car, car 0 in the low
 * bits.
 */
public record ConsistCard(int cars, int kinds) {

    public static final int MIN_CARS = 2;
    public static final int MAX_CARS = 16;

    /** The default four-car selector: kinds 0, 1, 2, 3 in car order. */
    public static final int FOUR_KINDS = 228;

    public static final ConsistCard FOUR = new ConsistCard(4, FOUR_KINDS);

    public static final Codec<ConsistCard> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.lenientOptionalFieldOf("cars", 4).forGetter(ConsistCard::cars),
            Codec.INT.lenientOptionalFieldOf("kinds", FOUR_KINDS).forGetter(ConsistCard::kinds)
    ).apply(i, ConsistCard::new));

    public static final StreamCodec<ByteBuf, ConsistCard> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConsistCard::cars,
            ByteBufCodecs.VAR_INT, ConsistCard::kinds,
            ConsistCard::new
    );

    private static final CarKind[] KINDS = CarKind.values();

    public ConsistCard {
        // Any int can arrive from a save or the wire; keep the count in range.
        cars = Math.clamp(cars, MIN_CARS, MAX_CARS);
    }

    public CarKind kind(int i) {
        // The same packing as Consist.kind, so a card and a deployed consist agree on every car's
        // kind.
        return KINDS[(kinds >> (2 * i)) & 3];
    }
}
