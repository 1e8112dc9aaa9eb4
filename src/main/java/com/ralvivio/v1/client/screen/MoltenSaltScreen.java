/*
 * Connects a MoltenSaltMenu's data slots to a MoltenSaltPage that does the drawing. On every
 * background pass, feed pushes the open progress and the slot values into the page before the
 * superclass draws it. The nested Words class gives the page its translated status, power and
 * detail strings. Closing the screen first sends a close packet for the menu, then runs the
 * superclass close.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.MoltenSaltPage;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.solar.MoltenSaltMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the molten salt plant. The server's data slots are fed each frame
 * into a {@link MoltenSaltPage}, which does the drawing.
 */
public class MoltenSaltScreen extends MachineScreen implements MenuAccess<MoltenSaltMenu> {

    private final MoltenSaltMenu menu;
    private final MoltenSaltPage page;

    public MoltenSaltScreen(MoltenSaltMenu menu, Inventory inventory, Component title) {
        // The page is built once here and passed through the private constructor, so the
        // superclass and the page field hold the same instance that feed later updates.
        this(menu, title, new MoltenSaltPage(new Words()));
    }

    private MoltenSaltScreen(MoltenSaltMenu menu, Component title, MoltenSaltPage page) {
        super(title, page, MachineSettings.NONE);
        this.menu = menu;
        this.page = page;
    }

    /**
     * Turns the page's status codes and values into translated, formatted text.
     */
    private static final class Words implements MoltenSaltPage.Words {

        @Override
        public String status(int code) {
            // Codes 1 to 3 pick a named state. Any other code, including 0, negative or unknown
            // values, shows the idle text.
            return switch (code) {
                case 1 -> Component.translatable("ouka.molten_salt.screen.heating").getString();
                case 2 -> Component.translatable("ouka.molten_salt.screen.generating").getString();
                case 3 -> Component.translatable("ouka.molten_salt.screen.night").getString();
                default -> Component.translatable("ouka.molten_salt.screen.idle").getString();
            };
        }

        @Override
        public String hero(long outputJoulesPerTick) {
            return EnergyFormat.watts(outputJoulesPerTick);
        }

        @Override
        public String detail(int mirrors, int mirrorsMax, int fillPercent) {
            return Component.translatable("ouka.molten_salt.screen.detail", mirrors, mirrorsMax, fillPercent).getString();
        }
    }

    @Override
    public MoltenSaltMenu getMenu() {
        return menu;
    }

    public MoltenSaltPage moltenSaltPage() {
        return page;
    }

    @Override
    public void onClose() {
        // Leaving the screen tells the server to close the menu.
        Minecraft mc = Minecraft.getInstance();
        // The packet is sent only while a player with a connection exists. super.onClose runs in
        // either case.
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
        }
        super.onClose();
    }

    // A full-screen vignette over the backdrop.
    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics) {
        super.paintBackdrop(graphics);
        // Drawn after the superclass backdrop so the vignette lies on top of it, stretched over
        // the whole screen from 0,0 to width and height.
        OrreryImage.blit(graphics, SunV2Screen.VIGNETTE, 256,
                0, 0, width, height, 0xFFFFFFFF);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // feed must run before the superclass draws, so the page paints this frame's server values
        // and not the previous frame's.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    /** Passes the open progress and the server's data slots to the page. */
    private void feed() {
        page.setOpen(openProgress());
        // Output and heat each arrive as two int slots (1 and 2, 3 and 4) joined into a long by
        // combine. Slots 0, 5 and 6 are passed on as plain ints.
        long output = MoltenSaltMenu.combine(menu.data(1), menu.data(2));
        long heat = MoltenSaltMenu.combine(menu.data(3), menu.data(4));
        page.setServer(menu.data(0), output, heat,
                menu.data(5), menu.data(6));
    }
}
