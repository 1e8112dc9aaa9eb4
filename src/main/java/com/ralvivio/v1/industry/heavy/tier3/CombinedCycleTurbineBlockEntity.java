/*
 * Runs the turbine's generator state inherited from HeavyGeneratorBlockEntity, valuing fuel items
 * through TurbineFuel and doubling fuel joules into electric output. fuelSecondsLeft feeds the
 * menu's fuel readout. advanceSpin is called per rendering frame; it eases a spool value toward
 * the machine's progress and turns three wheel angles from it. The block opens this entity as a
 * menu provider, sending its position so the client menu can be built.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyGeneratorBlockEntity;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The Combined-Cycle Turbine's generator, with client-side spin state for its three wheels. */
public class CombinedCycleTurbineBlockEntity extends HeavyGeneratorBlockEntity
        implements ExtendedMenuProvider<BlockPos> {

    private static final double COMPRESSOR_TURNS_PER_SECOND = 1.0;

    private static final double TURBINE_TURNS_PER_SECOND = 1.25;

    private static final double STEAM_TURNS_PER_SECOND = 0.625;

    private static final double SPIN_RATE = 1.5;

    /**
     * Caps each frame's step at 0.05 s so a long gap between frames does not jump the wheels.
     */
    private static final double SPIN_MAX_DT = 0.05;

    private static final double DEGREES_PER_TURN = 360.0;

    private transient double spool;
    private transient long spinStamp;
    private transient double compressorDegrees;
    private transient double turbineDegrees;
    private transient double steamDegrees;

    public CombinedCycleTurbineBlockEntity(BlockPos pos, BlockState state) {
        // The 5_000_000 figure is also the divisor in CombinedCycleTurbineMenu's output permille,
        // so the two must change together.
        super(HeavyBlockEntitiesB4.COMBINED_CYCLE, Tier3Specs.COMBINED_CYCLE_TURBINE,
                5_000_000L, pos, state);
    }

    @Override
    protected long joulesOf(ItemStack stack) {
        return TurbineFuel.joules(stack);
    }

    @Override
    protected int electricPerFuel() {
        return 2;
    }

    /** Estimated seconds of fuel left, at the current output — catches store AND canisters. */
    public int fuelSecondsLeft() {
        long fuelJ = fuelJoules();
        for (int i = 0; i < fuel().getContainerSize(); i++) {
            ItemStack stack = fuel().getItem(i);
            fuelJ += joulesOf(stack) * stack.getCount();
        }
        // The factor 2 mirrors electricPerFuel(). For example, 1,000,000 J becomes 2,000,000; at a
        // draw of 10,000 that is 200 ticks, and dividing by 20 ticks per second gives 10 seconds.
        // An idle turbine is measured against rated().
        long electric = fuelJ * 2L;
        long drawRate = output() > 0 ? output() : rated();
        long seconds = electric / drawRate / 20L;
        return (int) Math.clamp(seconds, 0L, Short.MAX_VALUE);
    }

    /** Advances the spool and the three wheels from a rendering frame. */
    public void advanceSpin(long nowNanos) {
        double target = Math.clamp(progressFraction(), 0F, 1F);
        // A zero stamp means no frame has run yet, so the first call snaps spool to the target and
        // turns nothing.
        if (spinStamp == 0L) {
            spinStamp = nowNanos;
            spool = target;
            return;
        }
        double dt = Math.min((nowNanos - spinStamp) / 1e9, SPIN_MAX_DT);
        spinStamp = nowNanos;
        if (dt <= 0) return;
        // Exponential easing: at the capped dt of 0.05 s the spool closes about 7% of the gap to
        // the target per frame.
        spool += (target - spool) * (1 - Math.exp(-SPIN_RATE * dt));
        compressorDegrees = wrap(compressorDegrees + DEGREES_PER_TURN
                * COMPRESSOR_TURNS_PER_SECOND * spool * dt);
        // The turbine wheel turns the opposite way. At full spool and dt 0.05 it moves 22.5
        // degrees per frame, against the compressor's 18 and the steam wheel's 11.25.
        turbineDegrees = wrap(turbineDegrees - DEGREES_PER_TURN
                * TURBINE_TURNS_PER_SECOND * spool * dt);
        steamDegrees = wrap(steamDegrees + DEGREES_PER_TURN
                * STEAM_TURNS_PER_SECOND * spool * dt);
    }

    public double compressorDegrees() {
        return compressorDegrees;
    }

    public double turbineDegrees() {
        return turbineDegrees;
    }

    public double steamDegrees() {
        return steamDegrees;
    }

    private static double wrap(double degrees) {
        // Keeps angles in [0, 360). Java's % keeps the sign, so -18 stays -18 and is then lifted
        // to 342.
        double d = degrees % DEGREES_PER_TURN;
        return d < 0 ? d + DEGREES_PER_TURN : d;
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return CombinedCycleTurbineMenu.server(containerId, inventory, this);
    }
}
