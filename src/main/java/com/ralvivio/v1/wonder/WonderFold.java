/*
 * Turns a base gun definition into its fitted one by collecting the Wonder parts named in the
 * gun's mods and applying their effects together. The three-argument overload takes the part table
 * explicitly, and the other reads the currently loaded table.
 */
package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.firearm.part.PartEffects;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Folds every mounted {@code wonder_part_<code>} on a gun through {@link PartEffects}. Mounted ids
 * that are not Wonder parts, or name no known part, fold as nothing.
 */
public final class WonderFold {
    private WonderFold() { }

    public static GunDefinition fitted(final GunDefinition base, @Nullable final GunMods mods) {
        return fitted(base, mods, WonderAttachmentDefinitions.current().parts());
    }

    public static GunDefinition fitted(final GunDefinition base, @Nullable final GunMods mods, final Map<String, FittingDefinition> parts) {
        if (mods == null) {
            return base;
        }
        final List<FittingDefinition> fittings = new ArrayList<>();
        for (final Identifier id : mods.mounted().values()) {
            final String path = id.getPath();
            // Only the path is checked, so ouka:wonder_part_red_dot yields the code red_dot
            // whatever the namespace.
            if (!path.startsWith(WonderFit.PART_PREFIX)) {
                continue;
            }
            final FittingDefinition part = parts.get(path.substring(WonderFit.PART_PREFIX.length()));
            if (part != null) {
                fittings.add(part);
            }
        }
        // With nothing to fold, the base comes back as is and PartEffects is not called.
        return fittings.isEmpty() ? base : PartEffects.apply(base, fittings, 0.01f);
    }
}
