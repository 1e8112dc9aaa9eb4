/*
 * Drives the wind turbine page from its container menu. Before each background draw, feed reads
 * the menu's synced integer slots, scales them into fractional values, and pushes them to the page
 * with the screen's open progress. The nested Words class turns power, status, wind speed and
 * direction into the text the page shows. Closing the screen sends a close packet for the menu's
 * container before the screen itself closes.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.ui.orrery.HayatePage;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.wind.HayateMenu;
import com.ralvivio.v1.industry.wind.WindStatus;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Hayate screen: a machine screen showing the wind turbine page. Feeds the wind data from the
 * menu into the page every frame.
 */
public class HayateScreen extends MachineScreen implements MenuAccess<HayateMenu> {
    private final HayateMenu menu;
    private final HayatePage page;

    public HayateScreen(HayateMenu menu, Inventory playerInventory, Component title) {
        // Builds the page here and passes it through the private constructor, so the same instance
        // goes to the superclass and into the page field.
        this(menu, title, new HayatePage(new Words()));
    }

    private HayateScreen(HayateMenu menu, Component title, HayatePage page) {
        super(title, page, MachineSettings.NONE);
        this.menu = menu;
        this.page = page;
    }

    @Override
    public HayateMenu getMenu() {
        return this.menu;
    }

    public HayatePage hayatePage() {
        return this.page;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Feeding before the superclass draws means the page always paints with this frame's menu
        // values.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    private void feed() {
        page.setOpen(openProgress());
        // Slots hold fixed-point integers with different scales: 40 in slot 2 becomes a speed of
        // 2.5, and 5760 in slot 3 becomes 90.0.
        double speed = this.menu.data(2) / 16.0;
        double yawFrom = this.menu.data(3) / 64.0;
        double rpm = this.menu.data(4) / 32.0;
        double phase = this.menu.data(8) / 64.0;
        WindStatus status = WindStatus.byOrdinal(this.menu.data(6));
        // The last argument is true for any nonzero value in slot 9.
        page.setServer(
                this.menu.output(),
                speed,
                yawFrom,
                rpm,
                phase,
                status,
                this.menu.data(9) != 0);
    }

    /** Tells the server the container is closed, then closes the screen. */
    @Override
    public void onClose() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player or connection no packet is sent, but the screen still closes.
        if (minecraft.player != null && minecraft.player.connection != null) {
            minecraft.player.connection.send(new ServerboundContainerClosePacket(this.menu.containerId));
        }
        super.onClose();
    }

    private static final class Words implements HayatePage.Words {
        @Override
        public String title() {
            return Component.translatable("ouka.hayate.screen.title").getString();
        }

        @Override
        public String power(long joulesPerTick) {
            return EnergyFormat.watts(joulesPerTick);
        }

        @Override
        public String status(WindStatus status, boolean blocked) {
            // The switch has no default branch, so a new WindStatus constant will not compile
            // until it gets a case here.
            return switch (status) {
                case RUNNING -> Component.translatable("ouka.hayate.screen.generating").getString();
                case CALM -> Component.translatable("ouka.hayate.screen.waiting_for_wind")
                        .getString();
                case STORM -> Component.translatable("ouka.hayate.screen.feathered_storm")
                        .getString();
                case BLOCKED -> Component.translatable("ouka.hayate.screen.feathered_blocked")
                        .getString();
                case NO_DEMAND -> Component.translatable("ouka.hayate.screen.standing_by")
                        .getString();
                case NO_GRID -> Component.translatable("ouka.hayate.screen.no_grid").getString();
                case NO_WEATHER -> Component.translatable("ouka.hayate.screen.no_weather")
                        .getString();
            };
        }

        @Override
        public String wind(double speed, double fromDegrees) {
            // The speed is formatted with Locale.ROOT, so it always uses a dot and one decimal,
            // for example 2.46 becomes "2.5".
            String compass = Component.translatable(compass(fromDegrees)).getString();
            return Component.translatable(
                            "ouka.hayate.screen.wind", String.format(Locale.ROOT, "%.1f", speed), compass)
                    .getString();
        }

        private static String compass(double yawFrom) {
            // Index 0 is south, and each step turns 45 degrees, so 90 degrees gives west and 180
            // gives north.
            String[] keys = {
                "ouka.wind.compass.s",
                "ouka.wind.compass.sw",
                "ouka.wind.compass.w",
                "ouka.wind.compass.nw",
                "ouka.wind.compass.n",
                "ouka.wind.compass.ne",
                "ouka.wind.compass.e",
                "ouka.wind.compass.se",
            };
            // Wraps any angle, negative ones included, into the range 0 to under 360, so -90
            // becomes 270.
            double wrapped = yawFrom - 360.0 * Math.floor(yawFrom / 360.0);
            // Adding 22.5 centres each 45-degree sector on its direction. For 100, (100 + 22.5) /
            // 45 floors to 2, giving west. For 350 it floors to 8, and & 7 folds that back to 0,
            // giving south.
            return keys[(int) Math.floor((wrapped + 22.5) / 45.0) & 7];
        }
    }
}
