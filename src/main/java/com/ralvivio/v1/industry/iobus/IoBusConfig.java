/*
 * Checks a bus configuration request that a player sent and applies it to the bus, or refuses it.
 * The checks run in order: the player's state, their distance, whether the block is loaded and
 * they may interact with it, whether the block is an I/O bus facing a formed vault, and the
 * operation id. After that come the checks for each operation. Each refusal writes one log line
 * and returns false. Each accepted change builds a new configuration from the current one and
 * stores it with setConfig.
 */
package com.ralvivio.v1.industry.iobus;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.IoBusConfigComponent;
import com.ralvivio.v1.common.net.IoBusConfigPayload;
import com.ralvivio.v1.industry.vault.VaultLedger;
import com.ralvivio.v1.industry.vault.VaultStorages;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side validation and application of {@link IoBusConfigPayload}. A request that does not
 * check out is logged and refused rather than guessed at.
 */
public final class IoBusConfig {
    private IoBusConfig() {}

    /** Furthest a player may stand from the bus, in blocks. */
    private static final double MAX_DISTANCE = 8.0;

    /** What one request asks of the list: add the item at the given floor, take entry
     *  {@code index} off the list, change entry {@code index}'s floor, or switch the bus's mode. */
    public enum Op {
        /**
         * The declaration order is the payload's operation id as read by byId: ADD is 0, REMOVE 1,
         * KEEP 2, MODE 3. Reordering these changes what each id means.
         */
        ADD,
        REMOVE,
        KEEP,
        MODE;

        /**
         * Cached because values() returns a new array on every call.
         */
        private static final Op[] VALUES = values();

        /**
         * Any id outside 0..3, such as -1 or 4, gives null, and receive refuses that request.
         */
        static Op byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    /**
     * Applies one payload to the bus it names, or refuses it. Returns whether it was applied.
     * A remove or a per-entry floor change names an entry by {@code index} <i>and</i> by variant,
     * and the two have to agree.
     */
    public static boolean receive(ServerPlayer player, IoBusConfigPayload payload) {
        String who = player.nameAndId().name();
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()) {
            OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: spectating, dead or not allowed to build", who);
            return false;
        }
        BlockPos pos = payload.pos();
        // Squared distances avoid a square root. The eye-to-centre distance must be at most 8, so
        // a squared distance of 81 (9 blocks) is refused against 64.
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > MAX_DISTANCE * MAX_DISTANCE) {
            OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: more than {} blocks away", who, MAX_DISTANCE);
            return false;
        }
        ServerLevel level = player.level();
        // These checks run before getBlockEntity, so an unloaded or protected position is refused
        // before its block entity is read.
        if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: {} is not loaded, protected or outside the world border", who, pos);
            return false;
        }
        if (!(level.getBlockEntity(pos) instanceof VaultIoBusBlockEntity port)) {
            OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: {} is not an I/O bus", who, pos);
            return false;
        }
        // Null when the bus faces no formed vault; only a formed vault has the id that the ADD
        // stock lookup uses.
        VaultLedger.Vault silo = port.silo(level);
        if (silo == null) {
            OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: the bus at {} faces no formed vault", who, pos);
            return false;
        }

        Op op = Op.byId(payload.op());
        if (op == null) {
            OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: operation {}", who, payload.op());
            return false;
        }

        // The current configuration is read once; each branch replaces it with a derived copy.
        IoBusConfigComponent config = port.config();
        int index = payload.index();
        long value = payload.value();
        switch (op) {
            case ADD -> {
                ItemVariant variant = payload.variant();
                // The floor has to fit in an int, so 0..2147483647 is accepted and 2147483648 or
                // -1 is refused.
                if (value < 0 || value > Integer.MAX_VALUE) {
                    return refused(who, op, "floor " + value + " is out of range");
                }
                if (variant.isBlank()) {
                    return refused(who, op, "no item");
                }
                // At most nine entries; a tenth ADD is refused.
                if (config.entries().size() >= 9) {
                    return refused(who, op, "the bus already has 9 entries");
                }
                // A non-negative index means the item is already listed, so an item appears in at
                // most one entry.
                if (config.indexOf(variant) >= 0) {
                    return refused(who, op, "the item is already an entry");
                }
                // Only items the vault currently holds can be added.
                long stored = VaultStorages.of(level.getServer(), silo.id()).inventory().amount(variant);
                // A zero or negative stored amount refuses the add.
                if (stored <= 0) {
                    return refused(who, op, "the vault holds none of that item");
                }
                port.setConfig(config.withEntry(variant, value));
                return true;
            }
            case REMOVE -> {
                // The index must be 0..size-1; on an empty list every index is refused.
                if (index < 0 || index >= config.entries().size()) {
                    return refused(who, op, "entry " + index + " is out of range");
                }
                // Index and variant must agree. If entries were [A, B] and A has since been
                // removed, a stale request "index 0 is A" now finds B and is refused instead of
                // removing the wrong item.
                if (!config.entries().get(index).variant().equals(payload.variant())) {
                    return refused(who, op, "entry " + index + " no longer holds the item the screen showed");
                }
                port.setConfig(config.withoutEntry(index));
                return true;
            }
            case KEEP -> {
                if (index < 0 || index >= config.entries().size()) {
                    return refused(who, op, "entry " + index + " is out of range");
                }
                if (!config.entries().get(index).variant().equals(payload.variant())) {
                    return refused(who, op, "entry " + index + " no longer holds the item the screen showed");
                }
                // KEEP checks the index and item first, then uses the same int range as ADD for
                // the new floor.
                if (value < 0 || value > Integer.MAX_VALUE) {
                    return refused(who, op, "floor " + value + " is out of range");
                }
                port.setConfig(config.withKeep(index, value));
                return true;
            }
            case MODE -> {
                // Only 0 and 1 are accepted; the value is then used as a position in
                // Mode.values(), which needs at least two modes.
                if (value != 0 && value != 1) {
                    return refused(who, op, "mode " + value + " is out of range");
                }
                port.setConfig(config.withMode(IoBusConfigComponent.Mode.values()[(int) value]));
                return true;
            }
        }
        return true;
    }

    /**
     * Logs who sent the request, the operation and the reason on one line, and returns false so
     * callers can return it directly.
     */
    private static boolean refused(String who, Op op, String why) {
        OukaMod.LOGGER.info("OUKA I/O bus config from {} refused: {} {}", who, op, why);
        return false;
    }
}
