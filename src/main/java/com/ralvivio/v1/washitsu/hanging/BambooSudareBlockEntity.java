package com.ralvivio.v1.washitsu.hanging;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The roll's bookkeeping: the game tick of the last change and the cover it
 * started from. The rendered cover is derived from these via {@link SudareRoll}.
 */
public class BambooSudareBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * These keys are shared by the save and the client update tag, so both carry the same pair.
     */
    private static final String TAG_CHANGED_AT = "changed_at";
    private static final String TAG_FROM_COVER = "from_cover";

    /**
     * This cache is required by the GeoBlockEntity interface, even though no controller is
     * registered.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(
            this);

    /**
     * {@link Long#MIN_VALUE} means "settled".
     */
    private long changedAt = Long.MIN_VALUE;

    /**
     * Where the roll stands when {@link #changedAt} was stamped. This is what
     * makes a reversal continue the drawing instead of jumping.
     */
    private float fromCover = SudareRoll.cover(0);

    public BambooSudareBlockEntity(BlockPos pos, BlockState state) {
        this(OukaBlockEntities.BAMBOO_SUDARE, pos, state);
    }

    public BambooSudareBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public long changedAt() {
        return changedAt;
    }

    public float fromCover() {
        return fromCover;
    }

    /** Stamp a new move, leaving the current cover as the ease-out's start. */
    public void rolled(long gameTime, float from) {
        changedAt = gameTime;
        fromCover = from;
        setChanged();
    }

    /**
     * Copy another column's clock instead of starting our own.
     */
    public void follow(BambooSudareBlockEntity column) {
        // Takes both values from the other column, so both columns ease from the same start on the
        // same tick and stay in step.
        rolled(column.changedAt, column.fromCover);
    }

    /** The cover this column should render at, for the given game time. */
    public float coverAt(int level, long gameTime, float partialTick) {
        // A settled clock gives progress 1, so this returns the target cover for the level.
        return SudareRoll.coverAt(fromCover, level,
                SudareRoll.progress(changedAt, gameTime, partialTick));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(TAG_CHANGED_AT, changedAt);
        output.putFloat(TAG_FROM_COVER, fromCover);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key reads as settled, starting from full cover. An old save then shows the
        // current level without any roll.
        changedAt = input.getLongOr(TAG_CHANGED_AT, Long.MIN_VALUE);
        fromCover = input.getFloatOr(TAG_FROM_COVER, SudareRoll.cover(0));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The client receives the contents of getUpdateTag below, so it can ease from the same
        // stamp the server wrote.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the clock and its starting cover are sent; the client derives the rendered cover
        // from them on its own.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putLong(TAG_CHANGED_AT, changedAt);
        output.putFloat(TAG_FROM_COVER, fromCover);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controller; the roll is computed from the game clock.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
