package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.common.component.TransceiverLinkComponent;
import com.ralvivio.v1.industry.transceiver.TransceiverTier;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure conversion helpers for the Transceiver Settings panel.
 */
public final class TransceiverSettingsModel {
	private TransceiverSettingsModel() {}

	/** The tier's configured maximum rate (the rate slider's ceiling). */
	public static int rateMax(TransceiverTier tier) {
		return tier.maxRate();
	}

	/** The rate shown on the slider, clamped to the tier's ceiling. */
	public static int rateValue(TransceiverLinkComponent link, TransceiverTier tier) {
		// Stored rates above the tier's ceiling display as the ceiling; the stored value itself is
		// left unchanged.
		return Math.min(link.transferRate(), tier.maxRate());
	}

	/** The tier's colour palette, in order, for the swatch row. */
	public static int[] swatches(TransceiverTier tier) {
		int[] out = new int[tier.colours().size()];
		for (int i = 0; i < out.length; i++)
			out[i] = tier.colours().get(i);
		return out;
	}

	/**
	 * The tier's palette names, in order, as translation keys ({@code ouka.transceiver.screen.<slug>}), for the
	 * Tab palette cycle.
	 */
	public static List<String> colourNameKeys(TransceiverTier tier) {
		List<String> keys = new ArrayList<>();
		for (int argb : tier.colours())
			keys.add("ouka.transceiver.screen." + TransceiverTier.colourSlug(argb));
		return keys;
	}

	/**
	 * Index of the link's current colour in the tier palette (for the Tab cycle's starting step). A colour
	 * off-palette is treated as step {@code 0}.
	 */
	public static int colourIndex(TransceiverLinkComponent link, TransceiverTier tier) {
		// indexOf gives -1 for an off-palette colour, which this raises to 0.
		return Math.max(0, tier.colours().indexOf(link.colour()));
	}

	/** The tier palette entry at {@code index}; an out-of-range index falls back to entry {@code 0}. */
	public static int colourAt(TransceiverTier tier, int index) {
		// An empty palette still throws here, because entry 0 does not exist.
		return tier.colours().get(index >= 0 && index < tier.colours().size() ? index : 0);
	}
}
