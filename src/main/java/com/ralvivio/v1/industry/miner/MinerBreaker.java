package com.ralvivio.v1.industry.miner;

import com.ralvivio.v1.industry.common.OukaFakePlayers;

import java.util.List;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IceBlock;
import net.minecraft.world.level.block.state.BlockState;

/// Breaks one block in front of a miner's face, through the miner's tool and a
/// fake player, so the block, the enchantments and the break events see a player
/// as their caller and protection listeners get their chance to say no.
///
/// Drops go into the output buffer. If they would not all fit, the block is left
/// unbroken.
public final class MinerBreaker {
    private MinerBreaker() {}

    public enum Result { BROKEN, NO_ROOM, VETOED, REFUSED, GONE }

    public static Result breakBlock(ServerLevel level, BlockPos head, BlockPos pos, BlockState state,
                                    ItemStack tool, SimpleContainer buffer) {
        // The fake player is lent for the duration of the callback only. Its result is passed
        // through unchanged.
        return OukaFakePlayers.use(level,
                OukaFakePlayers.Role.MINER, head, tool,
                player -> breakAs(level, player, pos, state, tool, buffer));
    }

    private static Result breakAs(ServerLevel level, FakePlayer player, BlockPos pos, BlockState state,
                                  ItemStack tool, SimpleContainer buffer) {
        // The tool's own veto first.
        if (!tool.canDestroyBlock(state, level, pos, player)) return Result.REFUSED;

        // A full buffer must stop the pass *before* the block goes, or the drops
        // would be lost.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, tool);
        if (!fits(buffer, drops)) return Result.NO_ROOM;

        // Any break event listener may still veto.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, null)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, null);
            return Result.VETOED;
        }

        // The tool takes its wear for the pass even when the block was not removed.
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, destroyed, null);
            destroyed.getBlock().destroy(level, pos, destroyed);
        }
        // The copy keeps the enchantments from before the wear, so after-break effects and melting
        // still see them even if mineBlock breaks the tool.
        ItemStack before = tool.copy();
        tool.mineBlock(level, destroyed, pos, player);
        // Reaching this point with GONE means the tool was already worn but nothing dropped.
        if (!removed) return Result.GONE;

        for (ItemStack drop : drops) {
            ItemStack rest = buffer.addItem(drop);
            // Leftovers are popped into the world rather than lost. This can happen only if the
            // buffer changed after fits was checked.
            if (!rest.isEmpty()) Block.popResource(level, pos, rest);
        }
        // Experience and other after-break effects are spawned in the world.
        destroyed.spawnAfterBreak(level, pos, before, true);
        melt(level, pos, destroyed, before);
        return Result.BROKEN;
    }

    /// Whether every drop fits the buffer, measured on a copy so nothing already in
    /// it is disturbed.
    static boolean fits(Container buffer, List<ItemStack> drops) {
        if (drops.isEmpty()) return true;
        // The copy's size matches the buffer. The limits come from the SimpleContainer defaults,
        // so the trial is valid only while the buffer follows the same rules.
        SimpleContainer trial = new SimpleContainer(buffer.getContainerSize());
        for (int i = 0; i < buffer.getContainerSize(); i++) trial.setItem(i, buffer.getItem(i).copy());
        // Each drop is added to the same trial, so together the drops must fit, not just one at a
        // time.
        for (ItemStack drop : drops) if (!trial.addItem(drop.copy()).isEmpty()) return false;
        return true;
    }

    /// Broken ice turns to water over a melting or liquid block, as when a player
    /// breaks it, unless the tool prevents melting or water evaporates here.
    private static void melt(ServerLevel level, BlockPos pos, BlockState destroyed, ItemStack tool) {
        if (!(destroyed.getBlock() instanceof IceBlock)
                || EnchantmentHelper.hasTag(tool, EnchantmentTags.PREVENTS_ICE_MELTING)) return;
        if (level.environmentAttributes().getValue(
                EnvironmentAttributes.WATER_EVAPORATES, pos)) return;
        BlockState below = level.getBlockState(pos.below());
        if (below.is(BlockTags.ICE_MELTS_WHEN_DESTROYED_ABOVE) || below.liquid()) {
            level.setBlockAndUpdate(pos, IceBlock.meltsInto());
        }
    }

}
