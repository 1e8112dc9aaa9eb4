/*
 * Holds one shared translatable chat component per furnishing hint, each built once when the class
 * loads from a full key under the ouka.washitsu.hint. prefix. The text is looked up in the
 * language files only when a component is shown, so each key needs an entry there; a key with none
 * is shown as the raw key. The G1, G2, G3 and G5 headings only group the source and change nothing
 * at run time.
 */
package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.network.chat.Component;

/** The {@code ouka.washitsu.hint.*} translation keys for the G1, G2, G3 and G5 furnishings. */
public final class FurnishingHints {

    /**
     * Never instantiated; callers read the static constants directly.
     */
    private FurnishingHints() {}

    /**
     * Component.translatable returns a MutableComponent, so styling or appending to this shared
     * constant in place would change it for every later reader; a hint that needs styling has to
     * be copied first.
     */
    public static final Component YUKIMI = Component.translatable("ouka.washitsu.hint.yukimi");

    public static final Component TAIKO = Component.translatable("ouka.washitsu.hint.taiko");

    public static final Component AMADO = Component.translatable("ouka.washitsu.hint.amado");

    public static final Component LATTICE_DOOR = Component.translatable("ouka.washitsu.hint.lattice_door");

    public static final Component WINDOW = Component.translatable("ouka.washitsu.hint.window");

    public static final Component ROUND_WINDOW = Component.translatable("ouka.washitsu.hint.round_window");

    public static final Component TSUITATE = Component.translatable("ouka.washitsu.hint.tsuitate");

    // The G2 room furnishings.

    public static final Component BUNDAI = Component.translatable("ouka.washitsu.hint.bundai");

    /**
     * Each key is spelled out in full, so renaming the prefix means editing every line here and
     * the language entries together.
     */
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

    // The G3 garden furnishings.

    public static final Component RAKED_GRAVEL = Component.translatable("ouka.washitsu.hint.raked_gravel");

    public static final Component GRAVEL_CURB = Component.translatable("ouka.washitsu.hint.gravel_curb");

    public static final Component TRIAD = Component.translatable("ouka.washitsu.hint.triad");

    public static final Component TALL_STONE = Component.translatable("ouka.washitsu.hint.tall_stone");

    public static final Component TOBI = Component.translatable("ouka.washitsu.hint.tobi");

    public static final Component SHIKI = Component.translatable("ouka.washitsu.hint.shiki");

    public static final Component MOUND = Component.translatable("ouka.washitsu.hint.mound");

    /**
     * BAMBOO_CLOSE and BAMBOO_OPEN use separate keys, so each needs its own language entry.
     */
    public static final Component BAMBOO_CLOSE = Component.translatable("ouka.washitsu.hint.bamboo_close");

    public static final Component BAMBOO_OPEN = Component.translatable("ouka.washitsu.hint.bamboo_open");

    // The G5 room pieces.

    /**
     * TAIKO_DRUM uses the key taiko_drum, which differs from the key of TAIKO.
     */
    public static final Component CHOCHIN = Component.translatable("ouka.washitsu.hint.chochin");

    public static final Component GLASS_FURIN = Component.translatable("ouka.washitsu.hint.glass_furin");

    public static final Component TAIKO_DRUM = Component.translatable("ouka.washitsu.hint.taiko_drum");

    public static final Component KOTO = Component.translatable("ouka.washitsu.hint.koto");

    public static final Component DARUMA = Component.translatable("ouka.washitsu.hint.daruma");

    public static final Component KOINOBORI = Component.translatable("ouka.washitsu.hint.koinobori");

    public static final Component BONSAI = Component.translatable("ouka.washitsu.hint.bonsai");

    /**
     * Adding a hint means a new constant here plus a matching key in the language files; the key
     * string is the only link between them.
     */
    public static final Component FUTON = Component.translatable("ouka.washitsu.hint.futon");
}
