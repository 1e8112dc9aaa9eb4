/*
 * Sliding fusuma panel that relies on the SlidingPanelBlock base for a plain click. The overrides
 * here give the base its block entity type and its open and close sounds. A sneaking click instead
 * switches the PAPER property to the other TaikoPaper value. It writes only the clicked position's
 * state, plays a wood place sound and shows the new paper name in the player's action bar.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** 太鼓襖 — 滑動隔扇，單擊滑動、蹲身單擊切換紙面（奶油 / 藏青）。 */
public class TaikoFusumaBlock extends SlidingPanelBlock {

    /**
     * Block states store the property by each value's serialized name, so those names must stay
     * stable for saved worlds and blockstate files.
     */
    public static final EnumProperty<TaikoPaper> PAPER = EnumProperty.create("paper", TaikoPaper.class);

    public TaikoFusumaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts from the inherited default state, so the base class's defaults are kept and only
        // PAPER is set, to CREAM.
        registerDefaultState(defaultBlockState().setValue(PAPER, TaikoPaper.CREAM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call keeps the panel's inherited properties. Without adding PAPER here, the
        // constructor's setValue would throw because the state would lack the property.
        super.createBlockStateDefinition(builder);
        builder.add(PAPER);
    }

    @Override
    protected BlockEntityType<SlidingPanelBlockEntity> blockEntityType() {
        return OukaBlockEntities.TAIKO_FUSUMA;
    }

    @Override
    protected SoundEvent openSound() {
        return OukaSounds.DOOR_FUSUMA_SLIDE;
    }

    @Override
    protected SoundEvent closeSound() {
        return OukaSounds.DOOR_FUSUMA_CLOSE;
    }

    /** 單擊滑動，蹲身單擊切換紙面。 */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Sneaking (secondary use) is the only thing that separates the two actions; any other
        // click goes to the base class's slide.
        if (!player.isSecondaryUseActive()) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        if (!player.mayBuild()) return InteractionResult.PASS;
        // The client side only reports success; the changed state reaches it from the server
        // through UPDATE_ALL.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        TaikoPaper next = state.getValue(PAPER).next();
        sl.setBlock(pos, state.setValue(PAPER, next), Block.UPDATE_ALL);
        sl.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1.1f);
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("ouka.washitsu.taiko", next.displayName()));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
