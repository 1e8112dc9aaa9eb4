package com.ralvivio.v1.wonder;

import com.ralvivio.v1.firearm.AmmoType;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A round for the wonder guns, one item per ammo type. Its tooltip names the type and lists the
 * crafting it comes from.
 */
public class WonderAmmoItem extends Item {
    public AmmoType type() {
        return this.type;
    }

    private final AmmoType type;

    public WonderAmmoItem(final Item.Properties properties, final AmmoType type) {
        super(properties);
        this.type = type;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context, final net.minecraft.world.item.component.TooltipDisplay display, final java.util.function.Consumer<net.minecraft.network.chat.Component> lines, final net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        lines.accept(Component.translatable(tooltipKey(type()))); // ouka:allow(forbidden-string-literal) tooltipKey returns lang keys
        for (final Component hint : recipeLines(type())) {
            lines.accept(hint);
        }
    }

    /**
     * Gray tooltip lines for a round's crafting: how many it yields, then each ingredient with its count.
     */
    static java.util.List<Component> recipeLines(final AmmoType type) {
        // Every AmmoType has an entry, so recipe is never null here; a new ammo type needs a row
        // in RECIPES or this throws.
        final Recipe recipe = RECIPES.get(type);
        final java.util.List<Component> out = new java.util.ArrayList<>();
        out.add(Component.translatable("ouka.material.hint.assembled", recipe.yieldCount()).withStyle(net.minecraft.ChatFormatting.GRAY)); // ouka:allow(raw-chatformatting) gray wiki hint
        // ingredients and counts are parallel arrays; index i of one pairs with index i of the
        // other, so both must keep the same length.
        for (int i = 0; i < recipe.ingredients().length; i++) {
            // Ingredient ids are parsed and looked up at tooltip time, so a misspelled id shows up
            // only when the tooltip is drawn.
            final String key = BuiltInRegistries.ITEM.getValue(Identifier.parse(recipe.ingredients()[i])).getDescriptionId();
            out.add(Component.translatable("ouka.material.hint.part", Component.translatable(key), recipe.counts()[i]).withStyle(net.minecraft.ChatFormatting.GRAY)); // ouka:allow(raw-chatformatting) gray wiki hint
        }
        return out;
    }

    /**
     * A round's crafting: how many rounds it yields, and the item ids of its ingredients with their counts.
     */
    private record Recipe(int yieldCount, String[] ingredients, int[] counts) { }

    /**
     * Copied into an EnumMap so lookups are by ordinal; Map.of rejects duplicate keys, so each
     * ammo type may appear once.
     */
    private static final Map<AmmoType, Recipe> RECIPES = new java.util.EnumMap<>(Map.of(
            AmmoType.LIGHT, new Recipe(24, new String[]{"ouka:copper_plate", "minecraft:gunpowder", "minecraft:iron_nugget"}, new int[]{2, 2, 1}),
            AmmoType.HEAVY, new Recipe(16, new String[]{"ouka:copper_plate", "minecraft:gunpowder", "ouka:iron_plate"}, new int[]{2, 2, 1}),
            AmmoType.ENERGY, new Recipe(24, new String[]{"ouka:copper_plate", "ouka:lithium_dust", "minecraft:redstone"}, new int[]{1, 2, 2}),
            AmmoType.SHOTGUN, new Recipe(12, new String[]{"ouka:industrial_plastic", "minecraft:gunpowder", "minecraft:iron_nugget"}, new int[]{2, 2, 1}),
            AmmoType.SNIPER, new Recipe(8, new String[]{"ouka:titanium_ingot", "minecraft:gunpowder", "ouka:copper_plate"}, new int[]{2, 2, 1}),
            AmmoType.MYTHIC, new Recipe(4, new String[]{"ouka:ouka_alloy_plate", "minecraft:gunpowder", "ouka:helium_3_canister"}, new int[]{2, 2, 1})));

    // The lang key of an ammo type's tooltip line. ouka:allow(forbidden-string-literal)
    static String tooltipKey(final AmmoType type) {
        // An exhaustive switch over the enum with no default, so adding an AmmoType fails to
        // compile until it gets a key here.
        return switch (type) {
            case LIGHT -> "tooltip.ouka.wonder_ammo.light"; // ouka:allow(forbidden-string-literal) lang key
            case HEAVY -> "tooltip.ouka.wonder_ammo.heavy"; // ouka:allow(forbidden-string-literal) lang key
            case ENERGY -> "tooltip.ouka.wonder_ammo.energy"; // ouka:allow(forbidden-string-literal) lang key
            case SHOTGUN -> "tooltip.ouka.wonder_ammo.shotgun"; // ouka:allow(forbidden-string-literal) lang key
            case SNIPER -> "tooltip.ouka.wonder_ammo.sniper"; // ouka:allow(forbidden-string-literal) lang key
            case MYTHIC -> "tooltip.ouka.wonder_ammo.mythic"; // ouka:allow(forbidden-string-literal) lang key
        };
    }
}
