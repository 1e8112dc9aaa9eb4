package com.ralvivio.v1.industry.solar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Read-only readout of a molten-salt tower, sent over the menu's data slots. There are no item
 * slots.
 */
public class MoltenSaltMenu extends AbstractContainerMenu {
    // Data slot indices; long values are split into two 16-bit halves.
    public static final int DATA_STATE = 0;
    /**
     * Menu data slots sync as 16-bit values, so each long uses two slots and keeps only its low 32
     * bits. For example, 70000 is sent as LO 4464 and HI 1.
     */
    public static final int DATA_OUTPUT_LO = 1;
    public static final int DATA_OUTPUT_HI = 2;
    public static final int DATA_HEAT_LO = 3;
    public static final int DATA_HEAT_HI = 4;
    public static final int DATA_FILL = 5;
    public static final int DATA_MIRRORS = 6;
    public static final int DATA_COUNT = 7;

    // State codes sent in DATA_STATE.
    public static final int STATE_IDLE = 0;
    public static final int STATE_HEATING = 1;
    public static final int STATE_GENERATING = 2;
    public static final int STATE_NIGHT = 3;

    private final BlockPos pos;
    private final ContainerData data;

    /** Client: no tower object on that side, so plain data slots receive the synced values. */
    public MoltenSaltMenu(MenuType<?> type, int containerId, Inventory inventory, BlockPos pos) {
        this(type, containerId, pos, null);
    }

    /** Server: the values are read live from the tower. */
    public static MoltenSaltMenu server(MenuType<?> type, int containerId, MoltenSaltTowerBlockEntity tower) {
        return new MoltenSaltMenu(type, containerId, tower.getBlockPos(), tower);
    }

    private MoltenSaltMenu(
            MenuType<?> type, int containerId, BlockPos pos, @Nullable MoltenSaltTowerBlockEntity tower) {
        super(type, containerId);
        this.pos = pos.immutable();
        // On the client, the SimpleContainerData slots are filled by sync. On the server, every
        // read goes to the tower.
        ContainerData values = tower == null ? new SimpleContainerData(DATA_COUNT) : live(tower);
        this.data = values;
        addDataSlots(values);
    }

    private static ContainerData live(MoltenSaltTowerBlockEntity tower) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Both values are recomputed on each get, so the LO and HI halves come from
                // separate reads.
                long output = tower.output();
                // Heat is rounded to the nearest whole unit before it is split.
                long heat = Math.round(tower.collected());
                return switch (index) {
                    case DATA_STATE -> tower.stateCode();
                    case DATA_OUTPUT_LO -> (int) (output & 0xFFFF);
                    case DATA_OUTPUT_HI -> (int) ((output >>> 16) & 0xFFFF);
                    case DATA_HEAT_LO -> (int) (heat & 0xFFFF);
                    case DATA_HEAT_HI -> (int) ((heat >>> 16) & 0xFFFF);
                    case DATA_FILL -> tower.fillPermille();
                    case DATA_MIRRORS -> tower.mirrorCount();
                    // Indexes outside the table read 0.
                    default -> 0;
                };
            }

            // Writes are ignored because the server values always come from the tower.
            @Override
            public void set(int index, int value) {}

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /** Reassembles a value split over two 16-bit data slots. */
    public static long combine(int lo, int hi) {
        // Both halves are masked, so negative ints from sync are treated as unsigned. For example,
        // combine(4464, 1) = 70000.
        return ((long) (hi & 0xFFFF) << 16) | (lo & 0xFFFF);
    }

    public int data(int index) {
        return data.get(index);
    }

    public long output() {
        return combine(data(DATA_OUTPUT_LO), data(DATA_OUTPUT_HI));
    }

    public long collected() {
        return combine(data(DATA_HEAT_LO), data(DATA_HEAT_HI));
    }

    public BlockPos pos() {
        return pos;
    }

    /** Always valid: the screen stays open until the player closes it. */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Not an inventory the player moves items in or out of. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
