package com.ralvivio.v1.client.firearm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.firearm.server.LoadedGuns;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 19: holding the attack key with a loaded gun fires on the client: a local tracer from the muzzle of the gun's shipped rig, and the shot reaches the server. */
class LocalGunTest {

    @Test
    void attackKeyFiresALocalTracerAndTheServerShot() throws Exception {
        Host host = Host.get();
        LocalPlayer client = host.minecraft.player;
        ItemStack clientBefore = client.getMainHandItem().copy();
        int launches = GunTracers.wonderLaunches();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.snapTo(1750.5, 150, 50.5, 0, 0);
            client.snapTo(1750.5, 150, 50.5, 0, 0);
            ItemStack gun = LoadedGuns.hold(host.player, 10, true);
            client.getInventory().setSelectedItem(gun.copy());
            host.minecraft.options.keyAttack.setDown(true);
            for (int i = 0; i < 100 && GunTracers.wonderLaunches() == launches; i++) {
                host.tick();
            }
            assertTrue(GunTracers.wonderLaunches() > launches, "no local tracer launched");
            double[] start = GunTracers.lastLocalStart();
            assertTrue(client.getEyePosition().distanceTo(new Vec3(start[0], start[1], start[2])) > 0.1,
                    "the tracer starts at the eye, not at the shipped rig's muzzle_flash bone");
            assertTrue(LoadedGuns.state(host.player).shots() > 0, "the client's shot never reached the server");
        } finally {
            host.minecraft.options.keyAttack.setDown(false);
            client.getInventory().setSelectedItem(clientBefore);
        }
    }
}
