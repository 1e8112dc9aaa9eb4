/*
 * Turns one recorded block state into the unit that both recording and placing ask about. It
 * answers whether the state may be recorded and whether it rides along with another unit. It also
 * gives the cells the unit fills (base cell first), the item and count it costs, and the state it
 * returns to before being placed by hand. Every method is static and reads only the given state
 * and the fixed RESET list. isCompanion and cells agree on the split: an upper half or a bed head
 * is a companion, and the lower half or the bed foot lists that cell as its second cell.
 */
package com.ralvivio.v1.gear.blueprint;

import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.washitsu.block.KamoiBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/** 以人が置く時の手順，把一条方块记录折成记录/放置都要问的单位 */
public final class BlueprintUnits {

    /**
     * 复原时退回方块默认值的状态：含水、内容物、充能、点燃、生长阶段这类不属于方块本身的状态。
     */
    private static final List<Property<?>> RESET = List.of(
            BlockStateProperties.WATERLOGGED, BlockStateProperties.LEVEL_HONEY,
            BlockStateProperties.RESPAWN_ANCHOR_CHARGES, BlockStateProperties.BITES,
            BlockStateProperties.BERRIES, BlockStateProperties.HAS_BOOK,
            BlockStateProperties.HAS_RECORD, BlockStateProperties.HAS_BOTTLE_0,
            BlockStateProperties.HAS_BOTTLE_1, BlockStateProperties.HAS_BOTTLE_2,
            BlockStateProperties.EXTENDED, BlockStateProperties.LIT,
            BlockStateProperties.LEVEL_COMPOSTER, BlockStateProperties.HATCH,
            BlockStateProperties.STAGE, KamoiBlock.RANMA);

    private BlueprintUnits() {}

    /** 一条方块记录要花的资源：物品与个数（双格半砖两块、蜡烛按根计） */
    public record Cost(Item item, int count) {}

    /** 不是空气、有对应物品、也不是命令方块这类游戏管理方块的，才进得了蓝图 */
    public static boolean recordable(BlockState state) {
        // An asItem of AIR means the block has no item form, so it could never be paid for.
        // Game-master blocks such as command blocks are excluded as well.
        return !state.isAir() && state.getBlock().asItem() != Items.AIR
                && !(state.getBlock() instanceof GameMasterBlock);
    }

    /** 是不是另一个单元的捎带方块（双格的上半、床头、机器的非基格） */
    public static boolean isCompanion(BlockState state) {
        // The machine test runs first, so a multi-cell machine is judged only by whether this is
        // its base cell, whatever half or bed properties it also carries.
        if (MachineParts.isMultiCell(state)) return !MachineParts.isBase(state);
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
        }
        if (state.hasProperty(BlockStateProperties.BED_PART)) {
            return state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD;
        }
        return false;
    }

    /**
     * 这条记录占的格（基格打头）：机器多格走 MachineParts，双格走 DOUBLE_BLOCK_HALF，床走床头。
     */
    public static List<BlockPos> cells(BlockPos pos, BlockState state) {
        if (MachineParts.isMultiCell(state)) {
            // The list is copied into a mutable one so the base can be moved to the front. remove
            // drops its first occurrence if MachineParts listed it, and addFirst puts it at index
            // 0.
            List<BlockPos> cells = new ArrayList<>(MachineParts.cells(pos, state));
            cells.remove(pos);
            cells.addFirst(pos);
            return cells;
        }
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            // Read from the lower half, this covers the upper half as the second cell, which
            // isCompanion then treats as a rider.
            return List.of(pos, pos.above());
        }
        if (state.hasProperty(BlockStateProperties.BED_PART) && state.hasProperty(HorizontalDirectionalBlock.FACING)) {
            // Both properties are required before FACING is read. On a bed foot FACING points
            // toward the head, so the second cell is the head.
            return List.of(pos, pos.relative(state.getValue(HorizontalDirectionalBlock.FACING)));
        }
        return List.of(pos);
    }

    /**
     * 这条记录要花的资源：双格半砖两块，其余方块按 1——蜡烛按根、海泡菜与海龟蛋按个、雪按层计。
     */
    public static Cost cost(BlockState state) {
        Item item = state.getBlock().asItem();
        int count = 1;
        // The checks run in order and the first match wins, so a bottom or top slab falls through
        // and costs 1. Example: CANDLES 3 costs 3, and snow with LAYERS 5 costs 5.
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)
                && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            count = 2;
        } else if (state.hasProperty(BlockStateProperties.CANDLES)) {
            count = state.getValue(BlockStateProperties.CANDLES);
        } else if (state.hasProperty(BlockStateProperties.PICKLES)) {
            count = state.getValue(BlockStateProperties.PICKLES);
        } else if (state.hasProperty(BlockStateProperties.EGGS)) {
            count = state.getValue(BlockStateProperties.EGGS);
        } else if (state.getBlock() instanceof SnowLayerBlock) {
            count = state.getValue(SnowLayerBlock.LAYERS);
        }
        return new Cost(item, count);
    }

    /** 把一条记录复原成能亲手置入的样子 */
    public static BlockState normalise(BlockState state) {
        Block block = state.getBlock();
        // Any cauldron, filled or not, comes back as the empty cauldron's default state.
        if (block instanceof AbstractCauldronBlock) return Blocks.CAULDRON.defaultBlockState();
        BlockState fresh = block.defaultBlockState();
        BlockState out = state;
        // Only resource-like properties are copied from the default state, while facing, half and
        // other shape properties keep their recorded values. Example: waterlogged stairs come back
        // with WATERLOGGED set to the stairs' default.
        for (Property<?> property : state.getProperties()) {
            // Any property named age is reset whatever its range, as is any boolean named
            // slot_*_occupied, without listing each slot.
            boolean resource = RESET.contains(property)
                    || property.getName().equals("age")
                    || (property instanceof BooleanProperty
                    && property.getName().startsWith("slot_")
                    && property.getName().endsWith("_occupied"));
            if (resource) out = copy(out, fresh, property);
        }
        return out;
    }

    /**
     * Captures the wildcard type so setValue accepts the value read from the other state. Both
     * states have the property because fresh is the same block's default state.
     */
    private static <T extends Comparable<T>> BlockState copy(BlockState into, BlockState from, Property<T> property) {
        return into.setValue(property, from.getValue(property));
    }
}
