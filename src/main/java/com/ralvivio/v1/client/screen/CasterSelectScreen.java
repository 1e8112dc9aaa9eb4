/*
 * Lets the player pick the colour, trajectory mode, ring radius and spin for the circle-casting
 * item in one hand, and sends every change to the server at once. init reads the item's current
 * data to seed the fields and lays out the panel. Each button press or slider move calls send,
 * which packs selection() into a CasterSelectPayload and plays a sound. tick closes the screen
 * once that hand no longer holds a CircleCastingItem. swatchBounds is shared by init's invisible
 * buttons and the render pass, so clicks land on the drawn swatches.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.OukaClientSounds;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.item.CircleCastingItem;
import com.ralvivio.v1.common.net.CasterSelectPayload;
import com.ralvivio.v1.common.registry.OukaSounds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Screen for the aura-circle projectile: colour swatches, trajectory modes, and
 * radius and spin sliders.
 */
public final class CasterSelectScreen extends Screen {
	private static final int PANEL_TOP = 0xB8160A14;
	private static final int EDGE = 0xB0FFB7C5;
	private static final int TEXT = 0xFFFFE8EF;
	private static final int TEXT_DIM = 0xFFC9A6B2;
	private static final int SELECTED = 0xFFFFFFFF;

	private final InteractionHand hand;
	private int colorIndex;
	private TrajectoryMode mode = TrajectoryMode.STRAIGHT;
	private RangeSlider radius;
	private RangeSlider spin;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int swatchTop;
	private int swatchSize;

	public CasterSelectScreen(InteractionHand hand) {
		super(Component.translatable("ouka.selector.title"));
		this.hand = hand;
	}

	public InteractionHand hand() {
		return hand;
	}

	private CircleCastingItem item() {
		ItemStack stack = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(hand);
		// Null when there is no player or the held item is not a CircleCastingItem; init and tick
		// close the screen on null.
		return stack.getItem() instanceof CircleCastingItem item ? item : null;
	}

	@Override
	protected void init() {
		CircleCastingItem item = item();
		// Closing here skips all layout, so radius and spin stay null, which is why selection()
		// and extractRenderState check for null.
		if (item == null) {
			onClose();
			return;
		}

		CircleProjectileComponent data = item.data(minecraft.player.getItemInHand(hand));
		colorIndex = data.colorIndex();
		mode = data.mode();

		panelWidth = Math.min(420, width - 16);
		panelHeight = Math.min(236, height - 12);
		panelX = (width - panelWidth) / 2;
		panelY = (height - panelHeight) / 2;
		swatchTop = panelY + 28;
		// Fits six swatches per row inside 10px margins with at least 6px gaps, capped at 24; a
		// 420-wide panel gives (400 - 30) / 6 = 61, so 24 is used.
		swatchSize = Math.min(24, (panelWidth - 20 - 5 * 6) / 6);

		for (CircleColor color : CircleColor.values()) {
			int[] swatch = swatchBounds(color);
			Button button = addRenderableWidget(Button.builder(Component.translatable(color.translationKey()), pressed -> {
				colorIndex = color.ordinal();
				send();
			}).bounds(swatch[0], swatch[1], swatch[2], swatch[3]).build());
			// Keep the button clickable but invisible so the swatch drawn
			// underneath shows through.
			button.setAlpha(0f);
		}

		// The mode row sits below two swatch rows; each row is a swatch plus 16px, which leaves
		// room for the chosen colour's name.
		int modeY = swatchTop + 2 * (swatchSize + 16) + 4;
		// Only the modes the item offers get buttons, in TrajectoryMode order, and they share the
		// row width evenly with 6px gaps.
		int modeWidth = (panelWidth - 20 - (item.modes().size() - 1) * 6) / item.modes().size();
		int x = panelX + 10;
		for (TrajectoryMode each : TrajectoryMode.values()) {
			if (item.modes().contains(each)) {
				addRenderableWidget(Button.builder(Component.translatable(each.translationKey()), pressed -> {
					mode = each;
					send();
				}).bounds(x, modeY, modeWidth, 20).build());
				x += modeWidth + 6;
			}
		}

		int sliderY = modeY + 30;
		int labelWidth = 70;
		// The 70px on the left holds the slider label, and the 50px on the right holds the value
		// that extractRenderState draws after the slider.
		radius = addRenderableWidget(new RangeSlider(panelX + 10 + labelWidth, sliderY,
				panelWidth - 20 - labelWidth - 50, 12, Component.translatable("ouka.selector.radius"),
				0.25f, 4.0f, 0.05f, data.ringRadius(), value -> send()));
		spin = addRenderableWidget(new RangeSlider(panelX + 10 + labelWidth, sliderY + 18,
				panelWidth - 20 - labelWidth - 50, 12, Component.translatable("ouka.selector.spin"),
				0.0f, 8.0f, 0.1f, data.spinSpeed(), value -> send()));
	}

	public int[] swatchBounds(CircleColor color) {
		// Colours fill a six-column grid row by row in ordinal order; ordinal 7 lands at column 1,
		// row 1.
		int column = color.ordinal() % 6;
		int row = color.ordinal() / 6;
		// Spreads the leftover width over the five gaps; with panelWidth 420 and swatchSize 24
		// this gives (400 - 144) / 5 = 51.
		int gap = (panelWidth - 20 - 6 * swatchSize) / 5;
		return new int[] {panelX + 10 + column * (swatchSize + gap), swatchTop + row * (swatchSize + 16),
				swatchSize, swatchSize};
	}

	private void send() {
		ClientPlayNetworking.send(new CasterSelectPayload(hand, selection()));
		// The sound's pitch follows the chosen colour index.
		OukaClientSounds.uiThrottled(OukaSounds.SELECTOR_CHOOSE, 0.6f, OukaSounds.colorPitch(selection().colorIndex()));
	}

	public CircleProjectileComponent selection() {
		return new CircleProjectileComponent(colorIndex,
				radius == null ? 0.75f : radius.value(),
				spin == null ? 2.0f : spin.value(), mode);
	}

	@Override
	public void tick() {
		super.tick();
		if (item() == null) {
			onClose();
		}
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the screen is open.
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBlurredBackground(graphics);
		graphics.fill(OukaPipelines.TERMINAL_GLASS, panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_TOP);
		graphics.outline(panelX, panelY, panelWidth, panelHeight, EDGE);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.text(font, title, panelX + 10, panelY + 9, TEXT);
		// With no level loaded, time stays at 0 and the swatch glow stops animating.
		float time = minecraft.level == null ? 0f : minecraft.level.getGameTime() + partialTick;
		for (CircleColor color : CircleColor.values()) {
			int[] swatch = swatchBounds(color); int x = swatch[0]; int y = swatch[1]; int rgb = color.glowRgbAt(time); boolean chosen = color.ordinal() == colorIndex;
			// Obsidian gets a fixed dark fill in place of its glow colour; every other colour uses
			// its glow at this time, forced to full alpha.
			graphics.fill(x, y, x + swatchSize, y + swatchSize, 0xFF000000 | (color == CircleColor.ECLIPSE_OBSIDIAN ? 0x1A1A24 : rgb));
			graphics.outline(x - 1, y - 1, swatchSize + 2, swatchSize + 2, chosen ? SELECTED : 0x60FFFFFF);
			if (chosen) {
				graphics.outline(x - 3, y - 3, swatchSize + 6, swatchSize + 6, EDGE);
			}
			Component name = Component.translatable(color.translationKey());
			if (chosen) {
				// Only the chosen colour's name is drawn, centred just above the mode row.
				graphics.centeredText(font, name, panelX + panelWidth / 2, swatchTop + 2 * (swatchSize + 16) - 12, TEXT);
			}
		}
		Component modeName = Component.translatable(mode.translationKey());
		graphics.text(font, Component.translatable("ouka.selector.mode", modeName), panelX + 10, panelY + panelHeight - 14, TEXT_DIM);
		if (radius != null && spin != null) {
			graphics.text(font, Component.translatable("ouka.selector.radius"), panelX + 10, radius.getY() + 2, TEXT);
			graphics.text(font, Component.translatable("ouka.selector.spin"), panelX + 10, spin.getY() + 2, TEXT);
			graphics.text(font, AuraText.level(radius.value()), radius.getX() + radius.getWidth() + 6, radius.getY() + 2, TEXT);
			graphics.text(font, AuraText.level(spin.value()), spin.getX() + spin.getWidth() + 6, spin.getY() + 2, TEXT);
		}
	}
}
