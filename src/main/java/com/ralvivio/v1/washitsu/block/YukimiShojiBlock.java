package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;
import com.ralvivio.v1.washitsu.sliding.YukimiGlass;
import com.ralvivio.v1.washitsu.sliding.YukimiShojiBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A shoji panel with a second sliding sheet of snow glass, toggled by right-clicking the
 * window area while the panel is closed. The panel core is the generic
 * {@link SlidingPanelBlock}; the glass animation lives on its
 * {@link com.ralvivio.v1.washitsu.sliding.YukimiShojiBlockEntity}.
 */
public class YukimiShojiBlock extends SlidingPanelBlock {

    /** Whether the snow-glass sheet is raised; {@code false} by default. */
    public static final BooleanProperty GLASS_UP = BooleanProperty.create("glass_up");

    public YukimiShojiBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(GLASS_UP, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(GLASS_UP);
    }

    @Override
    protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() {
        return OukaBlockEntities.YUKIMI_SHOJI;
    }

    @Override
    protected SoundEvent openSound() {
        return OukaSounds.DOOR_SHOJI_SLIDE;
    }

    @Override
    protected SoundEvent closeSound() {
        return OukaSounds.DOOR_SHOJI_CLOSE;
    }

    /** Only the lower half hosts the block entity. */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half gets no block entity, so glass animation state lives only at the lower
        // position.
        return isLower(state) ? new YukimiShojiBlockEntity(blockEntityType(), pos, state)
                : null;
    }

    /** Window hits on a closed panel slide the glass; everything else gets the stock
     *  open/close handling. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only a closed panel slides its glass. The hit height is taken relative to this half,
        // about 0 to 1, and doorY is told whether this is the upper half.
        if (!state.getValue(OPEN) && YukimiGlass.inWindow(
                YukimiGlass.doorY(!isLower(state), hit.getLocation().y - pos.getY()))) {
            if (level instanceof ServerLevel server) {
                slideGlass(server, pos, state, player);
                // Only the server flips the state and starts the slide.
                return InteractionResult.SUCCESS_SERVER;
            }
            // The client just reports success and waits for the server's change to sync.
            return InteractionResult.SUCCESS;
        }
        // Open panels and hits outside the window fall back to the normal open and close handling.
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    /** Flip the glass pose, restart its slide on the block entity and play the sound. */
    protected void slideGlass(ServerLevel level, BlockPos pos, BlockState state,
            @Nullable Entity who) {
        boolean up = !state.getValue(GLASS_UP);
        BlockPos lower = lowerPos(pos, state);
        // GLASS_UP is written only at the clicked position, which may be either half. The other
        // half's state is not touched here.
        level.setBlock(pos, state.setValue(GLASS_UP, up), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        // Without a block entity at the lower half, no animation restarts, but the sound and game
        // event still fire.
        if (level.getBlockEntity(lower) instanceof YukimiShojiBlockEntity panel) {
            long now = level.getGameTime();
            // The state here is the one read before setBlock, so this passes the value from before
            // the toggle.
            panel.glassToggled(now, panel.glassRiseAt(state.getValue(GLASS_UP), now, 0f));
        }
        level.playSound(null, lower, OukaSounds.YUKIMI_GLASS_SLIDE,
                SoundSource.BLOCKS, 0.8f, 0.95f + level.getRandom().nextFloat() * 0.1f);
        level.gameEvent(who, GameEvent.BLOCK_CHANGE, lower);
    }
}
