/** Stand-in for Minecraft's Enchantments (not the real class): keys of the stock enchantments. */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys into the enchantment registry. */
public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");

    private Enchantments() {
    }

    /** The stock enchantments of the game's own data pack, by key (the mod's data holds none). */
    public static java.util.Map<ResourceKey<Enchantment>, Enchantment> defaults() {
        return java.util.Map.of(
                SILK_TOUCH, new Enchantment(net.minecraft.network.chat.Component.translatable("enchantment.minecraft.silk_touch"), 1),
                EFFICIENCY, new Enchantment(net.minecraft.network.chat.Component.translatable("enchantment.minecraft.efficiency"), 5));
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
