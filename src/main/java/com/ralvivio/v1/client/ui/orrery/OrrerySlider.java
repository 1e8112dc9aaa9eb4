package com.ralvivio.v1.client.ui.orrery;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The orrery slider. The thumb follows a {@link Spring}, so it eases toward the value
 * instead of teleporting. Values snap to the map and its detents, and landing on a
 * detent ticks. A pending apply sweeps a shimmer across the track.
 *
 * <p>A drag streams {@link DoubleConsumer onPreview} and commits through onSettle on
 * release; wheel, keys and typed entries commit directly. {@link #setValueQuietly}
 * takes an outside value without reporting it back.
 *
 * <p>{@link #label()} is the formatted value, or what's being typed.
 */
public class OrrerySlider extends AbstractWidget {
	/** Keyboard and wheel step, as a fraction of the normalized travel. */
	private static final double STEP = 0.01;
	/** Track half-height. */
	private static final int HALF = 2;
	/** Knob width (horizontal). */
	private static final int KNOB_W = 10;
	/** The shimmer's sweep period, in nanoseconds. */
	private static final long SHIMMER_PERIOD_NANOS = 1400L * 1_000_000L;

	/**
	 * GLFW key codes for the keys that start or extend a typed entry; typing matches on these raw
	 * codes, not on characters.
	 */
	private static final int KEY_MINUS = GLFW.GLFW_KEY_MINUS;
	private static final int KEY_PERIOD = GLFW.GLFW_KEY_PERIOD;
	private static final int KEY_DIGIT_0 = GLFW.GLFW_KEY_0;
	private static final int KEY_DIGIT_9 = GLFW.GLFW_KEY_9;
	private static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
	private static final int KEY_KP_DECIMAL = GLFW.GLFW_KEY_KP_DECIMAL;

	private final ValueMap map;
	private final double[] detents;
	private final DoubleConsumer onPreview;
	private final DoubleConsumer onSettle;
	private final DoubleFunction<String> format;

	/** Position along the normalized 0..1 travel; it eases toward the value. */
	private final Spring thumb = new Spring(0.0, OrreryTheme.SPRING_OMEGA_SNAPPY, OrreryTheme.SPRING_ZETA_CRITICAL);

	/**
	 * Always within map.min()..map.max(): the constructor, setValueQuietly and typed entry clamp
	 * it, and the other paths go through map.valueAt on a clamped 0..1 position.
	 */
	private double value;
	/** True while the button is held. */
	private boolean dragging;
	/** True once a commit is in flight. */
	private boolean pending;
	/**
	 * While true, every key goes to typedKey and setValueQuietly is ignored, so an outside update
	 * cannot overwrite an entry in progress.
	 */
	private boolean typing;
	private final StringBuilder typed = new StringBuilder();
	/**
	 * System nanoTime at the last frame's start, to turn the frame gap into dt.
	 * 0 means the slider has never rendered, so the first frame's dt is 0.
	 */
	private long lastNanos;
	/** This frame's clock, which drives the shimmer. */
	private long clockNanos;

	/** Cached echo, refreshed only when the value moves so each frame formats nothing. */
	private String label = "";
	/**
	 * NaN never equals itself, so the first label() call always formats, even when the value is 0.
	 */
	private double labelValue = Double.NaN;
	/** Last detent the value landed on, to tick only on a change. */
	private int lastDetent = Integer.MIN_VALUE;

	public OrrerySlider(int x, int y, int width, int height, Component name,
	                    ValueMap map, double value, double[] detents,
	                    DoubleFunction<String> format,
	                    DoubleConsumer onPreview, DoubleConsumer onSettle) {
		super(x, y, width, height, name);
		this.map = map;
		// Cloned so a caller changing its array later cannot move the detents; null becomes empty,
		// which means no snapping to detents and no ticks.
		this.detents = detents == null ? new double[0] : detents.clone();
		this.format = format;
		this.onPreview = onPreview;
		this.onSettle = onSettle;
		this.value = Math.clamp(value, map.min(), map.max());
		// The thumb starts at rest on the value, so the first frame does not ease in from 0.
		this.thumb.jumpTo(map.positionOf(this.value));
	}

	public double value() {
		return this.value;
	}

	/** True while the thumb is held. */
	public boolean dragging() {
		return this.dragging;
	}

	/** True while a value is being typed. */
	public boolean typing() {
		return this.typing;
	}

	/** Marks a commit in flight; the track shimmers while it is. */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Takes an outside value without firing onSettle or onPreview. Ignored while
	 * dragging or typing.
	 */
	public void setValueQuietly(double value) {
		if (!this.dragging && !this.typing) {
			this.value = Math.clamp(value, this.map.min(), this.map.max());
		}
	}

	/** The formatted value, cached until it changes, or the text being typed. */
	public String label() {
		if (this.typing) {
			return this.typed.toString();
		}
		if (this.value != this.labelValue) {
			this.labelValue = this.value;
			this.label = this.format.apply(this.value);
		}
		return this.label;
	}

	/** Maps a cursor x onto the value, snapped to the map and its detents. */
	private double valueAtX(double mouseX) {
		// Math.max(1, width) guards a zero-width widget against dividing by zero; t is clamped
		// afterwards, so a cursor past either end pins to min or max.
		double t = (mouseX - this.getX()) / Math.max(1, this.width);
		return this.map.snap(this.map.valueAt(Math.clamp(t, 0.0, 1.0)), this.detents);
	}

	/**
	 * Sets the value, ticks when it lands on a different detent, and reports it as a
	 * settle or a preview.
	 */
	private void apply(double next, boolean settle) {
		this.value = next;
		int detent = detentIndex(next);
		// Comparing against the last detent stops a drag that holds on one detent from ticking
		// every event; moving off a detent resets it to MIN_VALUE, so landing on the same detent
		// again ticks once more.
		if (detent != this.lastDetent) {
			this.lastDetent = detent;
			if (detent != Integer.MIN_VALUE) {
				OrrerySounds.tick(this.map.positionOf(next));
			}
		}
		if (settle) {
			this.onSettle.accept(this.value);
		} else {
			this.onPreview.accept(this.value);
		}
	}

	/** The index of a detent equal to {@code v}, or {@link Integer#MIN_VALUE}. */
	private int detentIndex(double v) {
		for (int i = 0; i < this.detents.length; i++) {
			// Exact equality is enough only because values reaching here have gone through
			// map.snap, which returns detent values as they are.
			if (this.detents[i] == v) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}

	private void stepTo(double t, boolean settle) {
		apply(this.map.snap(this.map.valueAt(Math.clamp(t, 0.0, 1.0)), this.detents), settle);
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		// A click drops any typed entry without committing it.
		this.typing = false;
		this.dragging = true;
		OrrerySounds.click();
		// A press only previews; the commit comes from onRelease, so a click with no drag still
		// settles once.
		apply(valueAtX(event.x()), false);
	}

	@Override
	public void onDrag(MouseButtonEvent event, double dragX, double dragY) {
		apply(valueAtX(event.x()), false);
	}

	@Override
	public void onRelease(MouseButtonEvent event) {
		// The guard stops a release without a matching press on this widget from firing onSettle.
		if (this.dragging) {
			this.dragging = false;
			this.onSettle.accept(this.value);
		}
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!this.active || !isMouseOver(mouseX, mouseY) || scrollY == 0) {
			return false;
		}
		// A wheel step is always a plain step, without shift or fine.
		stepTo(KeyStep.arrow(this.map.positionOf(this.value), scrollY > 0 ? 1 : -1, STEP, false, false, 0.0, 1.0), true);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!this.active || !this.visible) {
			return false;
		}
		int key = event.key();
		if (this.typing) {
			return typedKey(key);
		}
		// A digit, sign or period starts a fresh typed entry.
		if (key >= KEY_DIGIT_0 && key <= KEY_DIGIT_9 || key == KEY_MINUS
				|| key == KEY_PERIOD || key == KEY_KP_DECIMAL) {
			this.typing = true;
			// A fresh entry discards any leftover text before the first key is added.
			this.typed.setLength(0);
			return typedKey(key);
		}
		int modifiers = event.modifiers();
		boolean coarse = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
		// Control or super selects the fine step.
		boolean fine = (modifiers & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER)) != 0;
		double t = this.map.positionOf(this.value);
		switch (key) {
			case InputConstants.KEY_RIGHT, InputConstants.KEY_UP ->
					stepTo(KeyStep.arrow(t, 1, STEP, coarse, fine, 0, 1), true);
			case InputConstants.KEY_LEFT, InputConstants.KEY_DOWN ->
					stepTo(KeyStep.arrow(t, -1, STEP, coarse, fine, 0, 1), true);
			case InputConstants.KEY_PAGEUP ->
					stepTo(KeyStep.page(t, 1, 0, 1), true);
			case InputConstants.KEY_PAGEDOWN ->
					stepTo(KeyStep.page(t, -1, 0, 1), true);
			case InputConstants.KEY_HOME ->
					stepTo(KeyStep.edge(false, 0, 1), true);
			case InputConstants.KEY_END ->
					stepTo(KeyStep.edge(true, 0, 1), true);
			default -> {
				return false;
			}
		}
		return true;
	}

	/** Digits, a period and a sign; enter commits, escape cancels. */
	private boolean typedKey(int key) {
		if (key == KEY_ESCAPE) {
			this.typing = false;
			this.typed.setLength(0);
			return true;
		}
		if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER) {
			this.typing = false;
			try {
				double parsed = Double.parseDouble(this.typed.toString());
				// Typed text is in value units, not position, so it is clamped to the map's range
				// before snapping; "-" or "." alone throws and is ignored.
				apply(this.map.snap(Math.clamp(parsed, this.map.min(), this.map.max()), this.detents), true);
			} catch (NumberFormatException ignored) {
				// Nothing parsable leaves the value as it was.
			}
			this.typed.setLength(0);
			return true;
		}
		if (key >= KEY_DIGIT_0 && key <= KEY_DIGIT_9) {
			// Digit key codes run in the same order as '0'..'9', so 52 appends '4'.
			this.typed.append((char) ('0' + key - KEY_DIGIT_0));
		} else if (key == KEY_MINUS) {
			this.typed.append('-');
		} else if (key == KEY_PERIOD || key == KEY_KP_DECIMAL) {
			this.typed.append('.');
		} else {
			// Other keys are swallowed while typing.
			return true;
		}
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		long now = System.nanoTime();
		// dt is in seconds; 16 ms between frames gives 0.016.
		double dt = this.lastNanos == 0L ? 0.0 : (now - this.lastNanos) / 1.0E9;
		this.lastNanos = now;
		this.clockNanos = now;
		// The target is reset every frame, so a value set by setValueQuietly is also eased to.
		this.thumb.setTarget(this.map.positionOf(this.value));
		this.thumb.step(dt);

		int x0 = getX();
		int x1 = x0 + this.width;
		int mid = getY() + this.height / 2;
		int top = mid - HALF;
		int bottom = mid + HALF;

		// Track first, fill over it.
		Squircle.fill(graphics, x0, top, x1, bottom, 2, OrreryTheme.TRACK);

		// The spring can overshoot slightly, so its position is clamped before it is turned into
		// pixels.
		double t = Math.clamp(this.thumb.position(), 0.0, 1.0);
		int knobX = x0 + (int) Math.round(t * this.width);
		// The fill is skipped until it is wider than the track's corner radius.
		if (knobX > x0 + 2) {
			int fill = this.active ? OrreryTheme.accent(0) : OrreryTheme.TEXT_DISABLED;
			Squircle.fill(graphics, x0, top, knobX, bottom, 2, fill);
		}

		if (this.pending && this.active) {
			extractShimmer(graphics, x0, x1, top, bottom);
		}

		// The knob is taller than the widget and may overhang the track ends by 2 px.
		int ky0 = getY() - 1;
		int ky1 = getY() + this.height + 1;
		// With KNOB_W 10 on a 100 px track at x0 = 0, the knob's left edge stays within -2..92.
		int kx0 = Math.clamp(knobX - KNOB_W / 2, x0 - 2, x1 + 2 - KNOB_W);
		boolean hot = this.dragging || isHoveredOrFocused();
		int face = !this.active ? OrreryTheme.TEXT_TERTIARY : hot ? OrreryTheme.TITANIUM_HI : 0xFFE8E8EC;
		Squircle.fill(graphics, kx0, ky0, kx0 + KNOB_W, ky1, OrreryTheme.RADIUS_CONTROL / 2, face);
		Squircle.rim(graphics, kx0, ky0, kx0 + KNOB_W, ky1, OrreryTheme.RADIUS_CONTROL / 2, OrreryTheme.RIM_LIT, OrreryTheme.RIM_SHADE);

	}

	/** A bright band sweeping the track once per period, clamped to the track by hand. */
	private void extractShimmer(GuiGraphicsExtractor graphics, int x0, int x1, int top, int bottom) {
		// Phase runs 0..1 over 1.4 s; the centre travels from one band before the track to one
		// band after it, so the band slides fully in and out.
		double phase = (this.clockNanos % SHIMMER_PERIOD_NANOS) / (double) SHIMMER_PERIOD_NANOS;
		int band = Math.max(6, this.width / 5);
		int centre = x0 - band + (int) Math.round(phase * (this.width + 2 * band));
		int a = Math.clamp(centre - band / 2, x0, x1);
		int b = Math.clamp(centre + band / 2, x0, x1);
		if (b > a) {
			graphics.fill(a, top, b, bottom, 0x66FFFFFF);
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.translatable(
				"ouka.orrery.narration.slider", getMessage(), label()));
	}
}
