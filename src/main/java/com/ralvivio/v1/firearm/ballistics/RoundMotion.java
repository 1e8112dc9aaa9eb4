package com.ralvivio.v1.firearm.ballistics;

import com.ralvivio.v1.firearm.data.AmmoDefinition;

/**
 * One round's motion under linear drag and constant gravity, advanced in closed form per
 * substep: velocity decays by {@code exp(-k*dt)}, and position integrates the decaying
 * velocity and the gravity drop exactly over the substep.
 */
public final class RoundMotion {
  /**
   * Four substeps of STEP_SECONDS make 0.05 s, one level tick at the normal 20 ticks per second.
   */
  public static final int SUBSTEPS = 4;
  public static final double STEP_SECONDS = 0.0125;

  // Below this, (1 - e^-x)/k and (dt - travel)/k lose their leading digits to cancellation,
  // so their series are used instead.
  private static final double SERIES_BELOW = 1e-3;

  private final double gravity;
  private final double decay;
  private final double travel;
  private final double drop;

  public RoundMotion(float gravity, float drag) {
    this.gravity = gravity;
    double dt = STEP_SECONDS;
    // Negative drag is treated as no drag.
    double dragRate = Math.max(0.0, drag);
    double dragStep = dragRate * dt;
    // Example: drag 0.05 gives dragStep 0.000625, below 1e-3, so the series branch is used.
    if (dragStep < SERIES_BELOW) {
      // Taylor series of e^-x, (1 - e^-x)/k and (dt - travel)/k in x = k*dt.
      this.decay = 1.0 - dragStep + dragStep * dragStep / 2.0 - dragStep * dragStep * dragStep / 6.0;
      this.travel = dt * (1.0 - dragStep / 2.0 + dragStep * dragStep / 6.0 - dragStep * dragStep * dragStep / 24.0);
      this.drop = dt * dt * (0.5 - dragStep / 6.0 + dragStep * dragStep / 24.0 - dragStep * dragStep * dragStep / 120.0);
    } else {
      this.decay = Math.exp(-dragStep);
      // expm1 keeps precision near zero that 1 - exp(x) would lose.
      this.travel = -Math.expm1(-dragStep) / dragRate;
      this.drop = (dt - travel) / dragRate;
    }
  }

  public static RoundMotion of(AmmoDefinition ammo) {
    return new RoundMotion(ammo.gravity(), ammo.drag());
  }

  /**
   * Advances one substep in place; the position update uses the velocity from before the step.
   *
   * @param state {@code x, y, z} followed by {@code vx, vy, vz}
   */
  public void step(double[] state, int offset) {
    double vx = state[offset + 3];
    double vy = state[offset + 4];
    double vz = state[offset + 5];
    // Position uses the velocity before decay; the two updates must stay in this order.
    state[offset] += travel * vx;
    state[offset + 1] += travel * vy - drop * gravity;
    state[offset + 2] += travel * vz;
    state[offset + 3] = decay * vx;
    state[offset + 4] = decay * vy - travel * gravity;
    state[offset + 5] = decay * vz;
  }

  public double gravity() {
    return gravity;
  }
}
