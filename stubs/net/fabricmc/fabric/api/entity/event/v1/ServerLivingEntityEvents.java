/** Stand-in for Fabric's living entity events (not the real class): asked by the entity stand-in before damage. */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Fabric's living entity events (not the real class): asked by the entity stand-in before damage. */
public final class ServerLivingEntityEvents {
    /** Asked before a living entity takes damage; any listener returning false cancels it. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
            listeners -> (entity, source, amount) -> {
                for (AllowDamage l : listeners) {
                    if (!l.allowDamage(entity, source, amount)) {
                        return false;
                    }
                }
                return true;
            });

    private ServerLivingEntityEvents() {
    }

    /** Listener for {@link #ALLOW_DAMAGE}. */
    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }
}
