/** Stand-in for Minecraft's BlockPlaceContext (not the real class): where a block item would place its block. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A use-on context for placing: the target is the clicked block if replaceable, else the block beside it. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this(player.level(), player, hand, stack, hit);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack,
            BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        // Uses the context-free check, unlike Minecraft, which passes this context so that, for
        // example, a slab can merge.
        this.replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced();
    }

    /** A context placing against the given position and face. */
    public static BlockPlaceContext at(BlockPlaceContext context, BlockPos pos, Direction face) {
        Vec3 center = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return new BlockPlaceContext(context.getLevel(), context.getPlayer(), context.getHand(),
                context.getItemInHand(), new BlockHitResult(center, face, pos, false));
    }

    /** The position the block goes to. */
    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    /** Whether the target position can take a block. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }

    /** The direction the player looks most along (down without a player). */
    public Direction getNearestLookingDirection() {
        return getNearestLookingDirections()[0];
    }

    /** Directions ordered from the one the player looks most along. */
    public Direction[] getNearestLookingDirections() {
        // Orders by look alone, but Minecraft puts the clicked face's opposite first when not
        // replacing the clicked block.
        Player player = getPlayer();
        Direction[] all = Direction.values().clone();
        if (player == null) {
            java.util.Arrays.sort(all, java.util.Comparator.comparingInt(d -> d == Direction.DOWN ? 0 : 1));
            return all;
        }
        Vec3 look = player.getLookAngle();
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(
                d -> -(d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z)));
        return all;
    }
}
