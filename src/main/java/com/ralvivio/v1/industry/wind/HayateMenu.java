/*
 * Carries the turbine's state from server to client screen through ten int data slots. On the
 * server, a live ContainerData reads the block entity on every get, splitting output into two
 * 16-bit halves and scaling wind, RPM and pitch to fixed-point ints. On the client, a plain
 * SimpleContainerData holds whatever values arrive. Readers use data(), which masks each slot to
 * unsigned 16 bits, and output(), which joins the halves again. The menu has no item slots, so
 * quick move always returns an empty stack.
 */
package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.common.registry.OukaMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A bare container with a ten-slot data bridge. The server publishes the
 * turbine's state; the client mirrors it.
 */
public class HayateMenu extends AbstractContainerMenu {
    public static final int DATA_OUTPUT_LO = 0;
    public static final int DATA_OUTPUT_HI = 1;
    public static final int DATA_WIND = 2;
    public static final int DATA_WIND_FROM = 3;
    public static final int DATA_RPM = 4;
    public static final int DATA_PITCH = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_YAW = 7;
    public static final int DATA_PHASE = 8;
    public static final int DATA_BLOCKED = 9;
    public static final int DATA_COUNT = 10;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable HayateBlockEntity turbine;

    public HayateMenu(MenuType<?> type, int containerId, Inventory inventory, BlockPos pos) {
        this(type, containerId, pos, null);
    }

    /** Client-side factory: no block entity attached. */
    public static HayateMenu client(int containerId, Inventory inventory, BlockPos pos) {
        return new HayateMenu(OukaMenus.HAYATE, containerId, inventory, pos);
    }

    /** The server-side constructor with the real BE attached, for sync. */
    public static HayateMenu server(MenuType<?> type, int containerId, HayateBlockEntity turbine) {
        return new HayateMenu(type, containerId, turbine.getBlockPos(), turbine);
    }

    private HayateMenu(MenuType<?> type, int containerId, BlockPos pos, @Nullable HayateBlockEntity turbine) {
        super(type, containerId);
        this.pos = pos.immutable();
        this.turbine = turbine;
        // With no turbine, the slots are plain storage filled by sync. With one, every read is
        // computed fresh from the turbine.
        this.data = turbine == null ? new SimpleContainerData(DATA_COUNT) : live(turbine);
        addDataSlots(data);
    }

    private static ContainerData live(HayateBlockEntity turbine) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Output spans two 16-bit slots, so only its low 32 bits can reach the client. For
                // example, 200000 = 0x30D40 gives LO 0x0D40 = 3392 and HI 3.
                long out = turbine.output();
                return switch (index) {
                    case DATA_OUTPUT_LO -> (int) (out & 0xFFFFL);
                    case DATA_OUTPUT_HI -> (int) ((out >>> 16) & 0xFFFFL);
                    // Wind speed is sent in sixteenths of a m/s: 8.9 becomes round(142.4) = 142.
                    case DATA_WIND -> Math.round((float) turbine.windSpeed() * 16F);
                    case DATA_WIND_FROM -> WindTurbine.angleSteps(turbine.windFrom());
                    // RPM and pitch are sent in 1/32 units, so the rated 10 RPM is sent as 320.
                    case DATA_RPM -> Math.round((float) turbine.rotor().rpm * 32F);
                    case DATA_PITCH -> Math.round((float) turbine.rotor().pitch * 32F);
                    case DATA_STATUS -> turbine.state().ordinal();
                    case DATA_YAW -> WindTurbine.angleSteps(turbine.rotor().yaw);
                    case DATA_PHASE -> WindTurbine.angleSteps(turbine.rotor().phase);
                    case DATA_BLOCKED -> turbine.blockedAt() == null ? 0 : 1;
                    default -> 0;
                };
            }

            // Writes are ignored, so the turbine is the only source of these values.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /** A data slot read as an unsigned 16-bit value. */
    public int data(int index) {
        // The mask undoes sign extension: a slot holding -1 reads as 65535.
        return data.get(index) & 0xFFFF;
    }

    /** The output, rebuilt from its two 16-bit halves. */
    public long output() {
        // HI 3 and LO 3392 give 3 × 65536 + 3392 = 200000.
        return (long) data(DATA_OUTPUT_HI) << 16 | data(DATA_OUTPUT_LO);
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client-side menu has no turbine and always stays valid. The server-side menu defers to
        // the block entity check.
        return turbine == null || Container.stillValidBlockEntity(turbine, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
