/*
 * Shows one resonance machine's page, which is built for the menu's kind. Before each background
 * pass, feed() copies the open progress and five menu data slots into the page. Localised strings
 * come from the nested Words class. The screen passes MachineSettings.NONE rather than a sink of
 * its own. Closing tells the server the container is closed before the base screen closes.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.ResonancePage;
import com.ralvivio.v1.client.ui.orrery.ResonanceStatus;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceKind;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;

public class ResonanceScreen extends MachineScreen implements MenuAccess<ResonanceMenu>
{
    private final ResonanceMenu menu;
    private final ResonancePage page;

    public ResonanceScreen(ResonanceMenu menu, Inventory inventory, Component title)
    {
        // The page is created here so the private constructor can hand the same instance to
        // super() and to the page field.
        this(menu, title, new ResonancePage(menu.kind(), new Words()));
    }

    private ResonanceScreen(ResonanceMenu menu, Component title, ResonancePage page)
    {
        super(title, page, MachineSettings.NONE);
        this.menu = menu;
        this.page = page;
    }

    /** Localised words for the page. */
    private static final class Words implements ResonancePage.Words
    {
        @Override
        public String machine(ResonanceKind kind)
        {
            // Only ECHO_EXCAVATOR is tested here; every other kind gets the he3_refinery name.
            return Component.translatable(kind == ResonanceKind.ECHO_EXCAVATOR
                    ? "ouka.resonance.kind.echo_excavator" : "ouka.resonance.kind.he3_refinery").getString();
        }

        @Override
        public String status(ResonanceStatus.Line line)
        {
            // There is no default branch, so this switch compiles only while each
            // ResonanceStatus.Line constant has a case.
            return switch (line)
            {
                case SHELL_INCOMPLETE -> Component.translatable("ouka.resonance.screen.shell_incomplete").getString();
                case OUTPUT_FULL -> Component.translatable("ouka.resonance.screen.output_full").getString();
                case WAITING_FOR_POWER -> Component.translatable("ouka.resonance.screen.waiting_for_power").getString();
                case RUNNING -> Component.translatable("ouka.resonance.screen.running").getString();
                case IDLE -> Component.translatable("ouka.resonance.screen.idle").getString();
            };
        }

        @Override
        public String rate(ResonanceKind kind)
        {
            // The rate is the kind's draw() value, formatted by EnergyFormat.watts and slotted
            // into the translation.
            return Component.translatable("ouka.resonance.screen.rate", EnergyFormat.watts(kind.draw())).getString();
        }
    }

    @Override
    public ResonanceMenu getMenu()
    {
        return menu;
    }

    public ResonancePage resonancePage()
    {
        return page;
    }

    @Override
    public void onClose()
    {
        // Tell the server the menu is closed.
        var mc = Minecraft.getInstance();
        // The send is guarded on both the player and its connection, and super.onClose() runs even
        // when no packet can be sent.
        if (mc.player != null && mc.player.connection != null)
        {
            mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
        }
        super.onClose();
    }

    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics)
    {
        extractBlurredBackground(graphics);
        // Vignette over the blurred world.
        OrreryImage.blit(graphics, SunV2Screen.VIGNETTE, 256, 0, 0, width, height, 0xFFFFFFFF);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        // Feeding first lets this frame draw from the menu's latest synced data.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    private void feed()
    {
        page.setOpen(openProgress());
        // Slot 1 is passed as a number. Slots 0, 3, 4 and 2, in that argument order, become flags
        // that are true when non-zero.
        page.setServer(menu.data(1), menu.data(0) != 0,
                menu.data(3) != 0, menu.data(4) != 0,
                menu.data(2) != 0);
    }

}
