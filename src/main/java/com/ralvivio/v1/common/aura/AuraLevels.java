package com.ralvivio.v1.common.aura;

import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.network.codec.StreamCodec;

/**
 * The dense level snapshot one player is under at one moment: index
 * {@link AuraChannel#ordinal()} holds that channel's strongest reaching level,
 * already the beacon level × its kind's {@link BeaconKind#strength() strength}.
 *
 * <p>It travels as a short per channel holding hundredths of a level.
 */
public final class AuraLevels {
	/** Nothing reaching the player. */
	public static final AuraLevels NONE = new AuraLevels(new float[AuraChannel.values().length]);

	/** The per-channel ceiling on a level, sized for the HALO kind's strength. */
	public static final float MAX = 5f * BeaconKind.HALO.strength();

	/** Each channel as a short of hundredths. */
	public static final StreamCodec<ByteBuf, AuraLevels> STREAM_CODEC = StreamCodec.of(
			(buf, levels) -> {
				for (float level : levels.levels) {
					// Values are quantised before scaling, so each fits in a short as long as MAX
					// × 100 stays within the short range.
					buf.writeShort(Math.round(quantise(level) * 100f));
				}
			},
			buf -> {
				float[] levels = new float[AuraChannel.values().length];
				for (int i = 0; i < levels.length; i++) {
					// Decoding goes through of, so an all-zero snapshot from the wire comes back
					// as the NONE instance.
					levels[i] = quantise(buf.readShort() / 100f);
				}
				return of(levels);
			});

	private final float[] levels;

	private AuraLevels(float[] levels) {
		this.levels = levels;
	}

	/**
	 * Snapshot a copy of {@code levels} by {@link AuraChannel#ordinal()}, clamped to
	 * {@link #MAX}. A snapshot with no positive level collapses to {@link #NONE}.
	 */
	public static AuraLevels of(float[] levels) {
		if (levels == null) {
			return NONE;
		}
		float[] copy = new float[AuraChannel.values().length];
		boolean any = false;
		// Missing trailing entries stay 0 and extra ones are ignored.
		for (int i = 0; i < copy.length && i < levels.length; i++) {
			copy[i] = quantise(levels[i]);
			any |= copy[i] > 0;
		}
		// Collapsing every empty snapshot into the one NONE instance is what lets any() be an
		// identity check.
		return any ? new AuraLevels(copy) : NONE;
	}

	/** Rounds to hundredths within 0..{@link #MAX}; non-finite values become 0. */
	static float quantise(float level) {
		if (!Float.isFinite(level)) {
			return 0;
		}
		// Example: 1.23456 becomes 1.23; -2 becomes 0.
		return Math.round(Math.clamp(level, 0f, MAX) * 100f) / 100f;
	}

	/** The level granted on {@code channel}; 0 when none reaches. */
	public float level(AuraChannel channel) {
		return levels[channel.ordinal()];
	}

	/** True when at least one channel grants. */
	public boolean any() {
		// This holds only because of always returns NONE for an empty snapshot, and the
		// constructor is private.
		return this != NONE;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AuraLevels aura && Arrays.equals(levels, aura.levels);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(levels);
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("AuraLevels{");
		for (AuraChannel channel : AuraChannel.values()) {
			float level = level(channel);
			if (level > 0) {
				out.append(channel.effectId().getPath()).append('=').append(level).append(' ');
			}
		}
		return out.append('}').toString();
	}
}
