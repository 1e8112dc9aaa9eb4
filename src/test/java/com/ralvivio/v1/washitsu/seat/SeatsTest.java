package com.ralvivio.v1.washitsu.seat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 46 (sitting on seats): an empty hand sits on a placed zabuton; one seat per cushion; no sitting without build rights. */
class SeatsTest {
    private static final BlockPos CUSHION = new BlockPos(3500, 100, 100);
    private ServerPlayer player;
    private ServerLevel level;
    private Vec3 home;
    private GameType mode;
    private ItemStack held;

    @BeforeEach
    void remember() throws Exception {
        player = Host.get().player;
        level = player.level();
        home = player.position();
        mode = player.gameMode.getGameModeForPlayer();
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.teleportTo(CUSHION.getX() + 0.5, CUSHION.getY(), CUSHION.getZ() + 2.5);
    }

    @AfterEach
    void undo() {
        player.stopRiding();
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(CUSHION).inflate(4.0), e -> true)) {
            seat.discard();
        }
        level.removeBlock(CUSHION, false);
        player.setGameMode(mode);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.teleportTo(home.x, home.y, home.z);
    }

    private void use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(CUSHION), Direction.UP, CUSHION, false));
    }

    @Test
    void anEmptyHandSitsOnThePlacedCushion() {
        player.setGameMode(GameType.SURVIVAL);
        use(new ItemStack(OukaItems.BROCADE_ZABUTON));
        assertSame(OukaBlocks.BROCADE_ZABUTON, level.getBlockState(CUSHION).getBlock());

        use(ItemStack.EMPTY);
        SeatEntity seat = Seats.at(level, CUSHION);
        assertTrue(seat != null && seat.hasPassenger(player));
        assertTrue(Seats.occupied(level, CUSHION));
        use(ItemStack.EMPTY);
        assertSame(seat, Seats.at(level, CUSHION), "sitting again spawns no second seat");
    }

    @Test
    void aPlayerWhoMayNotBuildDoesNotSit() {
        level.setBlock(CUSHION, OukaBlocks.BROCADE_ZABUTON.defaultBlockState(), 3);
        player.setGameMode(GameType.ADVENTURE);
        use(ItemStack.EMPTY);
        assertFalse(player.isPassenger());
        assertNull(Seats.at(level, CUSHION), "a refused attempt leaves no seat behind");
    }
}
