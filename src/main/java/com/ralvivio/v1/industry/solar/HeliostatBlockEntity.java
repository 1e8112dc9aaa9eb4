package com.ralvivio.v1.industry.solar;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Per-mirror state for a {@link HeliostatBlock}. Nothing ticks here and there are no animations.
 *
 * <p>The one piece of state is the link: the origin of the tower this mirror reports to, or
 * {@code null} for unlinked. It is saved and synced to clients.
 */
public class HeliostatBlockEntity extends BlockEntity implements GeoBlockEntity, PartMachineEntity {
    private static final String TAG_TOWER = "tower";

    /**
     * GeoBlockEntity requires a cache even though no controllers are registered.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Origin of the tower this mirror reports to, or {@code null} for unlinked. A position, not a
     * reference: the tower need not exist in the world.
     */
    private @Nullable BlockPos tower;

    /** World drop suppressed by {@link #suppressDrop()} during a whole-machine pickup. */
    private boolean dropSuppressed;

    public HeliostatBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.HELIOSTAT, pos, state);
    }

    /**
     * Lets a subclass supply its own registered entity type.
     */
    protected HeliostatBlockEntity(BlockEntityType<? extends HeliostatBlockEntity> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Origin of the linked tower, if any. */
    public Optional<BlockPos> tower() {
        return Optional.ofNullable(tower);
    }

    /**
     * Changes the link; when it actually changes, marks the entity dirty and sends a block update
     * so clients receive the new link.
     */
    void setTower(@Nullable BlockPos tower) {
        // If the link is unchanged, this returns early, so the entity is not marked dirty and no
        // block update is sent.
        if (Objects.equals(this.tower, tower)) {
            return;
        }
        // immutable() copies a mutable position, so later changes to the caller's BlockPos cannot
        // move the stored link.
        this.tower = tower == null ? null : tower.immutable();
        setChanged();
        if (level instanceof ServerLevel server) {
            // The same state is passed as old and new because only entity data changed;
            // UPDATE_CLIENTS pushes the update packet.
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The linked tower's origin, or {@code null} — for comparisons, where {@link Optional} is noise. */
    public @Nullable BlockPos towerOrNull() {
        return tower;
    }

    /**
     * The mirror's centre in world coordinates: the middle of the block column, 1.375 blocks above
     * the base.
     */
    public double[] mirrorCentre() {
        // A new array is returned on every call. 1.375 blocks is 22 model units (1.375 × 16).
        return new double[]{
            worldPosition.getX() + 0.5,
            worldPosition.getY() + 1.375,
            worldPosition.getZ() + 0.5
        };
    }

    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    /**
     * Drops the machine's own item when the mirror is removed, unless a whole-machine pickup
     * suppressed the drop.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);

        // Nothing drops on the client or after suppressDrop() was called.
        if (!(level instanceof ServerLevel server) || dropSuppressed) {
            return;
        }
        Block.popResource(server, pos, new ItemStack(getBlockState().getBlock().asItem()));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The key is left out when unlinked, so loading reads it as absent and restores null.
        if (tower != null) {
            output.store(TAG_TOWER, net.minecraft.core.BlockPos.CODEC, tower);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key clears any earlier link, which also unlinks the client on resync.
        tower = input.read(TAG_TOWER, net.minecraft.core.BlockPos.CODEC).orElse(null);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Encoding problems are discarded instead of reported.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // Same contents as saveAdditional, so clients know the link.
        if (tower != null) {
            output.store(TAG_TOWER, net.minecraft.core.BlockPos.CODEC, tower);
        }
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
