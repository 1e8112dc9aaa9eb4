package com.ralvivio.v1.common.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;

/**
 * Base class of the plain Ouka materials. One shared behaviour: gray hint lines in the hover
 * text.
 *
 * <p>The phrase pieces are translation keys — they assemble at render time in the client's
 * language, the counts are passed as arguments.
 */
public class MaterialItem extends Item {

    /**
     * These shared components are never styled directly; appendHoverText styles copies.
     */
    public static final Component CRUSHED_FROM_ORE = Component.translatable("ouka.material.hint.crushed_from_ore");
    public static final Component SMELTS_TO_INGOT = Component.translatable("ouka.material.hint.smelts_to_ingot");

    public static final Component PRESSED_FROM_INGOT = Component.translatable("ouka.material.hint.pressed_from_ingot");
    public static final Component FROM_CENTRIFUGE = Component.translatable("ouka.material.hint.from_centrifuge");

    public static final Component FROM_REGOLITH = Component.translatable("ouka.material.hint.from_regolith");
    public static final Component FROM_QUARRY = Component.translatable("ouka.material.hint.from_quarry");
    public static final Component ENRICHED = Component.translatable("ouka.material.hint.enriched");
    public static final Component FROM_BIOREACTOR = Component.translatable("ouka.material.hint.from_bioreactor");
    public static final Component FROM_SOVEREIGN = Component.translatable("ouka.material.hint.from_sovereign");

    public static final Component PLATE_USES = Component.translatable("ouka.material.hint.plate_uses");

    /** The header line of an assembled block's bill of materials, with its count. */
    public static Component assembled(int machinesPerCraft) {
        // The count becomes a translation argument, so its placement follows the client's language
        // file.
        return Component.translatable("ouka.material.hint.assembled", machinesPerCraft);
    }

    /** One part line: a count and the part's name. */
    public static Component part(ItemLike material, int count) {
        // The material's own description id is used, so the part name matches the item's displayed
        // name.
        return Component.translatable("ouka.material.hint.part", Component.translatable(material.asItem().getDescriptionId()), count);
    }

    private final List<Component> hints;

    public MaterialItem(Properties properties, Component... hints) {
        super(properties);
        // List.of rejects null hints and keeps the list immutable, which lets hints() return it
        // directly.
        this.hints = List.of(hints);
    }

    /** The hint lines of this item. */
    public List<Component> hints() {
        return hints;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
