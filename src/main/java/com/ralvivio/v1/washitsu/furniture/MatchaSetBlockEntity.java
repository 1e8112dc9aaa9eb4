/*
 * Runs the matcha set's stage machine on the server and mirrors it to clients. startWhisking
 * stamps the game time and enters WHISKING, serverTick moves the set to READY once
 * MatchaCeremony.whisked reports enough elapsed ticks, and drunk returns it to IDLE. Every change
 * goes through set, which marks the entity for saving and pushes a client update built by
 * getUpdateTag. Clients read the stage and start time to pose the whisk through FurnitureMotion
 * and to puff steam while READY.
 */
package com.ralvivio.v1.washitsu.furniture;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity for the matcha set: tracks the ceremony stage and when whisking started, and syncs
 * both to clients for rendering.
 */
public class MatchaSetBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * These keys are shared by the disk save and the client sync, so loadAdditional reads both
     * kinds of tag the same way.
     */
    private static final String TAG_STAGE = "stage";
    private static final String TAG_STARTED_AT = "started_at";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private MatchaCeremony.Stage stage = MatchaCeremony.Stage.IDLE;
    /**
     * The start time is kept after READY because FurnitureMotion.whisk times the whisk's
     * withdrawal from it.
     */
    private long startedAt;

    public MatchaSetBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.MATCHA_SET, pos, state);
    }

    public MatchaCeremony.Stage stage() {
        return stage;
    }

    public long startedAt() {
        return startedAt;
    }

    /**
     * The time is assigned before set sends the update, so the client receives the new stage and
     * its start time together.
     */
    public void startWhisking(long gameTime) {
        startedAt = gameTime;
        set(MatchaCeremony.Stage.WHISKING);
    }

    /** Resets the set once the tea has been drunk. */
    public void drunk() {
        set(MatchaCeremony.Stage.IDLE);
    }

    /**
     * If level is null, the stage is still stored and marked for saving, but no client update is
     * sent.
     */
    private void set(MatchaCeremony.Stage value) {
        stage = value;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Moves a whisking set to READY once the whisking time has passed.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MatchaSetBlockEntity matcha) {
        // For example, with startedAt 1000 and WHISK_TICKS 40, the set turns READY at game time
        // 1040. Only a WHISKING set is checked, so IDLE and READY sets stay as they are.
        if (matcha.stage == MatchaCeremony.Stage.WHISKING && MatchaCeremony.whisked(level.getGameTime() - matcha.startedAt)) {
            matcha.set(MatchaCeremony.Stage.READY);
        }
    }

    /**
     * Now and then puffs steam from a ready bowl.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, MatchaSetBlockEntity matcha) {
        RandomSource random = level.getRandom();
        // This gives each ready bowl a one-in-six chance of steam per client tick.
        if (matcha.stage == MatchaCeremony.Stage.READY && random.nextInt(6) == 0) {
            // On a table the bowl sits lower, so the steam starts lower too.
            double drop = state.hasProperty(TablePieceBlock.ON_TABLE)
                    && state.getValue(TablePieceBlock.ON_TABLE) ? 0.625 : 0.0;
            // The spawn point jitters up to 0.06 blocks either way around the block's centre, and
            // the steam drifts slowly upward.
            level.addParticle(OukaParticles.STEAM,
                    pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.12,
                    pos.getY() + 0.3 - drop,
                    pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.12,
                    0.0, 0.015, 0.0);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The stage is stored by ordinal, so reordering Stage would change what saved sets load
        // as.
        output.putInt(TAG_STAGE, stage.ordinal());
        output.putLong(TAG_STARTED_AT, startedAt);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        stage = MatchaCeremony.Stage.byId(input.getIntOr(TAG_STAGE, 0));
        // Missing keys load as an IDLE set with start time 0, and byId maps any unknown ordinal to
        // IDLE.
        startedAt = input.getLongOr(TAG_STARTED_AT, 0L);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        // These fields match saveAdditional, so the client sees the same stage and start time that
        // the server saves.
        output.putInt(TAG_STAGE, stage.ordinal());
        output.putLong(TAG_STARTED_AT, startedAt);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No controllers; the whisk is posed from FurnitureMotion using the stage and started_at.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
