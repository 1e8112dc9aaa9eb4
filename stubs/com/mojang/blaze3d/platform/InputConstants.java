/** Stand-in for Minecraft's InputConstants (not the real class): key codes (from GLFW) and input types. */
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** Key codes and input kinds. */
public final class InputConstants {
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;
    public static final int KEY_DELETE = GLFW.GLFW_KEY_DELETE;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    public static final int KEY_PAGEUP = GLFW.GLFW_KEY_PAGE_UP;
    public static final int KEY_PAGEDOWN = GLFW.GLFW_KEY_PAGE_DOWN;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME;
    public static final int KEY_END = GLFW.GLFW_KEY_END;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_I = GLFW.GLFW_KEY_I;
    public static final int KEY_J = GLFW.GLFW_KEY_J;
    public static final int KEY_K = GLFW.GLFW_KEY_K;
    public static final int KEY_N = GLFW.GLFW_KEY_N;
    public static final int KEY_R = GLFW.GLFW_KEY_R;
    public static final int KEY_U = GLFW.GLFW_KEY_U;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_X = GLFW.GLFW_KEY_X;
    public static final int KEY_Z = GLFW.GLFW_KEY_Z;
    public static final int UNKNOWN_KEY = GLFW.GLFW_KEY_UNKNOWN;

    private InputConstants() {
    }

    /** Where a key code comes from. */
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE,
        KEYBOARD;

        /** The key of this type with the given code. */
        public Key getOrCreate(int code) {
            // This stub builds a new Key on every call, while Minecraft caches one Key per type
            // and code and returns that same instance. Because Key is a record here, two keys with
            // the same type and code are still equal under equals.
            return new Key(this, code);
        }
    }

    /** A key: its type and code. */
    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
