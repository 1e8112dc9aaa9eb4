package com.ralvivio.v1.gear.blueprint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Places a blueprint in the world, paying for each unit from the player's inventory.
 *
 * <p>Blocks are first set with {@link #QUIET}; shapes are then updated from the bottom up,
 * and only after that are the neighbours notified.
 */
public final class BlueprintPlacer {

    /** Update flags for the first set of each block: notify clients, no shape updates. */
    private static final int QUIET = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * {@code missing}: the items lacking for units that could otherwise be placed.
     */
    public record Result(int placed, int already, int blocked, int shortUnits, Map<Item, Integer> missing) {}

    /** One placed unit and the stack paid for it. */
    private record Placed(BlueprintPlan.Unit unit, ItemStack paid) {}

    /**
     * A static helper only; it is never instantiated.
     */
    private BlueprintPlacer() {}

    /** Places {@code blueprint} in the space that {@code frame} shows. */
    public static Result place(ServerLevel level, ServerPlayer player, Blueprint blueprint, BlueprintFrame frame) {
        BlueprintPlan plan = BlueprintPlan.of(level, player, blueprint, frame);
        List<Placed> placed = new ArrayList<>();
        // 1) pay for each placeable unit and set its primary block
        for (BlueprintPlan.Unit unit : plan.units()) {
            if (unit.status() != BlueprintPlan.Status.PLACE) {
                continue;
            }
            // With infinite materials nothing is taken, but a one-item stack still stands in as
            // the paid stack for setPlacedBy and the components.
            ItemStack paid = player.hasInfiniteMaterials()
                    ? new ItemStack(unit.cost().item())
                    : take(player, unit.cost());
            if (paid.isEmpty()) {
                continue; // could not pay; the other units go on
            }
            // Primary blocks are all set before any block entity or further cell, so step 2 sees
            // the whole unit's surroundings already in place.
            level.setBlock(unit.primary(), unit.state(), QUIET);
            placed.add(new Placed(unit, paid));
        }
        // 2) apply the paid stack, run setPlacedBy and set the remaining cells
        for (Placed p : placed) {
            BlueprintPlan.Unit unit = p.unit();
            BlockPos primary = unit.primary();
            BlockState state = level.getBlockState(primary);
            // Checks only the block, not the full state, because a quiet set can still be changed
            // before step 2 without the block changing.
            if (!state.is(unit.state().getBlock())) {
                continue; // replaced in the meantime
            }
            BlockEntity blockEntity = level.getBlockEntity(primary);
            if (blockEntity != null) {
                blockEntity.applyComponentsFromItemStack(p.paid());
                blockEntity.setChanged();
            }
            state.getBlock().setPlacedBy(level, primary, state, player, p.paid());
            // Index 0 is the primary cell, already set in step 1; only the remaining cells are set
            // here.
            for (int i = 1; i < unit.cells().size(); i++) {
                BlockPos cell = unit.cells().get(i);
                if (!level.getBlockState(cell).equals(unit.states().get(i))) {
                    level.setBlock(cell, unit.states().get(i), QUIET);
                }
            }
            level.gameEvent(GameEvent.BLOCK_PLACE, primary, GameEvent.Context.of(player, state));
        }
        // 3) update shapes from the bottom up, then notify the neighbours
        List<BlockPos> cells = new ArrayList<>();
        for (Placed p : placed) {
            cells.addAll(p.unit().cells());
        }
        // Sorted by height so that blocks resting on others are shaped after their supports;
        // UPDATE_ALL here notifies and updates clients.
        cells.sort(Comparator.comparingInt(Vec3i::getY));
        for (BlockPos cell : cells) {
            BlockState state = level.getBlockState(cell);
            BlockState shaped = Block.updateFromNeighbourShapes(state, level, cell);
            if (shaped != state) {
                Block.updateOrDestroy(state, shaped, level, cell, Block.UPDATE_ALL);
            }
        }
        // Neighbours are notified last, once every shape is final, so no update sees a half-built
        // unit.
        for (BlockPos cell : cells) {
            level.updateNeighborsAt(cell, level.getBlockState(cell).getBlock());
        }
        int shortUnits = plan.count(BlueprintPlan.Status.SHORT);
        return new Result(placed.size(), plan.count(BlueprintPlan.Status.ALREADY),
                plan.count(BlueprintPlan.Status.BLOCKED), shortUnits, plan.missing());
    }

    /**
     * Takes the {@code cost} from the player's pockets, stacks without components first.
     *
     * @return one item of the first stack taken from, or {@link ItemStack#EMPTY} if the player has too few
     */
    static ItemStack take(ServerPlayer player, BlueprintUnits.Cost cost) {
        List<ItemStack> pockets = BlueprintPlan.pockets(player);
        int have = 0;
        // The total is counted first, so nothing is taken unless the whole cost can be paid.
        for (ItemStack stack : pockets) {
            if (stack.is(cost.item())) {
                have += stack.getCount();
            }
        }
        if (have < cost.count()) {
            return ItemStack.EMPTY;
        }
        List<ItemStack> order = new ArrayList<>(pockets);
        // Plain stacks sort before stacks with components; the sort is stable, so inventory order
        // holds within each group.
        order.sort(Comparator.comparing(candidate -> !candidate.getComponentsPatch().isEmpty())); // plain stacks first
        ItemStack paid = ItemStack.EMPTY;
        int left = cost.count();
        for (ItemStack stack : order) {
            if (left == 0) {
                break;
            }
            if (!stack.is(cost.item())) {
                continue;
            }
            if (paid.isEmpty()) {
                // Copied before shrink, so the returned stack still holds one item even when the
                // stack is used up.
                paid = stack.copyWithCount(1); // keeps the components of the first stack
            }
            int n = Math.min(left, stack.getCount());
            stack.shrink(n);
            left -= n;
        }
        player.getInventory().setChanged();
        return paid;
    }
}
