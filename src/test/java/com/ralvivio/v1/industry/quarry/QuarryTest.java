/*
 * Places the bore and feeds it power before each tick until its first cycle completes. It then
 * sums the four vein items found in the output and in the pending stack; the total must be 1 to 3.
 */
package com.ralvivio.v1.industry.quarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 22, the bore: a powered sub-crustal thermal bore yields from the overworld's {@code ouka:quarry_vein}s (iron dust,
 * raw uranium, raw thorium, raw tungsten; 1 to 3 each).
 */
class QuarryTest {
    private final BlockPos base = MachineSite.at(2, 0, 0, 20);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-3, 0, -3), base.offset(3, 6, 3));
    }

    @Test
    void poweredBoreYieldsItsVein() {
        MachineSite.use(new ItemStack(OukaItems.QUARRY), base);
        QuarryBlockEntity bore = assertInstanceOf(QuarryBlockEntity.class, MachineSite.level().getBlockEntity(base));
        for (int i = 0; i < 4000 && bore.cycles() == 0; i++) {
            // Four times DRAW on each tick, for at most 4000 ticks, stopping once cycles() is
            // non-zero.
            bore.receive(QuarryBlockEntity.DRAW * 4);
            MachineSite.tick(1);
        }
        assertEquals(1, bore.cycles());
        int mined = 0;
        for (Item vein : List.of(OukaItems.IRON_DUST, OukaItems.RAW_URANIUM, OukaItems.RAW_THORIUM, OukaItems.RAW_TUNGSTEN)) {
            // A yield may still be in pending() rather than in output, so both are counted;
            // pending adds only when it holds that vein item.
            mined += MachineSite.count(bore.output(), vein) + (bore.pending().is(vein) ? bore.pending().getCount() : 0);
        }
        assertTrue(mined >= 1 && mined <= 3, "mined " + mined);
    }
}
