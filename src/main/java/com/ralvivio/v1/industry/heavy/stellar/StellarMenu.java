package com.ralvivio.v1.industry.heavy.stellar;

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
 * The controller's menu: the player inventory plus the reactor's readout, synced as integers.
 */
public class StellarMenu extends AbstractContainerMenu {
    /**
     * Indices into the synced ContainerData; both client and server must use the same ones.
     */
    public static final int DATA_PHASE = 0;
    public static final int DATA_OUTPUT = 1;
    /** The capacitor, in parts per thousand: the whole capacity does not fit an int. */
    public static final int DATA_CAPACITOR = 2;
    public static final int DATA_DEUTERIUM = 3;
    public static final int DATA_HELIUM = 4;
    public static final int DATA_BURN = 5;
    public static final int DATA_HOLD = 6;
    public static final int DATA_MISSING = 7;
    public static final int DATA_LIMIT = 8;
    public static final int DATA_FORMED = 9;

    public static final int DATA_COUNT = 10;

    /** The range a limit write must fall in. */
    public static final int LIMIT_MIN = 0;
    /**
     * Inclusive bounds.
     */
    public static final int LIMIT_MAX = 1000;

    /** Minimum spacing in ticks between two accepted limit writes. */
    public static final long LIMIT_INTERVAL_TICKS = 2;

    private final BlockPos pos;
    private final ContainerData data;
    private final @Nullable StellarControllerBlockEntity controller;
    /**
     * Per menu instance, so each open screen gets its own rate limit.
     */
    private long nextLimitTick;

    /** The screen's constructor: everything shown here is in {@link #data}. */
    public StellarMenu(int containerId, Inventory inventory, BlockPos pos) {
        // The client has no block entity, so controller is null and the values arrive through data
        // slots.
        this(containerId, inventory, pos, null);
    }

    /** The server's constructor: live values off the controller, and the only one that can write the limit. */
    public static StellarMenu server(int containerId, Inventory inventory, StellarControllerBlockEntity controller) {
        return new StellarMenu(containerId, inventory, controller.getBlockPos(), controller);
    }

    private StellarMenu(int containerId, Inventory inventory, BlockPos pos,
                        @Nullable StellarControllerBlockEntity controller) {
        super(StellarMenus.CONTROLLER, containerId);
        this.pos = pos.immutable();
        this.controller = controller;
        // A null controller means the client side, which fills a plain array from sync packets.
        ContainerData values = controller == null ? new SimpleContainerData(DATA_COUNT) : live(controller);
        this.data = values;
        // Places the standard player inventory at (8,134) on the screen.
        this.addStandardInventorySlots(inventory, 8, 134);
        this.addDataSlots(values);
    }

    /** Values read live off the controller block entity. */
    private static ContainerData live(StellarControllerBlockEntity controller) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                StellarCore core = controller.core();
                return switch (index) {
                    case DATA_PHASE -> core.phase().ordinal();
                    case DATA_OUTPUT -> core.outputPermille();
                    case DATA_CAPACITOR ->
                            (int) Math.min(1000L, core.capacitor() * 1000L / StellarNumbers.CAPACITOR);
                    case DATA_DEUTERIUM -> controller.buffer().deuterium();
                    case DATA_HELIUM -> controller.buffer().helium();
                    case DATA_BURN -> core.burnPermille();
                    case DATA_HOLD -> core.hold();
                    // Shows the utilities count only while unformed; a formed reactor shows 0.
                    case DATA_MISSING -> controller.formed() ? 0 : controller.utilities();
                    case DATA_LIMIT -> controller.limitPermille();
                    case DATA_FORMED -> controller.formed() ? 1 : 0;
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

    public int data(int index) {
        return data.get(index);
    }

    public BlockPos pos() {
        return pos;
    }

    public SunPhase phase() {
        // Clamped so a stale or bad ordinal can never index outside SunPhase.
        return SunPhase.values()[Math.clamp(data.get(DATA_PHASE), 0, SunPhase.values().length - 1)];
    }

    /** The synced output limit, in permille. */
    public int limitPermille() {
        return data.get(DATA_LIMIT);
    }

    /**
     * Writes the operator's output limit, on the server only. Refused for spectating, dead or non-building players,
     * at protected positions, for values outside {@link #LIMIT_MIN}..{@link #LIMIT_MAX}, and for writes sooner than
     * {@link #LIMIT_INTERVAL_TICKS} after the last accepted one.
     */
    public boolean setLimit(ServerPlayer player, int permille) {
        // On the client controller is null, so the write is refused there.
        if (controller == null) {
            return false;
        }
        String who = player.nameAndId().name();
        if (player.isSpectator() || player.isDeadOrDying() || !player.mayBuild()
                || !player.level().mayInteract(player, pos)) {
            OukaMod.LOGGER.info(
                    "OUKA sun V2 limit from {} refused: spectating, dead, not allowed to build, or protected", who);
            return false;
        }
        // Range checks run before the rate limit, so a rejected value does not use up a slot.
        if (permille < LIMIT_MIN || permille > LIMIT_MAX) {
            OukaMod.LOGGER.info(
                    "OUKA sun V2 limit from {} refused: {} permille is out of range", who, permille);
            return false;
        }
        long now = player.level().getGameTime();
        // Too-early writes are refused without a log line, keeping spam quiet.
        if (now < nextLimitTick) {
            return false;
        }
        // The next write is accepted at the earliest LIMIT_INTERVAL_TICKS later.
        nextLimitTick = now + LIMIT_INTERVAL_TICKS;
        controller.setLimitPermille(permille);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client side always reports valid; only the server checks distance and removal.
        return controller == null || Container.stillValidBlockEntity(controller, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing.
        return ItemStack.EMPTY;
    }
}
