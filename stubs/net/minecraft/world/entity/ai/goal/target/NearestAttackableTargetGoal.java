/** Stand-in for Minecraft's NearestAttackableTargetGoal (not the real class): targets the nearest entity of a class. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Targets the nearest living entity of the class within follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    private T found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    /**
     * Searches on every call, unlike Minecraft, where a goal built with this constructor searches
     * only on a random fraction of calls.
     */
    @Override
    public boolean canUse() {
        double range = getFollowDistance();
        AABB box = mob.getBoundingBox().inflate(range, 4.0, range);
        List<T> candidates = mob.level().getEntitiesOfClass(targetType, box,
                e -> e != mob && e.isAlive() && !(e instanceof Player p && (p.isSpectator() || p.isCreative())));
        found = null;
        double best = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double d = mob.distanceToSqr(candidate);
            if (d < best && (!mustSee || mob.hasLineOfSight(candidate))) {
                best = d;
                found = candidate;
            }
        }
        return found != null;
    }

    @Override
    public void start() {
        mob.setTarget(found);
    }
}
