/** Stand-in for Minecraft's EnchantmentTags (not the real class): the ENCHANTMENT tag keys the mod names; contents come from data packs. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

/** Tag keys of the ENCHANTMENT registry. */
public final class EnchantmentTags {
    public static final TagKey<Enchantment> PREVENTS_ICE_MELTING = create("prevents_ice_melting");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
