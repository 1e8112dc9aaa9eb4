/** Stand-in for Minecraft's WitherBoss (not the real class): the wither, with its spawn invulnerability ticks. */
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The wither boss. */
public class WitherBoss extends Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public int getInvulnerableTicks() {
        return invulnerableTicks;
    }

    public void setInvulnerableTicks(int ticks) {
        this.invulnerableTicks = ticks;
    }

    @Override
    public void aiStep() {
        if (invulnerableTicks > 0) {
            invulnerableTicks--;
        }
        super.aiStep();
    }
}
