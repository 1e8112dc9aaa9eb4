/*
 * Checks that the client start has bound each piece of content to its client side. It looks up the
 * beacon renderer, the socket screen constructor and two particle providers by their registered
 * keys and expects each to exist. It then renders the first wonder gun in three display contexts
 * through the real item model resolver. Last, it checks that the matching draw counter on
 * WonderItemModel went up for each context.
 */
package com.ralvivio.v1;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.wonder.WonderItemModel;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.industry.socket.SocketMenus;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 2: the client start binds renderers, screens, particle providers and item models to what the common start
 * registered.
 */
class OukaClientTest {

    @Test
    void clientStartBindsRenderersScreensAndParticles() throws Exception {
        Host host = Host.get();
        assertNotNull(BlockEntityRenderers.get(OukaBlockEntities.OUKA_BEACON), "beacon renderer");
        assertNotNull(MenuScreens.getConstructor(SocketMenus.SOCKET), "battery socket screen");
        assertNotNull(ParticleProviderRegistry.getInstance().getProvider(OukaParticles.SAWDUST, null), "sawdust");
        assertNotNull(ParticleProviderRegistry.getInstance().getProvider(OukaParticles.STEAM, null), "steam");

        // The counters are read first because they keep growing across the shared run, so the
        // checks look for an increase rather than an absolute count.
        int[] before = {WonderItemModel.drawnGround(), WonderItemModel.drawnFixed(), WonderItemModel.drawnThird()};
        ItemStackRenderState gun = new ItemStackRenderState();
        // GUI is the context checked against drawnFixed below; GROUND and THIRD_PERSON_RIGHT_HAND
        // map to drawnGround and drawnThird.
        for (ItemDisplayContext context : new ItemDisplayContext[] {ItemDisplayContext.GROUND, ItemDisplayContext.GUI,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND}) {
            // One render state is reused, and updateForTopItem refills it for each context before
            // the submit.
            ItemModelResolver.INSTANCE.updateForTopItem(gun, new ItemStack(OukaItems.WONDER_GUNS.get(0)), context,
                    host.minecraft.level, null, 0);
            // Submitting the state is what runs the item model's draw and bumps its counter.
            gun.submit(new PoseStack(), new SubmitNodeStorage(), 0, 0, 0);
        }
        assertTrue(WonderItemModel.drawnGround() > before[0], "a gun on the ground draws through its item model");
        assertTrue(WonderItemModel.drawnFixed() > before[1], "a gun in the inventory draws through its item model");
        assertTrue(WonderItemModel.drawnThird() > before[2], "a gun in a hand draws through its item model");
    }
}
