package com.ralvivio.v1.industry.assembly.cell;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.PrecisionAssemblyCellPayload;
import com.ralvivio.v1.industry.assembly.AssemblyNgRecipes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Receives the cell's screen-to-server actions and enforces the boundary: nothing a client sends is allowed
 *  to act on a machine its sender cannot reach. */
public final class PrecisionAssemblyCellRequest {
    private PrecisionAssemblyCellRequest() {
    }

    /**
     * Validates and applies one action, {@code true} if it did anything.
     */
    public static boolean receive(ServerPlayer player, PrecisionAssemblyCellPayload payload) {
        String who = player.nameAndId().name();
        BlockPos pos = payload.pos();
        // Checked before anything is looked up, so a refused sender never touches the world.
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA cell action from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }
        // Eight blocks from the eye to the machine's centre.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0D) {
            OukaMod.LOGGER.info("OUKA cell action from {} refused: more than {} blocks away", who, Math.sqrt(64.0D));
            return false;
        }
        ServerLevel level = player.level();
        // An unloaded position is not loaded to answer; mayInteract is vanilla's protection gate.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA cell action from {} refused: {} is not loaded or protected", who, pos);
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof PrecisionAssemblyCellBlockEntity cell)) {
            OukaMod.LOGGER.info("OUKA cell action from {} refused: {} is not a precision assembly cell", who, pos);
            return false;
        }
        switch (payload.op()) {
            case PrecisionAssemblyCellPayload.ADD -> {
                // The length cap matches the menu's id cap, and the registry lookup runs only
                // after the cheap checks.
                if (payload.recipe().isEmpty() || payload.recipe().length() > PrecisionAssemblyCellMenu.MAX_ITEM_ID
                        || AssemblyNgRecipes.byId(level, payload.recipe()) == null) {
                    OukaMod.LOGGER.info("OUKA cell action from {} refused: {} is not an assembly recipe", who, payload.recipe());
                    return false;
                }
                // Count goes unchecked here and is passed to the cell as sent.
                return cell.enqueue(payload.recipe(), payload.count());
            }
            case PrecisionAssemblyCellPayload.REMOVE -> {
                return cell.dequeue(payload.index());
            }
            case PrecisionAssemblyCellPayload.SMART -> {
                // Ops 2 and 3 use count as a flag: any non-zero value turns it on.
                cell.setSmart(payload.count() != 0);
                return true;
            }
            case PrecisionAssemblyCellPayload.PAUSE -> {
                cell.setPaused(payload.count() != 0);
                return true;
            }
            case PrecisionAssemblyCellPayload.MOVE -> {
                return cell.moveToFront(payload.index());
            }
            case PrecisionAssemblyCellPayload.TAKE_OUTPUT -> {
                ItemStack got = cell.takeOutput(payload.index());
                if (got.isEmpty()) return false; // nothing there to take
                giveToPlayer(player, got);
                return true;
            }
            case PrecisionAssemblyCellPayload.TAKE_ALL -> {
                List<ItemStack> taken = cell.takeAllOutput();
                for (ItemStack stack : taken) giveToPlayer(player, stack);
                return !taken.isEmpty();
            }
            case PrecisionAssemblyCellPayload.PUT_FROM_INVENTORY -> {
                // The stack in this inventory slot, wholly or as far as the input slots will take it.
                int slot = payload.index();
                // The slot index comes from the client, so it is bounds-checked before use.
                if (slot < 0 || slot >= player.getInventory().getContainerSize()) return false;
                ItemStack held = player.getInventory().getItem(slot);
                if (held.isEmpty() || !cell.accepts(level, held)) return false;
                int moved = cell.insert(held, held.getCount());
                if (moved <= 0) return false;
                // In creative mode the input is filled without using up the held stack.
                if (!player.getAbilities().instabuild) held.shrink(moved);
                return true;
            }
            default -> {
                OukaMod.LOGGER.info("OUKA cell action from {} refused: unknown op {}", who, payload.op());
                return false;
            }
        }
    }

    /** Into the player's inventory, and onto the ground if that is full. */
    private static void giveToPlayer(ServerPlayer player, ItemStack stack) {
        // add shrinks the stack by what fit; the remainder is dropped at the player.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) player.spawnAtLocation(player.level(), stack);
    }
}
