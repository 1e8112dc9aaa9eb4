package com.ralvivio.v1.gear.blueprint;

import com.ralvivio.v1.common.shelter.OperatingShelterBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * What placing a blueprint would do, unit by unit, without changing the world.
 *
 * <p>A {@link Unit} holds the cells of one placement and what it costs.
 */
public final class BlueprintPlan {

    public enum Status {
        /** Can be placed and paid for. */
        PLACE,
        /** Could be placed, but the player lacks the items. */
        SHORT,
        /** The cells are occupied or the player may not place it. */
        BLOCKED,
        /** The blocks are already there. */
        ALREADY
    }

    /** The cells of one unit with their states, the primary cell first. */
    public record Unit(List<BlockPos> cells, List<BlockState> states, BlueprintUnits.Cost cost, Status status) {
        public BlockPos primary() {
            return cells.getFirst();
        }

        public BlockState state() {
            return states.getFirst();
        }
    }

    private final List<Unit> units;
    private final Map<Item, Integer> missing;

    private BlueprintPlan(List<Unit> units, Map<Item, Integer> missing) {
        this.units = List.copyOf(units);
        this.missing = Map.copyOf(missing);
    }

    public List<Unit> units() {
        return units;
    }

    /** The items lacking for the placeable units, and how many of each. */
    public Map<Item, Integer> missing() {
        return missing;
    }

    public int count(Status status) {
        int n = 0;
        for (Unit unit : units) {
            // The record field is read directly; it is the same value as status().
            if (unit.status == status) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds the plan. Only reads the world and the inventory.
     */
    public static BlueprintPlan of(Level level, Player player, Blueprint blueprint, BlueprintFrame frame) {
        // The insertion order is y, then z, then x, so units are planned and placed bottom layer
        // first.
        Map<BlockPos, BlockState> wanted = new LinkedHashMap<>();
        Rotation rotation = frame.fromNorth();
        for (int y = 0; y < blueprint.height(); y++) {
            for (int z = 0; z < blueprint.depth(); z++) {
                for (int x = 0; x < blueprint.width(); x++) {
                    BlockState state = blueprint.at(x, y, z);
                    if (!state.isAir()) {
                        wanted.put(frame.world(x, y, z), state.rotate(rotation));
                    }
                }
            }
        }
        // null with infinite materials: nothing is counted
        Map<Item, Integer> available = player.hasInfiniteMaterials() ? null : available(player);
        Map<Item, Integer> needed = new LinkedHashMap<>();
        List<Unit> units = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> entry : wanted.entrySet()) {
            BlockState state = entry.getValue();
            // Companion cells never start a unit; they only enter one through the primary cell's
            // cells list.
            if (BlueprintUnits.isCompanion(state)) {
                continue; // placed along with its primary cell
            }
            List<BlockPos> cells = BlueprintUnits.cells(entry.getKey(), state);
            List<BlockState> states = new ArrayList<>(cells.size());
            for (BlockPos cell : cells) {
                // A cell outside the blueprint, or one holding air, gives null here and drops the
                // whole unit.
                states.add(wanted.get(cell));
            }
            if (states.contains(null)) {
                continue; // the unit is not whole in the blueprint
            }
            BlueprintUnits.Cost cost = BlueprintUnits.cost(state);
            Status status = placeable(level, player, cells, states);
            if (status == Status.PLACE && available != null) {
                // Needed counts every unit that passed placement, paid for or not, so missing
                // shows the full shortfall for all of them.
                needed.merge(cost.item(), cost.count(), Integer::sum);
                int have = available.getOrDefault(cost.item(), 0);
                if (have >= cost.count()) {
                    // Stock is used up in plan order, so earlier units are paid for first and
                    // later ones turn SHORT.
                    available.put(cost.item(), have - cost.count());
                } else {
                    status = Status.SHORT;
                }
            }
            units.add(new Unit(List.copyOf(cells), List.copyOf(states), cost, status));
        }
        Map<Item, Integer> missing = new LinkedHashMap<>();
        if (available != null) {
            // Counted afresh because available was already drawn down by the loop above.
            Map<Item, Integer> owned = available(player);
            needed.forEach((item, count) -> {
                int lacking = count - owned.getOrDefault(item, 0);
                if (lacking > 0) {
                    missing.put(item, lacking);
                }
            });
        }
        return new BlueprintPlan(units, missing);
    }

    /**
     * Whether the unit can be placed as a whole now.
     */
    static Status placeable(Level level, Player player, List<BlockPos> cells, List<BlockState> states) {
        boolean already = true;
        for (int i = 0; i < cells.size(); i++) {
            // Compares blocks only, not states, so a block turned another way still counts as
            // ALREADY.
            if (!level.getBlockState(cells.get(i)).is(states.get(i).getBlock())) {
                already = false;
            }
        }
        if (already) {
            return Status.ALREADY;
        }
        // permissions
        if (states.getFirst().getBlock() instanceof GameMasterBlock && !player.canUseGameMasterBlocks()) {
            return Status.BLOCKED;
        }
        for (BlockState wanted : states) {
            if (wanted.getBlock() instanceof OperatingShelterBlock
                    && !OperatingShelterBlock.mayOperate(player)) {
                return Status.BLOCKED;
            }
        }
        CollisionContext collision = CollisionContext.placementContext(player);
        // A single blocked cell blocks the whole unit; units are never placed in part.
        for (int i = 0; i < cells.size(); i++) {
            BlockPos cell = cells.get(i);
            BlockState have = level.getBlockState(cell);
            if (level.isOutsideBuildHeight(cell)
                    || !level.mayInteract(player, cell)
                    || !have.canBeReplaced()
                    || !level.isUnobstructed(states.get(i), cell, collision)) {
                return Status.BLOCKED;
            }
        }
        return Status.PLACE;
    }

    /** Item counts across the main inventory and the offhand. */
    static Map<Item, Integer> available(Player player) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (ItemStack stack : pockets(player)) {
            if (!stack.isEmpty()) {
                counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        }
        return counts;
    }

    /** The stacks payment can come from: the main inventory and the offhand. */
    static List<ItemStack> pockets(Player player) {
        List<ItemStack> pockets = new ArrayList<>(player.getInventory().getNonEquipmentItems());
        // The offhand is added after the main inventory, so it pays last among stacks of equal
        // rank.
        pockets.add(player.getOffhandItem());
        return pockets;
    }
}
