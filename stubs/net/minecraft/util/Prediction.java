/** Stand-in for Minecraft's Prediction (not the real class): whether an action is also predicted on the client. */
package net.minecraft.util;

/** Where an action runs. */
public enum Prediction {
    SERVER_ONLY,
    PREDICTED
}
