package com.ralvivio.v1.industry.silo;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.UplinkBindingComponent;
import com.ralvivio.v1.common.net.SiloMigrateOfferPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.vault.VaultData;
import com.ralvivio.v1.industry.vault.VaultStorages;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageUtil;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Moves the contents of a vault bound to a PDA into a subspace silo.
 */
public final class SubspaceSiloMigration {
    private SubspaceSiloMigration() {}

    /** Number of items moved and how many item kinds left the vault. */
    public record Result(long items, int kinds) {}

    /**
     * A PDA was used on a silo controller: send the migration offer to the
     * client and let the confirm screen ask the question.
     */
    public static void useOn(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack pda) {
        UplinkBindingComponent binding = pda.get(OukaDataComponents.UPLINK_BINDING);
        SiloLedger.Silo silo = SiloLedger.get(level).byController(pos);
        if (silo == null) {
            player.sendSystemMessage(Component.translatable("ouka.subspace_silo.message.not_formed"));
            return;
        }
        if (binding == null) {
            player.sendSystemMessage(Component.translatable("ouka.subspace_silo.message.pda_unbound"));
            return;
        }
        // The offer is read straight off the vault's data.
        VaultData old = VaultData.get(level.getServer(), binding.vault());
        // Only the vault's total count is checked; a vault holding nothing has no offer to send,
        // so the player is told instead of seeing an empty confirm screen.
        if (old.inventory().total() <= 0L) {
            player.sendSystemMessage(Component.translatable("ouka.subspace_silo.message.old_empty"));
            return;
        }
        // The offer carries the silo id rather than the controller position, so confirm() looks
        // the silo up by id and not by block.
        ServerPlayNetworking.send(player, new SiloMigrateOfferPayload(silo.id(), binding.vault(), old.inventory().total(), old.inventory().kinds()));
    }

    /**
     * Runs the migration after the player confirmed, re-checking that the silo
     * is formed and that the player still holds a PDA bound to the vault.
     */
    public static void confirm(ServerPlayer player, UUID siloId, UUID vaultId) {
        MinecraftServer server = player.level().getServer();
        SiloData silo = SiloData.get(server, siloId);
        // Both checks are repeated here because the confirm packet comes from the client and the
        // silo or the PDA may have changed since the offer was sent.
        if (!silo.formed()) {
            player.sendSystemMessage(Component.translatable("ouka.subspace_silo.message.not_formed"));
            return;
        }
        // Any PDA bound to the same vault counts, not only the one used on the controller, and it
        // may be in any inventory slot.
        if (!holdsBinding(player, vaultId)) {
            player.sendSystemMessage(Component.translatable("ouka.subspace_silo.message.need_pda"));
            return;
        }
        Result result = move(server, siloId, vaultId);
        // Locale.ROOT keeps the thousands separator the same on every server, so 1234567 always
        // prints as "1,234,567".
        player.sendSystemMessage(Component.translatable("ouka.subspace_silo.migrate.done", String.format(java.util.Locale.ROOT, "%,d", result.items()), result.kinds()));
    }

    /**
     * Moves everything from the vault into the silo in a single transaction.
     */
    public static Result move(MinecraftServer server, UUID siloId, UUID vaultId) {
        VaultStorages.Handle old = VaultStorages.of(server, vaultId);
        SiloStorages.Handle target = SiloStorages.of(server, siloId);
        int kindsBefore = old.inventory().kinds();
        long moved;
        try (Transaction tx = Transaction.openOuter()) {
            // Every resource is accepted with no limit on amount, so whatever the silo refuses
            // stays in the vault when the transaction commits.
            moved = StorageUtil.move(old.storage(), target.storage(), resource -> true, Long.MAX_VALUE, tx);
            tx.commit();
        }
        // Kinds are counted as the drop in distinct kinds, so a kind that was only partly moved is
        // not counted. With 12 kinds before and 3 left, the result reports 9.
        int kindsMoved = kindsBefore - old.inventory().kinds();
        return new Result(moved, kindsMoved);
    }

    /** Does this {@linkplain ServerPlayer player} hold a PDA bound to {@code vaultId}? */
    static boolean holdsBinding(ServerPlayer player, UUID vaultId) {
        Inventory inventory = player.getInventory();
        // Each slot index up to the container size is checked, not only the hotbar.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(OukaItems.DIMENSIONAL_UPLINK_PDA)) {
                UplinkBindingComponent binding = stack.get(OukaDataComponents.UPLINK_BINDING);
                if (binding != null && binding.vault().equals(vaultId)) return true;
            }
        }
        return false;
    }
}
