package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.industry.thermal.ResonatorTuning;
import com.ralvivio.v1.industry.thermal.ThermoacousticResonatorMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Thermoacoustic resonator console: hero MJ/t, status line, a displacement trace of the resonator's standing
 * wave (animated only under phase lock), an optional heat readout, and the shared toggle rack.
 *
 * <p>All live state is read off {@link ThermoacousticResonatorMenu}; the Screen never touches the
 * BlockEntity.
 */
public class ThermoacousticResonatorScreen extends OukaSpatialScreen<ThermoacousticResonatorMenu> {
	private static final int TRACE = 0xE0B0F0C8;
	private static final int AXIS = 0x33FFFFFF;
	private static final int OPTIMAL = 0xFFB0F0C8;
	private static final int HELD = 0xFFFFD60A;

	public ThermoacousticResonatorScreen(ThermoacousticResonatorMenu menu, Inventory playerInventory,
										 Component title) {
		super(menu, playerInventory, title);
	}

	// === Hero + status ===

	@Override
	protected String heroText() {
		// Locale.ROOT pins the thousands separator to a comma regardless of the player's locale.
		return String.format(Locale.ROOT, "%,d MJ/t", menu.data(0));
	}

	@Override
	protected String statusText() {
		return menu.data(3) == 0
				? Component.translatable("ouka.thermal.status.optimal").getString()
				: Component.translatable("ouka.thermal.status.held").getString();
	}

	@Override
	protected int statusColour() {
		return menu.data(3) == 0 ? OPTIMAL : HELD;
	}

	// === Visualizer ===

	@Override
	protected void drawVisualizer(GuiGraphicsExtractor g, int x, int y, int w, int h, double clock) {
		// toggle bits: 1 = auto eject, 2 = phase lock, 4 = diagnostic
		int flags = menu.data(2);
		// Phase lock is bit 1, which matches index 1 in toggleOn, since toggle index n maps to bit
		// 1 << n.
		boolean phaseLock = (flags & 2) != 0;
		// without phase lock the trace stays frozen at t = 0
		double t = phaseLock ? clock : 0.0;
		int mid = y + h / 2;
		// Allows a peak displacement of ±2 to fill half the height less a 4 px margin; for h = 40
		// the scale is 8 px per unit.
		double scale = (h / 2.0 - 4.0) / 2.0;
		g.fill(x, mid, x + w, mid + 1, AXIS);
		for (int i = 0; i < w; i += 2) {
			// Maps the width onto z from 0 up to, but not including, 2, sampling every second
			// pixel with a 2 × 2 dot.
			double z = 2.0 * i / w;
			int py = mid - (int) Math.round(ResonatorTuning.displacement(t, z) * scale);
			g.fill(x + i, py, x + i + 2, py + 2, TRACE);
		}
		// heat readout below the visualizer, shown when diagnostics are on
		if ((flags & 4) != 0) {
			// data(1) is shown divided by 10 as a percentage, so 1000 reads as 100%.
			String text = String.format(Locale.ROOT, "heat %d%%", Math.round(menu.data(1) / 10.0));
			GlassPanel.text(g, text, x, y + h + 2, 0.9, 0xFF6E6E73);
		}
	}

	@Override
	protected String toggleLabel(int index) {
		return Component.translatable(switch (index) {
			case 0 -> "ouka.thermal.toggle.auto_eject";
			case 1 -> "ouka.thermal.toggle.phase_lock";
			// Every index other than 0 and 1 falls through to the diagnostic label.
			default -> "ouka.thermal.toggle.diagnostic";
		}).getString();
	}

	@Override
	protected int toggleCount() {
		return 3;
	}

	@Override
	protected boolean toggleOn(int index) {
		return (menu.data(2) & (1 << index)) != 0;
	}
}
