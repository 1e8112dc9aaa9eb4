package com.ralvivio.v1.wonder.workbench;

import com.ralvivio.v1.industry.assembly.AssemblyRecipe;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;

import org.jspecify.annotations.Nullable;

/**
 * Pure decisions behind the Wonder workbench: which tab a recipe belongs in, how a result id is
 * searched, and the material-requirement rules.
 *
 * <p>Only results under {@link #PREFIX} are Wonder output; other assembly recipes never show up here.
 */
public final class WorkbenchModel {

    public static final String PREFIX = "ouka:wonder_";

    /** Path prefix of Wonder ammo items. */
    private static final String AMMO_PREFIX = "wonder_ammo_";

    /** The palette tabs. {@link #FIT} edits mounts on the placed gun and crafts nothing. */
    public enum Tab {
        GUNS, ATTACHMENTS, AMMO, FIT
    }

    private WorkbenchModel() {
    }

    /** The tab a recipe result belongs to, or null when it isn't Wonder output (never shown). */
    public static @Nullable Tab tabOf(String resultId) {
        if (!resultId.startsWith(PREFIX)) {
            return null;
        }
        // Safe to strip because PREFIX begins with "ouka:".
        String path = resultId.substring("ouka:".length());
        if (path.startsWith("wonder_part_")) {
            return Tab.ATTACHMENTS;
        }
        if (path.startsWith(AMMO_PREFIX)) {
            return Tab.AMMO;
        }
        // Any other wonder_ path counts as a gun only if it names a known roster codename;
        // anything else is never shown.
        String codename = path.substring("wonder_".length());
        return WonderRoster.byCodename(codename) != null ? Tab.GUNS : null;
    }

    /** The palette key + search haystack for a recipe: its result item's registry id. */
    public static String resultId(AssemblyRecipe recipe) {
        // Creates a throwaway result stack just to read its item's registry id.
        return BuiltInRegistries.ITEM.getKey(recipe.result().create().getItem()).toString();
    }

    /** Case-insensitive substring search over a result id — a null or empty {@code needle} matches all. */
    public static boolean matches(String resultId, String needle) {
        if (needle == null || needle.isEmpty()) {
            return true;
        }
        return resultId.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    /** One requirement row's truth: covered by the inventory. */
    public static boolean enough(int have, int need) {
        return have >= need;
    }

    /** A recipe is craftable iff every ingredient is covered by {@link #enough}. */
    public static boolean canCraft(int[] have, int[] need) {
        if (have.length != need.length) {
            // Mismatched array lengths are a caller error, so this throws instead of reporting the
            // recipe as not craftable.
            throw new IllegalArgumentException("have and need differ in length");
        }
        for (int i = 0; i < need.length; i++) {
            // With an empty need array nothing is checked, so the recipe counts as craftable.
            if (!enough(have[i], need[i])) {
                return false;
            }
        }
        return true;
    }

    /** The per-ingredient count line: {@code have / need}. */
    public static String countLabel(int have, int need) {
        return have + " / " + need;
    }
}
