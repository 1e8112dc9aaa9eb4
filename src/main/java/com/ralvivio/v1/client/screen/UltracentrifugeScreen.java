package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.AntiAliasedShapes;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.MachineChrome;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.OrreryText;
import com.ralvivio.v1.client.ui.orrery.Spring;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeBlockEntity;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeMenu;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Ultracentrifuge screen — a frosted 2-D panel: the rotor speed as the hero readout, the phase word, a rotor
 * dial (speed arc over a track, four spinning sample bosses), caption labels and the item cells, each drawn
 * as a {@link MachineChrome#slotWell}. The screen eases in with a spring-driven fade and scale.
 *
 * <p>All live state is read off {@link UltracentrifugeMenu}; the one BE read is the rotor's spin angle.
 */
public class UltracentrifugeScreen extends AbstractContainerScreen<UltracentrifugeMenu> {
	// === Layout ===

	static final int IMAGE_W = 200;
	static final int IMAGE_H = 216;

	// Rotor dial centre and radius, and the orbit radius of the four sample bosses.
	static final int VISUAL_X = 100;
	static final int VISUAL_Y = 66;
	static final int VISUAL_R = 17;
	static final double ARM_R = 10.0;

	private static final double HERO_SIZE = 2.2;
	private static final double TITLE_SIZE = 0.9;
	private static final double SMALL = 0.8;

	// opening animation: spring frequency and the starting scale
	private static final double OPEN_OMEGA = 20.0;
	private static final double START_SCALE = 0.92;

	// === Palette ===
	private static final int ACCENT = 0xFFB98CFF;
	private static final int TRACK = 0x14FFFFFF;
	private static final int ARM = 0xFFD9D9E0;

	private static final Identifier VIGNETTE = OukaMod.id("textures/gui/sun_v2/vignette.png");
	private static final int VIGNETTE_SIZE = 256;
	private static final double TAU = Math.PI * 2;

	public UltracentrifugeScreen(UltracentrifugeMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, IMAGE_W, IMAGE_H);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	// === State ===

	private final Spring open = new Spring(0.0, OPEN_OMEGA, 1.0);
	private long lastNanos;

	private double fade() {
		return Math.clamp(open.position(), 0.0, 1.0);
	}

	private void tickOpen() {
		long now = System.nanoTime();
		// The first frame has no previous timestamp, so it steps the spring by zero and does not
		// jump on a stale time.
		double dt = lastNanos == 0L ? 0.0 : (now - lastNanos) / 1e9;
		lastNanos = now;
		// Setting the target on every frame keeps the spring heading to fully open.
		open.setTarget(1.0);
		open.step(dt);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		tickOpen();
		// Allows up to 3% overshoot so the spring can briefly bounce past full size; fade() still
		// clamps at 1.
		double p = Math.clamp(open.position(), 0.0, 1.03);
		double scale = START_SCALE
				+ (1.0 - START_SCALE) * p;
		double cx = leftPos + VISUAL_X;
		// Scaling pivots on the panel's horizontal middle (VISUAL_X = IMAGE_W / 2) and vertical
		// middle. The translate, scale, translate-back order keeps that point fixed on screen.
		double cy = topPos + IMAGE_H / 2.0;
		graphics.pose().pushMatrix();
		graphics.pose().translate((float) cx, (float) cy);
		graphics.pose().scale((float) scale);
		graphics.pose().translate((float) -cx, (float) -cy);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// Pops the matrix pushed above, so the scale does not leak into later drawing.
		graphics.pose().popMatrix();
	}

	// === Background ===

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// dim the world and lay the vignette over it, both faded in with the panel
		double f = fade();
		graphics.fill(0, 0, width, height, GlassPanel.scaleAlpha(0x73000000, f));
		OrreryImage.blit(graphics, VIGNETTE, VIGNETTE_SIZE, 0, 0, width, height, GlassPanel.scaleAlpha(0xFFFFFFFF, f));
		int x = leftPos;
		int y = topPos;
		// shadowed panel body
		GlassPanel.shadows(graphics, x, y, x + IMAGE_W, y + IMAGE_H, 1.0, f);
		MachineChrome.panel(graphics, x, y, IMAGE_W, IMAGE_H, f);
		// a well under every slot
		for (Slot slot : menu.slots) {
			MachineChrome.slotWell(graphics, x + slot.x, y + slot.y, f);
		}
	}

	// === Foreground ===

	@Override
	public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = leftPos;
		int y = topPos;
		double f = fade();
		// Read once per frame, before drawRotor uses it.
		spin = spinNow(partialTick);
		// centred title
		String title = this.title.getString();
		GlassPanel.text(graphics, title, x + VISUAL_X - GlassPanel.textWidth(title, TITLE_SIZE) / 2, y + 8, TITLE_SIZE, GlassPanel.scaleAlpha(0xFFF5F5F7, f));
		// hero RPM readout under the title, then the phase word
		drawHero(graphics, x, y, f);
		String phase = menu.phaseWord();
		GlassPanel.text(graphics, phase, x + VISUAL_X - GlassPanel.textWidth(phase, SMALL) / 2, y + 87, SMALL, GlassPanel.scaleAlpha(0xFFA1A1A6, f));
		// rotor dial and caption labels
		drawRotor(graphics, x + VISUAL_X, y + VISUAL_Y, f);
		GlassPanel.text(graphics, Component.translatable("ouka.ultracentrifuge.sample").getString(), x + 19, y + 50, SMALL, GlassPanel.scaleAlpha(0xFF6E6E73, f));
		GlassPanel.text(graphics, Component.translatable("ouka.ultracentrifuge.products").getString(), x + 19, y + 89, SMALL, GlassPanel.scaleAlpha(0xFF6E6E73, f));
		GlassPanel.text(graphics, Component.translatable("ouka.ultracentrifuge.inventory").getString(), x + 19, y + 124, SMALL, GlassPanel.scaleAlpha(0xFF6E6E73, f));
		// items and their count decorations
		for (Slot slot : menu.slots) {
			if (!slot.getItem().isEmpty()) {
				graphics.item(slot.getItem(), x + slot.x, y + slot.y);
				graphics.itemDecorations(font, slot.getItem(), x + slot.x, y + slot.y);
			}
		}
	}

	// === Forms ===

	/**
	 * The RPM number in metal digits followed by its unit, centred on the panel.
	 */
	private void drawHero(GuiGraphicsExtractor g, int x, int y, double f) {
		String number = String.format(Locale.ROOT, "%,d", menu.rpm());
		// 2.2f must match the scale passed to metalNumber below, or the centring and unit position
		// drift.
		int numberW = Math.round(GlassPanel.font().width(OrreryText.cachedDisplay(number)) * 2.2f);
		String unit = Component.translatable("ouka.ultracentrifuge.rpm").getString();
		int unitW = GlassPanel.textWidth(unit, SMALL);
		// Centres number, 3 px gap and unit as one block around the dial's x.
		int left = x + VISUAL_X - (numberW + 3 + unitW) / 2;
		GlassPanel.metalNumber(g, number, left, y + 19, 1, 2.2, f);
				GlassPanel.text(g, unit,
				left + numberW + 3, y + 27, SMALL,
				GlassPanel.scaleAlpha(0xFFA1A1A6, f));
	}

	/**
	 * The rotor dial: a full-circle track, a speed arc from 12 o'clock filling at 60,000 rpm, a thin inner rim,
	 * and the four samples as bosses at the current spin angle. Every colour fades with {@code f}.
	 */
	private void drawRotor(GuiGraphicsExtractor g, int cx, int cy, double f) {
		double r = VISUAL_R;
		AntiAliasedShapes.arc(g, cx, cy, r, 0, Math.PI * 2, 3.0, GlassPanel.scaleAlpha(TRACK, f));
		double p = Math.clamp(menu.rpm() / 60000.0, 0.0, 1.0);
		// Starts at 12 o'clock (-π/2) and sweeps p of a full turn, so the arc is full at 60,000
		// rpm and above.
		AntiAliasedShapes.arc(g, cx, cy, r, -Math.PI / 2, Math.PI * 2 * p, 3.0, GlassPanel.scaleAlpha(ACCENT, f));
		// inner rim
		AntiAliasedShapes.arc(g, cx, cy, r * 0.55, 0, Math.PI * 2, 1.0, GlassPanel.scaleAlpha(TRACK, f));
		// four sample bosses, evenly spaced around ARM_R
		double base = Math.toRadians(spin);
		for (int k = 0; k < 4; k++) {
			// Bosses sit a quarter turn apart, offset by the spin angle.
			double a = base + k * (Math.PI * 2) / 4;
			double bx = cx + Math.cos(a) * ARM_R;
			double by = cy + Math.sin(a) * ARM_R;
			AntiAliasedShapes.arc(g, bx, by, 2.2, 0, Math.PI * 2, 4.0, GlassPanel.scaleAlpha(ARM, f));
		}
	}

	// === Spin angle ===

	private double spin;

	/** The rotor's angle (degrees) from the owning BE, or 0 when it isn't loaded. */
	private double spinNow(float partialTick) {
		Minecraft mc = Minecraft.getInstance();
		// With no level, or when the block at the position is not an ultracentrifuge, the bosses
		// stay at angle 0.
		if (mc.level != null && mc.level
				.getBlockEntity(menu.pos()) instanceof UltracentrifugeBlockEntity m) {
			return m.renderAngle(partialTick);
		}
		return 0.0;
	}
}
