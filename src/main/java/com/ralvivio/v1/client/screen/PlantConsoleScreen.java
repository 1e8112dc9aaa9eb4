package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.HeavyHints;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.power.ConsoleRows;
import com.ralvivio.v1.industry.heavy.tier3b6.ConsoleMenu;
import com.ralvivio.v1.industry.heavy.tier3b6.PlantControlConsoleBlockEntity;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/**
 * Screen of the plant control console.
 *
 * <p>
 * Shows what the console observes: the grid net (produced / demanded /
 * delivered / stored / wasted / water), a table of the linked machines with
 * their state, energy buffer and progress, and whether a global pause is on.
 * The slots of the menu are drawn as wells.
 *
 * <p>
 * <strong>Not a pause screen</strong> ({@link #isPauseScreen()} is {@code
 * false}); the view is rebuilt on container ticks whenever the snapshot changes.
 *
 * <p>
 * <strong>Vertical fitting.</strong> The title is ellipsized and shows in full
 * on hover, the grid net is three two-column lines, and the machine table shows
 * as many rows as the panel height leaves room for. Rows that are not shown,
 * plus those the server did not send, are counted in a "more" line.
 */
public class PlantConsoleScreen extends AbstractContainerScreen<ConsoleMenu> {

	/** Panel width in GUI pixels. */
	public static final int WIDTH = 330;

	static final int TITLE_WIDTH = 314;
	private static final int TITLE_RULE_Y = 17;
	static final int NET_Y = 22;
	static final int NET_LINE = 11;
	static final int NET_LINES = 3;
	static final int NET_COLUMN_WIDTH = 150;
	static final int NET_COLUMN_X = 170;
	static final int ROWS_Y = 61;
	static final int NAME_X = 8;
	static final int NAME_WIDTH = 120;
	static final int STATE_X = 132;
	static final int STATE_WIDTH = 128;
	static final int BAR_X = 266;
	static final int BAR_WIDTH = 30;

	/** Right edge of the percent text in the machine table. */
	static final int PERCENT_RIGHT = 322;

	static final int BOTTOM_LINE = 11;
	static final int BOTTOM_PAD = 8;

	private static final Component NOT_LINKED = Component.translatable("ouka.heavy.power.console.screen.not_linked");
	private static final Component PRODUCED = Component.translatable("ouka.heavy.power.console.screen.produced");
	private static final Component DEMANDED = Component.translatable("ouka.heavy.power.console.screen.demanded");
	private static final Component DELIVERED = Component.translatable("ouka.heavy.power.console.screen.delivered");
	private static final Component STORED = Component.translatable("ouka.heavy.power.console.screen.stored");
	private static final Component WASTED = Component.translatable("ouka.heavy.power.console.screen.wasted");
	private static final Component WATER = Component.translatable("ouka.heavy.power.console.screen.water");
	private static final Component PAUSED_ALL = Component.translatable("ouka.heavy.power.console.screen.paused_all");
	private static final Component HINT = Component.translatable("ouka.heavy.power.console.screen.hint");
	private static final Component NO_DATA = Component.translatable("ouka.heavy.power.console.screen.no_data");
	private static final Component ENERGY = Component.translatable("ouka.heavy.screen.energy");
	private static final Component[] NET_LABELS = { PRODUCED, DEMANDED, DELIVERED, STORED, WASTED, WATER };
	private static final Component[] NAMES = machineNames();
	private static final Component UNKNOWN_MACHINE = Component.literal("?");

	private final Layout layout;
	private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

	/** What the screen draws, built from the last snapshot. */
	private record View(
			boolean linked, boolean pausedAll, boolean wasted, String[] net,
			int received, int shown, int more, Component[] names, Component[] states,
			int[] stateColours, int[] heights, int[] tops, int[] energy, int[] progress) {

		static final View EMPTY = new View(
				false, false, false, new String[0], 0, 0, 0,
				new Component[0], new Component[0], new int[0], new int[0], new int[0], new int[0], new int[0]);
	}

	private View view = View.EMPTY;
	private long @Nullable [] lastNumbers;
	private int @Nullable [] lastRows;

	public PlantConsoleScreen(ConsoleMenu handler, Inventory inventory, Component title) {
		// Java allows no statements before the super-call, so the layout is computed in this
		// delegating call. Its height is passed to super as the image height and kept for drawing.
		this(handler, inventory, title, Layout.of(Minecraft.getInstance(), handler));
	}

	/**
	 * Takes the layout computed before the super-call, so its height sizes the
	 * panel and the same layout is kept for drawing.
	 */
	private PlantConsoleScreen(ConsoleMenu handler, Inventory inventory, Component title, Layout layout) {
		super(handler, inventory, title, WIDTH, layout.height());
		this.layout = layout;
	}

	private static Component[] machineNames() {
		Component[] names = new Component[HeavyHints.MACHINE_KEYS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = Component.translatable(HeavyHints.MACHINE_KEYS[i]);
		}
		return names;
	}

	/** A known machine index names a machine; anything else shows as "?". */
	private static Component machineName(int machine) {
		return machine >= 0 && machine < NAMES.length ? NAMES[machine] : UNKNOWN_MACHINE;
	}

	private static Component stateText(int row) {
		return Component.translatable(HeavyState.byId(ConsoleRows.state(row)).key(),
				HeavyScreen.namesOf(ConsoleRows.missing(row)));
	}

	/** The console block entity, or null when there is none at the menu's position. */
	private static @Nullable PlantControlConsoleBlockEntity consoleAt(ConsoleMenu handler) {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.level != null
				&& minecraft.level.getBlockEntity(handler.pos()) instanceof PlantControlConsoleBlockEntity console
						? console
						: null;
	}

	/** The rows of the console's snapshot, or none when the console or its rows are missing. */
	private static int[] rowsAt(ConsoleMenu handler) {
		PlantControlConsoleBlockEntity console = consoleAt(handler);
		if (console == null) {
			return new int[0];
		}
		int[] rows = console.snapshot().rows();
		return rows == null ? new int[0] : rows;
	}

	/**
	 * Height of each of the first 12 rows: as many lines as the wrapped name or
	 * state needs, plus the row padding. Used by both the layout and the view.
	 */
	private static int[] rowHeights(Font font, int[] rows) {
		// The same cap of 12 applies in PlantConsoleText.rowsThatFit. Rows beyond it get no
		// height, are never drawn, and are counted in the "more" line.
		int[] heights = new int[Math.min(rows.length, 12)];
		for (int i = 0; i < heights.length; i++) {
			int lines = Math.max(
					ScreenText.lineCount(font, NAME_WIDTH, machineName(ConsoleRows.machine(rows[i]))),
					ScreenText.lineCount(font, STATE_WIDTH, stateText(rows[i])));
			heights[i] = PlantConsoleText.rowHeight(lines, font.lineHeight);
		}
		return heights;
	}

	/**
	 * The panel height, fixed when the screen opens: the table top, the rows the
	 * console holds at that moment (at least one row's height), and the bottom
	 * block with the wrapped hint, clamped to the scaled window height.
	 */
	record Layout(int hintLines, int bottom, int height) {

		static Layout of(Minecraft minecraft, ConsoleMenu handler) {
			Font font = minecraft.font;
			int hintLines = ScreenText.lineCount(font, TITLE_WIDTH, HINT);
			int bottom = BOTTOM_LINE + hintLines * font.lineHeight + BOTTOM_PAD;
			int[] heights = rowHeights(font, rowsAt(handler));
			// With no pixel limit this takes every measured row (at most 12). The window clamp
			// happens in panelHeight.
			int rows = PlantConsoleText.rowsThatFit(heights, heights.length, Integer.MAX_VALUE);
			int body = 0;
			for (int i = 0; i < rows; i++) {
				body += heights[i];
			}
			// The smallest body is one single-line row, so a console with no rows yet still leaves
			// room for the "no data" line.
			body = PlantConsoleText.panelHeight(ROWS_Y, bottom, body,
					PlantConsoleText.rowHeight(1, font.lineHeight), minecraft.getWindow().getGuiScaledHeight());
			return new Layout(hintLines, bottom, body);
		}
	}

	/**
	 * Rebuilds the view when the snapshot's numbers or rows differ from the last
	 * ones; equal input keeps the current view.
	 */
	private void rebuild() {
		PlantControlConsoleBlockEntity console = consoleAt(menu);
		PlantControlConsoleBlockEntity.Snapshot snapshot = console == null ? null : console.snapshot();
		if (snapshot == null) {
			// No console: show nothing rather than stale rows.
			view = View.EMPTY;
			lastNumbers = null;
			lastRows = null;
			return;
		}
		// A null row array is treated like an empty one, so the "no data" line shows instead of a
		// failure.
		int[] rows = snapshot.rows() == null ? new int[0] : snapshot.rows();
		// The flags are packed as 1 or 0 next to the numbers, so one array comparison covers every
		// scalar field of the snapshot.
		long[] numbers = { snapshot.linked() ? 1L : 0L, snapshot.pausedAll() ? 1L : 0L,
				snapshot.produced(), snapshot.demanded(), snapshot.delivered(), snapshot.stored(),
				snapshot.capacity(), snapshot.wasted(), snapshot.waterDelivered(), snapshot.more() };
		if (Arrays.equals(numbers, lastNumbers) && Arrays.equals(rows, lastRows)) {
			return; // unchanged snapshot: keep this view
		}
		lastNumbers = numbers;
		// This keeps its own copy of the rows. If the snapshot's array were changed in place,
		// comparing against the same array would always report equal and the view would never
		// rebuild.
		lastRows = rows.clone();
		// The network numbers: watts and joules via EnergyFormat, water in mB per tick.
		String[] net = snapshot.linked() ? new String[] {
				EnergyFormat.watts(snapshot.produced()),
				EnergyFormat.watts(snapshot.demanded()),
				EnergyFormat.watts(snapshot.delivered()),
				EnergyFormat.joules(snapshot.stored()) + " / " + EnergyFormat.joules(snapshot.capacity()),
				EnergyFormat.watts(snapshot.wasted()),
				snapshot.waterDelivered() + " mB/t" }
				: new String[0];
		// As many rows as fit above the bottom block, but at least one when any
		// arrived; the rest is counted in the "more" line.
		int[] heights = rowHeights(font, rows);
		int received = heights.length;
		// This is the room between the table top and the bottom block of the fixed panel height.
		// The snapshot may have changed since the layout was computed, so it is measured again
		// here.
		int available = imageHeight - ROWS_Y - layout.bottom();
		int fit = PlantConsoleText.rowsThatFit(heights, received, available);
		// At least one row is shown even if it overflows the space. A panel clamped to a short
		// window otherwise shows no row at all.
		int shown = received > 0 ? Math.max(1, fit) : 0;
		Component[] names = new Component[shown];
		Component[] states = new Component[shown];
		int[] stateColours = new int[shown];
		int[] tops = new int[shown];
		int[] energy = new int[shown];
		int[] progress = new int[shown];
		int y = ROWS_Y;
		for (int i = 0; i < shown; i++) {
			names[i] = machineName(ConsoleRows.machine(rows[i]));
			states[i] = stateText(rows[i]);
			stateColours[i] = HeavyScreen.stateColour(HeavyState.byId(ConsoleRows.state(rows[i])));
			tops[i] = y;
			y += heights[i]; // the row's padding comes with its height
			energy[i] = ConsoleRows.bufferPercent(rows[i]);
			progress[i] = ConsoleRows.progressPercent(rows[i]);
		}
		// The count of rows received is the full array length, not the capped heights length. With
		// 15 rows, 12 measured and 5 shown, the "more" line reads 15 - 5 = 10 plus
		// snapshot.more().
		view = new View(snapshot.linked(), snapshot.pausedAll(), snapshot.wasted() > 0L, net,
				rows.length, shown, snapshot.more(), names, states, stateColours, heights, tops, energy, progress);
	}

	@Override
	protected void init() {
		super.init();
		panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
		rebuild();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		rebuild();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBlurredBackground(graphics);
		panel.extract(graphics);
		int x = leftPos;
		int y = topPos;
		GlassTheme.hairline(graphics, x + NAME_X, x + imageWidth - NAME_X, y + TITLE_RULE_Y);
		GlassTheme.hairline(graphics, x + NAME_X, x + imageWidth - NAME_X, y + ROWS_Y - 3);
		GlassTheme.hairline(graphics, x + NAME_X, x + imageWidth - NAME_X, y + imageHeight - layout.bottom());
		for (Slot slot : menu.slots) {
			GlassTheme.well(graphics, x + slot.x - 1, y + slot.y - 1,
					x + slot.x + 17, y + slot.y + 17);
		}
		View view = this.view;
		for (int i = 0; i < view.shown(); i++) {
			int top = y + view.tops()[i];
			int bar = x + BAR_X;
			GlassTheme.well(graphics, bar, top + 1, bar + BAR_WIDTH, top + 7);
			// The percent is multiplied by ten before HeavyBars.fill. The fill is two pixels
			// narrower than the well so it sits inside its one-pixel border.
			int energyFill = HeavyBars.fill(view.energy()[i] * 10, BAR_WIDTH - 2);
			if (energyFill > 0) {
				graphics.fill(bar + 1, top + 2, bar + 1 + energyFill, top + 6, 0xFF7DFFB0);
			}
			// This is the progress track under the energy bar. It always spans the full bar width,
			// even at zero progress.
			graphics.fill(bar, top + 8, bar + BAR_WIDTH, top + 10, 0x26FFFFFF);
			int progressFill = HeavyBars.fill(view.progress()[i] * 10, BAR_WIDTH);
			if (progressFill > 0) {
				graphics.fill(bar, top + 8, bar + progressFill, top + 10, 0xE6FF7FA8);
			}
			// There is no separator under the last shown row, because the bottom block's rule
			// follows it.
			if (i + 1 < view.shown()) {
				GlassTheme.hairline(graphics, x + NAME_X, x + imageWidth - NAME_X, top + view.heights()[i] - 1);
			}
		}
	}

	/** Paints one grid-net cell: the label, then the number right-aligned. */
	private void netCell(GuiGraphicsExtractor graphics, int index, String value, int colour) {
		// Cells are read across in pairs: index 5 (water) is column 1 on line 2, so y = 22 + 2 *
		// 11 = 44. There are exactly three lines, matching NET_LINES.
		int column = index % 2;
		int left = column == 0 ? NAME_X : NET_COLUMN_X;
		int y = NET_Y + (index / 2) * NET_LINE;
		graphics.text(font, NET_LABELS[index], left, y, 0xFFA1A1AA);
		graphics.text(font, value, left + NET_COLUMN_WIDTH - font.width(value), y, colour);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, ScreenText.ellipsize(font, title, TITLE_WIDTH), NAME_X, 6, 0xFFF5F5F7);
		View view = this.view;
		if (view.linked()) {
			// The grid net: three two-column lines, produced..water read across.
			for (int i = 0; i < NET_LABELS.length; i++) {
				// Index 4 is WASTED in NET_LABELS. It turns amber only when wasted energy is above
				// zero.
				netCell(graphics, i, view.net()[i], i == 4 && view.wasted() ? 0xFFFFC857 : 0xFFF5F5F7);
			}
		} else {
			graphics.text(font, NOT_LINKED, NAME_X, NET_Y, 0xFFA1A1AA);
		}
		if (view.received() == 0) {
			graphics.text(font, NO_DATA, NAME_X, ROWS_Y + 1, 0xFFA1A1AA);
		}
		for (int i = 0; i < view.shown(); i++) {
			int top = view.tops()[i];
			ScreenText.draw(graphics, font, view.names()[i], NAME_X, top + 1,
					NAME_WIDTH, 0xFFF5F5F7);
			ScreenText.draw(graphics, font, view.states()[i], STATE_X, top + 1,
					STATE_WIDTH, view.stateColours()[i]);
			// The energy percent, right-aligned to the right of the bar.
			String percent = PlantConsoleText.percent(view.energy()[i]);
			graphics.text(font, percent, PERCENT_RIGHT - font.width(percent), top + 1, 0xFFF5F5F7);
		}
		// The text starts 4 pixels below the bottom rule drawn in extractBackground. The hint
		// follows one BOTTOM_LINE lower and wraps into the hintLines reserved by the layout.
		int bottomY = imageHeight - layout.bottom() + 4;
		int more = PlantConsoleText.moreCount(view.received(), view.shown(), view.more());
		if (more > 0) {
			graphics.text(font, Component.translatable("ouka.heavy.power.console.screen.more", more),
					NAME_X, bottomY, 0xFFA1A1AA);
		}
		if (view.pausedAll()) {
			graphics.text(font, PAUSED_ALL, PERCENT_RIGHT - font.width(PAUSED_ALL), bottomY, 0xFFFFC857);
		}
		ScreenText.draw(graphics, font, HINT, NAME_X, bottomY + BOTTOM_LINE,
				TITLE_WIDTH, 0xFFA1A1AA);
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		// No screen tooltips are shown while the cursor holds an item stack.
		if (!menu.getCarried().isEmpty()) {
			return;
		}
		// The full title when it is cut.
		if (ScreenText.isCut(font, title, TITLE_WIDTH)
				&& isHovering(NAME_X, 6, TITLE_WIDTH, font.lineHeight, mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(font, title, mouseX, mouseY);
			return;
		}
		View view = this.view;
		for (int i = 0; i < view.shown(); i++) {
			// The hover area spans the bar column over the whole row height, not just the two
			// bars.
			if (isHovering(BAR_X, view.tops()[i], BAR_WIDTH, view.heights()[i], mouseX, mouseY)) {
				Component line = Component.literal(ENERGY.getString() + ": "
						+ PlantConsoleText.percent(view.energy()[i]) + " / "
						+ Component.translatable("ouka.heavy.screen.progress", view.progress()[i], 100).getString());
				graphics.setTooltipForNextFrame(font, line, mouseX, mouseY);
				return;
			}
		}
	}
}
