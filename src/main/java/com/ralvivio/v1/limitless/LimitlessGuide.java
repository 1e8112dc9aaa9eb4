/*
 * Holds a fixed catalog of language keys for an in-game guide. The keys are arranged as pages,
 * each page has labelled sections of entries, and each entry has a title key and one or more body
 * keys; no text is resolved here. PAGES is built once from nested List.of calls, so its structure
 * cannot change at runtime and its list order is kept. allKeys flattens the top-level constants
 * and every entry's title and bodies into one list of the keys that need a translation.
 */
package com.ralvivio.v1.limitless;

import java.util.ArrayList;
import java.util.List;

/**
 * 無下限の説明書の内容をキャラ別ページ×セクション×項目の構造で管理するカタログ。
 * 本文は言語キーで参照する。
 */
public final class LimitlessGuide {
    /**
     * Each value is a language key, not display text. Every constant in this block is written out
     * by hand at the start of allKeys, so a new constant must be added there as well or it will be
     * missing from that list.
     */
    public static final String TITLE = "ouka.limitless.guide.title";
    public static final String BACK = "ouka.limitless.guide.back";
    /**
     * CHOOSE_TITLE, CHOOSE_BODY and TOPICS_BODY are not referenced by PAGES, so within this class
     * they reach the key list only through the hand-written list in allKeys.
     */
    public static final String CHOOSE_TITLE = "ouka.limitless.guide.choose.title";
    public static final String CHOOSE_BODY = "ouka.limitless.guide.choose.body";
    public static final String TOPICS_BODY = "ouka.limitless.guide.topics.body";
    /**
     * Each button and header pair is stored in one Page below. allKeys never reads Page.button or
     * Page.header, so these keys are collected only because they are constants in its fixed list.
     */
    public static final String GOJO_BUTTON = "ouka.limitless.guide.gojo.button";
    public static final String GOJO_HEADER = "ouka.limitless.guide.gojo.header";
    public static final String SUKUNA_BUTTON = "ouka.limitless.guide.sukuna.button";
    public static final String SUKUNA_HEADER = "ouka.limitless.guide.sukuna.header";
    /**
     * Both pages use these same four label keys for their sections. allKeys skips Section.label
     * and relies on these constants instead, so a new section label also needs a new constant
     * listed there.
     */
    public static final String SECTION_PASSIVES = "ouka.limitless.guide.section.passives";
    public static final String SECTION_TECHNIQUES = "ouka.limitless.guide.section.techniques";
    public static final String SECTION_SKILLS = "ouka.limitless.guide.section.skills";
    public static final String SECTION_OTHER = "ouka.limitless.guide.section.other";

    /**
     * One guide item: a title key plus an ordered list of body keys, which may hold more than one
     * key. The Gojo equipment entry carries two body keys and the Sukuna equipment entry carries
     * three; the extra keys are item keys under ouka.limitless.guide.item.
     */
    public record Entry(String title, List<String> bodies) {}

    /**
     * A labelled group of entries. The label is one of the SECTION_ keys, and the entries keep the
     * order in which they are listed.
     */
    public record Section(String label, List<Entry> entries) {}

    /** character は 1=五条、2=宿儺。 */
    public record Page(int character, String button, String header, List<Section> sections) {}

    /**
     * No instances are made; the class only exposes constants, records and static methods.
     */
    private LimitlessGuide() {
    }

    /**
     * Two pages, character 1 and then character 2, and each has its sections in the order
     * passives, techniques, skills, other. Page 1 has 10, 7, 6 and 2 entries, giving 25 titles and
     * 26 bodies because of the extra equipment body. Page 2 has 10, 7, 8 and 2 entries, giving 27
     * titles and 29 bodies because of the two extra item bodies. Each entry added here adds its
     * title and body keys to what allKeys returns.
     */
    public static final List<Page> PAGES = List.of(
            new Page(1, GOJO_BUTTON, GOJO_HEADER, List.of(
                    new Section(SECTION_PASSIVES, List.of(
                            new Entry("ouka.limitless.guide.gojo.passives.immense_speed",
                                    List.of("ouka.limitless.guide.gojo.passives.immense_speed.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.six_eyes",
                                    List.of("ouka.limitless.guide.gojo.passives.six_eyes.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.flying",
                                    List.of("ouka.limitless.guide.gojo.passives.flying.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.effects",
                                    List.of("ouka.limitless.guide.gojo.passives.effects.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.equipment",
                                    List.of("ouka.limitless.guide.gojo.passives.equipment.body",
                                            "ouka.limitless.guide.item.blindfold.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.infinity",
                                    List.of("ouka.limitless.guide.gojo.passives.infinity.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.lapse_blue",
                                    List.of("ouka.limitless.guide.gojo.passives.lapse_blue.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.reversal_red",
                                    List.of("ouka.limitless.guide.gojo.passives.reversal_red.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.hollow_purple",
                                    List.of("ouka.limitless.guide.gojo.passives.hollow_purple.body")),
                            new Entry("ouka.limitless.guide.gojo.passives.infinite_void",
                                    List.of("ouka.limitless.guide.gojo.passives.infinite_void.body")))),
                    new Section(SECTION_TECHNIQUES, List.of(
                            new Entry("ouka.limitless.guide.gojo.techniques.simple_domain",
                                    List.of("ouka.limitless.guide.gojo.techniques.simple_domain.body")),
                            new Entry("ouka.limitless.guide.gojo.techniques.rct",
                                    List.of("ouka.limitless.guide.gojo.techniques.rct.body")),
                            new Entry("ouka.limitless.guide.gojo.techniques.falling_blossom_emotion",
                                    List.of("ouka.limitless.guide.gojo.techniques.falling_blossom_emotion.body")),
                            new Entry("ouka.limitless.guide.gojo.techniques.veil",
                                    List.of("ouka.limitless.guide.gojo.techniques.veil.body")),
                            new Entry("ouka.limitless.guide.gojo.techniques.maximum_output",
                                    List.of("ouka.limitless.guide.gojo.techniques.maximum_output.body")),
                            new Entry("ouka.limitless.guide.gojo.techniques.domain_amplification",
                                    List.of("ouka.limitless.guide.gojo.techniques.domain_amplification.body")),
                            new Entry("ouka.limitless.guide.gojo.techniques.divergent_fist",
                                    List.of("ouka.limitless.guide.gojo.techniques.divergent_fist.body")))),
                    new Section(SECTION_SKILLS, List.of(
                            new Entry("ouka.limitless.guide.gojo.skills.black_flash",
                                    List.of("ouka.limitless.guide.gojo.skills.black_flash.body")),
                            new Entry("ouka.limitless.guide.gojo.skills.chant",
                                    List.of("ouka.limitless.guide.gojo.skills.chant.body")),
                            new Entry("ouka.limitless.guide.gojo.skills.output",
                                    List.of("ouka.limitless.guide.gojo.skills.output.body")),
                            new Entry("ouka.limitless.guide.gojo.skills.ce",
                                    List.of("ouka.limitless.guide.gojo.skills.ce.body")),
                            new Entry("ouka.limitless.guide.gojo.skills.domain_clashes",
                                    List.of("ouka.limitless.guide.gojo.skills.domain_clashes.body")),
                            new Entry("ouka.limitless.guide.gojo.skills.cooldowns",
                                    List.of("ouka.limitless.guide.gojo.skills.cooldowns.body")))),
                    new Section(SECTION_OTHER, List.of(
                            new Entry("ouka.limitless.guide.gojo.other.controls",
                                    List.of("ouka.limitless.guide.gojo.other.controls.body")),
                            new Entry("ouka.limitless.guide.gojo.other.characters",
                                    List.of("ouka.limitless.guide.gojo.other.characters.body"))))))
                    , new Page(2, SUKUNA_BUTTON, SUKUNA_HEADER, List.of(
                            new Section(SECTION_PASSIVES, List.of(
                                    new Entry("ouka.limitless.guide.sukuna.passives.incarnated_body",
                                            List.of("ouka.limitless.guide.sukuna.passives.incarnated_body.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.physical_power",
                                            List.of("ouka.limitless.guide.sukuna.passives.physical_power.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.four_arms",
                                            List.of("ouka.limitless.guide.sukuna.passives.four_arms.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.equipment",
                                            List.of("ouka.limitless.guide.sukuna.passives.equipment.body",
                                                    "ouka.limitless.guide.item.kamutoke.body",
                                                    "ouka.limitless.guide.item.hiten.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.dismantle",
                                            List.of("ouka.limitless.guide.sukuna.passives.dismantle.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.cleave",
                                            List.of("ouka.limitless.guide.sukuna.passives.cleave.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.open",
                                            List.of("ouka.limitless.guide.sukuna.passives.open.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.malevolent_shrine",
                                            List.of("ouka.limitless.guide.sukuna.passives.malevolent_shrine.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.transformation",
                                            List.of("ouka.limitless.guide.sukuna.passives.transformation.body")),
                                    new Entry("ouka.limitless.guide.sukuna.passives.switch_weapon",
                                            List.of("ouka.limitless.guide.sukuna.passives.switch_weapon.body")))),
                            new Section(SECTION_TECHNIQUES, List.of(
                                    new Entry("ouka.limitless.guide.sukuna.techniques.hollow_wicker_basket",
                                            List.of("ouka.limitless.guide.sukuna.techniques.hollow_wicker_basket.body")),
                                    new Entry("ouka.limitless.guide.sukuna.techniques.rct",
                                            List.of("ouka.limitless.guide.sukuna.techniques.rct.body")),
                                    new Entry("ouka.limitless.guide.sukuna.techniques.binding_vow",
                                            List.of("ouka.limitless.guide.sukuna.techniques.binding_vow.body")),
                                    new Entry("ouka.limitless.guide.sukuna.techniques.veil",
                                            List.of("ouka.limitless.guide.sukuna.techniques.veil.body")),
                                    new Entry("ouka.limitless.guide.sukuna.techniques.maximum_output",
                                            List.of("ouka.limitless.guide.sukuna.techniques.maximum_output.body")),
                                    new Entry("ouka.limitless.guide.sukuna.techniques.domain_amplification",
                                            List.of("ouka.limitless.guide.sukuna.techniques.domain_amplification.body")),
                                    new Entry("ouka.limitless.guide.sukuna.techniques.divergent_fist",
                                            List.of("ouka.limitless.guide.sukuna.techniques.divergent_fist.body")))),
                            new Section(SECTION_SKILLS, List.of(
                                    new Entry("ouka.limitless.guide.sukuna.skills.output",
                                            List.of("ouka.limitless.guide.sukuna.skills.output.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.black_flash",
                                            List.of("ouka.limitless.guide.sukuna.skills.black_flash.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.dismantle_patterns",
                                            List.of("ouka.limitless.guide.sukuna.skills.dismantle_patterns.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.spiderweb",
                                            List.of("ouka.limitless.guide.sukuna.skills.spiderweb.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.chants",
                                            List.of("ouka.limitless.guide.sukuna.skills.chants.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.destruction_meter",
                                            List.of("ouka.limitless.guide.sukuna.skills.destruction_meter.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.domain_clashes",
                                            List.of("ouka.limitless.guide.sukuna.skills.domain_clashes.body")),
                                    new Entry("ouka.limitless.guide.sukuna.skills.counters",
                                            List.of("ouka.limitless.guide.sukuna.skills.counters.body")))),
                            new Section(SECTION_OTHER, List.of(
                                    new Entry("ouka.limitless.guide.sukuna.other.controls",
                                            List.of("ouka.limitless.guide.sukuna.other.controls.body")),
                                    new Entry("ouka.limitless.guide.sukuna.other.characters",
                                            List.of("ouka.limitless.guide.sukuna.other.characters.body")))))));

    /** 言語解決されるべき全キー。 */
    public static List<String> allKeys() {
        // Copied into an ArrayList because a List.of result is immutable, and the add and addAll
        // calls below would throw UnsupportedOperationException on it. These 13 constants come
        // first, in the order they are declared.
        List<String> keys = new ArrayList<>(List.of(TITLE, BACK, CHOOSE_TITLE, CHOOSE_BODY, TOPICS_BODY,
                GOJO_BUTTON, GOJO_HEADER, SUKUNA_BUTTON, SUKUNA_HEADER,
                SECTION_PASSIVES, SECTION_TECHNIQUES, SECTION_SKILLS, SECTION_OTHER));
        // Walks pages, then sections, then entries, each in list order, so the keys come out
        // grouped page by page and section by section.
        for (Page page : PAGES) {
            for (Section section : page.sections()) {
                for (Entry entry : section.entries()) {
                    // The title key goes first, then that entry's bodies in order. Nothing is
                    // deduplicated, so a key used by two entries would appear twice. With the
                    // current PAGES the list ends at 13 + (25 + 26) + (27 + 29) = 120 keys, all
                    // distinct.
                    keys.add(entry.title());
                    keys.addAll(entry.bodies());
                }
            }
        }
        // Each call builds a new list, so a caller may modify the result without touching PAGES.
        return keys;
    }
}
