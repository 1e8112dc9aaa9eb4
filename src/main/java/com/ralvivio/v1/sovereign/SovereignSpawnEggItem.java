/*
 * Spawn egg that adds fixed hint lines to its tooltip after the lines SpawnEggItem writes. PLACE
 * and FIGHT are shared translatable hints for passing to the constructor.
 */
package com.ralvivio.v1.sovereign;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Яйцо призыва владельца с дополнительными строками-подсказками во всплывающей подсказке.
 */
public class SovereignSpawnEggItem extends SpawnEggItem {
	public static final Component PLACE = Component.translatable("ouka.sovereign.hint.egg.place");
	public static final Component FIGHT = Component.translatable("ouka.sovereign.hint.egg.fight");

	private final List<Component> hints;

	public SovereignSpawnEggItem(Properties properties, Component... hints) {
		super(properties);
		// List.of keeps the order given, makes the list immutable, and throws on a null hint.
		this.hints = List.of(hints);
	}

	public List<Component> hints() {
		return hints;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, lines, flag);
		// Each hint is copied before styling so that the shared component, such as PLACE, is not
		// recoloured itself.
		for (Component hint : hints) lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
	}
}
