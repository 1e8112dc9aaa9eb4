/*
 * A floor zither block whose state carries a part index (0 or 1), the inherited facing, and a
 * tuning. A click with an empty hand is sent on from useItemOn to useWithoutItem. There, sneaking
 * retunes every cell of the piece. A click on the top face works out which string lies under the
 * cursor and plays it at a pitch set by the tuning and string. Sounds and state changes happen
 * only on the server; the client just reports success so the hand swings.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.machine.PartLayout;
import com.ralvivio.v1.industry.machine.PartMachineBlock;
import com.ralvivio.v1.washitsu.furnishing.FrameTurn;
import com.ralvivio.v1.washitsu.furnishing.KotoStrings;
import com.ralvivio.v1.washitsu.placement.FurnitureCellsBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 琴 koto — a floor zither two cells long. Right-click the top to pluck the
 * string under the cursor; shift-right-click to retune.
 */
public class KotoZitherBlock extends FurnitureCellsBlock {
    /**
     * Handed to the base class through layout() to describe the piece's cells.
     */
    public static final PartLayout LAYOUT = new PartLayout(0, 0, 0, 1, 1);
    /**
     * Only two values exist, one for each cell of the piece.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 1);
    /**
     * Each cell stores the tuning; retune writes the same value to every cell so they stay in
     * agreement.
     */
    public static final EnumProperty<KotoTuning> TUNING = EnumProperty.create("tuning", KotoTuning.class);
    private static final PartMachineBlock.PlaceMessages MESSAGES = new PartMachineBlock.PlaceMessages(
            "ouka.washitsu.place.height", "ouka.washitsu.place.space", "ouka.washitsu.place.occupied");

    /**
     * Collision box is 8 px tall, while the outline below reaches 10 px, so the selection box
     * rises 2 px above the solid body; both are rotated per horizontal facing.
     */
    private static final Map<Direction, VoxelShape> BODY = Shapes.rotateHorizontal(
            Block.box(1, 0, 0, 15, 8, 16));
    private static final Map<Direction, VoxelShape> OUTLINE = Shapes.rotateHorizontal(
            Block.box(1, 0, 0, 15, 10, 16));

    public KotoZitherBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New zithers start in the first tuning, HIRA.
        registerDefaultState(defaultBlockState().setValue(TUNING, KotoTuning.HIRA));
    }

    @Override
    protected PartLayout layout() {
        return LAYOUT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected PartMachineBlock.PlaceMessages placeMessages() {
        return MESSAGES;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The base class adds its own properties first; TUNING is appended to them.
        builder.add(TUNING);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that the mirror implies for the current facing, so the
        // facing stays horizontal.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BODY.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand returns TRY_WITH_EMPTY_HAND so the game goes on to useWithoutItem; a held
        // item passes so that item's own use can run.
        if (stack.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Sneaking is checked before the face test, so a sneak-click on any face retunes instead
        // of plucking.
        if (player.isSecondaryUseActive()) {
            return retune(state, level, pos, player);
        }
        if (hit.getDirection() != Direction.UP) {
            return InteractionResult.PASS;
        }
        // Only the server plays the note; the client falls through to SUCCESS for the swing.
        if (level instanceof ServerLevel server) {
            Vec3 hitPos = hit.getLocation();
            // Hit coordinates are turned into pixel offsets inside the block (0 to 16), e.g. a hit
            // at pos.x + 0.5 gives 8.0. They are then re-expressed along the north axis for the
            // block's facing, so one string layout serves all rotations.
            double alongNorth = FrameTurn.northX(state.getValue(FACING),
                    (hitPos.x - pos.getX()) * 16.0, (hitPos.z - pos.getZ()) * 16.0);
            int string = KotoStrings.stringAt(alongNorth);
            KotoTuning tuning = state.getValue(TUNING);
            // The pitch depends on the tuning's ordinal, so reordering KotoTuning changes what
            // each string sounds like.
            float pitch = KotoStrings.pitch(tuning.ordinal(), string);
            SoundEvent pluck = KotoStrings.isHigh(string)
                    ? OukaSounds.KOTO_PLUCK_HIGH
                    : OukaSounds.KOTO_PLUCK;
            // A null player means everyone in range hears it, including the one who plucked.
            server.playSound(null, pos, pluck, SoundSource.BLOCKS, 0.9f, pitch);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Needs build permission; without it the click passes.
     */
    private InteractionResult retune(BlockState state, Level level, BlockPos pos, Player player) {
        if (!player.mayBuild()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            // The next tuning is computed once, from the clicked cell, so every cell gets the same
            // value even if they had drifted apart.
            KotoTuning next = state.getValue(TUNING).next();
            for (BlockPos cell : cells(basePos(pos, state), state)) {
                BlockState here = server.getBlockState(cell);
                // Cells that are no longer this block are skipped rather than overwritten.
                if (here.getBlock() == this) {
                    server.setBlock(cell, here.setValue(TUNING, next), Block.UPDATE_ALL);
                }
            }
            server.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1f);
            // The new tuning's name is shown only to the player who retuned, on the action bar.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(
                        Component.translatable("ouka.washitsu.koto", next.displayName()));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }
}
