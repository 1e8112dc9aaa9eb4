package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.network.chat.Component;

/** The {@code ouka.washitsu.hint.*} translation keys for the G2 room furnishings. */
public final class FurnishingHintsG2 {

    private FurnishingHintsG2() {}

    /**
     * The value is a translation key for the resource language files; the key must match an entry
     * there.
     */
    public static final Component BUNDAI = Component.translatable("ouka.washitsu.hint.bundai");

    public static final Component CHIGAI = Component.translatable("ouka.washitsu.hint.chigai");

    public static final Component PLANK_STAND = Component.translatable("ouka.washitsu.hint.plank_stand");

    public static final Component KETTLE = Component.translatable("ouka.washitsu.hint.kettle");

    public static final Component MAKURA = Component.translatable("ouka.washitsu.hint.makura");

    public static final Component IKO = Component.translatable("ouka.washitsu.hint.iko");

    public static final Component KENDAI = Component.translatable("ouka.washitsu.hint.kendai");

    public static final Component OZEN = Component.translatable("ouka.washitsu.hint.ozen");

    public static final Component TOKKURI = Component.translatable("ouka.washitsu.hint.tokkuri");

    public static final Component IRORI = Component.translatable("ouka.washitsu.hint.irori");

    public static final Component STEP = Component.translatable("ouka.washitsu.hint.step");

    public static final Component SHOIN = Component.translatable("ouka.washitsu.hint.shoin");

    public static final Component POT = Component.translatable("ouka.washitsu.hint.pot");

    public static final Component HIBACHI = Component.translatable("ouka.washitsu.hint.hibachi");
}
