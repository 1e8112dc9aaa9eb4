/*
 * Runs on the server when a player asks to change a crafter's ghost pattern. mayEdit gates every
 * edit, and the menu's pattern clicks call it as well. receive runs mayEdit first, then decodes
 * the operation id into an Op and applies it to the block entity it found at the payload's
 * position. A refused request changes nothing, logs its reason and returns false.
 */
package com.ralvivio.v1.industry.crafter;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.net.CrafterConfigPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The server's part of editing a crafter's pattern: every edit is checked here against the player's
 * state, reach and build permission before it touches the block entity.
 */
public final class CrafterConfig {

    private CrafterConfig() {}

    public enum Op {
        /** Empty one slot of the grid. */
        CLEAR_CELL,
        /** Empty the whole grid in one go. */
        CLEAR_ALL;

        /**
         * values() builds a new array on each call, so it is cached once here for id lookups.
         */
        private static final Op[] VALUES = values();

        /**
         * Ids are enum ordinals, so reordering the constants changes what each id means. Any id
         * outside 0..length−1 gives null, and receive turns that into a logged refusal.
         */
        static Op byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    /** Whether this player may edit the pattern of the crafter at {@code pos}; refusals are logged. */
    public static boolean mayEdit(ServerPlayer from, BlockPos pos) {
        var name = from.nameAndId().name();
        if (from.isSpectator() || from.isDeadOrDying() || !from.mayBuild()) {
            OukaMod.LOGGER.info("OUKA crafter pattern from {} refused: spectating, dead or not allowed to build", name);
            return false;
        }
        // The check compares squared distances from the eye to the block's centre, and 64 is 8
        // squared. An eye 8.1 blocks away gives about 65.6 and is refused.
        if (from.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            OukaMod.LOGGER.info("OUKA crafter pattern from {} refused: more than {} blocks away", name, 8.0);
            return false;
        }

        var level = from.level();
        if (!level.isLoaded(pos) || !level.mayInteract(from, pos)) {
            OukaMod.LOGGER.info("OUKA crafter pattern from {} refused: {} is not loaded, protected or outside the world border", name, pos);
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof MolecularCrafterBlockEntity)) {
            OukaMod.LOGGER.info("OUKA crafter pattern from {} refused: {} is not a molecular micro-crafter", name, pos);
            return false;
        }
        return true;
    }

    public static boolean receive(ServerPlayer from, CrafterConfigPayload payload) {
        var name = from.nameAndId().name();
        var pos = payload.pos();
        // mayEdit already checked the block entity's type; this second lookup binds it as crafter
        // for the edit below.
        if (!mayEdit(from, pos) || !(from.level().getBlockEntity(pos) instanceof MolecularCrafterBlockEntity crafter)) {
            return false;
        }

        var op = Op.byId(payload.op());
        if (op == null) {
            OukaMod.LOGGER.info("OUKA crafter pattern from {} refused: operation {}", name, payload.op());
            return false;
        }

        switch (op) {
            case CLEAR_CELL -> {
                // Cells run 0 to 8 across the three-by-three grid, so 9 and any negative cell are
                // refused.
                if (payload.cell() < 0 || payload.cell() >= 9) {
                    OukaMod.LOGGER.info("OUKA crafter pattern from {} refused: {} cell {} is out of range", name, op, payload.cell());
                    return false;
                }
                crafter.setPatternCell(payload.cell(), ItemStack.EMPTY);
            }
            case CLEAR_ALL -> crafter.clearPattern();
        }
        return true;
    }
}
