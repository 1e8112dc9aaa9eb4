/*
 * Hosts the statue's GeckoLib animation and drops the statue's item when the block is removed on
 * the server. Through PartMachineEntity, suppressDrop sets a flag that preRemoveSideEffects later
 * reads, so it must be called before removal for the drop to be skipped.
 */
package com.ralvivio.v1.sovereign.statue;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The statue's block entity: the GeckoLib animation host, which loops {@link #DORMANT}, and the place the statue item
 * is dropped from when the block is removed, unless the drop has been suppressed.
 */
public class WroughtIronStatueBlockEntity extends BlockEntity implements GeoBlockEntity, PartMachineEntity {
    /** The idle loop the statue plays. */
    public static final RawAnimation DORMANT = RawAnimation.begin().thenLoop("animation.wrought_iron_statue.dormant");

    /**
     * One cache per block entity, built from this instance and handed to GeckoLib through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Starts false, so removal drops the item by default; only suppressDrop sets it, and nothing
     * here clears it again.
     */
    private boolean dropSuppressed;

    public WroughtIronStatueBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.WROUGHT_IRON_STATUE, pos, state);
    }

    @Override
    public void suppressDrop() {
        this.dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // On the client the level is not a ServerLevel, so the item is only spawned server-side,
        // once per removal, as one stack of the block's own item.
        if (level instanceof ServerLevel server && !dropSuppressed) {
            Block.popResource(server, pos, new ItemStack(getBlockState().getBlock().asItem()));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller "main" with a transition of 0 ticks; the handler asks for DORMANT on every
        // call and setAndContinue keeps it running, so the loop never stops.
        controllers.add(new AnimationController<>("main", 0, state -> state.setAndContinue(DORMANT)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
