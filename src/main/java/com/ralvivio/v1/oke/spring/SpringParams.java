package com.ralvivio.v1.oke.spring;

/**
 * Spring filter parameters: frequency and damping ratio, plus kick time constant, impulse, spread and input gain.
 */
public record SpringParams(double frequencyHz, double dampingRatio, double kickTauSeconds, double impulse, double spread, double inputGain) {
    /**
     * With a damping ratio of 0.5 the default spring is underdamped, and its impulse, spread and
     * input gain are all zero.
     */
    public static final SpringParams DEFAULT = new SpringParams(10.0, 0.5, 0.015, 0.0, 0.0, 0.0);

    /** omega = 2*pi*freq. */
    public double omega() {
        // Angular frequency in radians per second; the default 10 Hz gives about 62.83.
        return 2.0 * Math.PI * frequencyHz;
    }

    /** The input gain {@code lagPerRate * omega^2}. */
    public double inputGainForLag(double lagPerRate) {
        double w = omega();
        // For the default 10 Hz, omega^2 is about 3948, so a lag of 0.01 gives a gain of about
        // 39.5.
        return lagPerRate * w * w;
    }

    /** Copy of these params with one field replaced. */
    public SpringParams withFrequencyHz(double v) {
        // Records are immutable, so each with method builds a new record and leaves the original
        // unchanged.
        return new SpringParams(v, dampingRatio, kickTauSeconds, impulse, spread, inputGain);
    }

    public SpringParams withDampingRatio(double v) {
        return new SpringParams(frequencyHz, v, kickTauSeconds, impulse, spread, inputGain);
    }

    public SpringParams withKickTauSeconds(double v) {
        return new SpringParams(frequencyHz, dampingRatio, v, impulse, spread, inputGain);
    }

    public SpringParams withImpulse(double v) {
        return new SpringParams(frequencyHz, dampingRatio, kickTauSeconds, v, spread, inputGain);
    }

    public SpringParams withSpread(double v) {
        return new SpringParams(frequencyHz, dampingRatio, kickTauSeconds, impulse, v, inputGain);
    }

    public SpringParams withInputGain(double v) {
        return new SpringParams(frequencyHz, dampingRatio, kickTauSeconds, impulse, spread, v);
    }
}
