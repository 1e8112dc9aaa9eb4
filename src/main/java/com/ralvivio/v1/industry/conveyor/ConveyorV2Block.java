package com.ralvivio.v1.industry.conveyor;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A conveyor tier with its own speed; the same shapes and routing. */
public class ConveyorV2Block extends ConveyorBlock {

    public ConveyorV2Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public int speed() {
        // Overrides the base tier's speed; routing and shapes are inherited unchanged.
        return 64;
    }
}
