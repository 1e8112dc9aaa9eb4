package com.ralvivio.v1.client.ui.orrery;

import org.lwjgl.glfw.GLFW;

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
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    public static final int KEY_ENTER = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_PAGE_UP = GLFW.GLFW_KEY_PAGE_UP;
    public static final int KEY_PAGE_DOWN = GLFW.GLFW_KEY_PAGE_DOWN;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME;
    public static final int KEY_END = GLFW.GLFW_KEY_END;
    public static final int KEY_KP_ENTER = GLFW.GLFW_KEY_KP_ENTER;

    /** GLFW modifier bits. */
    public static final int MOD_SHIFT = GLFW.GLFW_MOD_SHIFT;
    public static final int MOD_CONTROL = GLFW.GLFW_MOD_CONTROL;
    public static final int MOD_SUPER = GLFW.GLFW_MOD_SUPER;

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
