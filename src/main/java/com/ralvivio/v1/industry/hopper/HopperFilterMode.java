package com.ralvivio.v1.industry.hopper;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/**
 * <b>How one filter slot judges an item kind.</b>
 *
 * <p>The codec speaks each mode's lowercase name.</p>
 */
public enum HopperFilterMode implements StringRepresentable {
	/** Same item and same components - the default. */
	EXACT("exact", "ouka.hyper_impulse_hopper.mode.exact"),
	/** Any item in the slot's chosen tag. */
	TAG("tag", "ouka.hyper_impulse_hopper.mode.tag"),
	/** Same item, components compared with damage ignored. */
	IGNORE_DAMAGE("ignore_damage", "ouka.hyper_impulse_hopper.mode.ignore_damage");

	/**
	 * The lowercase names are saved data; renaming one breaks filters already saved.
	 */
	public static final Codec<HopperFilterMode> CODEC = StringRepresentable.fromEnum(HopperFilterMode::values);

	/** Id order is {@link #values()} order; out-of-range ids map to the
	 *  first mode. */
	public static final IntFunction<HopperFilterMode> BY_ID =
			ByIdMap.continuous(Enum::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
	/**
	 * Decoding an unknown id yields EXACT; only the byId lookup below refuses it.
	 */
	public static final StreamCodec<ByteBuf, HopperFilterMode> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, Enum::ordinal);

	private final String name;
	/** Translation key of the mode's display name. */
	private final String key;

	HopperFilterMode(String name, String key) {
		this.name = name;
		this.key = key;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	public String key() {
		return key;
	}

	private static final HopperFilterMode[] VALUES = values();

	/** Looks a mode up by id. Out-of-range ids are {@code null}, which
	 *  every caller reads as "refused". */
	@Nullable
	public static HopperFilterMode byId(int id) {
		// Returns null rather than a fallback, so an unknown id from a packet is refused.
		return id >= 0 && id < VALUES.length ? VALUES[id] : null;
	}
}
