package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.sliding.ScreenJoinery;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Shikii — the sill rail under a row of sliding screens. Its axis follows the
 * screen row for the player's facing.
 */
public class ShikiiSillBlock extends HorizontalAxisBlock {

    public ShikiiSillBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected Direction.Axis axisFor(BlockPlaceContext context) {
        // The axis runs along the screen row for the player's facing, so a sill lines up under
        // screens placed from the same view.
        return ScreenJoinery.rowAxis(context.getHorizontalDirection());
    }
}
