package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The assembler's GUI: tier buttons over a synced status. The slots cover
 * the player's own inventory only -- the assembler itself is buttons and
 * numbers, never a stack to take.
 *
 * <p>Two constructors, one shape: the client is built from the open buffer
 * alone (zero-filled data, filled in by the sync), the server reads the
 * controller itself.
 */
public class CellAssemblerMenu extends AbstractContainerMenu {
    // 1 when the structure is formed.
    public static final int DATA_FORMED = 0;
    // Ordinal of the selected tier.
    public static final int DATA_SELECTED = 1;

    // Ordinal of the running job's tier, -1 when no job runs.
    public static final int DATA_JOB_TIER = 2;
    // The running job's progress in permille.
    public static final int DATA_PROGRESS = 3;
    // 1 = the controller is powered.
    public static final int DATA_POWERED = 4;
    /**
     * 1 when the job is held up.
     */
    public static final int DATA_STALLED = 5;

    // 1 = something the controller needs is missing.
    public static final int DATA_MISSING = 6;

    /**
     * Must equal the number of indices above; the client's SimpleContainerData is sized from it,
     * and both sides must agree for data slots to pair up.
     */
    public static final int DATA_COUNT = 7;

    /** The controller this GUI names; the client reconstructs it from the buffer. */
    private final BlockPos pos;
    /**
     * Server side it reads the controller live; client side it holds the synced values.
     */
    private final ContainerData data;
    /** The live controller on the server side; {@code null} on the client. */
    private final @Nullable CellAssemblerControllerBlockEntity controller;

    /** Client side, from the screen factory ({@link CellAssemblerMenus#CONTROLLER}). */
    public CellAssemblerMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The client passes a null controller, which makes button clicks refused and stillValid
        // always true on that side.
        this(containerId, inventory, pos, null);
    }

    /** Server side: the controller lives and its state syncs every tick. */
    public static CellAssemblerMenu server(int containerId, Inventory inventory, CellAssemblerControllerBlockEntity controller) {
        return new CellAssemblerMenu(containerId, inventory, controller.getBlockPos(), controller);
    }

    private CellAssemblerMenu(int containerId, Inventory inventory, BlockPos pos, @Nullable CellAssemblerControllerBlockEntity controller) {
        // The client is built by the menu type registered under CONTROLLER, so this type must
        // match it.
        super(CellAssemblerMenus.CONTROLLER, containerId);
        this.pos = pos.immutable();
        this.controller = controller;
        // The client has no controller: zero-filled until the sync arrives.
        ContainerData values = (controller != null) ? live(controller) : new SimpleContainerData(DATA_COUNT);
        this.data = values;
        // The player inventory goes at 8,134 and must match the screen texture's slot layout.
        addStandardInventorySlots(inventory, 8, 134);
        // Registered after the slots; every index up to DATA_COUNT is synced.
        addDataSlots(values);
    }

    /**
     * The live ContainerData, read straight from the controller; vanilla
     * syncs its changes to the client.
     */
    private static ContainerData live(CellAssemblerControllerBlockEntity controller) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Read once per get so that the job tier and the progress test the same null
                // check.
                CellAssemblerJob job = controller.job();
                return switch (index) {
                    case DATA_FORMED -> controller.formed() ? 1 : 0;
                    case DATA_SELECTED -> controller.selected().ordinal();
                    // -1 rather than 0 because 0 is a real tier ordinal.
                    case DATA_JOB_TIER -> job == null ? -1 : job.tier().ordinal();
                    case DATA_PROGRESS -> job == null ? 0 : job.permille();
                    case DATA_POWERED -> controller.powered() ? 1 : 0;
                    case DATA_STALLED -> controller.stalled() ? 1 : 0;
                    case DATA_MISSING -> controller.missing() ? 1 : 0;
                    // An unknown index reads 0 rather than throwing.
                    default -> 0;
                };
            }

            // Nothing here writes data -- the block entity is the state.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /**
     * The index must be one of the DATA_ constants; beyond DATA_COUNT the client's
     * SimpleContainerData throws.
     */
    public int data(int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    /**
     * A tier click: the button index IS the ordinal, so the one allowlist is
     * the tier table itself -- an out-of-range id lands on nothing.
     *
     * <p>Refused for spectators, dead players, players without build rights,
     * and positions they may not interact with.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        CellAssemblerControllerBlockEntity controller = this.controller;
        // Null on the client, so every click is refused there and only the server acts.
        if (controller == null || !(player instanceof ServerPlayer sp)) {
            return false;
        }
        String who = sp.nameAndId().name();
        // Interaction is checked against the menu's own pos, not where the player stands.
        if (sp.isSpectator() || sp.isDeadOrDying() || !sp.mayBuild() || !sp.level().mayInteract(sp, this.pos)) {
            OukaMod.LOGGER.info("OUKA cell assembler tier from {} refused: spectating, dead, not allowed to build, or protected", who);
            return false;
        }

        SmesTier[] tiers = SmesTier.values();
        // Guards the array index, since the id comes straight from the client packet.
        if (id < 0 || id >= tiers.length) {
            OukaMod.LOGGER.info("OUKA cell assembler tier from {} refused: {} is not a tier", who, id);
            return false;
        }
        controller.selectTier(tiers[id]);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always reports valid; the server closes the menu once the block entity is
        // gone or the player is out of reach.
        return this.controller == null || Container.stillValidBlockEntity(this.controller, player);
    }

    // No slots of our own, so nothing to move.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY stops shift-click from looping over the player-inventory slots.
        return ItemStack.EMPTY;
    }
}
