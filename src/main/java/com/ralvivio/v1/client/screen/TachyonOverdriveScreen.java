/*
 * Shows the tachyon overdrive as a MachineScreen that paints a TachyonOverdrivePage, whose text
 * comes from localized Words. Before each background draw, feed copies the menu's synced percent,
 * state, machine quarters and the faced block's name into the page, together with two ring angles
 * advanced from the block entity. Edits the page reports come back as key/value pairs, and only
 * key 0 reaches the server, as an OverdriveConfigPayload for the menu's position. Closing sends
 * the container-close packet before the screen itself closes.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.client.renderer.OverdriveRingSpin;
import com.ralvivio.v1.client.ui.orrery.GlassPanel;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.TachyonOverdrivePage;
import com.ralvivio.v1.common.net.OverdriveConfigPayload;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.overdrive.OverdriveMenu;
import com.ralvivio.v1.industry.overdrive.OverdriveState;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlock;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlockEntity;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TachyonOverdriveScreen extends MachineScreen implements MenuAccess<OverdriveMenu> {

    private final OverdriveMenu menu;
    private final TachyonOverdrivePage page;

    public TachyonOverdriveScreen(OverdriveMenu menu, Inventory inventory, Component title) {
        // The page is built here and handed to the private constructor, so the one instance both
        // goes to the superclass and is kept in page.
        this(menu, title, new TachyonOverdrivePage(new Words()));
    }

    private TachyonOverdriveScreen(OverdriveMenu menu, Component title, TachyonOverdrivePage page) {
        // The callback captures the menu parameter rather than this.menu, because the field is not
        // yet assigned while super runs.
        super(title, page, (key, value) -> send(menu, key, value));
        this.menu = menu;
        this.page = page;
    }

    private static void send(OverdriveMenu menu, int key, double value) {
        // Key 0 matches input 0, where feed puts the percent. The value is rounded before it is
        // sent, so 37.6 goes out as 38. Every other key is dropped.
        if (key == 0) {
            ClientPlayNetworking.send(new OverdriveConfigPayload(menu.pos(), (int) Math.round(value)));
        }
    }

    /**
     * Each method resolves its translation key to a plain String when called, because the page
     * takes strings rather than Components.
     */
    private static final class Words implements TachyonOverdrivePage.Words {
        @Override public String heroLabel() {
            return Component.translatable("ouka.tachyon_overdrive.screen.hero").getString();
        }

        @Override public String level(int percent) {
            return Component.translatable("ouka.tachyon_overdrive.screen.level", percent).getString();
        }

        @Override public String status(OverdriveState state) {
            return Component.translatable(state.key()).getString();
        }

        @Override public String draw(long joulesPerTick) {
            return Component.translatable("ouka.tachyon_overdrive.screen.draw", EnergyFormat.watts(joulesPerTick)).getString();
        }

        @Override public String machine(String name) {
            return Component.translatable("ouka.tachyon_overdrive.screen.machine", name).getString();
        }

        @Override public String noMachine() {
            return Component.translatable("ouka.tachyon_overdrive.state.no_machine").getString();
        }

        @Override public String boost(String multiplier) {
            return Component.translatable("ouka.tachyon_overdrive.screen.boost", multiplier).getString();
        }
    }

    @Override
    public OverdriveMenu getMenu() {
        return this.menu;
    }

    public TachyonOverdrivePage overdrivePage() {
        return this.page;
    }

    /**
     * Tells the server the container was closed, then closes the screen.
     */
    @Override
    public void onClose() {
        Minecraft mc = Minecraft.getInstance();
        // The packet lets the server close its side of the container. It is skipped when there is
        // no player or connection to send it through.
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.send(new ServerboundContainerClosePacket(this.menu.containerId));
        }
        super.onClose();
    }

    /** Ambient blur, then the glass panel's shadows and body inset from the screen edges. */
    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics) {
        extractBlurredBackground(graphics);
        // The panel is inset 6% from each edge. On a 400-wide screen, x0 is 24 and x1 is 376.
        int x0 = width * 6 / 100;
        int y0 = height * 6 / 100;
        int x1 = width - x0;
        int y1 = height - y0;
        GlassPanel.shadows(graphics, x0, y0, x1, y1, 1.0, 1.0);
        GlassPanel.body(graphics, x0, y0, x1, y1, 22, 1.0);
    }

    /** Feed the page its inputs + the block entity's live ring angles, then let {@link MachineScreen} render it. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Feeding first means the frame paints this tick's synced values rather than the previous
        // frame's.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    /** The current server-synced numbers, plus the two ring angles from the block entity. */
    private void feed() {
        page.setInput(0, this.menu.percent());
        page.setServer(this.menu.state(), this.menu.machineQuarters(), targetName());

        Minecraft mc = Minecraft.getInstance();
        boolean running = this.menu.state() == OverdriveState.RUNNING;
        // When the block entity is missing or of another type, both rings rest at 0 degrees and
        // the page is told nothing is running.
        if (mc.level != null && mc.level.getBlockEntity(this.menu.pos()) instanceof TachyonOverdriveBlockEntity od) {
            // Game time is divided by 20 ticks to give seconds for the spin.
            OverdriveRingSpin spin = OverdriveRingSpin.advance(od, running, this.menu.percent(), mc.level.getGameTime() / 20.0);
            page.setLiving(spin.angleDegrees(0), spin.angleDegrees(1), running);
        } else {
            page.setLiving(0.0, 0.0, false);
        }
    }

    /** Display name of the block the overdrive faces (its supported machine), or empty when nothing is supported. */
    private String targetName() {
        Level level = Minecraft.getInstance().level;
        BlockPos pos = this.menu.pos();
        // An empty name comes back when there is no level, when the block at pos is no longer an
        // overdrive, or when the block it faces is air.
        if (level == null) return "";
        BlockState self = level.getBlockState(pos);
        if (!(self.getBlock() instanceof TachyonOverdriveBlock)) return "";
        // FACING is read only after the instanceof check, so the property is known to exist on
        // this state.
        Direction facing = self.getValue(TachyonOverdriveBlock.FACING);
        BlockState support = level.getBlockState(pos.relative(facing));
        return support.isAir() ? "" : support.getBlock().getName().getString();
    }
}
