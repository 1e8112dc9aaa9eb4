package com.ralvivio.v1.washitsu.furniture;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Block entity for the brocade zabuton.
 *
 * <p>Holds whether the cushion is occupied and the game time that last changed. {@code changed_at}
 * gives the client an edge to time the squash animation against.
 */
public class BrocadeZabutonBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * Key names are shared by loading and the client update tag, so renaming one drops that field
     * from saves or sync.
     */
    private static final String TAG_OCCUPIED = "occupied";
    private static final String TAG_CHANGED_AT = "changed_at";

    /** Marks a state that has never changed. */
    public static final long NEVER = Long.MIN_VALUE;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private boolean occupied;
    /**
     * Starts as NEVER so a freshly placed cushion renders fully settled instead of playing a
     * squash from game time 0.
     */
    private long changedAt = NEVER;

    public BrocadeZabutonBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.BROCADE_ZABUTON, pos, state);
    }

    public boolean occupied() {
        return occupied;
    }

    public long changedAt() {
        return changedAt;
    }

    /**
     * Only records and sends an update when the value actually changes.
     */
    public void setOccupied(boolean value) {
        // Repeating the same value returns early, which keeps changedAt from restarting the
        // animation. With no level there is no game time to stamp.
        if (occupied == value || level == null) return;
        occupied = value;
        changedAt = level.getGameTime();
        // Old and new state are the same block state; the call only pushes the update packet so
        // clients see occupied and changed_at.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        occupied = input.getBooleanOr(TAG_OCCUPIED, false);
        // A missing changed_at reads as NEVER, so the animation shows as finished after loading.
        changedAt = input.getLongOr(TAG_CHANGED_AT, NEVER);
    }
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries exactly the two fields the client needs to time the squash.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putBoolean(TAG_OCCUPIED, occupied);
        output.putLong(TAG_CHANGED_AT, changedAt);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No controllers; the cache only exists so GeckoLib treats this block entity as animatable.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
