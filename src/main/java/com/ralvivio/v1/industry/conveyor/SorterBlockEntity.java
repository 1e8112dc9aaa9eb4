package com.ralvivio.v1.industry.conveyor;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.SorterFilterComponent;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The sorter's state: six per-side filters, plus a round-robin cursor for its catch-all.
 *
 * <p>Everything else a sorter does is just a {@link RoutingNodeBlockEntity} — its six faces are the
 * outputs ({@code slotOf = Direction.ordinal}), it accepts cargo from any side, and routing is
 * {@link SorterRouting#route}.
 *
 * @see RoutingNodeBlockEntity
 * @see SorterRouting
 * @see SorterFilterComponent
 */
public class SorterBlockEntity extends RoutingNodeBlockEntity {

    private static final String TAG_FILTER = "filter";
    private static final String TAG_NEXT = "next_default";

    /** This sorter's six sides. A side with no rules is a catch-all side. */
    private SorterFilterComponent filter = SorterFilterComponent.EMPTY;

    /** The next catch-all side to try, so overflow cycles round the whole cube. */
    private int nextDefault;

    /** Set when the block is removed without dropping itself as an item. */
    private boolean dropSuppressed;

    public SorterBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.SORTER, pos, state);
    }

    public SorterFilterComponent filter() {
        return filter;
    }

    /** Replaces the filter (null means empty) and syncs the change to clients. */
    public void setFilter(SorterFilterComponent filter) {
        // Null and empty are the same state, so readers of filter never need a null check.
        this.filter = filter == null ? SorterFilterComponent.EMPTY : filter;
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            // Old and new state are the same object because only the block entity data changed;
            // the call exists to push the new filter to clients.
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- the node pattern ------------------------------------------------------------------

    @Override
    protected List<Direction> outputs() {
        // Face order here must match slotOf, since SorterRouting treats side indices as ordinals.
        return List.of(Direction.values());
    }

    @Override
    public int slotOf(Direction face) {
        // Slot numbers are ordinals 0 to 5, matching slots() and the rotation cursor's range.
        return face.ordinal();
    }

    @Override
    public int slots() {
        return 6;
    }

    @Override
    public boolean acceptsFrom(BlockPos source) {
        // Cargo is taken from every face, so a sorter can feed back into a line that fed it.
        return true; // from any side
    }

    @Override
    protected boolean route(ServerLevel level, ConveyorLane.Cargo<ItemStack> cargo, Predicate<Direction> deliver) {
        var faces = Direction.values();
        boolean[] labelled = new boolean[faces.length];
        boolean[] accepts = new boolean[faces.length];
        for (int i = 0; i < faces.length; i++) {
            // A closed face counts as unlabelled even with rules, so its rules never claim an
            // item.
            labelled[i] = !isClosed(faces[i]) && !filter.rules(faces[i]).isEmpty();
            // Accepts is only true on labelled sides; SorterRouting relies on that to keep
            // catch-all sides out of the filtered pass.
            accepts[i] = labelled[i] && filter.accepts(faces[i], cargo.item());
        }

        // The predicate maps the routing's side index back to a Direction, so faces must stay in
        // ordinal order.
        var routed = SorterRouting.route(labelled, accepts, nextDefault, side -> deliver.test(faces[side]));
        // The cursor is stored even when nothing was delivered; routing then returns it unchanged.
        nextDefault = routed.nextDefault();
        return routed.side() >= 0;
    }

    // --- the item --------------------------------------------------------------------------

    /** Remember that this one is vanishing, so {@link #preRemoveSideEffects} leaves the item alone. */
    public void suppressDrop() {
        // Must be called before the block is removed, because preRemoveSideEffects reads the flag
        // at removal time.
        dropSuppressed = true;
    }

    /**
     * What breaking this sorter yields: a sorter item carrying this block's components, filter included.
     */
    public ItemStack toItem() {
        var dropped = new ItemStack(OukaItems.SORTER);
        // The filter rides along through collectImplicitComponents, so placing the item restores
        // the rules.
        dropped.applyComponents(collectComponents());
        return dropped;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drop the sorter itself, carrying its filter.
        if (level instanceof ServerLevel serverLevel && !dropSuppressed) {
            // Only the server drops the item; a client-side removal would otherwise spawn a
            // duplicate.
            Block.popResource(serverLevel, pos, toItem());
        }
    }

    // --- components ------------------------------------------------------------------------

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        var carried = components.get(OukaDataComponents.SORTER_FILTER);
        // A stack without the component keeps the current filter rather than resetting it.
        if (carried != null) filter = carried;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty filter is left off the item, so blank sorters stay plain items.
        if (!filter.sides().isEmpty()) components.set(OukaDataComponents.SORTER_FILTER, filter);
    }

    // The filter travels as a component, so it is kept out of the item's saved block data.

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Without this the filter would be stored twice on the item, as a component and as block
        // data.
        output.discard(TAG_FILTER);
    }

    // --- persistence -----------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(TAG_FILTER, SorterFilterComponent.CODEC, filter);
        output.putInt(TAG_NEXT, nextDefault);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        filter = input.read(TAG_FILTER, SorterFilterComponent.CODEC).orElse(SorterFilterComponent.EMPTY);
        // floorMod keeps a corrupt or negative saved cursor within 0 to 5; for example, -1 loads
        // as 5.
        nextDefault = Math.floorMod(input.getIntOr(TAG_NEXT, 0), 6);
    }
}
