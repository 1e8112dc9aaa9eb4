/*
 * Gives washitsu blocks an item form whose tooltip shows the block item's usual lines followed by
 * a chosen set of translated hints in gray. The hint constants are shared pieces: whoever
 * registers an item passes the ones that fit, in display order, to the constructor, and
 * appendHoverText adds them after the base lines each time the tooltip is built.
 */
package com.ralvivio.v1.washitsu;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * A block item for the washitsu suite that adds its hint lines to the tooltip in gray.
 */
public class WashitsuBlockItem extends BlockItem {
    /**
     * Each constant holds only a translation key; the text is looked up in the language file when
     * shown, so a missing key shows up as the raw key.
     */
    public static final Component HINT_HERI = Component.translatable("ouka.washitsu.hint.heri");
    public static final Component HINT_ROOM = Component.translatable("ouka.washitsu.hint.room");
    public static final Component HINT_CHECKERED = Component.translatable("ouka.washitsu.hint.checkered");
    public static final Component HINT_CEILING = Component.translatable("ouka.washitsu.hint.ceiling");
    public static final Component HINT_SLIDE = Component.translatable("ouka.washitsu.hint.slide");
    public static final Component HINT_PAIR = Component.translatable("ouka.washitsu.hint.pair");
    public static final Component HINT_FUSUMA = Component.translatable("ouka.washitsu.hint.fusuma");
    public static final Component HINT_RANMA = Component.translatable("ouka.washitsu.hint.ranma");
    public static final Component HINT_MOTIF = Component.translatable("ouka.washitsu.hint.motif");
    public static final Component HINT_BYOBU = Component.translatable("ouka.washitsu.hint.byobu");
    public static final Component HINT_HANG = Component.translatable("ouka.washitsu.hint.hang");
    public static final Component HINT_SUDARE = Component.translatable("ouka.washitsu.hint.sudare");
    public static final Component HINT_NOREN = Component.translatable("ouka.washitsu.hint.noren");
    /**
     * Several of these may be passed to one item; for example a table could take both HINT_TABLE
     * and HINT_ON_TABLE, shown in the order given.
     */
    public static final Component HINT_TABLE = Component.translatable("ouka.washitsu.hint.table");
    public static final Component HINT_ON_TABLE = Component.translatable("ouka.washitsu.hint.on_table");
    public static final Component HINT_SIT = Component.translatable("ouka.washitsu.hint.sit");
    public static final Component HINT_ZAISU = Component.translatable("ouka.washitsu.hint.zaisu");
    public static final Component HINT_TANSU = Component.translatable("ouka.washitsu.hint.tansu");
    public static final Component HINT_MATCHA = Component.translatable("ouka.washitsu.hint.matcha");
    public static final Component HINT_JUBAKO = Component.translatable("ouka.washitsu.hint.jubako");
    public static final Component HINT_KAKEJIKU = Component.translatable("ouka.washitsu.hint.kakejiku");
    public static final Component HINT_SEASONS = Component.translatable("ouka.washitsu.hint.seasons");
    public static final Component HINT_KATANAKAKE = Component.translatable("ouka.washitsu.hint.katanakake");
    public static final Component HINT_KATANAKAKE_MOUNT = Component.translatable("ouka.washitsu.hint.katanakake_mount");
    public static final Component HINT_KORO = Component.translatable("ouka.washitsu.hint.koro");
    public static final Component HINT_LAMP = Component.translatable("ouka.washitsu.hint.lamp");
    public static final Component HINT_BONBORI = Component.translatable("ouka.washitsu.hint.bonbori");
    public static final Component HINT_TORO = Component.translatable("ouka.washitsu.hint.toro");
    public static final Component HINT_SHISHI_ODOSHI = Component.translatable("ouka.washitsu.hint.shishi_odoshi");
    public static final Component HINT_FURIN = Component.translatable("ouka.washitsu.hint.furin");
    public static final Component HINT_GO = Component.translatable("ouka.washitsu.hint.go");
    public static final Component HINT_GO_TURN = Component.translatable("ouka.washitsu.hint.go_turn");

    /**
     * Fixed at construction and unmodifiable; an item built with no hints gets an empty list and
     * shows nothing beyond the base tooltip.
     */
    private final List<Component> hints;

    public WashitsuBlockItem(Block block, Item.Properties properties, Component... hints) {
        super(block, properties);
        // List.of keeps the argument order, which becomes the tooltip order, and throws when the
        // item is constructed if any hint is null.
        this.hints = List.of(hints);
    }

    /** The hint lines shown in the tooltip. */
    public List<Component> hints() {
        return hints;
    }

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag
    ) {
        // The base lines come first, so the hints always follow them.
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            // The constants are shared across items, so the gray style goes on a copy; styling in
            // place would change the hint for every item that uses it.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
