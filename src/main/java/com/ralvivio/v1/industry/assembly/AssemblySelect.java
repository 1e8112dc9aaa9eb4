package com.ralvivio.v1.industry.assembly;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.AssemblySelectPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Applies an Assembly Line's recipe selection sent by a player. Whatever the
 * line hands back on a new selection is given to the player.
 */
public final class AssemblySelect {

    private AssemblySelect() {}

    /**
     * @return whether the selection was applied; every refusal is logged and
     *     returns false, including a non-empty id that is not an assembly
     *     recipe.
     */
    public static boolean receive(ServerPlayer player, AssemblySelectPayload payload) {
        String who = player.nameAndId().name();
        BlockPos pos = payload.pos();
        // Each check logs a refusal and returns before the line is touched, so a refused payload
        // never changes the selection or gives items.
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA assembly selection from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }
        // 64.0 is the square of the 8 blocks named in the log, measured from the eyes to the
        // centre of the target block.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            OukaMod.LOGGER.info("OUKA assembly selection from {} refused: more than {} blocks away", who, 8.0);
            return false;
        }
        ServerLevel level = player.level();
        // Loading is checked before the block entity is read, so a payload naming an unloaded
        // position cannot load or create its chunk.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA assembly selection from {} refused: {} is not loaded, protected or outside the world border", who, pos);
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof AssemblyLineBlockEntity line)) {
            OukaMod.LOGGER.info("OUKA assembly selection from {} refused: {} is not an assembly line's base", who, pos);
            return false;
        }
        // An empty id clears the selection; any other id must name an assembly recipe.
        String id = payload.recipe();
        // Length is checked before the lookup, so an id longer than MAX_ID_LENGTH is refused
        // without resolving it and is never logged whole.
        if (id.length() > AssemblySelection.MAX_ID_LENGTH) {
            OukaMod.LOGGER.info("OUKA assembly selection from {} refused: the recipe id is {} characters", who, id.length());
            return false;
        }
        if (!id.isEmpty() && AssemblyRecipes.byId(level, id) == null) {
            OukaMod.LOGGER.info("OUKA assembly selection from {} refused: {} is not an assembly recipe", who, id);
            return false;
        }
        // Items returned by select, such as those a new selection displaces, go to the player; an
        // empty result gives nothing and still counts as applied.
        for (ItemStack stack : line.select(level, id)) {
            AssemblyLineBlock.give(level, player, stack);
        }
        return true;
    }
}
