/*
 * Two-cell tatami piece built on FurnitureCellsBlock. The overrides here supply the base with its
 * part layout, its PART property and the translation keys for failed placement. Any held item
 * passes. An empty-hand click by a player allowed to build sets the heri border on every cell of
 * the piece to one new value, with a rearrange sound and an action-bar message.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;
import com.ralvivio.v1.washitsu.placement.FurnitureCellsBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/** 榻榻米：兩格家具，空手單擊切換所有格的緣（heri）。 */
public class TatamiBlock extends FurnitureCellsBlock {

    public static final PartLayout LAYOUT = new PartLayout(0, 0, 0, 1, 1);
    /**
     * Two values, 0 and 1, index the cells of the piece.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 1);
    public static final EnumProperty<Heri> HERI = EnumProperty.create("heri", Heri.class);

    private static final PartMachineBlock.PlaceMessages MESSAGES = new PartMachineBlock.PlaceMessages(
            "ouka.washitsu.place.height", "ouka.washitsu.place.space", "ouka.washitsu.place.occupied");

    public TatamiBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts from the inherited default, so any defaults set by the base class survive; only
        // HERI is set, to BLACK.
        registerDefaultState(defaultBlockState().setValue(HERI, Heri.BLACK));
    }

    @Override protected PartLayout layout() { return LAYOUT; }
    @Override public IntegerProperty partProperty() { return PART; }
    @Override protected PartMachineBlock.PlaceMessages placeMessages() { return MESSAGES; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(HERI);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as a rotation of FACING. For example, LEFT_RIGHT turns a
        // north-facing piece 180° to south and leaves an east-facing one unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    /** 手持物品時穿過，空手交給 useWithoutItem。 */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // A held item returns PASS and keeps its normal use; only an empty hand goes on to
        // useWithoutItem.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.mayBuild()) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        // The next value comes from the clicked cell and is written to every cell, so even cells
        // that differed end up matching.
        Heri next = state.getValue(HERI).next();
        // Cells are found from the base position, so clicking either cell changes the whole piece.
        for (BlockPos cell : cells(basePos(pos, state), state)) {
            BlockState s = sl.getBlockState(cell);
            // A position that no longer holds this block is skipped, so the loop never replaces
            // another block's state.
            if (s.getBlock() == this) sl.setBlock(cell, s.setValue(HERI, next), Block.UPDATE_ALL);
        }
        sl.playSound(null, pos, OukaSounds.TATAMI_REARRANGE, SoundSource.BLOCKS, 0.8f, 1.0f);
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("ouka.washitsu.heri", next.displayName()));
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
