/** Stand-in for Minecraft's ExperienceOrb (not the real class): experience points lying in the world. */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** An orb worth some experience. */
public class ExperienceOrb extends Entity {
    private int value;
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putShort("Value", (short) value);
        output.putInt("Count", count);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        value = input.getShortOr("Value", (short) 0);
        count = Math.max(1, input.getIntOr("Count", 1));
    }

    public int getValue() {
        return value;
    }

    /** Spawns orbs worth the amount in total at the position (split into pieces of at most 2477). */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            // Minecraft instead rounds each piece down to a fixed orb size and merges it into
            // nearby orbs.
            int piece = Math.min(amount, 2477);
            amount -= piece;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, piece));
        }
    }
}
