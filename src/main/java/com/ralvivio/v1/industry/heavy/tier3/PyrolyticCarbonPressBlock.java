/*
 * Binds the pyrolytic carbon press to Tier3Specs.CARBON_PRESS and to
 * HeavyBlockEntities.CARBON_PRESS. It supplies HeavyMachineBlock with the spec, the part property,
 * the base-cell block entity and the ticker. Structure handling and placement stay with the
 * parent, and this class only picks the concrete types.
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

/**
 * 热解碳压机多方块本体;结构与工艺参数见 {@link Tier3Specs}。
 */
public class PyrolyticCarbonPressBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.CARBON_PRESS.layout();
    /**
     * Part values span 0 to the layout's part count minus one, read from LAYOUT declared just
     * above.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public PyrolyticCarbonPressBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<PyrolyticCarbonPressBlock> codec() {
        return simpleCodec(PyrolyticCarbonPressBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.CARBON_PRESS;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new PyrolyticCarbonPressBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base cell ticks; every other cell of the press gets no ticker.
        if (!isBase(state)) {
            return null;
        }
        // The side chooses between the client and server ticks. Both cast the entity to
        // HeavyMachineBlockEntity and rely on createTickerHelper to match the type first.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.CARBON_PRESS,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntities.CARBON_PRESS,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
