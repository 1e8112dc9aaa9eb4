package com.ralvivio.v1.client.ui.orrery;

/**
 * The keyboard stepping rules of an adjustable control, as pure functions: arrows step by the control's
 * granularity (shift ten times as far, fine a tenth), PageUp/PageDown by a tenth of the range, Home/End to the
 * range's ends.
 */
public final class KeyStep
{
    /** Arrow-step multipliers for shift and fine. */
    public static final double COARSE = 10.0;
    public static final double FINE = 0.1;

    /** PageUp/PageDown move one page — the continuous control's tenth of its range. */
    public static final double PAGE_FRACTION = 0.1;

    /** GLFW key codes. */
    public static final int KEY_SPACE = 32;
    public static final int KEY_ENTER = 257;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_PAGE_UP = 266;
    public static final int KEY_PAGE_DOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_KP_ENTER = 335;

    /** GLFW modifier bits. */
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_SUPER = 8;

    private KeyStep()
    {
    }

    /**
     * One arrow step: the control's granularity, multiplied by the modifier, signed by the direction, clamped to the
     * range. {@code direction} is the sign of the key — up and right both pass {@code +1}.
     */
    public static double arrow(double value, int direction, double granularity, boolean coarse, boolean fine,
        double min, double max)
    {
        double multiplier = 1;
        if (coarse)
        {
            multiplier = COARSE;
        }
        else if (fine)
        {
            multiplier = KeyStep.FINE;
        }

        // A zero direction counts as positive.
        double sign = direction >= 0 ? 1.0 : -1.0;
        // The result is always clamped to [min, max], so stepping past an end stops at that end.
        // Coarse wins when both coarse and fine are set.
        return Math.clamp(value + sign * granularity * multiplier, min, max);
    }

    /** PageUp/PageDown: a tenth of the range per press. */
    public static double page(double value, int direction, double min, double max)
    {
        // For example, a range of 0 to 50 pages by 5 per press.
        double step = (max - min) * PAGE_FRACTION;
        double sign = direction >= 0 ? 1.0 : -1.0;
        // Math.clamp throws when min > max, so callers must pass an ordered range.
        return Math.clamp(value + sign * step, min, max);
    }

    /** Home/End: to the range's ends. */
    public static double edge(boolean end, double min, double max)
    {
        return end ? max : min;
    }
}
