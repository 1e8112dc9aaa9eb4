package com.ralvivio.v1.common.registry;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.aura.AuraLevels;
import com.ralvivio.v1.industry.silo.SiloLink;
import com.ralvivio.v1.limitless.BindingVow;
import com.ralvivio.v1.limitless.BlackFlash;
import com.ralvivio.v1.limitless.GojoCombo;
import com.ralvivio.v1.limitless.Infinity;
import com.ralvivio.v1.limitless.InfinityWall;
import com.ralvivio.v1.limitless.LimitlessState;
import com.ralvivio.v1.limitless.SukunaTrueForm;
import com.ralvivio.v1.maglev.aboard.AboardState;

import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/**
 * Holds every player attachment type this mod registers. Types that have no persistent codec exist
 * only in memory and are lost when the holder unloads; only copyOnDeath types carry over to the
 * respawned player.
 */
public final class OukaAttachments {

	/**
	 * Synced to its own player only, through the stream codec. It has no persistent codec, so the
	 * value is never written to save data.
	 */
	public static final AttachmentType<AuraLevels> AURA = AttachmentRegistry.create(
			OukaMod.id("aura"),
			builder -> builder.syncWith(AuraLevels.STREAM_CODEC, AttachmentSyncPredicate.targetOnly())
	);

	/**
	 * Has neither a codec nor a sync rule, so it stays server-side and in memory only, and it is
	 * dropped on death and on unload.
	 */
	public static final AttachmentType<Float> FOOD_REMAINDER = AttachmentRegistry.create(
			OukaMod.id("food_remainder")
	);

	/**
	 * The until field is a long timestamp, and charmer is the UUID of the entity that applied the
	 * charm. The record is immutable, so any change has to set a new instance.
	 */
	public record Charm(UUID charmer, long until) {}

	/**
	 * Not persisted and not synced, so a charm is lost on relog or death and the client never sees
	 * it.
	 */
	public static final AttachmentType<Charm> CHARM = AttachmentRegistry.create(
			OukaMod.id("charm")
	);

	/** Subspace silo warehouse binding; kept through death and synced to its own player. */
	public static final AttachmentType<SiloLink> SUBSPACE_SILO_LINK = AttachmentRegistry.create(
			OukaMod.id("subspace_silo_link"),
			builder -> builder
					.persistent(SiloLink.CODEC)
					.copyOnDeath()
					.syncWith(SiloLink.STREAM_CODEC, AttachmentSyncPredicate.targetOnly())
	);

	/** When this player's matcha is ready again. */
	public static final AttachmentType<Long> MATCHA_READY_AT = AttachmentRegistry.create(
			OukaMod.id("matcha_ready_at"),
			builder -> builder.persistent(Codec.LONG).copyOnDeath()
	);

	/** Ryusei aboard state. */
	public static final AttachmentType<AboardState> RYUSEI_ABOARD = AttachmentRegistry.create(
			OukaMod.id("ryusei_aboard"),
			builder -> builder.persistent(AboardState.CODEC)
	);

	/** Limitless state; kept through death and synced to its own player. */
	public static final AttachmentType<LimitlessState> LIMITLESS = AttachmentRegistry.create(
			OukaMod.id("limitless"),
			builder -> builder
					.persistent(LimitlessState.CODEC)
					.copyOnDeath()
					.syncWith(LimitlessState.STREAM_CODEC, AttachmentSyncPredicate.targetOnly())
	);

	/** Sukuna true-form state. */
	public static final AttachmentType<SukunaTrueForm.State> SUKUNA_TRUE_FORM = AttachmentRegistry.create(
			OukaMod.id("sukuna_true_form"),
			builder -> builder
					.persistent(SukunaTrueForm.State.CODEC)
					.syncWith(SukunaTrueForm.State.STREAM_CODEC, AttachmentSyncPredicate.targetOnly())
	);

	/** Infinity hold state. */
	public static final AttachmentType<Infinity.Held> INFINITY_HELD = AttachmentRegistry.create(
			OukaMod.id("infinity_held")
	);

	/** Time until which Infinity is ignored. */
	public static final AttachmentType<Long> INFINITY_IGNORE_UNTIL = AttachmentRegistry.create(
			OukaMod.id("infinity_ignore_until")
	);

	/** Gojo 六眼 hit-chain. */
	public static final AttachmentType<GojoCombo.Combo> GOJO_COMBO = AttachmentRegistry.create(
			OukaMod.id("gojo_combo")
	);

	/** Black Flash timer state. */
	public static final AttachmentType<BlackFlash.Timers> BLACK_FLASH = AttachmentRegistry.create(
			OukaMod.id("black_flash"),
			builder -> builder.persistent(BlackFlash.Timers.CODEC)
	);

	/** Veil recast readiness. */
	public static final AttachmentType<Long> VEIL_READY = AttachmentRegistry.create(
			OukaMod.id("veil_ready"),
			builder -> builder.persistent(Codec.LONG)
	);

	/** Whether the next veil release is suppressed. */
	public static final AttachmentType<Boolean> VEIL_SUPPRESS_RELEASE = AttachmentRegistry.create(
			OukaMod.id("veil_suppress_release"),
			builder -> builder.persistent(Codec.BOOL)
	);

	/** Flight energy budget. */
	public static final AttachmentType<Float> FLIGHT_ENERGY = AttachmentRegistry.create(
			OukaMod.id("flight_energy"),
			builder -> builder.persistent(Codec.FLOAT)
	);

	/** Whether mayfly was granted by this mod. */
	public static final AttachmentType<Boolean> FLIGHT_MAYFLY_GRANTED = AttachmentRegistry.create(
			OukaMod.id("flight_mayfly_granted"),
			builder -> builder.persistent(Codec.BOOL).copyOnDeath()
	);

	/** Sprint momentum tick counter. */
	public static final AttachmentType<Integer> SPRINT_MOMENTUM_TICKS = AttachmentRegistry.create(
			OukaMod.id("sprint_momentum_ticks"),
			builder -> builder.persistent(Codec.INT).copyOnDeath()
	);

	/** Sukuna binding vow state. */
	public static final AttachmentType<BindingVow.Vow> SUKUNA_BINDING_VOW = AttachmentRegistry.create(
			OukaMod.id("sukuna_binding_vow"),
			builder -> builder.persistent(BindingVow.Vow.CODEC)
	);

	/** Infinity wall crush state, not persisted. */
	public static final AttachmentType<InfinityWall.Crush> INFINITY_CRUSH = AttachmentRegistry.create(
			OukaMod.id("infinity_crush"),
			builder -> {}
	);

	/** Black Flash chance. */
	public static final AttachmentType<Double> BLACK_FLASH_CHANCE = AttachmentRegistry.create(
			OukaMod.id("black_flash_chance"),
			builder -> builder.persistent(Codec.DOUBLE)
	);

	/** Sukuna airborne step count. */
	public static final AttachmentType<Integer> SUKUNA_AIR_STEPS = AttachmentRegistry.create(
			OukaMod.id("sukuna_air_steps"),
			builder -> builder.persistent(Codec.INT)
	);

	/**
	 * Static holder, never instantiated.
	 */
	private OukaAttachments() {}

	/** Forces class load so attachments register during common init. */
	public static void init() {}
}
