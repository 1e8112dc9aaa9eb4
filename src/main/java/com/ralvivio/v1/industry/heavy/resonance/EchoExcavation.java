package com.ralvivio.v1.industry.heavy.resonance;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** An Echo Excavator's yield: one product per cycle, plus bonuses.
 *
 *  <p>Each bonus is a permille chance per cycle, and {@link #roll} decides it
 *  from position and cycle rather than from a random generator, so the same
 *  machine decides the same way for the same cycle. */
public record EchoExcavation(Identifier product, int productCount, List<Bonus> bonuses) {

    public record Bonus(Identifier item, int count, int permille) {
        public static final Codec<Bonus> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("item").forGetter(Bonus::item),
                Codec.intRange(1, 64).fieldOf("count").forGetter(Bonus::count),
                Codec.intRange(1, 1000).fieldOf("permille").forGetter(Bonus::permille)
        ).apply(i, Bonus::new));
    }

    private static final Codec<EchoExcavation> SHAPE = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("product").forGetter(EchoExcavation::product),
            Codec.intRange(1, 64).fieldOf("product_count").forGetter(EchoExcavation::productCount),
            Bonus.CODEC.listOf().optionalFieldOf("bonuses", List.of()).forGetter(EchoExcavation::bonuses)
    ).apply(i, EchoExcavation::new));

    public static final Codec<EchoExcavation> CODEC =
            SHAPE.validate(EchoExcavation::check);

    private static DataResult<EchoExcavation> check(EchoExcavation table) {
        List<Bonus> all = table.bonuses();
        for (int i = 0; i < all.size(); i++) {
            for (int j = 0; j < i; j++) {
                // Items are compared pairwise, so the first repeat found is the one named; a bonus
                // item may not appear twice.
                if (all.get(i).item().equals(all.get(j).item())) {
                    String twice = all.get(i).item().toString();
                    return DataResult.error(() -> "bonus listed twice: " + twice);
                }
            }
        }
        return DataResult.success(table);
    }

    public EchoExcavation {
        // The list is copied, so a table cannot be changed after decoding.
        bonuses = List.copyOf(bonuses);
    }

    /** A roll in 0–999 for one bonus of one cycle.
     *
     *  <p>A splitmix64-style mix of position, cycle and index: the answer is
     *  derived rather than drawn, so it consumes no shared random stream.
     *
     *  <p>The range is 1000 because a chance is a permille. */
    public static int roll(long pos, long cycle, int index) {
        // Index is added after mixing pos and cycle, so bonuses of one cycle get distinct inputs.
        long z = pos * -7046029254386353131L + cycle * -4658895280553007687L + index;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        z ^= z >>> 31;

        // The unsigned remainder keeps the roll in 0 to 999 even when z is negative.
        return (int) Long.remainderUnsigned(z, 1000L);
    }

    /** The product, plus each bonus whose roll is below its permille. The
     *  rolls are passed in, one per bonus in list order. */
    public List<ResonanceOutput.Stack> yieldStacks(int[] rolls) {
        List<ResonanceOutput.Stack> out = new ArrayList<>();
        out.add(new ResonanceOutput.Stack(product, productCount));
        for (int i = 0; i < bonuses.size(); i++) {
            Bonus bonus = bonuses.get(i);
            // A permille of 1000 always passes, since rolls never reach 1000; rolls must be at
            // least as long as the bonus list.
            if (rolls[i] < bonus.permille()) {
                out.add(new ResonanceOutput.Stack(bonus.item(), bonus.count()));
            }
        }
        return out;
    }

}
