package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.screen.glass.GlassPanel;
import com.ralvivio.v1.client.screen.glass.GlassTheme;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.tier3.DroneStationMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

/**
 * Read-only view of the drone station - state, energy, mission progress and the last
 * survey - drawn on a glass panel over a blurred backdrop, without pausing the world.
 */
public class DroneStationScreen extends AbstractContainerScreen<DroneStationMenu> {
	public static final int WIDTH = 200;
	static final int INNER_X = 8;
	static final int INNER_WIDTH = WIDTH - INNER_X * 2;
	static final int TITLE_WIDTH = WIDTH - INNER_X * 2;
	private static final int TITLE_RULE_Y = 17;
	static final int STATE_HEADER_Y = 24;
	static final int STATE_INDENT = 9;
	static final int BAR_HEIGHT = 6;
	static final int MISSION_MAX = 100;

	private static final Component STATE = Component.translatable("ouka.heavy.screen.state");
	private static final Component ENERGY = Component.translatable("ouka.heavy.screen.energy");
	private static final Component SURVEY = Component.translatable("ouka.heavy.station.screen.survey");
	private static final Component NEVER = Component.translatable("ouka.heavy.station.screen.never");

	private static final String KEY_PIPES = "ouka.heavy.station.screen.pipes";
	private static final String KEY_PUMPS = "ouka.heavy.station.screen.pumps";
	private static final String KEY_OUTLETS = "ouka.heavy.station.screen.outlets";
	private static final String KEY_UNLOADED = "ouka.heavy.station.screen.unloaded";
	private static final String KEY_CAPPED = "ouka.heavy.station.screen.capped";

	/** Measured once from the font: the state and report rows may wrap. */
	private final Layout layout;

	private GlassPanel panel = new GlassPanel(0, 0, 0, 0);

	/** The state name, rebuilt only when the state actually moves. */
	private @Nullable Component stateText;
	private @Nullable HeavyState stateOf;

	/** The survey summary's rows, plus the colour each row is drawn in. */
	private final List<Component> reportText = new ArrayList<>();
	private final List<Integer> reportColours = new ArrayList<>();

	/** The inputs {@link #refreshReport()} built the current rows from - recompute only when one of them moves. */
	private long reportKey = Long.MIN_VALUE;

	public DroneStationScreen(DroneStationMenu menu, Inventory inventory, Component title) {
		this(menu, inventory, title, Layout.of(Minecraft.getInstance().font));
	}

	private DroneStationScreen(DroneStationMenu menu, Inventory inventory, Component title, Layout layout) {
		super(menu, inventory, title, WIDTH, layout.height());
		this.layout = layout;
	}

	/**
	 * The screen's measured vertical plan. The {@code *Y} members are GUI-relative tops of
	 * each row; the height fits the tallest possible report.
	 */
	record Layout(int stateLines, int stateY, int energyY, int energyBarY,
				  int surveyY, int surveyBarY,
				  int reportY, int reportLines,
				  int height) {
		static Layout of(Font font) {
			// The state row is as tall as the longest state name wraps to.
			List<Component> states = new ArrayList<>();
			for (HeavyState state : HeavyState.values()) states.add(stateComponent(state));
			// Uses every state's name, not just the current one, so the panel height never changes
			// as the state moves.
			int stateLines = ScreenText.lineCount(font, INNER_WIDTH - STATE_INDENT, states);
			int stateY = 35;
			int energyY = stateY + stateLines * font.lineHeight + 7;
			int energyBarY = energyY + font.lineHeight + 2;
			int surveyY = energyBarY + BAR_HEIGHT + 9;
			int surveyBarY = surveyY + font.lineHeight + 2;
			int reportY = surveyBarY + BAR_HEIGHT + 9;
			// The summary is either "never" or the counts plus both warnings; reserve the
			// taller of the two, measured with worst-case values.
			int neverLines = ScreenText.lineCount(font, TITLE_WIDTH, NEVER);
			// Each row is measured at the widest value it can show (Short.MAX_VALUE counts, a
			// far-out stop position), so live values never wrap past the reserved height.
			int countedLines = ScreenText.lineCount(font, TITLE_WIDTH,
					countComponent(KEY_PIPES, Short.MAX_VALUE))
					+ ScreenText.lineCount(font, TITLE_WIDTH,
					countComponent(KEY_PUMPS, Short.MAX_VALUE))
					+ ScreenText.lineCount(font, TITLE_WIDTH,
					countComponent(KEY_OUTLETS, Short.MAX_VALUE))
					+ ScreenText.lineCount(font, TITLE_WIDTH,
					unloadedComponent(-30_000_000, -2048, -30_000_000))
					+ ScreenText.lineCount(font, TITLE_WIDTH, Component.translatable(KEY_CAPPED));
			// Only one of the two summaries is ever drawn, so the taller one sets the space
			// reserved for the report.
			int reportLines = Math.max(neverLines, countedLines);
			// INNER_X doubles as the bottom margin under the last report row.
			int height = reportY + reportLines * font.lineHeight + INNER_X;
			return new Layout(stateLines, stateY, energyY, energyBarY, surveyY, surveyBarY, reportY, reportLines, height);
		}
	}

	/**
	 * The displayed values, read from the menu's synced data each frame.
	 */
	private HeavyState shownState() {
		return menu.state();
	}

	private int shownEnergyPermille() {
		// Clamped to 0..1000 so the bar never fills below empty or past its well, and the label
		// stays within 0% to 100%.
		return Math.clamp(menu.energyPermille(), 0, 1000);
	}

	private int shownMission() {
		// Clamped to 0..MISSION_MAX; the bar converts this to per mille by scaling with 1000 /
		// MISSION_MAX, e.g. 37 becomes 370.
		return Math.clamp(menu.mission(), 0, MISSION_MAX);
	}

	private boolean shownScanned() {
		return menu.scanned();
	}

	private int shownPipes() {
		return menu.pipes();
	}

	private int shownPumps() {
		return menu.pumps();
	}

	private int shownSinks() {
		return menu.sinks();
	}

	private boolean shownPartial() {
		return menu.partial();
	}

	private boolean shownCapped() {
		return menu.capped();
	}

	private int shownStopX() {
		return menu.stopX();
	}

	private int shownStopY() {
		return menu.stopY();
	}

	private int shownStopZ() {
		return menu.stopZ();
	}

	/** The state's translated name, with an empty elaboration argument. */
	private static Component stateComponent(HeavyState state) {
		// The name is always built with an empty argument, both here and in Layout.of, so the
		// measured width matches the drawn text.
		return Component.translatable(state.key(), Component.empty());
	}

	/** A translated row with a count filled in. */
	private static Component countComponent(String key, int count) {
		return Component.translatable(key, count);
	}

	/** An unloaded-pipe row - a block position reads the same in every locale. */
	private static Component unloadedComponent(int x, int y, int z) {
		// Locale.ROOT keeps the digits and minus signs the same whatever the default locale is.
		return Component.translatable(KEY_UNLOADED, String.format(Locale.ROOT, "%d, %d, %d", x, y, z));
	}

	/** Rebuilt only when the state moves - it is drawn every frame. */
	private Component stateText() {
		HeavyState state = shownState();
		// The null check covers the first frame, when stateOf is still null.
		if (stateText == null || state != stateOf) {
			stateText = stateComponent(state);
			stateOf = state;
		}
		return stateText;
	}

	/** Rebuilds the survey rows, but only when one of their inputs has changed. */
	private void refreshReport() {
		boolean scanned = shownScanned();
		int pipes = shownPipes();
		int pumps = shownPumps();
		int sinks = shownSinks();
		boolean partial = shownPartial();
		boolean capped = shownCapped();
		int x = shownStopX();
		int y = shownStopY();
		int z = shownStopZ();
		// The key folds every input together, so distinct inputs can collide; a collision would
		// keep the old rows until another input changes.
		long key = reportKey(scanned, pipes, pumps, sinks, partial, capped, x, y, z);
		// The isEmpty check forces a build on the first call, since reportKey starts at
		// Long.MIN_VALUE, and a refresh always adds at least one row.
		if (key == reportKey && !reportText.isEmpty()) return;
		reportKey = key;
		reportText.clear();
		// The text and colour lists are always filled together, so index i in one matches index i
		// in the other.
		reportColours.clear();

		if (!scanned) {
			// Never surveyed: one plain line.
			reportText.add(NEVER);
			reportColours.add(0xFFA1A1AA);
			// An unscanned station ignores the counts and warnings even if the menu still reports
			// them.
			return;
		}
		// A survey exists: the counts, then warnings for an unloaded stop and the scan cap.
		reportText.add(countComponent(KEY_PIPES, pipes));
		reportColours.add(0xFFF5F5F7);
		reportText.add(countComponent(KEY_PUMPS, pumps));
		reportColours.add(0xFFF5F5F7);
		reportText.add(countComponent(KEY_OUTLETS, sinks));
		reportColours.add(0xFFF5F5F7);
		if (partial) {
			reportText.add(unloadedComponent(x, y, z));
			reportColours.add(0xFFFFC857);
		}
		if (capped) {
			reportText.add(Component.translatable(KEY_CAPPED));
			reportColours.add(0xFFFFC857);
		}
	}

	/** The {@link #refreshReport()} cache key - every value its rows are built from. */
	private static long reportKey(boolean scanned, int pipes, int pumps, int sinks,
								  boolean partial, boolean capped, int x, int y, int z) {
		// A 31-multiplier polynomial in long arithmetic; overflow wraps silently, which is
		// harmless here because the result is only compared for equality.
		long key = scanned ? 1 : 0;
		key = key * 31 + pipes;
		key = key * 31 + pumps;
		key = key * 31 + sinks;
		key = key * 31 + (partial ? 1 : 0);
		key = key * 31 + (capped ? 1 : 0);
		key = key * 31 + x;
		key = key * 31 + y;
		return key * 31 + z;
	}

	@Override
	protected void init() {
		super.init();
		// Rebuilt on each init because leftPos and topPos are recomputed there when the window is
		// resized.
		panel = new GlassPanel(leftPos, topPos, imageWidth, imageHeight);
	}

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
		// Title separator, then energy and survey bars.
		GlassTheme.hairline(graphics, x + INNER_X, x + imageWidth - INNER_X, y + TITLE_RULE_Y);
		bar(graphics, x + INNER_X, y + layout.energyBarY(), HeavyBars.fill(shownEnergyPermille(), INNER_WIDTH - 2), 0xFF7DFFB0);
		// The mission is scaled to per mille so both bars share the same fill helper; e.g. 50 of
		// 100 gives 500.
		bar(graphics, x + INNER_X, y + layout.surveyBarY(), HeavyBars.fill(shownMission() * 1000 / MISSION_MAX, INNER_WIDTH - 2), 0xE6FF7FA8);
	}

	private static void bar(GuiGraphicsExtractor graphics, int x, int y, int filled, int colour) {
		GlassTheme.well(graphics, x, y, x + INNER_WIDTH, y + BAR_HEIGHT);
		// The fill is inset one pixel inside the well on every side; a zero fill draws nothing,
		// which avoids an empty rectangle.
		if (filled > 0) graphics.fill(x + 1, y + 1, x + 1 + filled, y + BAR_HEIGHT - 1, colour);
	}

	/** A small rounded dot in the state's colour. */
	private static void dot(GuiGraphicsExtractor graphics, int x, int y, int colour) {
		// Two overlapping rectangles, one tall and one wide, make a 5x5 dot with its corners cut.
		graphics.fill(x + 1, y + 1, x + 4, y + 6, colour);
		graphics.fill(x, y + 2, x + 5, y + 5, colour);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Left-aligned, overriding the vanilla centering; a long title is ellipsized to
		// the fixed width.
		graphics.text(font, ScreenText.ellipsize(font, title, TITLE_WIDTH), INNER_X, 6, 0xFFF5F5F7);
		int right = WIDTH - INNER_X;

		// State: a header, then the coloured dot and the wrapped state name.
		HeavyState state = shownState();
		graphics.text(font, STATE, INNER_X, STATE_HEADER_Y, 0xFFA1A1AA);
		int stateY = layout.stateY();
		dot(graphics, INNER_X, stateY + 1, HeavyScreen.stateColour(state));
		ScreenText.draw(graphics, font, stateText(), INNER_X + STATE_INDENT, stateY, INNER_WIDTH - STATE_INDENT, 0xFFF5F5F7);

		// Integer division truncates, so 999 per mille shows as 99%.
		String charge = shownEnergyPermille() / 10 + "%";
		graphics.text(font, ENERGY, INNER_X, layout.energyY(), 0xFFA1A1AA);
		graphics.text(font, charge, right - font.width(charge), layout.energyY(), 0xFFF5F5F7);
		String mission = shownMission() * 100 / MISSION_MAX + "%";
		graphics.text(font, SURVEY, INNER_X, layout.surveyY(), 0xFFA1A1AA);
		graphics.text(font, mission, right - font.width(mission), layout.surveyY(), 0xFFF5F5F7);

		// The survey summary, each row allowed to wrap.
		refreshReport();
		int y = layout.reportY();
		for (int i = 0; i < reportText.size(); i++) {
			// ScreenText.draw returns the next free y, so wrapped rows push the rows after them
			// down.
			y = ScreenText.draw(graphics, font, reportText.get(i), INNER_X, y, TITLE_WIDTH, reportColours.get(i));
		}
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		super.extractTooltip(graphics, mouseX, mouseY);
		// The tooltip appears only when the title was actually shortened, over the same box it is
		// drawn in.
		if (ScreenText.isCut(font, title, TITLE_WIDTH) && isHovering(INNER_X, 6, TITLE_WIDTH, font.lineHeight, mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(font, title, mouseX, mouseY);
		}
	}
}
