/** Stand-in for Minecraft's TargetGoal (not the real class): a goal that picks the mob's attack target. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Keeps a target while it is alive and within follow range. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        // Drops the target as soon as it is unseen; Minecraft waits 60 ticks.
        return target != null && target.isAlive() && mob.distanceToSqr(target) <= getFollowDistance() * getFollowDistance()
                && (!mustSee || mob.hasLineOfSight(target));
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }
}
