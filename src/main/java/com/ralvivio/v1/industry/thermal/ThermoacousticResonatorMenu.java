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
 * Bare shell for the resonator's status GUI: no inventory slots. It exists to carry the four
 * live readouts across the wire (rent / heat / toggle flags / status word) and to route the
 * settings-GUI toggle clicks back to the block entity.
 */
public class ThermoacousticResonatorMenu extends AbstractContainerMenu {
    /**
     * Indices into the synced ContainerData; client and server must agree, and DATA_COUNT must
     * stay one past the last.
     */
    public static final int DATA_MJ = 0;
    public static final int DATA_HEAT = 1;
    public static final int DATA_FLAGS = 2;
    public static final int DATA_STATUS = 3;
    public static final int DATA_COUNT = 4;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable ThermoacousticResonatorBlockEntity resonator;

    public static ThermoacousticResonatorMenu client(int containerId, Inventory inventory, BlockPos pos) {
        return new ThermoacousticResonatorMenu(OukaMenus.THERMOACOUSTIC_RESONATOR, containerId, pos, null);
    }

    public static ThermoacousticResonatorMenu server(MenuType<?> type, int containerId, ThermoacousticResonatorBlockEntity resonator) {
        return new ThermoacousticResonatorMenu(type, containerId, resonator.getBlockPos(), resonator);
    }

    private ThermoacousticResonatorMenu(MenuType<?> type, int containerId, BlockPos pos, @Nullable ThermoacousticResonatorBlockEntity resonator) {
        super(type, containerId);
        this.pos = pos.immutable();
        this.resonator = resonator;
        // The client gets a plain array that data sync fills; the server reads the block entity
        // live on every get.
        this.data = resonator == null ? new SimpleContainerData(DATA_COUNT) : live(resonator);
        addDataSlots(data);
    }

    private static ContainerData live(ThermoacousticResonatorBlockEntity resonator) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    // Capped at Short.MAX_VALUE because data slots are sent as shorts; 9600 fits,
                    // so the cap only matters for larger values.
                    case DATA_MJ -> (int) Math.min(Short.MAX_VALUE, resonator.megajoules());
                    // Heat 0..1 is sent as thousandths, so 0.4567 becomes 457; precision beyond
                    // 0.001 is lost.
                    case DATA_HEAT -> (int) Math.round(resonator.heat() * 1000.0);
                    // Bit 0 is Auto-Eject, bit 1 Phase-Lock, bit 2 Diagnostic; e.g. auto and diag
                    // on with phase off gives 5.
                    case DATA_FLAGS -> (resonator.autoEject() ? 1 : 0) | (resonator.phaseLock() ? 2 : 0) | (resonator.diagnostic() ? 4 : 0);
                    case DATA_STATUS -> resonator.status();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Read-only: the values come from the resonator.
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /** A synced readout, read back as an unsigned 16-bit value. */
    public int data(int index) {
        // Masking undoes the sign extension of the short on the wire; e.g. -1 reads back as 65535.
        return data.get(index) & 0xFFFF;
    }

    public BlockPos pos() {
        return pos;
    }

    /**
     * Routes a settings-GUI click to the block entity; ids map to {@link ThermalToggles}
     * indices. Does nothing on the client.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server menu holds a resonator, so client calls stop here.
        if (resonator == null || !stillValid(player)) {
            return false;
        }

        // DATA_COUNT - 1 is passed as the bound, which is 3 with four data slots; a negative
        // result means the id is rejected.
        int index = ThermalToggles.index(id, DATA_COUNT - 1);

        if (index < 0) {
            return false;
        }

        resonator.toggle(index);
        return true;
    }

    /** Valid while the resonator exists and the player is within 8 blocks of its layout. */
    @Override
    public boolean stillValid(Player player) {
        // && binds tighter than ||, so a null resonator is always valid and otherwise it must be
        // present and within range.
        return resonator == null || !resonator.isRemoved()
                && ThermoacousticResonatorBlock.LAYOUT.distanceSqr(resonator.getBlockPos(), Direction.NORTH,
                player.getX(), player.getEyeY(), player.getZ()) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots exist, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
