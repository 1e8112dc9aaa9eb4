/*
 * Tests matter transceivers that are linked by a resonance linker. placeLinked puts a transceiver
 * above each of two chest spots and uses one linker stack on the first and then on the second,
 * which the tests expect to make the first a sender whose only receiver is the second. One test
 * puts sand in the sender's chest and ticks until it arrives in the other chest. Another renders a
 * frame with the player facing the sender and compares the body draw counts. The last binds one
 * linker, leaves another blank, opens a rotary calciner's screen and sweeps the mouse over it to
 * read the linker tooltips.
 */
package com.ralvivio.v1.industry.transceiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Job 28: two transceivers linked with the resonance linker move the sender's chest into the receiver's; a linked
 * transceiver in view is drawn; a linker hovered in an open screen names its bound sender.
 */
class MatterTransceiverTest {
    private final BlockPos chestA = MachineSite.at(5, 0, 0, 0);
    private final BlockPos chestB = MachineSite.at(5, 6, 0, 0);

    @AfterEach
    void clear() {
        // Each clear covers a chest's spot and the transceiver placed above it.
        MachineSite.clear(chestA, chestA.above());
        MachineSite.clear(chestB, chestB.above());
    }

    /** The player places a transceiver above each chest's spot and links the first to the second with the linker. */
    private void placeLinked() {
        MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestA.above());
        MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestB.above());
        ItemStack linker = new ItemStack(OukaItems.RESONANCE_LINKER);
        MachineSite.near(chestA, () -> {
            // The order matters: the first use binds the linker to the transceiver above chest A,
            // and the second links that one to the transceiver above chest B, which receivers()
            // then lists.
            MachineSite.use(linker, chestA.above());
            MachineSite.use(linker, chestB.above());
        });
    }

    @Test
    void linkedSenderEmptiesItsChestIntoReceiversChest() {
        // Both chests are fetched before the transceivers are placed on top of them.
        ChestBlockEntity a = MachineSite.chest(chestA);
        ChestBlockEntity b = MachineSite.chest(chestB);
        placeLinked();
        MatterTransceiverBlockEntity sender = (MatterTransceiverBlockEntity) MachineSite.level().getBlockEntity(chestA.above());
        // Exactly one receiver is expected, the transceiver above chest B.
        assertEquals(java.util.List.of(chestB.above()), sender.receivers());
        assertTrue(sender.isSender());

        // Sixteen sand go into the first slot of the sender's chest.
        a.setItem(0, new ItemStack(Items.SAND, 16));
        // Ticks until all 16 arrive or 200 ticks pass; the asserts then show the whole stack
        // moved, with none left behind and none duplicated.
        for (int i = 0; i < 200 && MachineSite.count(b, Items.SAND) < 16; i++) {
            MachineSite.tick(1);
        }
        assertEquals(16, MachineSite.count(b, Items.SAND));
        assertEquals(0, MachineSite.count(a, Items.SAND));
    }

    @Test
    void linkedTransceiverInViewIsDrawn() {
        placeLinked();
        try (SavedPlayer saved = new SavedPlayer(MachineSite.host().player)) {
            // Stands 4.5 blocks south of chest A with yaw 180, which faces north toward the chest
            // along -z, at level pitch.
            saved.standAt(chestA.getX() + 0.5, chestA.getY(), chestA.getZ() + 4.5, 180.0f, 0.0f);
            // One tick lets the move take effect before the counts are taken.
            MachineSite.tick(1);
            Identifier body = OukaPipelines.OKE_MACHINE.getLocation();
            // The per-pipeline draw counts are read before and after one full renderFrame, and the
            // body pipeline's count must rise.
            Map<Identifier, Integer> before = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline();
            Minecraft.getInstance().renderFrame();
            Map<Identifier, Integer> after = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline();
            assertTrue(after.getOrDefault(body, 0) > before.getOrDefault(body, 0), "no transceiver body drawn: " + after);
        }
    }

    @Test
    void hoveredLinkerShowsItsSenderOrThatItIsBlank() {
        // The current language is kept so that finally can restore it; the injected one defines
        // only the two linker keys, so the expected tooltip text is known exactly.
        Language was = Language.getInstance();
        Language.inject(new Language(Map.of("ouka.resonance_linker.tooltip.sender", "Sender: %s, %s, %s in %s",
                "ouka.resonance_linker.tooltip.blank", "No sender bound")));
        // The calciner's screen is the open container screen in which the linkers are hovered.
        BlockPos kiln = MachineSite.at(5, 20, 0, 0);
        ServerPlayer player = MachineSite.host().player;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            BlockPos sender = chestA.above();
            MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), sender);
            ItemStack bound = new ItemStack(OukaItems.RESONANCE_LINKER);
            // One use on the sender binds this stack; the second linker, put in slot 10, is never
            // used and so stays blank.
            MachineSite.near(chestA, () -> MachineSite.use(bound, sender));
            // Slots 9 and 10 are the first two of the main inventory, just above the hotbar's 0 to
            // 8.
            player.getInventory().setItem(9, bound);
            player.getInventory().setItem(10, new ItemStack(OukaItems.RESONANCE_LINKER));
            MachineSite.use(new ItemStack(OukaItems.ROTARY_CALCINER), kiln);
            List<List<String>> shown = new ArrayList<>();
            MachineSite.near(kiln, () -> {
                MachineSite.use(ItemStack.EMPTY, kiln);
                // Using the calciner with an empty hand must have opened a container screen on the
                // client.
                Screen screen = assertInstanceOf(AbstractContainerScreen.class, Minecraft.getInstance().gui.screen());
                shown.addAll(linkerTooltips(screen));
                // Pressing and releasing Escape closes the screen before the lambda returns.
                Minecraft.getInstance().keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
                Minecraft.getInstance().keyReleased(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
            });
            // The expected line fills the format with the sender's x, y and z and the overworld's
            // id.
            String sent = "Sender: " + sender.getX() + ", " + sender.getY() + ", " + sender.getZ()
                    + " in minecraft:overworld";
            assertTrue(shown.stream().anyMatch(lines -> lines.contains(sent)), "no sender line: " + shown);
            assertTrue(shown.stream().anyMatch(lines -> lines.contains("No sender bound")), "no blank line: " + shown);
        } finally {
            Language.inject(was);
            MachineSite.clear(kiln.offset(-4, 0, -4), kiln.offset(4, 3, 4));
        }
    }

    /** The mouse passes over the open screen a slot's width at a time; the tooltips read wherever a linker is named. */
    private static List<List<String>> linkerTooltips(Screen screen) {
        // The linker's display name, which is matched against each tooltip's first line.
        String name = new ItemStack(OukaItems.RESONANCE_LINKER).getHoverName().getString();
        List<List<String>> found = new ArrayList<>();
        // A 16-pixel step in each axis puts exactly one sample point in every 16-pixel span, so
        // every slot of that width is crossed.
        for (int y = 0; y < screen.height; y += 16) {
            for (int x = 0; x < screen.width; x += 16) {
                // Reads the tooltip that is drawn with the mouse at (x, y), as plain strings.
                List<String> lines = Minecraft.getInstance().extractGui(x, y).tooltip().stream()
                        .map(Component::getString).toList();
                // Empty tooltips and those of other items are skipped; a linker found at more than
                // one point is added once per point.
                if (!lines.isEmpty() && lines.get(0).equals(name)) {
                    found.add(lines);
                }
            }
        }
        return found;
    }
}
