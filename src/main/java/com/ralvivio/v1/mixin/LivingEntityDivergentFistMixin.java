package com.ralvivio.v1.mixin;

import com.ralvivio.v1.limitless.DivergentFistDamage;
import com.ralvivio.v1.limitless.InfiniteVoid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Divergent Fist payoff at the damage seam. The head injector asks
 * {@link DivergentFistDamage#shouldDouble} whether this hit is doubled and, if so, cancels the vanilla
 * pass and returns the result of {@link DivergentFistDamage#hurtDoubled} instead.
 *
 * <p>The tail injector just <em>reads</em> {@code hurtServer}'s outcome and, for hits that landed,
 * records the amount into Infinite-Void clash accounting against the owner resolved by
 * {@link InfiniteVoid#clashDamageOwner}.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityDivergentFistMixin {

    /**
     * Cancelling here skips vanilla's pass entirely, so hurtDoubled must apply the damage itself
     * and its boolean becomes hurtServer's result.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ouka$divergentFist(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity victim = (LivingEntity) (Object) this;
        // amount here is the argument as received, after any head-position ModifyVariable
        // rewrites.
        if (DivergentFistDamage.shouldDouble(victim, source, amount)) {
            cir.setReturnValue(DivergentFistDamage.hurtDoubled(victim, level, source, amount));
        }
    }

    /**
     * Does not fire after the head injector cancels. A doubled hit is still recorded once, by the
     * nested hurtServer call that hurtDoubled makes.
     */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void ouka$recordClashDamage(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        LivingEntity victim = (LivingEntity) (Object) this;
        // Only hits that hurtServer reports as landed count toward clash damage; rejected or
        // nullified hits are ignored.
        if (cir.getReturnValue()) {
            InfiniteVoid.recordClashDamage(victim.getUUID(), InfiniteVoid.clashDamageOwner(source), amount);
        }
    }
}
