/*
 * Defines the multi-part hot isostatic press block. It takes its part count and process from the
 * ISOSTATIC_PRESS spec, creates the matching entity and ticks only through its base part. Its
 * block-entity type comes from HeavyBlockEntities.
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

public class HotIsostaticPressBlock extends HeavyMachineBlock {

    /**
     * The part count comes from the spec's layout. The blockstate values are fixed by it.
     */
    public static final PartLayout LAYOUT = Tier3Specs.ISOSTATIC_PRESS.layout();
    /**
     * PART has to follow LAYOUT, which it reads. IntegerProperty needs max above min, so the
     * layout must have at least two parts.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public HotIsostaticPressBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HotIsostaticPressBlock> codec() {
        // The codec rebuilds the block from its properties through this constructor.
        return simpleCodec(HotIsostaticPressBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        // This matches the spec HotIsostaticPressBlockEntity passes, so block and entity share one
        // spec.
        return Tier3Specs.ISOSTATIC_PRESS;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The constructor binds the entity to HeavyBlockEntities.ISOSTATIC_PRESS, the type the
        // ticker below expects.
        return new HotIsostaticPressBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Parts other than the base get no ticker, so the machine ticks once per game tick rather
        // than once per part.
        if (!isBase(state)) return null;
        // The type guard ties ticking to the ISOSTATIC_PRESS type. A mismatch gives no ticker.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.ISOSTATIC_PRESS, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntities.ISOSTATIC_PRESS, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, (HeavyMachineBlockEntity) be));
    }
}
