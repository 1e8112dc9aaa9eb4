package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.common.aura.AuraFormulas;
import com.ralvivio.v1.common.component.AuraChannel;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The per-channel formatter the aura screens print from, so an effect reads as
 * the same number wherever it is shown. Channel names come from
 * {@link AuraChannel#translationKey}.
 */
public final class AuraText {
	private AuraText() {
	}

	/** The player-facing channel name. */
	public static Component name(AuraChannel channel) {
		return Component.translatable(channel.translationKey());
	}

	/**
	 * One channel's effect at a level, as one short fact. Reads the same
	 * {@link AuraFormulas} the grants use.
	 */
	public static Component effect(AuraChannel channel, float level) {
		// A zero or negative level prints the "off" line and never reaches the formulas, so no
		// channel shows a zero or negative effect.
		if (level <= 0f) {
			return Component.translatable("ouka.terminal.effect.off");
		}
		// The switch is exhaustive over AuraChannel with no default, so adding a channel fails
		// compilation here until it is given a line.
		MutableComponent component = switch (channel) {
			case SPEED -> Component.translatable("ouka.terminal.effect.speed",
					percent(AuraFormulas.speed(level)));
			case HASTE -> Component.translatable("ouka.terminal.effect.haste",
					percent(AuraFormulas.breakSpeed(level)), percent(AuraFormulas.attackSpeed(level)));
			case STRENGTH -> Component.translatable("ouka.terminal.effect.strength",
					percent(AuraFormulas.strength(level)));
			// Once immune, say so instead of printing the damage cut.
			case RESISTANCE -> AuraFormulas.resistanceImmune(level)
					? Component.translatable("ouka.terminal.effect.resistance.immune")
					: Component.translatable("ouka.terminal.effect.resistance",
							percent(1.0 - AuraFormulas.afterResistance(1.0f, level)));
			case REGENERATION -> Component.translatable("ouka.terminal.effect.regeneration",
					number(AuraFormulas.regeneration(level), 2));
			case ABSORPTION -> Component.translatable("ouka.terminal.effect.absorption",
					number(AuraFormulas.absorption(level), 1));
			case FIRE_RESISTANCE -> AuraFormulas.fireImmune(level)
					? Component.translatable("ouka.terminal.effect.fire_resistance.immune")
					: Component.translatable("ouka.terminal.effect.fire_resistance",
							percent(1.0 - AuraFormulas.afterFireResistance(1.0f, level)));
			case JUMP_BOOST -> Component.translatable("ouka.terminal.effect.jump_boost",
					number(AuraFormulas.jump(level), 2), number(AuraFormulas.safeFall(level), 1));
			case NIGHT_VISION -> Component.translatable("ouka.terminal.effect.night_vision",
					percent(AuraFormulas.nightVision(level)));
			case SATURATION -> Component.translatable("ouka.terminal.effect.saturation",
					number(AuraFormulas.saturation(level), 2));
		};
		return component;
	}

	/** A fraction as a percentage with one decimal — 1.018 reads "101.8". */
	static String percent(double fraction) {
		// Locale.ROOT keeps the decimal point a dot whatever the player's locale; 0.0125 prints
		// "1.3".
		return String.format(Locale.ROOT, "%.1f", fraction * 100.0);
	}

	/** A quantity to a chosen precision, no sign. */
	static String number(double value, int decimals) {
		// The decimals count is spliced into the format, so 2 gives "%.2f" and 3.14159 prints
		// "3.14".
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	/** A level as a two-decimal number, with no "+". */
	public static String level(float level) {
		// A level of 1.5f prints "1.50"; a negative level would still carry its "-".
		return String.format(Locale.ROOT, "%.2f", level);
	}
}
