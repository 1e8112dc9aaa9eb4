/*
 * Places a crusher and sends overclock payloads. Without the wrench, a grade of 8 leaves the
 * crusher at MIN_QUARTERS. Holding the Omni Wrench, 8 is taken, and then MAX_QUARTERS + 1 leaves
 * it at 8, so an out-of-range grade is refused rather than clamped. The player's held item is
 * restored afterwards.
 */
package com.ralvivio.v1.industry.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.common.net.OverclockPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 31, machine overclock: the overclock screen's payload sets a machine's grade only for a player holding the Omni Wrench. */
class OverclockTest {
    private final BlockPos base = MachineSite.at(9, 0, 0, 10);

    @AfterEach
    void clear() {
        MachineSite.clear(base, base.above());
    }

    @Test
    void onlyAWrenchHolderSetsAValidGrade() {
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(base);
        ServerPlayer player = MachineSite.host().player;
        // Saved so that the finally block can hand the player back whatever was held.
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        MachineSite.near(base, () -> ClientPlayNetworking.send(new OverclockPayload(base, 8)));
        assertEquals(Overclock.MIN_QUARTERS, crusher.overclock().quarters());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.OMNI_WRENCH));
        try {
            MachineSite.near(base, () -> {
                ClientPlayNetworking.send(new OverclockPayload(base, 8));
                // One past the maximum; the final reading of 8 shows it changed nothing.
                ClientPlayNetworking.send(new OverclockPayload(base, Overclock.MAX_QUARTERS + 1));
            });
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
        assertEquals(8, crusher.overclock().quarters());
    }
}
