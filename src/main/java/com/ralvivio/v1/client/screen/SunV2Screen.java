/*
 * Shows the second fusion reactor's slotless screen. On every background frame, feed() copies the
 * menu's synced values into SunV2Page before the superclass paints it. Lever drags come back
 * through the MachineSettings sink built by sink(menu), which sends the output limit to the
 * server. The lever follows the server's limit except while the page awaits an echo. Phase,
 * capacitor, fuel and formed values are reformatted into detail strings only when one of them
 * changes, and closing sends the container-close packet before the normal close.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.ui.orrery.MachineScreen;
import com.ralvivio.v1.client.ui.orrery.MachineSettings;
import com.ralvivio.v1.client.ui.orrery.OrreryImage;
import com.ralvivio.v1.client.ui.orrery.SunV2Page;
import com.ralvivio.v1.client.ui.orrery.SunV2Scale;
import com.ralvivio.v1.common.net.SunV2LimitPayload;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.heavy.power.SunPhase;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2Menu;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * 核聚变堆(第二版)的界面。
 *
 * <p>没有槽位:由 {@link SunV2Page} 画页面与读数。
 * 拖动出力上限杆时发 {@link SunV2LimitPayload}。
 */
public class SunV2Screen extends MachineScreen implements MenuAccess<SunV2Menu> {

    /** 背景暗角贴图。 */
    static final Identifier VIGNETTE = OukaMod.id("textures/gui/sun_v2/vignette.png");

    static final int VIGNETTE_SIZE = 256;

    private final SunV2Menu menu;
    private final SunV2Page page;

    // 读数只在跳时重格式化。
    private int lastPhase = Integer.MIN_VALUE;
    private int lastCapacitor = Integer.MIN_VALUE;
    private int lastDeuterium = Integer.MIN_VALUE;
    private int lastHelium = Integer.MIN_VALUE;
    private int lastFormed = Integer.MIN_VALUE;

    public SunV2Screen(SunV2Menu menu, Inventory inventory, Component title) {
        // The page is created once and passed through the private constructor, so super() and the
        // page field share the same instance.
        this(menu, title, newPage());
    }

    private SunV2Screen(SunV2Menu menu, Component title, SunV2Page page) {
        super(title, page, sink(menu));
        this.menu = menu;
        this.page = page;
    }

    private static SunV2Page newPage() {
        return new SunV2Page(new Words(), Component.translatable("ouka.sun_v2.orrery.hero_label").getString());
    }

    /** 页面读数的文本格式化。 */
    private static final class Words implements SunV2Page.Words {

        @Override
        public String hero(double gigawatts) {
            // Page values in gigawatts are converted to J/t and then formatted as power, the same
            // path limit() uses inside its translated line.
            return EnergyFormat.watts(SunV2Scale.joulesPerTick(gigawatts));
        }

        @Override
        public String limit(double gigawatts) {
            return Component.translatable(
                            "ouka.sun_v2.orrery.limit", EnergyFormat.watts(SunV2Scale.joulesPerTick(gigawatts)))
                    .getString();
        }
    }

    @Override
    public SunV2Menu getMenu() {
        return menu;
    }

    /** 当前页面。 */
    public SunV2Page sunPage() {
        return page;
    }

    @Override
    public void onClose() {
        // 通知服务端关闭容器。
        var mc = Minecraft.getInstance();
        // Without a player or connection there is nowhere to send the packet, so only the local
        // close runs.
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.send(
                    new ServerboundContainerClosePacket(menu.containerId));
        }
        super.onClose();
    }

    /**
     * 默认 sink:出力上限(key 0)被拖动时发 {@link SunV2LimitPayload}。
     * menu 以参数捕获,因为 sink 构造在 super() 之前。
     */
    private static MachineSettings sink(SunV2Menu menu) {
        return (key, value) -> {
            if (key == 0) { // 出力上限
                ClientPlayNetworking.send(
                        new SunV2LimitPayload(menu.pos(), (int) Math.round(value)));
            }
        };
    }

    @Override
    protected void paintBackdrop(GuiGraphicsExtractor graphics) {
        // 模糊背景上再叠一层暗角。
        extractBlurredBackground(graphics);
        // The vignette is stretched over the whole window at full white tint, on top of the blur.
        OrreryImage.blit(graphics, VIGNETTE, VIGNETTE_SIZE, 0, 0, width, height, 0xFFFFFFFF);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // page feeds before super paints it.
        feed();
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    private void feed() {
        page.setOpen(openProgress());
        page.setOutput(SunV2Scale.gigawatts(menu.data(1)));

        // 等待服务端回显时不覆盖杆位。
        int limit = menu.limitPermille();
        // The server's limit is offered to the page first; awaitingEcho then decides whether the
        // lever takes it.
        page.acceptEcho(limit);
        if (!page.awaitingEcho()) {
            page.setInput(0, limit); // 杆位跟随服务端值
        }

        int phase = menu.data(0);
        int capacitor = menu.data(2);
        int d = menu.data(3);
        int he = menu.data(4);
        // The values compared below are all raw slot ints, so the check costs nothing when nothing
        // has changed.
        int formed = menu.data(9);

        if (phase == lastPhase
                && capacitor == lastCapacitor
                && d == lastDeuterium
                && he == lastHelium
                && formed == lastFormed) {
            return;
        }
        lastPhase = phase;
        lastCapacitor = capacitor;
        lastDeuterium = d;
        lastHelium = he;
        lastFormed = formed;

        // An unformed reactor shows only the not-formed line, whatever phase it reports.
        String phaseLine = formed == 0
                ? Component.translatable("ouka.sun_v2.screen.not_formed").getString()
                : Component.translatable(menu.phase().key()).getString();
        // Filled only while the reactor is formed and igniting, as capacitor permille / 10; for
        // example, 457 → "45 %". Otherwise it is empty.
        String ignition = formed != 0 && menu.phase() == SunPhase.IGNITING ? (capacitor / 10) + " %" : "";
        String fuelLine = Component.translatable("ouka.sun_v2.orrery.fuel", d, he)
                .getString();
        page.setDetails(phaseLine, ignition, fuelLine);
    }
}
