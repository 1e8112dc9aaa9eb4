/*
 * Base-cell entity for the manipulator that inherits all processing, binding the
 * HeavyBlockEntitiesB5.MANIPULATOR type to the Tier3Specs.MANIPULATOR spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class AutoCalibrationManipulatorBlockEntity extends HeavyProcessorBlockEntity {
    public AutoCalibrationManipulatorBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB5.MANIPULATOR, Tier3Specs.MANIPULATOR, pos, state);
    }
}
