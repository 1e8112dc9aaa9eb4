package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.industry.thermal.ThermalGeneratorBlockEntity;
import com.ralvivio.v1.industry.thermal.ThermalMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Thermal generator console screen, built on {@link OukaSpatialScreen}: hero MJ/t readout, status line and a
 * switch rack. The visualizer draws a black-body spectrum for kind 1 and a hot/cold temperature ribbon
 * otherwise.
 *
 * <p>All live state is read off {@link ThermalMenu} — a Screen never touches the BlockEntity.
 */
public class ThermalGeneratorScreen extends OukaSpatialScreen<ThermalMenu> {
	// status colours
	private static final int GREEN = 0xFF30D158;
	private static final int GREY = 0xFF6E6E73;
	private static final int BAR_HALF = 4;
	private static final double LABEL_SIZE = 1.0;

	/**
	 * Upper end of the log scale; a reading of 163,840 sits at log10 of this, so the extra one
	 * keeps a zero reading at log10(1) = 0.
	 */
	private static final double LOG_MAX = Math.log10(163841.0);

	// physical constants (SI)
	private static final double H = 6.626e-34;
	private static final double C = 2.998e8;
	private static final double K_B = 1.381e-23;

	// spectrum range in metres, split into BANDS bars
	private static final int BANDS = 48;
	private static final double LAMBDA_MIN = 8e-07;
	private static final double LAMBDA_MAX = 4e-06;

	/** Reference radiance (1.61 µm at 1800 K) the bar heights are measured against. */
	private static final double REF = planck(1.61e-06, 1800.0);
	/** Decades of radiance below {@link #REF} that the bars span. */
	private static final double DECADES = 6.0;

	public ThermalGeneratorScreen(ThermalMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
	}

	private long mj() {
		return menu.megajoulesPerTick();
	}

	@Override
	protected String heroText() {
		return String.format("%,d MJ/t", mj());
	}

	@Override
	protected String statusText() {
		return Component.translatable(mj() > 0
				? "ouka.thermal.status.optimal"
				: "ouka.thermal.status.standby").getString();
	}

	@Override
	protected int statusColour() {
		return mj() > 0 ? GREEN : GREY;
	}

	// === Visualizer ===

	@Override
	protected void drawVisualizer(GuiGraphicsExtractor g, int x, int y, int w, int h, double clock) {
		// kind 1 shows the spectrum, every other kind the temperature ribbon
		if (menu.kind() == 1) {
			drawSpectrum(g, x, y, w, h);
		} else {
			drawRibbon(g, x, y, w, h);
		}
	}

	// === Temperature ribbon ===

	// Cyan→amber temperature ramp, 0 K to CRYO_MAX_K.
	private static final int CRYO_MAX_K = 1300;
	private static final int TRACK = 0x1AFFFFFF;
	private static final int BAR = 0xE6F5F5F7;
	private static final int AMBER = 0xFFFF5500;

	private static final int CYAN = 0xFF00F0FF;
	private static final int TICK = 0x66FFFFFF;

	private void drawRibbon(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		int mid = y + h / 2;
		int hot = Math.clamp(menu.visual(), 0, CRYO_MAX_K);
		// Cold is clamped to at most hot, so hot - cold is never negative and the underline always
		// runs left to right.
		int cold = Math.clamp(menu.cold(), 0, hot);
		// temperature ramp, dimmed above the hot reading
		for (int i = 0; i < w; i++) {
			// Maps pixel 0 to 0 K and pixel w - 1 to exactly CRYO_MAX_K, so the last column is
			// always full amber; with w = 1 this divides by zero and the double result is NaN, not
			// an exception.
			int k = (int) Math.round(i * (double) CRYO_MAX_K / (w - 1));
			int colour = mix(CYAN, AMBER, k / (double) CRYO_MAX_K);
			if (k > hot) {
				// Keeps the RGB and forces alpha to 0x33, so the ramp above the hot reading stays
				// visible but faint.
				colour = (colour & 0x00FFFFFF) | 0x33000000;
			}
			g.fill(x + i, mid - BAR_HALF, x + i + 1, mid + BAR_HALF, colour);
		}
		// markers at the cold and hot temperatures
		int coldX = x + (int) Math.round(w * (double) cold / CRYO_MAX_K);
		int hotX = x + (int) Math.round(w * (double) hot / CRYO_MAX_K);
		g.fill(coldX, mid - BAR_HALF - 3, coldX + 1, mid + BAR_HALF + 3, CYAN);
		g.fill(hotX, mid - BAR_HALF - 3, hotX + 1, mid + BAR_HALF + 3, AMBER);
		// underline the cold-to-hot span, label the difference above the ribbon
		if (hot > cold) {
			g.fill(coldX, mid + BAR_HALF + 5, hotX, mid + BAR_HALF + 6, TICK);
		}
		String delta = String.format("\u0394T %,d K", hot - cold);
		// The label starts at the left marker; Math.min covers the equal-temperature case where
		// both markers coincide.
		GlassPanel.text(g, delta, Math.min(coldX, hotX), mid - BAR_HALF - 16, 1.0, 0xFFF5F5F7);
	}

	/** Per-channel linear blend of two ARGB colours, alpha included. */
	static int mix(int a, int b, double t) {
		double u = Math.clamp(t, 0.0, 1.0);
		int out = 0;
		// Four passes, at shifts 0, 8, 16 and 24, cover blue, green, red and alpha; the unsigned
		// shift keeps the alpha byte from sign-extending.
		for (int shift = 0; shift <= 24; shift += 8) {
			int ca = (a >>> shift) & 0xFF;
			int cb = (b >>> shift) & 0xFF;
			// Example: ca = 0x00, cb = 0xFF, u = 0.5 gives 127.5, which rounds to 128 (0x80).
			out |= (int) Math.round(ca + (cb - ca) * u) << shift;
		}
		return out;
	}

	// === Spectrum ===

	/**
	 * Planck spectral radiance B(λ,T) = 2hc²/λ⁵ / (e^(hc/λkT) - 1), λ in metres, T in kelvin.
	 */
	static double planck(double lambda, double kelvin) {
		// 2hc² folded into one constant, in SI units, so only λ⁵ is computed at run time.
		double a = 1.19109029008e-16 / Math.pow(lambda, 5.0);
		// hc folded into one constant; for small λT the exponent grows large, exp overflows to
		// infinity and the radiance becomes 0.0, not NaN.
		return a / (Math.exp(1.9864748e-25 / (lambda * K_B * kelvin)) - 1.0);
	}

	private void drawSpectrum(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		// 300 K at visual() = 0 up to 1800 K at visual() = 1000
		double frac = Math.clamp(menu.visual() / 1000.0, 0.0, 1.0);
		double kelvin = 300.0 + frac * 1500.0;
		double step = (LAMBDA_MAX - LAMBDA_MIN) / (BANDS - 1);
		// Leaves a one-pixel gap between bars; kept at least 1 wide when w is smaller than 2 ×
		// BANDS.
		int barW = Math.max(1, w / BANDS - 1);
		for (int i = 0; i < BANDS; i++) {
			double lambda = LAMBDA_MIN + i * step;
			// Log-scales radiance against REF: 1.0 at REF, 0.0 at six decades below it, and
			// anything above REF is clipped to full height. A radiance of 0 gives log10 of 0,
			// which is negative infinity and clamps to 0.
			double v = Math.clamp(1.0 + Math.log10(planck(lambda, kelvin) / REF) / DECADES, 0.0, 1.0);
			int bh = (int) Math.round(v * h);
			// Multiplying before dividing spreads the leftover pixels of w across the bars instead
			// of piling them at the right edge.
			int bx = x + i * w / BANDS;
			g.fill(bx, y + h - bh, bx + barW, y + h, BAR);
		}
		// marker at 1.7 µm
		int band = x + (int) Math.round(w * (1.7e-06 - LAMBDA_MIN) / (LAMBDA_MAX - LAMBDA_MIN));
		g.fill(band, y, band + 1, y + h, TICK);
	}

	// === Switch rack ===

	@Override
	protected int toggleCount() {
		// Must match the number of names ThermalGeneratorBlockEntity.toggleName accepts and the
		// toggles the menu reports.
		return 3;
	}

	@Override
	protected String toggleLabel(int index) {
		return ThermalGeneratorBlockEntity.toggleName(index).getString();
	}

	@Override
	protected boolean toggleOn(int index) {
		return menu.toggleOn(index);
	}
}
