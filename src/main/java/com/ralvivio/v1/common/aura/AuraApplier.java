package com.ralvivio.v1.common.aura;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaEffects;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;

/**
 * The single place an {@link AuraLevels} snapshot becomes attribute modifiers,
 * vanilla effects and our own cosmetic effect. Every channel is re-derived on
 * each call, so a modifier the snapshot no longer carries is removed rather
 * than left running.
 */
public final class AuraApplier {
	private AuraApplier() {
	}

	// Modifier ids, one per aura-driven attribute.
	private static final Identifier SPEED = OukaMod.id("aura_speed");
	private static final Identifier BREAK_SPEED = OukaMod.id("aura_break_speed");
	private static final Identifier ATTACK_SPEED = OukaMod.id("aura_attack_speed");
	private static final Identifier STRENGTH = OukaMod.id("aura_strength");
	private static final Identifier JUMP = OukaMod.id("aura_jump");
	private static final Identifier SAFE_FALL = OukaMod.id("aura_safe_fall");
	private static final Identifier ABSORPTION = OukaMod.id("aura_absorption");

	/** Re-derives {@code player}'s entire aura effect state from {@code aura}. */
	public static void apply(ServerPlayer player, AuraLevels aura) {
		// The attachment is written only when the snapshot changed, and dropped rather than stored
		// when nothing reaches, so an unaffected player carries no aura attachment.
		AuraLevels before = player.getAttachedOrElse(OukaAttachments.AURA, AuraLevels.NONE);
		if (!aura.equals(before)) {
			if (aura.any()) {
				player.setAttached(OukaAttachments.AURA, aura);
			} else {
				player.removeAttached(OukaAttachments.AURA);
			}
		}

		// --- Attribute modifiers: add what is owed, remove what no longer is. ------
		modifier(player, Attributes.MOVEMENT_SPEED, SPEED,
				AuraFormulas.speed(aura.level(AuraChannel.SPEED)),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		// Haste drives both break speed and attack speed from the same level.
		float haste = aura.level(AuraChannel.HASTE);
		modifier(player, Attributes.BLOCK_BREAK_SPEED, BREAK_SPEED,
				AuraFormulas.breakSpeed(haste), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		modifier(player, Attributes.ATTACK_SPEED, ATTACK_SPEED,
				AuraFormulas.attackSpeed(haste), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH,
				AuraFormulas.strength(aura.level(AuraChannel.STRENGTH)),
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		// One jump level feeds both jump strength and safe-fall distance.
		float jump = aura.level(AuraChannel.JUMP_BOOST);
		// Jump and safe-fall add flat values.
		modifier(player, Attributes.JUMP_STRENGTH, JUMP, AuraFormulas.jump(jump),
				AttributeModifier.Operation.ADD_VALUE);
		modifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL, AuraFormulas.safeFall(jump),
				AttributeModifier.Operation.ADD_VALUE);
		// The absorption amount doubles as the cap on the attribute and the refill target below.
		float gold = AuraFormulas.absorption(aura.level(AuraChannel.ABSORPTION));
		modifier(player, Attributes.MAX_ABSORPTION, ABSORPTION, gold,
				AttributeModifier.Operation.ADD_VALUE);

		// --- Instant (non-duration) channels. --------------------------------------
		if (gold > 0 && player.getAbsorptionAmount() < gold) {
			player.setAbsorptionAmount(gold);
		}
		// Healing and feeding are per-call amounts, so their rate follows how often apply runs,
		// once per AuraEngine poll.
		if (!player.isDeadOrDying()) {
			// A dying player can neither heal nor eat out of an aura.
			float heal = AuraFormulas.regeneration(aura.level(AuraChannel.REGENERATION));
			// Skipping heal at full health avoids a no-op call every poll.
			if (heal > 0 && player.getHealth() < player.getMaxHealth()) {
				player.heal(heal);
			}
			float saturation = AuraFormulas.saturation(aura.level(AuraChannel.SATURATION));
			if (saturation > 0) {
				feed(player, saturation);
			}
		}

		// --- Vanilla effects: an infinite, ambient, hidden instance while owed. ----
		effect(player, MobEffects.NIGHT_VISION,
				AuraFormulas.nightVisionFull(aura.level(AuraChannel.NIGHT_VISION)), false);
		effect(player, MobEffects.FIRE_RESISTANCE,
				AuraFormulas.fireImmune(aura.level(AuraChannel.FIRE_RESISTANCE)), false);

		// --- The Ouka Blessing: infinite and cosmetic. ------------------------------
		// Granted whenever any aura is felt and lifted the moment it is not.
		effect(player, OukaEffects.OUKA_BLESSING, aura.any(), true);
	}

	/**
	 * Keeps a modifier at exactly {@code amount} under {@code id}, or removes it when
	 * nothing is owed. The modifier is read first and rewritten only when it actually
	 * differs.
	 */
	private static void modifier(
			ServerPlayer player,
			Holder<Attribute> attribute,
			Identifier id,
			double amount,
			AttributeModifier.Operation operation) {
		// An entity without this attribute is left untouched rather than failing.
		AttributeInstance instance = player.getAttribute(attribute);
		if (instance == null) {
			return;
		}
		// Zero means nothing owed, so the modifier is removed even if it was never added.
		if (amount == 0) {
			instance.removeModifier(id);
			return;
		}
		AttributeModifier current = instance.getModifier(id);
		// Rewriting only on a change in amount or operation avoids re-adding an identical
		// transient modifier every poll.
		if (current == null || current.amount() != amount || current.operation() != operation) {
			instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
		}
	}

	/**
	 * Adds {@code points} of food and saturation. The fractional food part is banked
	 * in an attachment and released as whole food points once it adds up.
	 */
	private static void feed(ServerPlayer player, float points) {
		FoodData food = player.getFoodData();
		// Example: a banked 0.4 plus 0.2875 points gives due 0.6875, whole 0, and 0.6875 banked
		// again; past 1.0 one food point is released.
		float due = player.getAttachedOrElse(OukaAttachments.FOOD_REMAINDER, 0.0F) + points;
		int whole = (int) Math.floor(due);
		player.setAttached(OukaAttachments.FOOD_REMAINDER, due - whole);
		if (whole > 0) {
			// Food is capped at 20.
			food.setFoodLevel(Math.min(20, food.getFoodLevel() + whole));
		}
		// Saturation is capped at the current food level and grows by the full points, fraction
		// included.
		food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + points));
	}

	/** Upholds a permanent, ambient, invisible effect when owed, and lifts a stale one. */
	private static void effect(ServerPlayer player, Holder<MobEffect> effect, boolean on, boolean showIcon) {
		MobEffectInstance current = player.getEffect(effect);
		// Only an infinite, ambient, hidden instance counts as ours, so an instance
		// from any other source is never lifted here.
		boolean ours = current != null && current.isInfiniteDuration()
				&& current.isAmbient() && !current.isVisible();
		// An existing instance of any kind blocks adding ours, so a stronger or timed instance
		// from elsewhere is not overwritten.
		if (on && current == null) {
			// Duration -1 is infinite; ambient true and visible false match the ours test above.
			player.addEffect(new MobEffectInstance(effect, -1, 0, true, false, showIcon));
		} else if (!on && ours) {
			player.removeEffect(effect);
		}
	}
}
