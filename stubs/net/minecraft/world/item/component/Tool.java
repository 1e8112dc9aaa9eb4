/** Stand-in for Minecraft's Tool component (not the real class): mining rules, default speed and wear per block. */
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** How an item mines: the first rule naming a block decides speed and drops. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
    /** Speed of the first rule with a speed for the block, else the default. */
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.covers(state)) {
                return rule.speed().get();
            }
        }
        return defaultMiningSpeed;
    }

    /** Whether the first rule with a drop setting for the block allows drops. */
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.covers(state)) {
                return rule.correctForDrops().get();
            }
        }
        return false;
    }

    /** A set of blocks with an optional speed and drop setting. */
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        /** Mines the blocks at the speed and lets them drop. */
        public static Rule minesAndDrops(HolderSet<Block> blocks, float speed) {
            return new Rule(blocks, Optional.of(speed), Optional.of(true));
        }

        /** Never lets the blocks drop. */
        public static Rule deniesDrops(HolderSet<Block> blocks) {
            return new Rule(blocks, Optional.empty(), Optional.of(false));
        }

        boolean covers(BlockState state) {
            for (Holder<Block> holder : blocks) {
                if (holder.value() == state.getBlock()) {
                    return true;
                }
            }
            return false;
        }
    }
}
