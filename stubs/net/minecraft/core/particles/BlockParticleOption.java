/** Stand-in for Minecraft's BlockParticleOption (not the real class): a block-crumb particle of one block state. */
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Block crumbs showing a state. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
