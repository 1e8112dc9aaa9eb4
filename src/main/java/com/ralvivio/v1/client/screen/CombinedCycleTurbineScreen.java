package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.CombinedCycleTurbinePage;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.industry.heavy.HeavyState;
import com.ralvivio.v1.industry.heavy.tier3.CombinedCycleTurbineMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Combined-Cycle Turbine's screen: an orrery page fed each frame from the
 * menu's synced data slots. It has no settings of its own.
 */
public class CombinedCycleTurbineScreen extends MachineScreen implements MenuAccess<CombinedCycleTurbineMenu> {
	private final CombinedCycleTurbineMenu menu;
	private final CombinedCycleTurbinePage page;

	public CombinedCycleTurbineScreen(CombinedCycleTurbineMenu menu, Inventory inventory, Component title) {
		this(menu, title, new CombinedCycleTurbinePage(new Words()));
	}

	private CombinedCycleTurbineScreen(CombinedCycleTurbineMenu menu, Component title, CombinedCycleTurbinePage page) {
		super(title, page, MachineSettings.NONE);
		this.menu = menu;
		this.page = page;
	}

	/**
	 * The page's wording, kept out here so translations stay out of the page
	 * itself.
	 */
	private static final class Words implements CombinedCycleTurbinePage.Words {
		@Override
		public String machine() {
			return Component.translatable("block.ouka.combined_cycle_turbine").getString();
		}

		@Override
		public String status(CombinedCycleTurbinePage.Line line) {
			return switch (line) {
				case RUNNING -> Component.translatable("ouka.combined_cycle.screen.running").getString();
				case WAITING_FOR_FUEL -> Component.translatable("ouka.combined_cycle.screen.waiting_for_fuel").getString();
				case IDLE -> Component.translatable("ouka.combined_cycle.screen.idle").getString();
			};
		}

		@Override
		public String fuel(int seconds) {
			// Zero or negative seconds print "no fuel" and never a count.
			if (seconds <= 0) {
				return Component.translatable("ouka.combined_cycle.screen.no_fuel").getString();
			}
			// Under a minute show seconds; past that, whole minutes.
			if (seconds < 60) {
				return Component.translatable("ouka.combined_cycle.screen.fuel_seconds", seconds).getString();
			}
			// Integer division rounds down, so 119 seconds reads as 1 minute.
			return Component.translatable("ouka.combined_cycle.screen.fuel_minutes", seconds / 60).getString();
		}
	}

	@Override
	public CombinedCycleTurbineMenu getMenu() {
		return menu;
	}

	/** The page this screen draws. */
	public CombinedCycleTurbinePage turbinePage() {
		return page;
	}

	@Override
	public void onClose() {
		// Tell the server the menu closed too.
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null && mc.player.connection != null) {
			// The close packet goes out before super.onClose(), as in the Cell Assembler screen.
			mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
		}
		super.onClose();
	}

	@Override
	protected void paintBackdrop(GuiGraphicsExtractor graphics) {
		extractBlurredBackground(graphics);
		OrreryImage.blit(graphics, SunV2Screen.VIGNETTE, 256, 0, 0, width, height, 0xFFFFFFFF);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		feed();

		super.extractBackground(graphics, mouseX, mouseY, partialTick);
	}

	/** One update per frame — the page draws from it and never sees the menu. */
	private void feed() {
		page.setOpen(openProgress());
		page.setServer(menu.data(1),
			lineOf(menu.data(0)),
			menu.data(2));
	}

	/**
	 * The shared machine-state slot resolved to this machine's three status
	 * lines; a slot value the client does not recognise reads as standby, and so
	 * as idle.
	 */
	static CombinedCycleTurbinePage.Line lineOf(int ordinal) {
		// An ordinal out of range, negative or past the end, falls back to STANDBY instead of
		// throwing.
		HeavyState state = ordinal >= 0 && ordinal < HeavyState.values().length
			? HeavyState.values()[ordinal] : HeavyState.STANDBY;
		return switch (state) {
			case WORKING -> CombinedCycleTurbinePage.Line.RUNNING;
			case NO_INPUT -> CombinedCycleTurbinePage.Line.WAITING_FOR_FUEL;
			// Every state other than WORKING and NO_INPUT, STANDBY included, reads as idle.
			default -> CombinedCycleTurbinePage.Line.IDLE;
		};
	}
}
