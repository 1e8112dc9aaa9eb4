/*
 * Builds gray tooltip lines that list the materials and amounts needed for an upgrade part, where
 * a part is named by a plain string code. Two immutable static maps share one key set: one maps a
 * code to item identifier strings, the other maps it to quantities at the same indexes. codes()
 * gives the known codes in sorted order, and lines(code) reads both maps for one code. It returns
 * a header line followed by one line per material, and it resolves each material's display name
 * through the built-in item registry at call time. Nothing is mutated after class initialization,
 * so the two methods can be called in any order.
 */
package com.ralvivio.v1.wonder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Tooltip hints listing the materials each upgrade part is made of. */
public final class WonderPartHints {

    /**
     * Maps each part code to the namespaced item identifiers ("namespace:path") that lines()
     * parses, one tooltip line per array element, in array order. Map.ofEntries rejects duplicate
     * keys and null keys or values with an exception during class initialization, so a repeated
     * code here breaks loading of the whole class rather than silently overwriting an entry. Every
     * key must also appear in COUNTS with at least as many numbers as its array has identifiers,
     * because lines() indexes the counts with the same loop index. For example, "ammo_mod_i" lists
     * three items and its counts {2, 1, 4} pair them as crying obsidian 2, fire charge 1, blaze
     * rod 4. Iteration order of this map is unspecified, which is why codes() sorts.
     */
    private static final Map<String, String[]> INGREDIENTS = Map.ofEntries(
            Map.entry("ammo_mod_fmj", new String[] {"minecraft:crying_obsidian", "minecraft:diamond"}),
            Map.entry("ammo_mod_he", new String[] {"minecraft:crying_obsidian", "minecraft:end_crystal"}),
            Map.entry("ammo_mod_hp", new String[] {"minecraft:crying_obsidian", "minecraft:gold_ingot"}),
            Map.entry("ammo_mod_i", new String[] {"minecraft:crying_obsidian", "minecraft:fire_charge", "minecraft:blaze_rod"}),
            Map.entry("ammo_mod_slug", new String[] {"minecraft:crying_obsidian", "minecraft:netherite_scrap"}),
            Map.entry("bayonet_6h3", new String[] {"minecraft:iron_ingot", "minecraft:oak_log"}),
            Map.entry("bayonet_m9", new String[] {"minecraft:iron_ingot", "minecraft:oak_log"}),
            Map.entry("deagle_golden_long_barrel", new String[] {"minecraft:gold_ingot", "minecraft:iron_ingot"}),
            Map.entry("extended_mag_1", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("extended_mag_2", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:lapis_lazuli"}),
            Map.entry("extended_mag_3", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:diamond"}),
            Map.entry("grip_cobra", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_magpul_afg_2", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_osovets_black", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_rk0", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_rk1_b25u", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_rk6", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_se_5", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_td", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_vertical_military", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_vertical_ranger", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("grip_vertical_talon", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("laser_compact", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("laser_lopro", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("laser_nightstick", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("laser_peq6", new String[] {"minecraft:iron_ingot", "minecraft:redstone", "minecraft:amethyst_shard"}),
            Map.entry("light_extended_mag_1", new String[] {"minecraft:iron_ingot"}),
            Map.entry("light_extended_mag_2", new String[] {"minecraft:iron_ingot", "minecraft:lapis_lazuli"}),
            Map.entry("light_extended_mag_3", new String[] {"minecraft:iron_ingot", "minecraft:lapis_lazuli", "minecraft:quartz"}),
            Map.entry("muzzle_brake_cthulhu", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_brake_cyclone_d2", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_brake_greystoke_sg", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_brake_pioneer", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_brake_timeless50", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("muzzle_brake_trex", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_choke_sg", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_compensator_trident", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("muzzle_silencer_knight_qd", new String[] {"minecraft:iron_ingot", "minecraft:leather", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_mirage", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_phantom_s1", new String[] {"minecraft:iron_ingot", "minecraft:leather", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_ptilopsis", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_sg", new String[] {"minecraft:iron_ingot", "minecraft:leather", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_ursus", new String[] {"minecraft:iron_ingot", "minecraft:leather", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_vulture", new String[] {"minecraft:iron_ingot", "minecraft:leather", "minecraft:redstone"}),
            Map.entry("muzzle_silencer_wraith", new String[] {"minecraft:iron_ingot", "minecraft:leather", "minecraft:white_wool"}),
            Map.entry("oem_stock_heavy", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("oem_stock_light", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("oem_stock_tactical", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("scope_1873_6x", new String[] {"minecraft:copper_ingot", "minecraft:iron_ingot", "minecraft:glass"}),
            Map.entry("scope_98k", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard"}),
            Map.entry("scope_acog_ta31", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:redstone"}),
            Map.entry("scope_contender", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard"}),
            Map.entry("scope_elcan_4x", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:redstone"}),
            Map.entry("scope_hamr", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:redstone"}),
            Map.entry("scope_lpvo_1_6", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:glowstone_dust", "minecraft:redstone"}),
            Map.entry("scope_mk5hd", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:glowstone_dust", "minecraft:redstone"}),
            Map.entry("scope_qmk152", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:redstone"}),
            Map.entry("scope_retro_2x", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard"}),
            Map.entry("scope_standard_8x", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:glowstone_dust", "minecraft:redstone"}),
            Map.entry("scope_vudu", new String[] {"minecraft:iron_ingot", "minecraft:amethyst_shard", "minecraft:glowstone_dust", "minecraft:redstone"}),
            Map.entry("shotgun_extended_mag_1", new String[] {"minecraft:iron_ingot"}),
            Map.entry("shotgun_extended_mag_2", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("shotgun_extended_mag_3", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:lapis_lazuli"}),
            Map.entry("sight_552", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_acro_pistol", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_acro_rifle", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_coyote", new String[] {"minecraft:iron_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_deltapoint_pistol", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_deltapoint_rifle", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_exp3", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_fastfire_pistol", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_fastfire_rifle", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_okp7", new String[] {"minecraft:iron_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_pk06_pistol", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_pk06_rifle", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_rmr_dot", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_sro_dot", new String[] {"minecraft:iron_ingot", "minecraft:redstone"}),
            Map.entry("sight_srs_02", new String[] {"minecraft:iron_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_t1", new String[] {"minecraft:iron_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_t2", new String[] {"minecraft:iron_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sight_uh1", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:redstone", "minecraft:glass"}),
            Map.entry("sniper_extended_mag_1", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot"}),
            Map.entry("sniper_extended_mag_2", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:lapis_lazuli"}),
            Map.entry("sniper_extended_mag_3", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:quartz", "minecraft:diamond"}),
            Map.entry("stock_ak12", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_carbon_bone_c5", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_heavy_spas_12", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:leather"}),
            Map.entry("stock_hk_slim_line", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_m4ss", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_militech_b5", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_moe", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_ripstock", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_sba3", new String[] {"minecraft:iron_ingot", "minecraft:leather"}),
            Map.entry("stock_tactical_ar", new String[] {"minecraft:iron_ingot", "minecraft:gold_ingot", "minecraft:leather"}),
            Map.entry("stock_tactical_spas_12", new String[] {"minecraft:iron_ingot", "minecraft:leather"}));

    /** Quantities per ingredient (parallel to INGREDIENTS). */
    private static final Map<String, int[]> COUNTS = Map.ofEntries(
            Map.entry("ammo_mod_fmj", new int[] {2, 5}),
            Map.entry("ammo_mod_he", new int[] {3, 1}),
            Map.entry("ammo_mod_hp", new int[] {3, 8}),
            Map.entry("ammo_mod_i", new int[] {2, 1, 4}),
            Map.entry("ammo_mod_slug", new int[] {3, 1}),
            Map.entry("bayonet_6h3", new int[] {8, 4}),
            Map.entry("bayonet_m9", new int[] {10, 4}),
            Map.entry("deagle_golden_long_barrel", new int[] {30, 10}),
            Map.entry("extended_mag_1", new int[] {16, 4}),
            Map.entry("extended_mag_2", new int[] {20, 8, 8}),
            Map.entry("extended_mag_3", new int[] {32, 12, 3}),
            Map.entry("grip_cobra", new int[] {10, 6}),
            Map.entry("grip_magpul_afg_2", new int[] {10, 4}),
            Map.entry("grip_osovets_black", new int[] {10, 4}),
            Map.entry("grip_rk0", new int[] {11, 4}),
            Map.entry("grip_rk1_b25u", new int[] {16, 5}),
            Map.entry("grip_rk6", new int[] {2, 1}),
            Map.entry("grip_se_5", new int[] {10, 4}),
            Map.entry("grip_td", new int[] {10, 4}),
            Map.entry("grip_vertical_military", new int[] {14, 5}),
            Map.entry("grip_vertical_ranger", new int[] {18, 6}),
            Map.entry("grip_vertical_talon", new int[] {11, 4}),
            Map.entry("laser_compact", new int[] {6, 4}),
            Map.entry("laser_lopro", new int[] {10, 4}),
            Map.entry("laser_nightstick", new int[] {4, 4}),
            Map.entry("laser_peq6", new int[] {16, 4, 1}),
            Map.entry("light_extended_mag_1", new int[] {8}),
            Map.entry("light_extended_mag_2", new int[] {12, 8}),
            Map.entry("light_extended_mag_3", new int[] {16, 8, 4}),
            Map.entry("muzzle_brake_cthulhu", new int[] {16, 5}),
            Map.entry("muzzle_brake_cyclone_d2", new int[] {10, 4}),
            Map.entry("muzzle_brake_greystoke_sg", new int[] {18, 4}),
            Map.entry("muzzle_brake_pioneer", new int[] {14, 5}),
            Map.entry("muzzle_brake_timeless50", new int[] {15, 5}),
            Map.entry("muzzle_brake_trex", new int[] {18, 6}),
            Map.entry("muzzle_choke_sg", new int[] {20, 6}),
            Map.entry("muzzle_compensator_trident", new int[] {10, 4}),
            Map.entry("muzzle_silencer_knight_qd", new int[] {16, 6, 2}),
            Map.entry("muzzle_silencer_mirage", new int[] {10, 2}),
            Map.entry("muzzle_silencer_phantom_s1", new int[] {16, 6, 2}),
            Map.entry("muzzle_silencer_ptilopsis", new int[] {14, 2}),
            Map.entry("muzzle_silencer_sg", new int[] {18, 5, 2}),
            Map.entry("muzzle_silencer_ursus", new int[] {16, 6, 2}),
            Map.entry("muzzle_silencer_vulture", new int[] {16, 6, 2}),
            Map.entry("muzzle_silencer_wraith", new int[] {10, 4, 2}),
            Map.entry("oem_stock_heavy", new int[] {12, 6}),
            Map.entry("oem_stock_light", new int[] {8, 2}),
            Map.entry("oem_stock_tactical", new int[] {14, 4}),
            Map.entry("scope_1873_6x", new int[] {16, 4, 4}),
            Map.entry("scope_98k", new int[] {10, 1}),
            Map.entry("scope_acog_ta31", new int[] {10, 3, 8}),
            Map.entry("scope_contender", new int[] {10, 2}),
            Map.entry("scope_elcan_4x", new int[] {16, 5, 10}),
            Map.entry("scope_hamr", new int[] {18, 4, 10}),
            Map.entry("scope_lpvo_1_6", new int[] {14, 4, 8, 6}),
            Map.entry("scope_mk5hd", new int[] {24, 10, 8, 8}),
            Map.entry("scope_qmk152", new int[] {12, 8, 10}),
            Map.entry("scope_retro_2x", new int[] {8, 1}),
            Map.entry("scope_standard_8x", new int[] {18, 8, 8, 8}),
            Map.entry("scope_vudu", new int[] {14, 4, 8, 6}),
            Map.entry("shotgun_extended_mag_1", new int[] {10}),
            Map.entry("shotgun_extended_mag_2", new int[] {16, 2}),
            Map.entry("shotgun_extended_mag_3", new int[] {24, 5, 8}),
            Map.entry("sight_552", new int[] {12, 5, 6, 4}),
            Map.entry("sight_acro_pistol", new int[] {4, 1}),
            Map.entry("sight_acro_rifle", new int[] {6, 1}),
            Map.entry("sight_coyote", new int[] {8, 4, 2}),
            Map.entry("sight_deltapoint_pistol", new int[] {4, 1}),
            Map.entry("sight_deltapoint_rifle", new int[] {6, 1}),
            Map.entry("sight_exp3", new int[] {14, 5, 8, 4}),
            Map.entry("sight_fastfire_pistol", new int[] {4, 1}),
            Map.entry("sight_fastfire_rifle", new int[] {6, 1}),
            Map.entry("sight_okp7", new int[] {4, 4, 2}),
            Map.entry("sight_pk06_pistol", new int[] {4, 1}),
            Map.entry("sight_pk06_rifle", new int[] {6, 1}),
            Map.entry("sight_rmr_dot", new int[] {4, 1}),
            Map.entry("sight_sro_dot", new int[] {4, 1}),
            Map.entry("sight_srs_02", new int[] {6, 2, 2}),
            Map.entry("sight_t1", new int[] {4, 1, 1}),
            Map.entry("sight_t2", new int[] {6, 1, 1}),
            Map.entry("sight_uh1", new int[] {15, 6, 8, 4}),
            Map.entry("sniper_extended_mag_1", new int[] {18, 6}),
            Map.entry("sniper_extended_mag_2", new int[] {26, 12, 12}),
            Map.entry("sniper_extended_mag_3", new int[] {36, 16, 8, 5}),
            Map.entry("stock_ak12", new int[] {14, 5}),
            Map.entry("stock_carbon_bone_c5", new int[] {12, 3}),
            Map.entry("stock_heavy_spas_12", new int[] {18, 2, 4}),
            Map.entry("stock_hk_slim_line", new int[] {16, 5}),
            Map.entry("stock_m4ss", new int[] {8, 5}),
            Map.entry("stock_militech_b5", new int[] {16, 5}),
            Map.entry("stock_moe", new int[] {12, 5}),
            Map.entry("stock_ripstock", new int[] {12, 5}),
            Map.entry("stock_sba3", new int[] {14, 5}),
            Map.entry("stock_tactical_ar", new int[] {18, 4, 4}),
            Map.entry("stock_tactical_spas_12", new int[] {16, 3}));

    /**
     * Private and empty, so the class is never instantiated and is used only through its static
     * methods.
     */
    private WonderPartHints() {
    }

    /** The part codes that have materials listed, in code order. */
    public static List<String> codes() {
        // Sorting is needed because the map built by Map.ofEntries has no defined iteration order,
        // which may even differ between runs. The sort is plain String order by character value,
        // not by number. So "scope_1873_6x" sorts before "scope_98k" because '1' is less than '9',
        // and "grip_rk1_b25u" comes before "grip_rk6". Because '_' sorts below lowercase letters,
        // "sight_t1" lands before "sight_uh1". toList() returns an unmodifiable list, so callers
        // cannot add or remove codes through it.
        return INGREDIENTS.keySet().stream().sorted().toList();
    }

    /** The material tooltip lines for a part (empty when this part has no hint). */
    public static List<Component> lines(String code) {
        // A missing code gives null here, which is the only signal that the part has no hint.
        // COUNTS is not consulted until the code is known to exist.
        String[] ids = INGREDIENTS.get(code);
        // A fresh ArrayList is built on every call, so each caller gets its own list. That holds
        // even for the empty result, and no state is shared between calls or tooltips.
        List<Component> out = new ArrayList<>();
        // For an unknown code the result is an empty list, with no header line. A caller can
        // therefore use isEmpty() to decide whether to show anything.
        if (ids == null) {
            return out;
        }
        // The counts are fetched with the same code and read by position, so counts[i] belongs to
        // ids[i]. The method assumes the two maps were kept in step. A COUNTS array shorter than
        // its ids array would throw an index exception inside the loop below, and a code missing
        // from COUNTS would fail on the first counts[i] access.
        int[] counts = COUNTS.get(code);
        // The header is always the first line of a non-empty result, ahead of every material line.
        // It is a translatable component that gets the integer 1 as its single format argument, so
        // the wording comes from the language files rather than from this code. Gray styling is
        // applied here and again on each material line below, so all lines look the same.
        out.add(Component.translatable("ouka.material.hint.assembled", 1).withStyle(ChatFormatting.GRAY));
        // Walks the identifiers in the order they are written in INGREDIENTS, so that order is the
        // display order. A part with n materials yields n + 1 lines in total. For example,
        // "scope_lpvo_1_6" has four identifiers and produces five lines, while
        // "light_extended_mag_1" has one identifier and produces two.
        for (int i = 0; i < ids.length; i++) {
            // Identifier.parse splits a string such as "minecraft:iron_ingot" into its namespace
            // and path, and the item registry is then asked for the matching item. The item's
            // description id is its translation key, which in vanilla takes the form
            // "item.minecraft.iron_ingot". Only the key is kept, not the name text. The name is
            // resolved on each call, so it follows whatever item is registered under that
            // identifier.
            String key = BuiltInRegistries.ITEM.getValue(Identifier.parse(ids[i])).getDescriptionId();
            // The item name is passed as a nested translatable component, so the client renders it
            // in the player's language inside the "part" message, and the quantity is the second
            // argument. Tracing "extended_mag_1": ids are iron ingot and gold ingot, counts are
            // {16, 4}. This produces one line with the iron ingot name and 16, then one with the
            // gold ingot name and 4, both after the header.
            out.add(Component.translatable("ouka.material.hint.part", Component.translatable(key), counts[i]).withStyle(ChatFormatting.GRAY));
        }
        // The list holds the header followed by the material lines in array order. It is a mutable
        // ArrayList that the caller owns and may append to.
        return out;
    }
}
