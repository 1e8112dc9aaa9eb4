package com.ralvivio.v1.industry.thermal;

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
 * The shared thermal-engine menu. On the client there is no block entity and
 * the data slots are a plain snapshot; on the server they read through to the
 * block entity. The output is sent as two 16-bit chunks, plus the toggle bits,
 * the visual magnitude, the engine {@link #kind()} and the cold sink. Clicking
 * a button flips that toggle server-side.
 */
public class ThermalMenu extends AbstractContainerMenu {
    // data-slot layout — the client reads agree on this
    public static final int DATA_LOW = 0;
    public static final int DATA_HIGH = 1;
    /** toggle bitmask. */
    public static final int DATA_TOGGLES = 2;
    /** normalized magnitude for the client. */
    public static final int DATA_VISUAL = 3;
    public static final int DATA_KIND = 4;
    /** the engine's cold sink. */
    public static final int DATA_COLD = 5;
    public static final int DATA_COUNT = 6;

    private final @Nullable ThermalGeneratorBlockEntity be;
    private final ContainerData data;

    /** Client factory. */
    public ThermalMenu(MenuType<?> type, int containerId, Inventory inventory, BlockPos pos) {
        // The position from the open packet is unused. On the client the slots start at 0 until
        // the first data sync.
        this(type, containerId, inventory, null, new SimpleContainerData(DATA_COUNT));
    }

    private ThermalMenu(MenuType<?> type, int containerId, Inventory inventory,
            @Nullable ThermalGeneratorBlockEntity be, ContainerData data) {
        super(type, containerId);
        this.be = be;
        this.data = data;
        // Only player inventory and hotbar slots are added. quickMoveStack therefore never moves
        // anything.
        addStandardInventorySlots(inventory, 8, 134);
        addDataSlots(data);
    }

    /** Server factory — opens onto the block entity. */
    public static ThermalMenu server(MenuType<?> type, int containerId, Inventory inventory,
            ThermalGeneratorBlockEntity be) {
        return new ThermalMenu(type, containerId, inventory, be, live(be));
    }

    /** Read-through container, so every sync sees the block entity's current
        values; set() is ignored. */
    private static ContainerData live(ThermalGeneratorBlockEntity be) {
        // get() reads the block entity each time, so every menu broadcast reflects live values
        // without extra bookkeeping.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    // Output is divided by 1,000,000 before chunking, so the client sees whole
                    // millions and drops the remainder. For 2,500,000 it sees 2.
                    case DATA_LOW -> ThermalGeneratorBlockEntity.chunk(be.output() / 1_000_000L, 0);
                    case DATA_HIGH -> ThermalGeneratorBlockEntity.chunk(be.output() / 1_000_000L, 1);
                    // The bitmask is rebuilt from toggleOn, so only the TOGGLE_COUNT shared bits
                    // are sent.
                    case DATA_TOGGLES -> toggleBits(be);
                    case DATA_VISUAL -> be.visual();
                    case DATA_KIND -> be.kind();
                    case DATA_COLD -> be.cold();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    private static int toggleBits(ThermalGeneratorBlockEntity be) {
        int bits = 0;
        for (int i = 0; i < ThermalGeneratorBlockEntity.TOGGLE_COUNT; i++) {
            if (be.toggleOn(i)) {
                bits |= 1 << i;
            }
        }
        return bits;
    }

    /** the output in MJ per tick, folded from the two synced chunks. */
    public long megajoulesPerTick() {
        return ThermalGeneratorBlockEntity.unchunk(data.get(DATA_LOW), data.get(DATA_HIGH));
    }

    public int visual() {
        return data.get(DATA_VISUAL);
    }

    /** the engine's cold sink; 0 where unmeasured. */
    public int cold() {
        return data.get(DATA_COLD);
    }

    public int kind() {
        return data.get(DATA_KIND);
    }

    /** one toggle's shown value (client read of the synced bitmask). */
    public boolean toggleOn(int bit) {
        return (data.get(DATA_TOGGLES) & (1 << bit)) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // the button id maps to a toggle index; flips the server field + dirties the BE
        if (be == null || be.isRemoved()) {
            return false;
        }
        // The id is offset by ThermalToggles.BUTTON_BASE. Ids outside the toggle range are
        // rejected.
        int bit = ThermalToggles.index(id, ThermalGeneratorBlockEntity.TOGGLE_COUNT);
        if (bit < 0) {
            return false;
        }
        be.toggle(bit);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // the client menu has no block entity
        return be == null || (!be.isRemoved() && be.menuDistanceSqr(player) <= 64.0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY; // no slots of our own
    }
}
