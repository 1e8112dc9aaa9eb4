package com.ralvivio.v1.industry.machine;

/**
 * The energy buffer and draw every machine shares: draw per tick, stored joules and whether the last tick
 * did work.
 */
public final class MachineCore {

	/** Ticks of draw the buffer holds. */
	public static final int BUFFER_TICKS = 100;

	/** Draws a machine may take in per tick when not boosted. */
	public static final int INTAKE_FACTOR = 4;

	/**
	 * Runs through changeDraw leave stored above capacity() untouched; setDrawPerTick and
	 * setStored trim it.
	 */
	private long drawPerTick;
	private long stored;
	private boolean running;
	/** Rating the boosted intake is measured against; starts at the draw. */
	private long rated;

	public MachineCore(long drawPerTick) {
		if (drawPerTick <= 0L) {
			throw new IllegalArgumentException("a machine must draw power to work: " + drawPerTick);
		}
		this.drawPerTick = drawPerTick;
		this.rated = drawPerTick;
	}

	public long drawPerTick() {
		return drawPerTick;
	}

	/** Change the draw rate. The stored budget is trimmed to fit: a buffer holds at most its capacity. */
	public void setDrawPerTick(long drawPerTick) {
		if (drawPerTick <= 0L) {
			throw new IllegalArgumentException("a machine must draw power to work: " + drawPerTick);
		}
		this.drawPerTick = drawPerTick;
		this.stored = Math.min(this.stored, capacity());
	}

	/** Change draw and rating together. The stored charge is left as it is. */
	public void changeDraw(long drawPerTick, long rated) {
		if (drawPerTick > 0L && rated > 0L) {
			this.drawPerTick = drawPerTick;
			this.rated = rated;
			return;
		}
		throw new IllegalArgumentException("a machine must draw power to work: " + drawPerTick + " (rated " + rated
				+ ")");
	}

	/**
	 * The intake of a machine drawing well above its rating, or zero while the draw stays within two and a
	 * half times the rating.
	 */
	public long boostedIntake() {
		// Top is 2.5 times the rating, rounded up; e.g. rated 100 gives 250.
		long top = Math.ceilDiv(rated * 10, INTAKE_FACTOR);
		if (drawPerTick <= top) {
			return 0L;
		}
		// Above the top, intake grows with the square of the draw; e.g. rated 100 and draw 300
		// give top 250 and 300 * ceil(1200 / 250) = 300 * 5 = 1,500.
		return drawPerTick * Math.ceilDiv(INTAKE_FACTOR * drawPerTick, top);
	}

	/**
	 * How much charge the machine asks for: up to the boosted intake when there is one, otherwise up to
	 * {@link #INTAKE_FACTOR} draws, and never more than the free capacity.
	 */
	public long demand() {
		long boosted = boostedIntake();
		if (boosted > 0L) {
			// Capped by free room, and clamped at zero since stored can exceed capacity after
			// changeDraw.
			return Math.max(0L, Math.min(boosted, capacity() - stored));
		}
		return Math.max(0L, Math.min(drawPerTick * INTAKE_FACTOR, capacity() - stored));
	}

	/** Adds charge up to the capacity; negative amounts are ignored. */
	public void receive(long joules) {
		// The outer max keeps a charge already above capacity from being cut down by a receive.
		stored = Math.max(stored, Math.min(capacity(), stored + Math.max(0L, joules)));
	}

	/** Spends one draw if it is stored, and reports whether the machine ran. */
	public boolean work() {

		// Work needs a full draw in store; a partial draw is kept and not spent.
		if (stored >= drawPerTick) {
			stored -= drawPerTick;
			running = true;
			return true;
		} else {
			running = false;
			return false;
		}
	}

	public void idle() {
		running = false;
	}

	public long capacity() {
		return (long) BUFFER_TICKS * drawPerTick;
	}

	public long stored() {
		return stored;
	}

	public void setStored(long joules) {
		stored = Math.clamp(joules, 0L, capacity());
	}

	public boolean running() {
		return running;
	}
}
