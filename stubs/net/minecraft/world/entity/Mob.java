/** Stand-in for Minecraft's Mob (not the real class): a living entity with AI goals, a target and navigation. */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A mob: goal and target selectors run each server tick unless the AI is off. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    private @Nullable LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    /** Experience dropped when killed. */
    protected int xpReward;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        registerGoals();
    }

    /** Mob defaults: the living attributes plus a follow range of 16. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** A mob is worth its xpReward. */
    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return xpReward;
    }

    protected void registerGoals() {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    /** A mob without AI neither thinks nor travels. */
    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !noAi;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    /** Whether the mob is kept regardless of distance for reasons of its own. */
    public boolean requiresCustomPersistence() {
        return false;
    }

    /** Whether the mob may despawn when far from players: not once made persistent. */
    public boolean removeWhenFarAway(double distance) {
        // Minecraft's Mob returns true here and checks persistence separately when despawning.
        return !persistenceRequired && !requiresCustomPersistence();
    }

    @Override
    public void aiStep() {
        if (!noAi && level() instanceof ServerLevel server && !isDeadOrDying()) {
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
            customServerAiStep(server);
        }
        super.aiStep();
    }

    /** Extra server AI of a mob each tick. */
    protected void customServerAiStep(ServerLevel level) {
    }
}
