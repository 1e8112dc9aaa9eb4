/*
 * Block entity for the gas turbine generator: HeavyGeneratorBlockEntity runs the generator with
 * the GAS_TURBINE spec, and this class only gives it the energy of a fuel stack.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyGeneratorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** ガスタービン発電機 BE: パラメータは Tier3Specs 一箇所。 */
public class GasTurbineGeneratorBlockEntity extends HeavyGeneratorBlockEntity {
    public GasTurbineGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB4.GAS_TURBINE, Tier3Specs.GAS_TURBINE, 250_000L, pos, state);
    }

    @Override
    protected long joulesOf(ItemStack stack) {
        // The joule value comes from TurbineFuel, which also decides in the block which stacks
        // count as fuel.
        return TurbineFuel.joules(stack);
    }
}
