/** Stand-in for Minecraft's BlockStateModel (not the real class): the model of a block state: its parts. */
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.util.RandomSource;

import java.util.List;

/** A block state model. */
public interface BlockStateModel {
    /** Adds this model's parts (chosen with the random) to the list. */
    void collectParts(RandomSource random, List<BlockStateModelPart> output);

    /** A model with no parts. */
    BlockStateModel EMPTY = (random, output) -> {
    };
}
