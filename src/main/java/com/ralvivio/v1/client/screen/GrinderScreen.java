package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.industry.grinder.AuraCapsule;
import com.ralvivio.v1.industry.grinder.AuraCapsuleItem;
import com.ralvivio.v1.industry.grinder.GrinderMenu;
import com.ralvivio.v1.industry.grinder.GrinderState;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The grinder's panel: the slot grid on the left, and a right-hand column with the
 * machine state, energy, the aura capsule's fill, the stored XP, the held and kill
 * counts, and a hint about the field.
 */
public class GrinderScreen extends AbstractContainerScreen<GrinderMenu> {
	public static final int COLUMN_X = 184;
	public static final int COLUMN_WIDTH = 100;
	public static final int WIDTH = 292;
	public static final int HEIGHT = 177;

	/** Row tops in the right column. */
	static final int STATE_Y = 24;
	static final int ENERGY_Y = 38;
	static final int CAPSULE_LABEL_Y = 63;
	static final int CAPSULE_BAR_Y = 86;
	static final int XP_Y = 98;

	static final int ENERGY_BAR_HEIGHT = 6;
	/** Space kept between the energy bar and the capsule label when the state wraps. */
	static final int BAR_TO_CAPSULE_GAP = 6;

	/** The state name's width beside its dot. */
	static final int STATE_WIDTH = COLUMN_WIDTH - 9;
	static final int TITLE_WIDTH = WIDTH - 8 * 2;

	static final int GROUP_GAP = 5;
	static final int BOTTOM_MARGIN = 8;

	/** The largest values the column is measured for. */
	static final int MAX_HELD = 32767;
	static final long MAX_KILLS = 1_073_741_823L;
	private static final int TITLE_RULE_Y = 17;

	static final int XP_GREEN = 0xFF_80_FF_20;
	private static final Component ENERGY = Component.translatable("ouka.kinetic_stasis_grinder.screen.energy");
	private static final Component CAPSULE = Component.translatable("ouka.kinetic_stasis_grinder.screen.capsule");
	private static final Component STORED = Component.translatable("ouka.kinetic_stasis_grinder.screen.stored");
	private static final Component COLLECTED = Component.translatable("ouka.kinetic_stasis_grinder.screen.collected");
	private static final Component FIELD_HINT = Component.translatable("ouka.kinetic_stasis_grinder.screen.hint");
	private static final Component CAPSULE_HINT = Component.translatable("ouka.kinetic_stasis_grinder.screen.capsule_hint");
	private final Layout layout;
	private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

	public GrinderScreen(GrinderMenu menu, Inventory inventory, Component title) {
		this(menu, inventory, title, Layout.of(Minecraft.getInstance().font));
	}

	private GrinderScreen(GrinderMenu menu, Inventory inventory, Component title, Layout layout) {
		super(menu, inventory, title, WIDTH, layout.height());
		this.layout = layout;
	}

	/**
	 * The screen's measured vertical plan. The {@code *Y} members are row tops in the
	 * right column; the height grows when the column's text wraps.
	 */
	record Layout(int stateLines, int stateY, int energyY, int energyBarY,
				  int storedLines, int xpValueY,
				  int xpLines, int heldY, int heldLines, int killsY,
				  int killsLines, int hintY, int hintLines, int height) {
		static Layout of(Font font) {
			int line = font.lineHeight;

			// If the longest state name wraps into the energy row, the energy bar is pinned
			// above the capsule label and the energy and state rows stack upward from it.
			List<Component> states = new ArrayList<>();
			// Measures every state's name so the column layout does not move when the state
			// changes.
			for (GrinderState state : GrinderState.values()) states.add(Component.translatable(state.key()));
			int stateLines = ScreenText.lineCount(font, STATE_WIDTH, states);
			int stateY = STATE_Y;
			int energyY = ENERGY_Y;
			int energyBarY = ENERGY_Y + line + 2;
			// Test whether the wrapped state name plus a 2px gap would overrun the energy label.
			if (stateY + stateLines * line + 2 > energyY) {
				// When it would, the energy bar is placed just above the capsule label, and the
				// label and state rows are laid out upward from the bar.
				energyBarY = CAPSULE_LABEL_Y - BAR_TO_CAPSULE_GAP - ENERGY_BAR_HEIGHT;
				energyY = energyBarY - line - 1;
				stateY = energyY - stateLines * line - 1;
			}

			// Measure every digit count up to the largest value shown, not just the current one.
			List<Component> xps = new ArrayList<>();
			// Produces 0, 9, 99, 999, ... up to 999,999, one sample for each digit count, then the
			// cap of 1,000,000 itself. Nines give the widest digits at each length.
			for (long points = 0; points < 1_000_000L; points = points * 10 + 9) xps.add(xpText(points));
			xps.add(xpText(1_000_000L));
			List<Component> helds = new ArrayList<>();
			// The same digit walk for held counts, ending at MAX_HELD (32767).
			for (int held = 0; held < MAX_HELD; held = held * 10 + 9) helds.add(heldText(held));
			helds.add(heldText(MAX_HELD));
			List<Component> kills = new ArrayList<>();
			// Kill counts are walked up to MAX_KILLS (1,073,741,823), with 9,999,999,999 never
			// reached, so the cap is added on its own.
			for (long done = 0; done < MAX_KILLS; done = done * 10 + 9) kills.add(killsText(done));
			kills.add(killsText(MAX_KILLS));

			int storedLines = ScreenText.lineCount(font, COLUMN_WIDTH, STORED);
			int xpLines = 1;
			// XP rows are measured with wrapXp, not ScreenText, because they are drawn with wrapXp
			// and its break points differ.
			for (Component xp : xps) xpLines = Math.max(xpLines, wrapXp(font, xp, COLUMN_WIDTH).size());
			int heldLines = ScreenText.lineCount(font, COLUMN_WIDTH, helds);
			int killsLines = ScreenText.lineCount(font, COLUMN_WIDTH, kills);
			int hintLines = ScreenText.lineCount(font, COLUMN_WIDTH, FIELD_HINT);
			int xpValueY = XP_Y + storedLines * line + 1;
			int heldY = xpValueY + xpLines * line + GROUP_GAP;
			int killsY = heldY + heldLines * line + 2;
			int hintTop = killsY + killsLines * line + GROUP_GAP;
			// The panel never shrinks below HEIGHT; taller text only makes it grow.
			int height = Math.max(HEIGHT, hintTop + hintLines * line + BOTTOM_MARGIN);
			// The hint is anchored to the bottom margin, so extra height opens above it.
			int hintY = height - BOTTOM_MARGIN - hintLines * line;
			return new Layout(stateLines, stateY, energyY, energyBarY, storedLines, xpValueY,
					xpLines, heldY, heldLines, killsY, killsLines, hintY, hintLines, height);
		}
	}

	/**
	 * The stored points, with thousands separators, and the levels they are worth.
	 */
	static Component xpText(long stored) {
		return Component.translatable("ouka.kinetic_stasis_grinder.screen.xp",
				String.format(Locale.ROOT, "%,d", stored), AuraCapsule.levelsFrom(stored));
	}

	/**
	 * Wrap an XP line without splitting the number: if it does not fit, break at the last
	 * space or opening parenthesis outside parentheses that still fits, and wrap the rest.
	 */
	static List<FormattedCharSequence> wrapXp(Font font, Component xp, int width) {
		// A line that already fits goes through the normal wrapping unchanged.
		if (ScreenText.fits(font, xp, width)) return ScreenText.lines(font, xp, width);
		// Walk the plain string for the last top-level break that still fits; both ASCII
		// and fullwidth parentheses count.
		String s = xp.getString();
		int cut = -1;
		int next = -1;
		int depth = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			boolean open = ch == '(' || ch == '（';
			// A break is allowed at a space, or at an opening parenthesis that does not follow a
			// space, and never at index 0 or inside parentheses. This keeps the number and its
			// "(levels)" part whole.
			if (depth == 0 && i > 0 && (ch == ' ' || open && s.charAt(i - 1) != ' ')
					&& font.width(s.substring(0, i)) <= width) {
				cut = i;
				// A break at a space drops the space; a break at a parenthesis keeps it at the
				// start of the next line.
				next = ch == ' ' ? i + 1 : i;
			}
			if (open) depth++;
			else if ((ch == ')' || ch == '）') && depth > 0) depth--;
		}
		// With no break found, or nothing left after the break, the line falls back to normal
		// wrapping.
		if (cut < 0 || next >= s.length()) return ScreenText.lines(font, xp, width);
		List<FormattedCharSequence> lines = new ArrayList<>();
		lines.add(Component.literal(s.substring(0, cut)).getVisualOrderText());
		// Only the remainder is wrapped again, so the first line is always exactly the prefix
		// found above.
		lines.addAll(ScreenText.lines(font, Component.literal(s.substring(next)), width));
		return lines;
	}

	/** The held count row. */
	static Component heldText(int held) {
		return Component.translatable("ouka.kinetic_stasis_grinder.screen.held", held);
	}

	/** The kill count row, with thousands separators. */
	static Component killsText(long kills) {
		return Component.translatable("ouka.kinetic_stasis_grinder.screen.kills", String.format(Locale.ROOT, "%,d", kills));
	}

	/**
	 * The GUI-coordinate bounds ({@code [x, y, width, height]}) of this screen's glass frame.
	 */
	public int[] panelBounds() {
		return new int[]{panel.x(), panel.y(), panel.width(), panel.height()};
	}

	@Override
	protected void init() {
		super.init();
		panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
	}

	/** The world keeps running behind the panel. */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBlurredBackground(graphics);
		panel.extract(graphics);
		int x = this.leftPos;
		int y = this.topPos;
		GlassTheme.hairline(graphics, x + 8, x + imageWidth - 8, y + TITLE_RULE_Y);
		// The columns' separator, from below the title rule down to the bottom margin.
		graphics.fill(x + COLUMN_X - GROUP_GAP, y + TITLE_RULE_Y + GROUP_GAP, x + COLUMN_X - GROUP_GAP + 1, y + imageHeight - BOTTOM_MARGIN, 0x26_FF_FF_FF);

		for (Slot slot : menu.slots) {
			GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1,
					x + slot.x + 17, y + slot.y + 17);
		}

		int bar = y + layout.energyBarY();
		GlassTheme.well(graphics, x + COLUMN_X, bar, x + COLUMN_X + COLUMN_WIDTH, bar + ENERGY_BAR_HEIGHT);
		int energyFrom = Math.clamp(menu.energyPermille(), 0, 1000);
		// Float rounding of the per-mille fill across a 98px inner width; e.g. 505 per mille gives
		// round(49.49) = 49.
		int energyFill = Math.round((COLUMN_WIDTH - 2) * energyFrom / 1000.0f);
		if (energyFill > 0) {
			graphics.fill(x + COLUMN_X + 1, bar + 1, x + COLUMN_X + 1 + energyFill, bar + ENERGY_BAR_HEIGHT - 1, 0xFF7DFFB0);
		}
		// The capsule bar sits right of the capsule slot and fills toward a full capsule.
		int capX = x + COLUMN_X + 22;
		int capWidth = COLUMN_WIDTH - 22;
		int cy = y + CAPSULE_BAR_Y;
		GlassTheme.well(graphics, capX, cy, capX + capWidth, cy + 5);
		// 1395 is the full-capsule value used here; capsuleStored is capped at it, so the fill
		// never goes past the well.
		int fill = Math.round((capWidth - 2) * capsuleStored() / 1395.0f);
		if (fill > 0) graphics.fill(capX + 1, cy + 1, capX + 1 + fill, cy + 4, XP_GREEN);
	}

	/**
	 * The stored XP of the item in the capsule slot, capped at a full capsule, or 0 when
	 * the slot holds no capsule.
	 */
	private int capsuleStored() {
		// Slot 27 is the capsule slot; the tooltip check reads the same index.
		ItemStack capsule = menu.slots.get(27).getItem();
		return KineticStasisGrinderBlockEntity.isCapsule(capsule)
				? Math.min(AuraCapsuleItem.stored(capsule), 1395) : 0;
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Left-aligned title, ellipsized to the fixed width.
		graphics.text(this.font, ScreenText.ellipsize(this.font, title, TITLE_WIDTH), 8, 6, 0xFFF5F5F7);
		// The grid's label is right-aligned to the grid's edge; the inventory's sits at the left.
		int gridRight = 168;
		graphics.text(this.font, COLLECTED, gridRight - this.font.width(COLLECTED), 84, 0xFFA1A1AA);
		graphics.text(this.font, playerInventoryTitle, 8, 84, 0xFFA1A1AA);
		int right = COLUMN_X + COLUMN_WIDTH;

		GrinderState state = menu.state();
		int dot = GrinderScreen.stateColour(state);
		int statusY = layout.stateY();
		graphics.fill(COLUMN_X + 1, statusY + 1, COLUMN_X + 4, statusY + 6, dot);
		graphics.fill(COLUMN_X, statusY + 2, COLUMN_X + 5, statusY + 5, dot);
		ScreenText.draw(graphics, this.font, Component.translatable(state.key()),
				COLUMN_X + 9, statusY, STATE_WIDTH, 0xFFF5F5F7);

		// Clamped the same way as the bar, so the label and the bar agree.
		int percent = Math.clamp(menu.energyPermille(), 0, 1000) / 10;
		String energy = percent + "%";
		graphics.text(this.font, ENERGY, COLUMN_X, layout.energyY(), 0xFFA1A1AA);
		graphics.text(this.font, energy, right - this.font.width(energy), layout.energyY(), 0xFFF5F5F7);

		// The capsule's label, and its fill as points over capacity above the capsule bar.
		graphics.text(this.font, CAPSULE, COLUMN_X, CAPSULE_LABEL_Y, 0xFFA1A1AA);
		String stock = String.format(Locale.ROOT, "%,d / %,d", capsuleStored(), 1395);
		graphics.text(this.font, stock, COLUMN_X + 22, CAPSULE_BAR_Y - 10, 0xFFF5F5F7);
		ScreenText.draw(graphics, this.font, STORED, COLUMN_X, XP_Y, COLUMN_WIDTH, 0xFFA1A1AA);
		// Drawn row by row at fixed line steps, matching the xpLines reserved in Layout.
		List<FormattedCharSequence> xpRows = wrapXp(this.font, xpText(menu.storedXp()), COLUMN_WIDTH);
		for (int i = 0; i < xpRows.size(); i++) {
			graphics.text(this.font, xpRows.get(i), COLUMN_X, layout.xpValueY() + i * this.font.lineHeight, XP_GREEN);
		}

		ScreenText.draw(graphics, this.font, heldText(menu.held()),
				COLUMN_X, layout.heldY(), COLUMN_WIDTH, 0xFFF5F5F7);

		ScreenText.draw(graphics, this.font, killsText(menu.kills()),
				COLUMN_X, layout.killsY(), COLUMN_WIDTH, 0xFFF5F5F7);

		ScreenText.draw(graphics, this.font, FIELD_HINT,
				COLUMN_X, layout.hintY(), COLUMN_WIDTH, 0xFFA1A1AA);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		// Explain the capsule slot while it is empty and nothing is being carried.
		if (menu.getCarried().isEmpty()
				&& !menu.slots.get(27).hasItem()
				&& isHovering(COLUMN_X, 74, 16, 16, mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(font, CAPSULE_HINT, mouseX, mouseY);
		}
		// Only a cut title gets a tooltip with the full text.
		if (ScreenText.isCut(font, title, TITLE_WIDTH)
				&& isHovering(8, 6, TITLE_WIDTH, font.lineHeight, mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(font, title, mouseX, mouseY);
		}
	}

	static int stateColour(GrinderState state) {
		// An exhaustive switch with no default, so adding a GrinderState value stops it from
		// compiling until a colour is given.
		return switch (state) {
			case HOLDING -> 0xFF7DFFB0;
			case READY -> 0xFFA1A1AA;
			case FULL -> 0xFFFFC857;
			case UNPOWERED -> 0xFFFF6B7A;
		};
	}
}
