/*
 * Turns the weight of a held wonder gun into a movement-speed amount. heldAmount looks up the
 * gun's base weight from WonderDefinitions and adds the weight of each mounted wonder part found
 * in the current attachment data. It then scales the sum to -SPEED_PER_KG per kilogram.
 */
package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.GunMods;
import com.ralvivio.v1.firearm.part.FittingDefinition;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

// Movement speed penalty from weapon weight: SPEED_PER_KG per kilogram of
// gun and mounted parts.
public final class WonderWeight {
    public static final float SPEED_PER_KG = 0.015F;

    private WonderWeight() {
    }

    /**
     * Adds each fitting's weight onto the gun's own; e.g. 3.5 kg with fittings of 0.4 and 0.1
     * gives 4.0.
     */
    public static float totalKg(float gunKg, Iterable<FittingDefinition> fittings) {
        float total = gunKg;
        for (FittingDefinition fitting : fittings) {
            total += fitting.weight();
        }
        return total;
    }

    // Summed over the mounted ids whose path starts with wonder_part_.
    public static float partsKg(GunMods mods, Map<String, FittingDefinition> parts) {
        if (mods == null) {
            return 0.0F;
        }
        float total = 0.0F;
        // The part key is the id path with the prefix removed, so wonder_part_scope looks up
        // "scope". Ids without the prefix, and keys with no matching part, add nothing. The
        // namespace is not checked.
        for (Identifier id : mods.mounted().values()) {
            String path = id.getPath();
            if (!path.startsWith("wonder_part_")) {
                continue;
            }
            FittingDefinition part = parts.get(path.substring("wonder_part_".length()));
            if (part != null) {
                total += part.weight();
            }
        }
        return total;
    }

    public static double speedAmount(float totalKg) {
        // e.g. 4.0 kg gives -0.015 * 4.0 = -0.06.
        return -SPEED_PER_KG * totalKg;
    }

    // 0.0 for any stack that is not a wonder gun.
    public static double heldAmount(ItemStack stack) {
        WonderRoster roster = WonderGunItem.rosterOf(stack);
        if (roster == null) {
            return 0.0;
        }
        // A gun missing from the loaded weights counts as 0 kg.
        float gunKg = WonderDefinitions.weight(roster.id());
        float partsKg = partsKg(WonderGunItem.mods(stack), WonderAttachmentDefinitions.current().parts());
        return speedAmount(gunKg + partsKg);
    }
}
