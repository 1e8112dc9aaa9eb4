package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A rolling buffer of gauge samples, drawn as a small line chart.
 *
 * <p>Fixed capacity, ring-written, oldest dropped. No timestamps: samples are drawn
 * evenly spaced.
 */
public final class OrrerySpark {
	/** Default number of samples held. */
	public static final int DEFAULT_CAPACITY = 120;

	private final double[] samples;
	private int head;
	private int count;

	public OrrerySpark() {
		this(DEFAULT_CAPACITY);
	}

	public OrrerySpark(int capacity) {
		// At least two samples are needed to draw a line; draw also returns early while fewer than
		// two are held.
		if (capacity <= 1) {
			throw new IllegalArgumentException("capacity must be above 1");
		}
		this.samples = new double[capacity];
	}

	public void push(double value) {
		this.samples[this.head] = value;
		// Once full, head points at the oldest sample, which the next push overwrites.
		this.head = (this.head + 1) % this.samples.length;
		if (this.count < this.samples.length) {
			this.count++;
		}
	}

	public int count() {
		return this.count;
	}

	/** A sample by age: {@code 0} is the oldest still held. */
	public double at(int i) {
		if (i < 0 || i >= this.count) {
			// An out-of-range index reads as 0 rather than throwing.
			return 0;
		}
		// Adding the length before the modulo keeps the start index non-negative when head is
		// behind count.
		int start = (this.head - this.count + this.samples.length) % this.samples.length;
		return this.samples[(start + i) % this.samples.length];
	}

	// Point buffers for the anti-aliased polyline, reused across frames.
	private final double[] px = new double[1024];
	private final double[] py = new double[1024];
	private final double[] pw = new double[1024]; // stroke width per point

	/** Strokes the chart into the strip, auto-fit to the values held, with a dot on the newest point. */
	public void draw(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int colour, int accent) {
		int w = x1 - x0, h = y1 - y0;
		// At most 1024 points are drawn, the size of the reused buffers; a larger capacity draws
		// only its oldest 1024 samples.
		int n = Math.min(this.count, this.px.length);
		if (n < 2 || w <= 0 || h <= 0) {
			return;
		}
		// Auto-fit; a flat series gets a unit span and sits on the bottom row.
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			double v = at(i);
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		// Without a floor a flat series would divide by zero; with span 1 every point maps to y1 -
		// 1.
		double span = hi - lo > 1.0e-9 ? hi - lo : 1.0;
		for (int i = 0; i < n; i++) {
			// The oldest sample sits at x0 and the newest at x1, spaced w/(n-1) apart.
			this.px[i] = x0 + (double) i * w / (n - 1);
			this.py[i] = y1 - 1 - (at(i) - lo) / span * (h - 1);
			this.pw[i] = 1.5;
		}
		AntiAliasedShapes.polyline(g, this.px, this.py, this.pw, n, colour, accent);
		AntiAliasedShapes.disc(g, this.px[n - 1], this.py[n - 1], 2.6, accent);
	}
}
