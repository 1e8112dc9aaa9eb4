/** Stand-in for Minecraft's BlendFunction (not the real class): named blend modes. */
package com.mojang.renderpearl.api.pipeline;

/** A named colour blend mode. */
public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction("translucent_premultiplied_alpha");
    public static final BlendFunction LIGHTNING = new BlendFunction("lightning");
    public static final BlendFunction ADDITIVE = new BlendFunction("additive");
    public static final BlendFunction OVERLAY = new BlendFunction("overlay");
}
