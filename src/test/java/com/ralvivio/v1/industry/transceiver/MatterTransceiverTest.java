package com.ralvivio.v1.industry.transceiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 28: two transceivers linked with the resonance linker move the sender's chest into the receiver's; a linked
 * transceiver in view is drawn.
 */
class MatterTransceiverTest {
    private final BlockPos chestA = MachineSite.at(5, 0, 0, 0);
    private final BlockPos chestB = MachineSite.at(5, 6, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(chestA, chestA.above());
        MachineSite.clear(chestB, chestB.above());
    }

    /** The player places a transceiver above each chest's spot and links the first to the second with the linker. */
    private void placeLinked() {
        MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestA.above());
        MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestB.above());
        ItemStack linker = new ItemStack(OukaItems.RESONANCE_LINKER);
        MachineSite.near(chestA, () -> {
            MachineSite.use(linker, chestA.above());
            MachineSite.use(linker, chestB.above());
        });
    }

    @Test
    void linkedSenderEmptiesItsChestIntoReceiversChest() {
        ChestBlockEntity a = MachineSite.chest(chestA);
        ChestBlockEntity b = MachineSite.chest(chestB);
        placeLinked();
        MatterTransceiverBlockEntity sender = (MatterTransceiverBlockEntity) MachineSite.level().getBlockEntity(chestA.above());
        assertEquals(java.util.List.of(chestB.above()), sender.receivers());
        assertTrue(sender.isSender());

        a.setItem(0, new ItemStack(Items.SAND, 16));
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
            saved.standAt(chestA.getX() + 0.5, chestA.getY(), chestA.getZ() + 4.5, 180.0f, 0.0f);
            MachineSite.tick(1);
            Identifier body = OukaPipelines.OKE_MACHINE.getLocation();
            Map<Identifier, Integer> before = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline();
            Minecraft.getInstance().renderFrame();
            Map<Identifier, Integer> after = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline();
            assertTrue(after.getOrDefault(body, 0) > before.getOrDefault(body, 0), "no transceiver body drawn: " + after);
        }
    }
}
