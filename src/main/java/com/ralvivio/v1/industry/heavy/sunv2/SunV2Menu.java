package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.power.SunPhase;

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
 * The reactor controller's menu: synced readings and an output limit, with no machine slots.
 *
 * <p>Server-side the fields are read straight off the controller and its core.
 */
public class SunV2Menu extends AbstractContainerMenu {

    /**
     * Indices into the synced data; client and server must agree on them, so they only ever grow
     * at the end with DATA_COUNT.
     */
    public static final int DATA_PHASE = 0;
    public static final int DATA_OUTPUT = 1;
    public static final int DATA_CAPACITOR = 2;
    public static final int DATA_DEUTERIUM = 3;
    public static final int DATA_HELIUM = 4;
    public static final int DATA_BURN = 5;
    public static final int DATA_HOLD = 6;
    /** While unformed this carries the controller's utility bits; 0 once formed. */
    public static final int DATA_MISSING = 7;
    public static final int DATA_LIMIT = 8;
    /** 1 while formed, 0 otherwise. */
    public static final int DATA_FORMED = 9;
    /** How many synced values the menu carries. */
    public static final int DATA_COUNT = 10;

    public static final int LIMIT_MIN = 0;
    public static final int LIMIT_MAX = 1000;

    /** Minimum number of ticks between two accepted limit changes. */
    public static final long LIMIT_INTERVAL_TICKS = 2;

    private final BlockPos pos;
    /**
     * Client-side this is a plain {@code SimpleContainerData} that the sync packets fill in; server-side it
     * is the {@link #live} view.
     */
    private final ContainerData data;
    private final @Nullable SunV2ControllerBlockEntity controller;
    /**
     * Game tick before which another limit change is refused; per menu, so a fresh menu starts at
     * zero.
     */
    private long nextLimitTick;

    /** The client screen: `pos` is the only thing that crosses the network. */
    public SunV2Menu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, null);
    }

    /** What the server opens, reading the given controller directly. */
    public static SunV2Menu server(int containerId, Inventory inventory, SunV2ControllerBlockEntity controller) {
        return new SunV2Menu(containerId, inventory, controller.getBlockPos(), controller);
    }

    private SunV2Menu(int containerId, Inventory inventory, BlockPos pos,
            @Nullable SunV2ControllerBlockEntity controller) {
        super(SunV2Menus.CONTROLLER, containerId);
        this.pos = pos.immutable();
        this.controller = controller;
        // A null controller means the client side, where only synced slots exist to read.
        ContainerData values = controller == null ? new SimpleContainerData(DATA_COUNT) : live(controller);
        this.data = values;

        // No machine slots: this screen exists to show a reactor and take a limit.
        addStandardInventorySlots(inventory, 8, 134);
        // Data slots sync as shorts, so every value here should stay within that range to arrive
        // intact.
        addDataSlots(values);
    }

    /** The server's readings, taken off the core as they are rather than as they were last synced. */
    private static ContainerData live(SunV2ControllerBlockEntity controller) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                SunV2Core core = controller.core();
                return switch (index) {
                    case DATA_PHASE -> core.phase().ordinal();
                    case DATA_OUTPUT -> core.outputPermille();
                    // Capacitor charge as permille of capacity, capped at 1000; for example
                    // 2.25e12 stored reads as 500.
                    case DATA_CAPACITOR -> (int) Math.min(1000, core.capacitor() * 1000 / SunV2Numbers.CAPACITOR);
                    case DATA_DEUTERIUM -> controller.buffer().deuterium();
                    case DATA_HELIUM -> controller.buffer().helium();
                    case DATA_BURN -> core.burnPermille();
                    case DATA_HOLD -> core.hold();
                    case DATA_MISSING -> controller.formed() ? 0 : controller.utilities();
                    case DATA_LIMIT -> controller.limitPermille();
                    case DATA_FORMED -> controller.formed() ? 1 : 0;
                    // Unknown indices read 0 rather than throwing.
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Read-only: the limit is changed through setLimit.
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public int data(int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    public SunPhase phase() {
        // Clamped so a stale or out-of-range ordinal from sync cannot index past the enum.
        return SunPhase.values()[Math.clamp(data.get(DATA_PHASE), 0, SunPhase.values().length - 1)];
    }

    public int limitPermille() {
        return data.get(DATA_LIMIT);
    }

    /**
     * Server-side, and the only writer of the limit. Checks that the player may act here, that the value is
     * in range, and that the last change was not too recent, since a button can be sent by anything.
     */
    public boolean setLimit(ServerPlayer player, int permille) {
        if (controller == null) {
            return false;
        }
        // Read only for the log lines below.
        String who = player.nameAndId().name();
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()
                || !player.level().mayInteract(player, pos)) {
            OukaMod.LOGGER.info("OUKA sun V2 limit from {} refused: spectating, dead, not allowed to build, or protected", who);
            return false;
        }
        if (permille < LIMIT_MIN || permille > LIMIT_MAX) {
            OukaMod.LOGGER.info("OUKA sun V2 limit from {} refused: {} permille is out of range", who, permille);
            return false;
        }
        // Throttle comes last, so refused requests do not push the next allowed tick forward.
        long now = player.level().getGameTime();
        if (now < nextLimitTick) {
            return false;
        }
        // With an interval of 2, a change at tick 100 blocks another until tick 102.
        nextLimitTick = now + LIMIT_INTERVAL_TICKS;
        controller.setLimitPermille(permille);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // null only happens for a menu the client built.
        return controller == null || Container.stillValidBlockEntity(controller, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No machine slots to shift into; this screen is buttons and a reading.
        return ItemStack.EMPTY;
    }
}
