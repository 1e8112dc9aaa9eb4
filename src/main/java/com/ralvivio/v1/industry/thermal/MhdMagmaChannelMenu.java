/*
 * Exposes a channel's state to its screen through five int data slots and turns button clicks into
 * toggles on that channel. The server factory wraps the live block entity, so each sync reads
 * fresh values from it. The client factory passes a null channel and a plain SimpleContainerData
 * that the synced values fill. With a null channel, button clicks are refused and stillValid
 * always passes.
 */
package com.ralvivio.v1.industry.thermal;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The MHD channel's menu: syncs output, flow, chain length, toggle flags and status, and handles the
 * toggle buttons.
 */
public class MhdMagmaChannelMenu extends AbstractContainerMenu {
    /**
     * Slot indices into the data. DATA_COUNT sizes both the client storage and the live view, so
     * both sides agree on the slot count.
     */
    public static final int DATA_MJ = 0;
    public static final int DATA_FLOW = 1;
    public static final int DATA_CHAIN = 2;
    public static final int DATA_FLAGS = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_COUNT = 5;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable MhdMagmaChannelBlockEntity channel;

    public static MhdMagmaChannelMenu client(int containerId, Inventory inventory, BlockPos pos) {
        return new MhdMagmaChannelMenu(OukaMenus.MHD_MAGMA_CHANNEL, containerId, pos, null);
    }

    public static MhdMagmaChannelMenu server(MenuType<?> type, int containerId, MhdMagmaChannelBlockEntity channel) {
        return new MhdMagmaChannelMenu(type, containerId, channel.getBlockPos(), channel);
    }

    private MhdMagmaChannelMenu(MenuType<?> type, int containerId, BlockPos pos, @Nullable MhdMagmaChannelBlockEntity channel) {
        super(type, containerId);
        this.pos = pos.immutable();
        this.channel = channel;
        this.data = channel == null ? new SimpleContainerData(DATA_COUNT) : live(channel);
        addDataSlots(data);
    }

    private static ContainerData live(MhdMagmaChannelBlockEntity channel) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    // Data slots travel as shorts: clamp so a large value never wraps negative.
                    case DATA_MJ -> (int) Math.min(Short.MAX_VALUE, channel.megajoules());
                    // Flow in thousandths.
                    case DATA_FLOW -> (int) Math.round(channel.flow() * 1000);
                    // Chain is at most MAX_CHAIN, so it fits a slot unclamped.
                    case DATA_CHAIN -> channel.chain();
                    case DATA_FLAGS ->
                            (channel.autoEject() ? 1 : 0) | (channel.phaseLock() ? 2 : 0) | (channel.diagnostic() ? 4 : 0);
                    case DATA_STATUS -> channel.status();
                    default -> 0;
                };
            }

            // Writes are dropped because every value is read live from the channel. On the client,
            // synced values land in the SimpleContainerData instead.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public int data(int index) {
        // Masking reads the low 16 bits as unsigned, so a value that arrived as a negative short
        // reads as 65536 plus that value.
        return data.get(index) & 0xFFFF;
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (channel == null || !stillValid(player)) return false;
        // A negative index means the button id does not map to one of the three toggles.
        int index = ThermalToggles.index(id, 3);
        if (index < 0) return false;
        // toggle marks the channel changed and pushes a block update to clients.
        channel.toggle(index);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // Because && binds tighter than ||, a null channel is always valid. Otherwise the channel
        // must not be removed, and the player's eye must lie within 8 blocks (64 squared) of the
        // footprint placed at the controller with its facing.
        return channel == null || !channel.isRemoved()
                && MhdMagmaChannelBlock.LAYOUT.distanceSqr(
                        channel.getBlockPos(), channel.getBlockState().getValue(MhdMagmaChannelBlock.FACING),
                        player.getX(), player.getEyeY(), player.getZ()) <= 8.0 * 8.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
