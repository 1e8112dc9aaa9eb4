/*
 * Holds the translatable hint texts shown for the sorcery tools, one shared constant per hint,
 * grouped by tool prefix (dagger, focus, lens, chalk) plus one for a missing vein; the words
 * themselves come from the language files under the "ouka.sorcery.hint." keys.
 */
package com.ralvivio.v1.sorcery.vein;

import net.minecraft.network.chat.Component;

/** Translatable hint texts for the sorcery tools. */
public final class SorceryHints {
	/**
	 * Only static constants live here, so the private constructor keeps the class from being
	 * created.
	 */
	private SorceryHints() {}

	/**
	 * Each Component.translatable is built once at class load and reused, so callers share the
	 * same instance instead of building the key each time.
	 */
	public static final Component NEEDS_VEIN = Component.translatable("ouka.sorcery.hint.needs_vein");
	public static final Component DAGGER_RITE = Component.translatable("ouka.sorcery.hint.dagger_rite");
	public static final Component DAGGER_TIER = Component.translatable("ouka.sorcery.hint.dagger_tier");
	public static final Component DAGGER_SAFE = Component.translatable("ouka.sorcery.hint.dagger_safe");
	public static final Component FOCUS_RAIN = Component.translatable("ouka.sorcery.hint.focus_rain");
	public static final Component FOCUS_STATUS = Component.translatable("ouka.sorcery.hint.focus_status");
	public static final Component FOCUS_FILL = Component.translatable("ouka.sorcery.hint.focus_fill");
	public static final Component LENS_HOLD = Component.translatable("ouka.sorcery.hint.lens_hold");
	public static final Component LENS_MODE = Component.translatable("ouka.sorcery.hint.lens_mode");
	public static final Component LENS_COST = Component.translatable("ouka.sorcery.hint.lens_cost");
	public static final Component CHALK_PLACE = Component.translatable("ouka.sorcery.hint.chalk_place");
	public static final Component CHALK_TYPES = Component.translatable("ouka.sorcery.hint.chalk_types");
	public static final Component CHALK_SIPHON = Component.translatable("ouka.sorcery.hint.chalk_siphon");
	public static final Component CHALK_ERASE = Component.translatable("ouka.sorcery.hint.chalk_erase");
}
