/*
 * Defines the laser ablation bed as a multi-block machine whose structure and process come from
 * Tier3Specs.LASER_BED. The block answers HeavyMachineBlock's hooks with concrete values: the
 * spec, the part property, the base-cell block entity and the ticker. The parent does the
 * structure handling, and this class only binds it to the bed's types.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/** 激光烧蚀床方块:工艺多方块;结构与工艺参数见 {@link Tier3Specs}。 */
public class LaserAblationBedBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.LASER_BED.layout();
    /**
     * Part values run from 0 to the layout's part count minus one; a layout of 8 parts, for
     * example, allows 0 through 7. This relies on LAYOUT being declared above, since static fields
     * initialise in order.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public LaserAblationBedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<LaserAblationBedBlock> codec() {
        return simpleCodec(LaserAblationBedBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.LASER_BED;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new LaserAblationBedBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base cell ticks; every other cell of the structure gets no ticker.
        if (!isBase(state)) {
            return null;
        }
        // Client and server get separate static ticks, and both cast to HeavyMachineBlockEntity.
        // createTickerHelper returns null when the requested type is not the bed's.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB5.LASER_BED,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB5.LASER_BED,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
