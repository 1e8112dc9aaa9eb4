package com.ralvivio.v1.washitsu.sliding;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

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
 * The panel's animation carrier, sitting on the lower half, and the record of its current motion.
 *
 * <p>The motion is stored as a pair: the game time it started and the openness it started from.
 * The openness at any later moment is computed from that pair with {@link SlidingMotion}, so a
 * motion can be reversed mid-way. The pair is saved and sent to clients with the update tag.
 */
public class SlidingPanelBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * These keys are stored in saves; renaming them makes saved panels load with the defaults.
     */
    private static final String TAG_TOGGLED_AT = "toggled_at";
    private static final String TAG_FROM_OPEN = "from_open";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** When the current motion started. */
    private long toggledAt = Long.MIN_VALUE;
    /** Where the leaf stood when it started. */
    private float fromOpen;

    public SlidingPanelBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState blockState) {
        super(type, pos, blockState);
    }

    public long toggledAt() {
        return toggledAt;
    }

    public float fromOpen() {
        return fromOpen;
    }

    /** Starts a motion at {@code gameTime} from the openness {@code fromOpen}. */
    public void toggled(final long gameTime, final float fromOpen) {
        this.toggledAt = gameTime;
        this.fromOpen = fromOpen;
        setChanged();
    }

    /** 0 closed, 1 open, at {@code gameTime + partialTick}, following the motion on its way. */
    public float opennessAt(final boolean open, final long gameTime, final float partialTick) {
        // The open target is passed in from the block state instead of being stored, so the entity
        // keeps only the start of the motion.
        return SlidingMotion.openness(fromOpen, open, SlidingMotion.progress(toggledAt, gameTime, partialTick));
    }

    /** Writes the motion pair; used for saving and for the update tag. */
    protected void writeMotion(final ValueOutput output) {
        output.putLong(TAG_TOGGLED_AT, toggledAt);
        output.putFloat(TAG_FROM_OPEN, fromOpen);
    }

    protected void readMotion(final ValueInput input) {
        this.toggledAt = input.getLongOr(TAG_TOGGLED_AT, Long.MIN_VALUE);
        this.fromOpen = input.getFloatOr(TAG_FROM_OPEN, 0.0f);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        writeMotion(output);
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        readMotion(input);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Only the motion pair is sent to clients, not the full saved data; problems while writing
        // are discarded.
        final TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        writeMotion(output);
        return output.buildResult();
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // No controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
