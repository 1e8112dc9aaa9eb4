package com.ralvivio.v1.industry.conveyor;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The splitter's state: one round-robin cursor over the three faces its input feeds.
 *
 * <p>The outputs follow from the block's facing (left, front, right) and the only input is the block
 * behind it; see {@link SplitterRouting} for the turn rule.
 */
public class SplitterBlockEntity extends RoutingNodeBlockEntity {

    private static final String TAG_NEXT = "next";

    /** Where the next item tries first. Saved, so the rotation survives a reload. */
    private int next;

    public SplitterBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.SPLITTER, pos, state);
    }

    private Direction facing() {
        return getBlockState().getValue(SplitterBlock.FACING);
    }

    // --- the node pattern ------------------------------------------------------------------

    @Override
    protected List<Direction> outputs() {
        Direction facing = facing();
        // The output indices 0, 1 and 2 are left, front and right; SplitterRouting turns over this
        // order.
        return List.of(facing.getCounterClockWise(), facing, facing.getClockWise());
    }

    @Override
    public int slotOf(Direction face) {
        // A face that is not an output gives -1.
        return outputs().indexOf(face);
    }

    @Override
    public int slots() {
        return 3;
    }

    @Override
    public boolean acceptsFrom(BlockPos source) {
        // Only the block behind the splitter feeds it.
        return source.equals(worldPosition.relative(facing().getOpposite()));
    }

    @Override
    protected boolean route(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo, Predicate<Direction> deliver) {
        var outputs = outputs();
        // The lambda turns the routing index into a face through the list fetched once above.
        int used = SplitterRouting.route(next, output -> deliver.test(outputs.get(output)));
        if (used < 0) {
            return false; // held, and the turn is not spent
        }
        // Only a delivery advances the turn; for example, a delivery on output 2 makes the next
        // item try output 0 first.
        this.next = SplitterRouting.after(used);
        return true;
    }

    // --- persistence -----------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(TAG_NEXT, next);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // floorMod keeps a corrupt saved value within 0 to 2.
        next = Math.floorMod(input.getIntOr(TAG_NEXT, 0), SplitterRouting.OUTPUTS);
    }
}
