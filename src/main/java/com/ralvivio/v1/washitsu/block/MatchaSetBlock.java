/*
 * A tea-set piece that sits on the floor or on a table, using the shape that matches where it
 * rests. A MatchaSetBlockEntity holds its stage. A server-side empty-hand click starts whisking
 * when the set is idle and serves the drink when it is ready. Each player's next allowed drink
 * time is kept as an absolute game tick in a player attachment. The ticker sends each side to the
 * block entity's client or server tick.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.furniture.MatchaCeremony;
import com.ralvivio.v1.washitsu.furniture.MatchaSetBlockEntity;
import com.ralvivio.v1.washitsu.placement.TablePieceBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * 茶道具一式 — a tea set. Interacting with an empty hand whisks the matcha; once it is
 * ready, interacting again drinks it, fully healing the drinker and granting Haste. Each
 * player may drink again only after a cooldown.
 */
public class MatchaSetBlock extends TablePieceBlock {
    /** Lang key for the "the tea needs a moment" overlay message; arg 0 is seconds left. */
    public static final String WAIT_KEY = "ouka.washitsu.matcha.wait";

    /** Shape when standing on the floor. */
    private static final VoxelShape FLOOR = Block.box(4, 0, 4, 12, 5, 12);
    /** Shape when resting on a table, lowered onto its top. */
    private static final VoxelShape TABLE = Block.box(4, -10, 4, 12, -5, 12);

    public MatchaSetBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape floorShape() {
        return FLOOR;
    }

    @Override
    protected VoxelShape tableShape() {
        return TABLE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Only an empty hand interacts.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // All three checks must match; otherwise the result is plain SUCCESS with no state change,
        // even on the server.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer drinker
                && level.getBlockEntity(pos) instanceof MatchaSetBlockEntity set) {
            // Game time is the clock for both the whisk start and the drink cooldown.
            long now = server.getGameTime();
            switch (set.stage()) {
                case IDLE -> {
                    set.startWhisking(now);
                    // Pitch is randomised between 0.95 and 1.05 so repeated whisks sound a little
                    // different.
                    server.playSound(null, pos, OukaSounds.MATCHA_WHISK, SoundSource.BLOCKS,
                            0.8f, 0.95f + server.getRandom().nextFloat() * 0.1f);
                    server.gameEvent(player, GameEvent.BLOCK_ACTIVATE, pos);
                }
                case READY -> drink(server, pos, set, drinker, now);
                default -> { } // Already whisking: nothing to do.
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS; // Client: hand swing.
    }

    private void drink(ServerLevel server, BlockPos pos, MatchaSetBlockEntity set,
            ServerPlayer drinker, long now) {
        // A player who has never drunk reads as Long.MIN_VALUE, the earliest possible tick.
        long readyAt = drinker.getAttachedOrElse(OukaAttachments.MATCHA_READY_AT, Long.MIN_VALUE);
        // On refusal, only the wait message is sent and the method returns early, so the set stays
        // READY and the tea is not used up.
        if (!MatchaCeremony.mayDrink(now, readyAt)) {
            drinker.sendOverlayMessage(
                    Component.translatable(WAIT_KEY, MatchaCeremony.secondsLeft(now, readyAt)));
            return;
        }
        drinker.setHealth(drinker.getMaxHealth());
        drinker.addEffect(new MobEffectInstance(MobEffects.HASTE, MatchaCeremony.HASTE_TICKS,
                MatchaCeremony.HASTE_AMPLIFIER));
        // The cooldown is stored as an absolute tick, now + COOLDOWN_TICKS, and later compared
        // against the game time.
        drinker.setAttached(OukaAttachments.MATCHA_READY_AT, now + MatchaCeremony.COOLDOWN_TICKS);
        // The block entity is told of the drink only after the effects are applied.
        set.drunk();
        server.playSound(null, pos, SoundEvents.GENERIC_DRINK.value(), SoundSource.PLAYERS, 0.8f, 1f);
        server.gameEvent(drinker, GameEvent.DRINK, pos);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MatchaSetBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Other block-entity types get no ticker.
        if (type != OukaBlockEntities.MATCHA_SET) {
            return null;
        }
        // The cast is sound because the type was just matched to MATCHA_SET; each side calls its
        // own tick method.
        return level.isClientSide()
                ? (lvl, p, s, be) -> MatchaSetBlockEntity.clientTick(lvl, p, s, (MatchaSetBlockEntity) be)
                : (lvl, p, s, be) -> MatchaSetBlockEntity.serverTick(lvl, p, s, (MatchaSetBlockEntity) be);
    }
}
