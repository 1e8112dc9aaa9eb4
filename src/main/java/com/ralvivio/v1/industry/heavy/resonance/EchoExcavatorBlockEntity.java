package com.ralvivio.v1.industry.heavy.resonance;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The Echo Excavator controller.
 *
 *  <p>It takes no input. Each cycle's yield is rolled from position and cycle
 *  via {@link EchoExcavation#roll}, once when the cycle is planned, and the
 *  plan is reused for the rest of that cycle. */
public class EchoExcavatorBlockEntity extends ResonanceMachineBlockEntity {
    private long plannedCycle = -1L;
    private @Nullable Plan planned;

    public EchoExcavatorBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.ECHO_EXCAVATOR, pos, state, ResonanceKind.ECHO_EXCAVATOR);
    }

    @Override
    protected @Nullable Plan plan(ServerLevel level) {
        EchoExcavation table = ResonanceRecipes.echo();
        // Without a loaded table there is nothing to plan.
        if (table == null) return null;
        // The cached plan is reused only for the same cycle, so rolls are made once per cycle.
        if (planned != null && plannedCycle == cycle()) return planned;

        // One roll per bonus, in list order, as yieldStacks expects.
        int[] rolls = new int[table.bonuses().size()];
        for (int i = 0; i < rolls.length; i++) {
            rolls[i] = EchoExcavation.roll(getBlockPos().asLong(), cycle(), i);
        }

        List<ResonanceOutput.Stack> stacks = table.yieldStacks(rolls);
        planned = new Plan(stacks, ResonanceKind.ECHO_EXCAVATOR.ticks(), null);
        plannedCycle = cycle();

        return planned;
    }

    @Override
    protected void consume(Plan plan) {
        // Nothing to spend: the excavation takes no input.
    }

    @Override
    protected boolean acceptsInput(Identifier item) {
        return false;
    }
}
