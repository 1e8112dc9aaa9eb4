/*
 * Holds a player's whole vein as one immutable record that is saved through CODEC and sent to the
 * owning client through STREAM_CODEC. Both decode paths pass the raw values through
 * VeinMath.clamp, so loaded or received data keeps the tier in 0..5, the sight bits in the low
 * two, and spirit within capacity. opened() and sees() read the tier and the sight bitmask.
 */
package com.ralvivio.v1.sorcery.vein;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.sorcery.sight.Sight;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/**
 * The whole vein, as one immutable value.
 *
 * <p>{@code NEVER} (Long.MIN_VALUE / 4) marks a vein that has never grown.
 */
public record SpiritVeinComponent(
		int spirit,
		int capacity,
		int riteTier,
		int cycles,
		long lastCycleTick,
		int openedSights) {

	/**
	 * Same value as SorceryService.NEVER; VeinMath.mayGrow compares lastCycleTick against this
	 * constant to allow the first growth with no gap.
	 */
	public static final long NEVER = Long.MIN_VALUE / 4;

	/** The closed vein: a player who has not been opened. */
	public static final SpiritVeinComponent CLOSED =
			new SpiritVeinComponent(0, 0, 0, 0, NEVER, 0);

	/** Hard ceiling applied when decoding; runtime growth is clamped by the rules' capacityMax. */
	public static final int CAPACITY_LIMIT = 1_000_000;

	/**
	 * Every decoded save goes through clamp with CAPACITY_LIMIT; a tier of 0 or below zeroes
	 * spirit and capacity.
	 */
	private static SpiritVeinComponent saved(
			final int spirit,
			final int capacity,
			final int riteTier,
			final int cycles,
			final long lastCycleTick,
			final int openedSights) {
		return VeinMath.clamp(new SpiritVeinComponent(
				spirit, capacity, riteTier, cycles, lastCycleTick, openedSights), CAPACITY_LIMIT);
	}

	/**
	 * Missing fields fall back to defaults, with last_cycle_tick defaulting to NEVER, so a sparse
	 * save reads as a closed vein that has never grown.
	 */
	public static final Codec<SpiritVeinComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.optionalFieldOf("spirit", 0).forGetter(SpiritVeinComponent::spirit),
			Codec.INT.optionalFieldOf("capacity", 0).forGetter(SpiritVeinComponent::capacity),
			Codec.INT.optionalFieldOf("rite_tier", 0).forGetter(SpiritVeinComponent::riteTier),
			Codec.INT.optionalFieldOf("cycles", 0).forGetter(SpiritVeinComponent::cycles),
			Codec.LONG.optionalFieldOf("last_cycle_tick", NEVER).forGetter(SpiritVeinComponent::lastCycleTick),
			Codec.INT.optionalFieldOf("opened_sights", 0).forGetter(SpiritVeinComponent::openedSights)
	).apply(i, SpiritVeinComponent::saved));

	/** Compact wire form: varints, with the rite tier and sights as single bytes. */
	public static final StreamCodec<ByteBuf, SpiritVeinComponent> STREAM_CODEC = StreamCodec.of(
			SpiritVeinComponent::write,
			SpiritVeinComponent::read);

	public boolean opened() {
		return this.riteTier >= 1;
	}

	public boolean sees(final Sight sight) {
		return (this.openedSights & sight.bit()) != 0;
	}

	/**
	 * Field order here must match read(); the tier and sights fit in one byte each because clamp
	 * keeps them within 0..5 and 0..3.
	 */
	private static void write(final ByteBuf buffer, final SpiritVeinComponent value) {
		writeVarInt(buffer, value.spirit);
		writeVarInt(buffer, value.capacity);
		buffer.writeByte(value.riteTier);
		writeVarInt(buffer, value.cycles);
		writeVarLong(buffer, value.lastCycleTick);
		buffer.writeByte(value.openedSights);
	}

	/**
	 * readByte is signed, but the single-byte fields are small non-negative values after clamping,
	 * and the whole result is clamped again.
	 */
	private static SpiritVeinComponent read(final ByteBuf buffer) {
		int spirit = readVarInt(buffer);
		int capacity = readVarInt(buffer);
		int riteTier = buffer.readByte();
		int cycles = readVarInt(buffer);
		long lastCycleTick = readVarLong(buffer);
		int openedSights = buffer.readByte();
		return VeinMath.clamp(new SpiritVeinComponent(
				spirit, capacity, riteTier, cycles, lastCycleTick, openedSights), CAPACITY_LIMIT);
	}

	/**
	 * Seven bits per byte, lowest group first, with the high bit set on every byte but the last;
	 * example: 300 is written as 0xAC then 0x02. The unsigned shift makes negative values use the
	 * full width.
	 */
	static void writeVarInt(final ByteBuf buffer, final int value) {
		int v = value;
		while ((v & ~0x7F) != 0) {
			buffer.writeByte((v & 0x7F) | 0x80);
			v >>>= 7;
		}
		buffer.writeByte(v);
	}

	/**
	 * Rebuilds the value by OR-ing each 7-bit group at its shifted position until a byte arrives
	 * without the high bit set.
	 */
	static int readVarInt(final ByteBuf buffer) {
		int value = 0;
		int position = 0;
		byte current;
		do {
			current = buffer.readByte();
			value |= (current & 0x7F) << position;
			position += 7;
			if (position >= 35) {
				throw new IllegalArgumentException("VarInt is too big");
			}
		} while ((current & 0x80) != 0);
		return value;
	}

	/**
	 * Same scheme as writeVarInt on 64 bits; a negative value such as NEVER takes ten bytes
	 * because the unsigned shift carries its top bits down.
	 */
	static void writeVarLong(final ByteBuf buffer, final long value) {
		long v = value;
		while ((v & ~0x7FL) != 0) {
			buffer.writeByte((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		buffer.writeByte((int) v);
	}

	/**
	 * Accepts up to ten bytes; an eleventh continuation pushes position past 70 and throws
	 * IllegalArgumentException.
	 */
	static long readVarLong(final ByteBuf buffer) {
		long value = 0;
		int position = 0;
		byte current;
		do {
			current = buffer.readByte();
			value |= (long) (current & 0x7F) << position;
			position += 7;
			if (position > 70) {
				throw new IllegalArgumentException("VarLong is too big");
			}
		} while ((current & 0x80) != 0);
		return value;
	}
}
