/** Stand-in for Minecraft's ServerPlayerGameMode (not the real class): a server player's game mode and its block use and break paths, with their Fabric events. */
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Game mode of a server player; breaks and uses blocks the way the game does, calling the block hooks.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameMode) {
            return false;
        }
        this.gameMode = type;
        return true;
    }

    public boolean isCreative() {
        return gameMode.isCreative();
    }

    public boolean isSurvival() {
        return gameMode.isSurvival();
    }

    /** Breaks the block as this player: playerWillDestroy, removal, destroy, and drops when the tool harvests it. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        Block block = state.getBlock();
        // Unlike the game, this stub does not check adventure mode or whether the held item may
        // break the block.
        if (block instanceof GameMasterBlock && !player.canUseGameMasterBlocks()) {
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            return false;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, be);
            return false;
        }
        BlockState broken = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            block.destroy(level, pos, broken);
        }
        if (isCreative()) {
            if (removed) {
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, broken, be);
            }
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean harvests = player.hasCorrectToolForDrops(broken);
        tool.mineBlock(level, broken, pos, player);
        if (removed && harvests) {
            block.playerDestroy(level, player, pos, broken, be, used);
        }
        if (removed) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, broken, be);
        }
        return true;
    }

    /** Uses the held stack on a block: the block's useItemOn, then useWithoutItem, then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        if (gameMode == GameType.SPECTATOR) {
            // The game lets a spectator open a block's menu here; this stub returns PASS without
            // it.
            return InteractionResult.PASS;
        }
        InteractionResult result = useBlock(user, level, stack, hand, hit);
        if (result != InteractionResult.PASS) {
            return result;
        }
        if (!stack.isEmpty()) {
            // Unlike the game, this stub does not check the item cooldown, and creative mode does
            // not restore the stack count.
            return stack.useOn(new UseOnContext(user, hand, hit));
        }
        return InteractionResult.PASS;
    }

    /**
     * The block's part of a use on it, on either side: the use-block event, then (unless the user sneaks with something
     * in hand) the block's useItemOn and, for an empty-hand try in the main hand, its useWithoutItem. PASS when the
     * use goes on to the item's useOn, otherwise the result that ends it.
     */
    public static InteractionResult useBlock(Player user, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        InteractionResult hooked = UseBlockCallback.EVENT.invoker().interact(user, level, hand, hit);
        if (hooked != InteractionResult.PASS) {
            return hooked;
        }
        boolean skipBlock = user.isSecondaryUseActive()
                && (!user.getMainHandItem().isEmpty() || !user.getOffhandItem().isEmpty());
        if (!skipBlock) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            InteractionResult result = state.useItemOn(stack, level, user, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, user, hit);
                if (empty.consumesAction()) {
                    return empty;
                }
            }
        }
        return InteractionResult.PASS;
    }

    /** Uses the held stack in the air; not while its item cools down. */
    public InteractionResult useItem(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand) {
        if (gameMode == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        InteractionResult hooked = UseItemCallback.EVENT.invoker().interact(user, level, hand);
        if (hooked != InteractionResult.PASS) {
            return hooked;
        }
        return user.getCooldowns().isOnCooldown(stack) ? InteractionResult.PASS : stack.use(level, user, hand);
    }
}
