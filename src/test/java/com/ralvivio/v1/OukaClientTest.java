package com.ralvivio.v1;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.industry.socket.SocketMenus;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 2: the client start binds renderers, screens and particle providers to what the common start registered. */
class OukaClientTest {

    @Test
    void clientStartBindsRenderersScreensAndParticles() throws Exception {
        Host.get();
        assertNotNull(BlockEntityRenderers.get(OukaBlockEntities.OUKA_BEACON), "beacon renderer");
        assertNotNull(MenuScreens.getConstructor(SocketMenus.SOCKET), "battery socket screen");
        assertNotNull(ParticleProviderRegistry.getInstance().getProvider(OukaParticles.SAWDUST, null), "sawdust");
        assertNotNull(ParticleProviderRegistry.getInstance().getProvider(OukaParticles.STEAM, null), "steam");
    }
}
