package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.common.aura.AuraLevels;
import com.ralvivio.v1.common.component.AuraChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The aura tooltip's composition: a vessel's name, the channels it carries with
 * what each amount becomes, and when that effect ends.
 */
public final class AuraTooltip {
	private AuraTooltip() {
	}

	/**
	 * The tooltip's lines. The name comes first, and a channel the vessel does
	 * not carry is not listed at all.
	 */
	public static List<Component> lines(Component name, AuraLevels aura, Optional<Component> duration) {
		List<Component> lines = new ArrayList<>();
		lines.add(name);
		// Lines follow AuraChannel declaration order, so reordering the enum reorders every
		// tooltip.
		for (AuraChannel channel : AuraChannel.values()) {
			float level = aura.level(channel);
			// Only a positive level is listed, which matches AuraText.effect's "off" cut-off so no
			// listed line ever reads "off".
			if (level > 0f) {
				lines.add(Component.translatable("ouka.tooltip.aura.line", AuraText.name(channel),
						AuraText.level(level), AuraText.effect(channel, level)));
			}
		}
		// The duration, when present, always comes last, after every channel line.
		duration.ifPresent(lines::add);
		return lines;
	}

	/** Render the lines as this frame's tooltip. */
	public static void show(GuiGraphicsExtractor graphics, Font font, Component name,
			AuraLevels aura, Optional<Component> duration, int mouseX, int mouseY) {
		graphics.setTooltipForNextFrame(font, lines(name, aura, duration), Optional.empty(), mouseX, mouseY);
	}
}
