package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.OukaMod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

/**
 * The orrery's type.
 *
 * <p>{@link #FONT} is applied where the string is built. Style is inherited by
 * appended children, so a composed number keeps the face from the segment that
 * declared it.
 */
public final class OrreryText {
	/** The readout font. */
	public static final Identifier FONT = OukaMod.id("orrery");

	/** The display font. */
	public static final Identifier DISPLAY = OukaMod.id("orrery_display");

	private OrreryText() {
	}

	/** Text in the readout face. */
	public static Component of(String text) {
		return Component.literal(text)
				.withStyle(style -> style.withFont(new FontDescription.Resource(FONT)));
	}

	/** The same characters in the vanilla font. */
	public static Component plain(String text) {
		return Component.literal(text);
	}

	/**
	 * A label, re-faced only when its text changes, so most frames reuse the
	 * component built before.
	 */
	public static final class Label {
		private String text;
		private Component component = Component.empty();

		public Component of(String value) {
			// The first call always builds, because equals against a null text is false.
			if (!value.equals(this.text)) {
				this.text = value;
				this.component = OrreryText.of(value);
			}
			return this.component;
		}
	}

	// Per-string caches of styled components. Bounded: cleared, not evicted, once
	// they reach 512 entries.
	private static final Map<String, Component> CACHE = new HashMap<>();
	private static final Map<String, Component> DISPLAY_CACHE = new HashMap<>();

	public static Component cachedDisplay(String text) {
		Component c = DISPLAY_CACHE.get(text);
		if (c == null) {
			// Clearing all entries at 512 bounds memory without tracking order; after a clear each
			// string is styled again on first use.
			if (DISPLAY_CACHE.size() >= 512) {
				DISPLAY_CACHE.clear();
			}
			c = Component.literal(text)
					.withStyle(style -> style.withFont(new FontDescription.Resource(DISPLAY)));
			DISPLAY_CACHE.put(text, c);
		}
		return c;
	}

	private static final Map<String, Component> UPPER = new HashMap<>();

	/** {@link #cached} after uppercasing. */
	public static Component cachedUpper(String raw) {
		// Keyed by the raw text, so "a" and "A" keep separate entries even though both give the
		// same component.
		Component c = UPPER.get(raw);
		if (c == null) {
			if (UPPER.size() >= 512) {
				UPPER.clear();
			}
			c = of(raw.toUpperCase(Locale.ROOT));
			UPPER.put(raw, c);
		}
		return c;
	}

	public static Component cached(String text) {
		Component c = CACHE.get(text);
		if (c == null) {
			if (CACHE.size() >= 512) {
				CACHE.clear();
			}
			c = of(text);
			CACHE.put(text, c);
		}
		return c;
	}
}
