package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.StellarPage;
import com.ralvivio.v1.client.ui.orrery.StellarScale;
import com.ralvivio.v1.common.net.StellarLimitPayload;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.power.SunPhase;
import com.ralvivio.v1.industry.heavy.stellar.StellarMenu;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Sun - its menu screen.
 *
 * <p>A thin Minecraft-side adapter: it sends the close packet, feeds the
 * {@link StellarPage} from the menu and emits the limit setting over the
 * network. The drawing itself is done by {@link StellarPage}.
 */
public class StellarScreen extends MachineScreen implements MenuAccess<StellarMenu> {

    static final Identifier VIGNETTE = OukaMod.id("textures/gui/stellar/vignette.png");
    static final int VIGNETTE_SIZE = 256;

    private final StellarMenu menu;
    private final StellarPage page;

    // -------------------------------------------------------------------------

    /** Last values the details were built from; the details are rebuilt only when one changes. */
    private int lastPhase = Integer.MIN_VALUE;
    private int lastOutput = Integer.MIN_VALUE;
    private int lastCapacitor = Integer.MIN_VALUE;
    private int lastDeuterium = Integer.MIN_VALUE;
    private int lastHelium = Integer.MIN_VALUE;
    private int lastFormed = Integer.MIN_VALUE;

    // -------------------------------------------------------------------------

    public StellarScreen(StellarMenu menu, Inventory inv, Component title) {
        // The page is built first and handed to both the superclass and this field, so the screen
        // and its base draw the same instance.
        this(menu, title, newPage());
    }

    private StellarScreen(StellarMenu menu, Component title, StellarPage page) {
        super(title, page, sink(menu));
        this.menu = menu;
        this.page = page;
    }

    /**
     * The Minecraft-side words for the page: the numbers are written to text
     * here.
     */
    private static StellarPage newPage() {
        StellarPage.Words words = new StellarPage.Words() {
            @Override
            public String hero(double gigawatts) {
                return EnergyFormat.watts(StellarScale.joulesPerTick(gigawatts));
            }

            @Override
            public String limit(double gigawatts) {
                return Component.translatable("ouka.stellar.orrery.limit",
                        EnergyFormat.watts(StellarScale.joulesPerTick(gigawatts))).getString();
            }
        };
        return new StellarPage(words, Component.translatable("ouka.stellar.orrery.hero_label").getString());
    }

    @Override
    public StellarMenu getMenu() {
        return menu;
    }

    public StellarPage sunPage() {
        return page;
    }

    // -------------------------------------------------------------------------

    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        // The close packet is skipped when there is no player or connection, so closing still
        // works while disconnected.
        if (mc.player != null && mc.player.connection != null) {
            // Tell the server the container is closed, like vanilla's
            // AbstractContainerScreen.onClose does.
            mc.player.connection.send(new ServerboundContainerClosePacket(menu.containerId));
        }
        super.onClose();
    }

    /**
     * The settings' network edge: a change to setting 0 is sent to the server
     * as the new limit.
     */
    private static MachineSettings sink(StellarMenu menu) {
        return (knob, carriage) -> {
            if (knob == 0) {
                // Only knob 0 reaches the server; the carriage is rounded to an int, e.g. 412.6
                // becomes 413.
                ClientPlayNetworking.send(new StellarLimitPayload(menu.pos(), (int) Math.round(carriage)));
            }
        };
    }

    // -------------------------------------------------------------------------

    @Override
    protected void paintBackdrop(GuiGraphicsExtractor g) {
        // Blur first, then the vignette over the whole screen.
        extractBlurredBackground(g);
        OrreryImage.blit(g, VIGNETTE, VIGNETTE_SIZE, 0, 0, width, height, 0xFFFFFFFF);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        // The page is fed before the superclass draws so it paints this frame's menu values.
        feed();
        super.extractBackground(g, mx, my, partialTick);
    }

    /** Reads the menu into the page - the one-way flow of state. */
    private void feed() {
        page.setOpen(openProgress());
        // The output slot is read here for the page and again below for the details; both reads
        // happen every frame.
        page.setOutput(StellarScale.gigawatts(menu.data(1)));
        int limit = menu.limitPermille();
        // The echo is accepted before the awaiting check, so a matching server value clears the
        // wait in this same frame and the input follows the menu again.
        page.acceptEcho(limit);
        // Do not write the input while the page is still waiting for the
        // server's echo of its own change.
        if (!page.awaitingEcho()) {
            page.setInput(0, limit);
        }

        // -- details ----------------------------------------------------------
        int phase = menu.data(0);
        int capacitor = menu.data(2);
        int deuterium = menu.data(3);
        int helium = menu.data(4);
        int formed = menu.data(9);
        int output = menu.data(1);
        // Integer.MIN_VALUE starts every field, so the first frame always builds the details;
        // afterwards text is rebuilt only when one of the six slots changes.
        if (phase == lastPhase && capacitor == lastCapacitor
                && deuterium == lastDeuterium && helium == lastHelium
                && formed == lastFormed && output == lastOutput) {
            return;
        }
        lastOutput = output;
        lastPhase = phase;
        lastCapacitor = capacitor;
        lastDeuterium = deuterium;
        lastHelium = helium;
        lastFormed = formed;

        String phaseLine;
        // An unformed structure shows only the not-formed line, whatever phase or fuel the other
        // slots report.
        if (formed == 0) {
            phaseLine = Component.translatable("ouka.stellar.screen.not_formed").getString();
        } else if (output > 0 && deuterium + helium == 0) {
            // Output without any fuel left: it is running on stored energy.
            phaseLine = Component.translatable("ouka.stellar.phase.stored_energy").getString();
        } else {
            // The translation key follows the phase enum name in lower case with Locale.ROOT, so
            // renaming a constant needs a matching language entry.
            phaseLine = Component.translatable(
                    "ouka.stellar.phase." + menu.phase().name().toLowerCase(Locale.ROOT)).getString();
        }
        // Capacitor is shown as a tenth of its value, e.g. 735 reads "73 %"; integer division
        // drops the remainder.
        String ignition = formed != 0 && menu.phase() == SunPhase.IGNITING
                ? (capacitor / 10) + " %"
                : "";
        String fuelLine = Component.translatable(
                "ouka.stellar.orrery.fuel", deuterium, helium).getString();
        page.setDetails(phaseLine, ignition, fuelLine);
    }
}
