package com.ralvivio.v1.client.screen;

/**
 * Pure decisions of the plant console screen: how tall a table row is, how
 * many rows fit, how tall the panel must be, how many rows stay unshown, and
 * how a percentage is written.
 */
final class PlantConsoleText {
	/** Space below every row's text lines. */
	static final int ROW_PADDING = 3;
	/** Space kept free between the panel and the window's top and bottom edges. */
	static final int SCREEN_MARGIN = 8;

	private PlantConsoleText() {
	}

	/** Height of a row with the given text lines (never fewer than one line). */
	static int rowHeight(int textLines, int lineHeight) {
		// Zero or negative line counts still count as one line. With a 9-pixel font, one line
		// gives 9 + 3 = 12.
		return Math.max(1, textLines) * lineHeight + ROW_PADDING;
	}

	/**
	 * Whole rows, greedy from the top and never more than 12, that fit into
	 * {@code available} pixels.
	 */
	static int rowsThatFit(int[] heights, int received, int available) {
		// The limit also keeps the loop inside heights when received exceeds it.
		int limit = Math.min(Math.min(received, heights.length), 12);
		int rows = 0;
		int used = 0;
		// This is a greedy fit from the top: it stops at the first row that does not fit, even if
		// a later shorter one would.
		while (rows < limit && used + heights[rows] <= available) {
			used += heights[rows];
			rows++;
		}
		return rows;
	}

	/**
	 * Panel height: the table top, the body (at least {@code minBody}) and the
	 * bottom block, limited by the GUI height less the margin but never below
	 * the height with the minimum body.
	 */
	static int panelHeight(int top, int bottom, int body, int minBody, int guiHeight) {
		int least = top + minBody + bottom;
		int wanted = top + Math.max(body, minBody) + bottom;
		// Example: top 61, minBody 12, bottom 28 gives least 101. A body of 200 wants 289; in a
		// GUI 240 high this returns min(289, max(101, 232)) = 232. In a window shorter than least,
		// the panel keeps least and overflows it.
		return Math.min(wanted, Math.max(least, guiHeight - SCREEN_MARGIN));
	}

	/** Rows not drawn plus rows the server did not send. */
	static int moreCount(int received, int shown, int outOfRange) {
		// Both parts are clamped at zero, so a negative server count or more shown than received
		// never lowers the total.
		return Math.max(0, received - shown) + Math.max(0, outOfRange);
	}

	/** The percent string, clamped to 0..100. */
	static String percent(int percent) {
		return Math.clamp(percent, 0, 100) + "%";
	}
}
