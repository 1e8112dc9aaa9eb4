/** Stand-in for Minecraft's HurtByTargetGoal (not the real class): targets whoever last hurt the mob. */
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Targets the last attacker. */
public class HurtByTargetGoal extends TargetGoal {
    private LivingEntity lastSeenAttacker;

    /**
     * ignoreDamageFrom is unused; Minecraft skips those attackers.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignoreDamageFrom) {
        super(mob, true);
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker != lastSeenAttacker && attacker.isAlive();
    }

    @Override
    public void start() {
        lastSeenAttacker = mob.getLastHurtByMob();
        mob.setTarget(lastSeenAttacker);
    }
}
