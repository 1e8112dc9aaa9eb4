/*
 * Registers the mod's mob effects in the built-in mob effect registry when the class is first
 * loaded, keeping each one as a Holder. Each static field runs register in declaration order, so
 * calling init() performs every registration at once. Any attribute modifiers are chained onto the
 * effect instance with addAttributeModifier before it is registered.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.aura.OukaBlessingEffect;
import com.ralvivio.v1.common.projectile.FrozenEffect;
import com.ralvivio.v1.common.projectile.OukaStatusEffect;
import com.ralvivio.v1.sorcery.sight.TimeLockEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Field order is registration order; a new effect only needs a field that calls register, with any
 * attribute modifiers chained before the call.
 */
public final class OukaEffects {

	/** The Ouka blessing. */
	public static final Holder<MobEffect> OUKA_BLESSING = register("ouka_blessing",
			new OukaBlessingEffect(MobEffectCategory.BENEFICIAL, 0xFFB7C5));

	/**
	 * ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by (1 + -1.0) = 0, so a movement
	 * speed of 0.1 becomes 0; the three modifiers share one id but each sits on a different
	 * attribute.
	 */
	public static final Holder<MobEffect> FROZEN = register("frozen",
			new FrozenEffect(MobEffectCategory.HARMFUL, 0x9FD8FF)
					.addAttributeModifier(Attributes.MOVEMENT_SPEED,
							OukaMod.id("effect.frozen"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
					.addAttributeModifier(Attributes.FLYING_SPEED,
							OukaMod.id("effect.frozen"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
					.addAttributeModifier(Attributes.JUMP_STRENGTH,
							OukaMod.id("effect.frozen"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
	);

	// Eclipse: cuts follow range by 80% so affected mobs lose track of targets.
	public static final Holder<MobEffect> ECLIPSE = register("eclipse",
			new OukaStatusEffect(MobEffectCategory.HARMFUL, 0x1A1A24)
					.addAttributeModifier(Attributes.FOLLOW_RANGE,
							OukaMod.id("effect.eclipse"), -0.8,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
	);

	/**
	 * Registered with no attribute modifiers, so holding this effect changes no attribute by
	 * itself; the beneficial category only sets how the game classifies it.
	 */
	public static final Holder<MobEffect> STAMINA = register("stamina",
			new OukaStatusEffect(MobEffectCategory.BENEFICIAL, 0xF28AB0)
	);

	/** Time lock: stops walking, flying and jumping. */
	public static final Holder<MobEffect> TIME_LOCK = register("time_lock",
			new TimeLockEffect(MobEffectCategory.HARMFUL, 0xFFF8E6)
					.addAttributeModifier(Attributes.MOVEMENT_SPEED,
							OukaMod.id("effect.time_lock"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
					.addAttributeModifier(Attributes.FLYING_SPEED,
							OukaMod.id("effect.time_lock"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
					.addAttributeModifier(Attributes.JUMP_STRENGTH,
							OukaMod.id("effect.time_lock"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
	);

	// Zone: neutral, no attribute modifiers.
	public static final Holder<MobEffect> ZONE = register("zone",
			new OukaStatusEffect(MobEffectCategory.NEUTRAL, -1)
	);

	/**
	 * Not instantiable; the class exists only to hold the registered effect holders.
	 */
	private OukaEffects() {}

	/**
	 * Puts the path under the mod namespace via OukaMod.id, so "frozen" becomes the mod's "frozen"
	 * id, and returns the registry's Holder for that entry, which is what the fields keep.
	 */
	private static Holder<MobEffect> register(String path, MobEffect effect) {
		return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, OukaMod.id(path), effect);
	}

	/** Forces class load so effects register during common init. */
	public static void init() {}
}
