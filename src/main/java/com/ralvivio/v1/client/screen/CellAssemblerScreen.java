package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.CellAssemblerPage;
import com.ralvivio.v1.client.ui.orrery.CellAssemblerStatus;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerMenu;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerNumbers;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * The Cell Assembler's screen: an orrery page fed each frame from the menu's
 * synced data slots, with the status lines taken from {@link CellAssemblerStatus}.
 */
public class CellAssemblerScreen extends MachineScreen implements MenuAccess<CellAssemblerMenu> {
	/** GLFW_KEY_LEFT / GLFW_KEY_RIGHT — the keyboard path to stepping the page. */
	private static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
	private static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;

	/** {@link CellAssemblerPage}'s tier index is {@link SmesTier} ordinal order. */
	private static final SmesTier[] TIERS = SmesTier.values();

	private final CellAssemblerMenu menu;
	private final CellAssemblerPage page;

	public CellAssemblerScreen(CellAssemblerMenu menu, Inventory inventory, Component title) {
		this(menu, title, new CellAssemblerPage(new Words()));
	}

	private CellAssemblerScreen(CellAssemblerMenu menu, Component title, CellAssemblerPage page) {
		// The sink is built before the fields are set, so it captures the menu argument and not
		// this.menu.
		super(title, page, sink(menu));
		this.menu = menu;
		this.page = page;
	}

	/**
	 * The page's wording, kept out here so translations stay out of the page
	 * itself.
	 */
	private static final class Words implements CellAssemblerPage.Words {
		@Override
		public String tierName(int ordinal) {
			// getString() resolves the translation now, so the page gets plain strings in the
			// current language.
			return Component.translatable(TIERS[ordinal].nameKey()).getString();
		}

		@Override
		public String label(boolean assembling) {
			return Component.translatable(assembling
				? "ouka.cell_assembler.orrery.assembling" : "ouka.cell_assembler.orrery.ready").getString();
		}

		@Override
		public String status(CellAssemblerStatus.Line line, int percent) {
			return switch (line) {
				case SHELL_INCOMPLETE -> Component.translatable("ouka.cell_assembler.orrery.status.shell_incomplete").getString();
				case WAITING_FOR_POWER -> Component.translatable("ouka.cell_assembler.orrery.status.waiting_for_power").getString();
				case MISSING_INGREDIENTS -> Component.translatable("ouka.cell_assembler.orrery.status.missing_ingredients").getString();
				case PERCENT_DONE -> Component.translatable("ouka.cell_assembler.orrery.status.percent_done", percent).getString();
				// NONE yields an empty string rather than a translation key.
				case NONE -> "";
			};
		}

		@Override
		public String capacity(int ordinal) {
			return Component.translatable("ouka.cell_assembler.orrery.capacity",
				EnergyFormat.joules(TIERS[ordinal].capacity())).getString();
		}

		@Override
		public String time(int ordinal) {
			// The tier's cycle in seconds.
			return Component.translatable("ouka.cell_assembler.orrery.time",
				CellAssemblerNumbers.ticks(TIERS[ordinal]) / 20).getString();
		}
	}

	@Override
	public CellAssemblerMenu getMenu() {
		return menu;
	}

	/** The page this screen draws. */
	public CellAssemblerPage cellPage() {
		return page;
	}

	/**
	 * The menu sink: setting key 0 goes out as a menu button press carrying the
	 * value; every other key is ignored.
	 */
	private static MachineSettings sink(CellAssemblerMenu menu) {
		return (key, value) -> {
			if (key == 0) {
				MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
				if (gameMode != null) {
					// The value is rounded to the nearest whole number and sent as the button id;
					// a value outside int range saturates in the cast.
					gameMode.handleInventoryButtonClick(menu.containerId, (int) Math.round(value));
				}
			}
		};
	}

	@Override
	public void onClose() {
		// Tell the server the menu closed too.
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null && mc.player.connection != null) {
			// This close packet is sent before super.onClose(), which runs while the connection is
			// still known to be live.
			mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
		}
		super.onClose();
	}

	/** Keyboard fallback: left steps back, right steps along. */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == KEY_LEFT) {
			page.step(-1);
			return true;
		}
		if (event.key() == KEY_RIGHT) {
			page.step(1);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	protected void paintBackdrop(GuiGraphicsExtractor graphics) {
		extractBlurredBackground(graphics);
		OrreryImage.blit(graphics, SunV2Screen.VIGNETTE, 256, 0, 0, width, height, 0xFFFFFFFF);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Feeding before super paints means the page draws this frame's menu data, not the last
		// frame's.
		feed();

		super.extractBackground(graphics, mouseX, mouseY, partialTick);
	}

	/** One update per frame — the page draws from it and never sees the menu. */
	private void feed() {
		page.setOpen(openProgress());
		// The menu's data slots are passed on by index; slot 4 is never read here, and slots 0, 5
		// and 6 are read as flags where non-zero means true.
		page.setServer(menu.data(1),
			menu.data(2),
			menu.data(3),
			menu.data(0) != 0,
			menu.data(5) != 0,
			menu.data(6) != 0);
	}
}
