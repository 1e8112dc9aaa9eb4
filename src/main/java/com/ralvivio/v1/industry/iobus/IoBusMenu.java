/*
 * Provides a slotless screen bound to one bus position and one vault id. On the client it is built
 * from OpenData with no player or storage handle. On the server it is built through server() with
 * both. Vault contents arrive in parts through acceptEntries into a local entry list, and the
 * screen reads them back as a map and a version number. Only the server-side copy checks validity,
 * and it stops watching its handle when the screen closes.
 */
package com.ralvivio.v1.industry.iobus;

import com.ralvivio.v1.common.net.VaultEntriesPayload;
import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.vault.VaultEntriesView;
import com.ralvivio.v1.industry.vault.VaultEntryList;
import com.ralvivio.v1.industry.vault.VaultLedger;
import com.ralvivio.v1.industry.vault.VaultStorages;
import com.ralvivio.v1.industry.vault.VaultWatcher;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The I/O bus screen. It opens against a bus facing a formed vault and receives the vault's
 * contents as a read-only entry list.
 */
public class IoBusMenu extends AbstractContainerMenu implements VaultWatcher, VaultEntriesView {

    /**
     * Sent when the screen opens. The codec writes the position and then the vault id, and reads
     * them back in the same order.
     */
    public record OpenData(BlockPos pos, UUID silo) {
        public static final StreamCodec<ByteBuf, OpenData> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenData::pos, UUIDUtil.STREAM_CODEC, OpenData::silo, OpenData::new);
    }

    private final BlockPos pos;
    private final UUID silo;
    /**
     * Null on the client; only server() supplies it.
     */
    private final @Nullable ServerPlayer player;
    private final VaultStorages.@Nullable Handle handle;

    /**
     * This screen's own copy of the vault contents, filled only through acceptEntries.
     */
    private final VaultEntryList entries = new VaultEntryList();

    public IoBusMenu(int containerId, Inventory inventory, OpenData data) {
        this(containerId, data.pos(), data.silo(), null, null);
    }

    /**
     * The vault id comes from the handle itself, so the menu's silo always matches the storage it
     * watches.
     */
    public static IoBusMenu server(int containerId, ServerPlayer player, BlockPos pos, VaultStorages.Handle handle) {
        return new IoBusMenu(containerId, pos, handle.id(), player, handle);
    }

    private IoBusMenu(int containerId, BlockPos pos, UUID silo, @Nullable ServerPlayer player, VaultStorages.@Nullable Handle handle) {
        super(OukaMenus.VAULT_IO_BUS, containerId);
        // An immutable copy, so a mutable position passed in cannot change the menu's position
        // later.
        this.pos = pos.immutable();
        this.silo = silo;
        this.player = player;
        this.handle = handle;
    }

    public BlockPos pos() {
        return pos;
    }

    public UUID silo() {
        return silo;
    }

    @Override
    public int containerId() {
        return containerId;
    }

    @Override
    public ServerPlayer player() {
        // Null in the client-side menu.
        return player;
    }

    @Override
    public void acceptEntries(boolean reset, List<VaultEntriesPayload.Entry> part) {
        entries.accept(reset, part);
    }

    @Override
    public Map<ItemVariant, Long> entries() {
        return entries.view();
    }

    @Override
    public int entriesVersion() {
        return entries.version();
    }

    /**
     * Lost the block, or the vault behind it, and the screen goes with it. On the client there is
     * no handle and the check is skipped.
     */
    @Override
    public boolean stillValid(Player player) {
        // Only the client copy has no handle.
        if (handle == null) {
            return true;
        }
        // Closes if the level is not a server level, the position is unloaded, or the block there
        // is no longer an I/O bus.
        if (!(player.level() instanceof ServerLevel level)
                || !level.isLoaded(pos)
                || !(level.getBlockEntity(pos) instanceof VaultIoBusBlockEntity port)) {
            return false;
        }
        VaultLedger.Vault vault = port.silo(level);
        // The bus must still face a vault with the same id as when the screen opened. The eye must
        // stay within 8 blocks (64 squared), the same reach IoBusConfig allows.
        return vault != null && vault.id().equals(silo)
                && player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0D;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so nothing is moved.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        // On the server, the menu is also dropped from the handle's watchers.
        super.removed(player);
        if (handle != null) {
            VaultStorages.unwatch(handle, this);
        }
    }
}
