package com.ralvivio.v1.sovereign;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Перевод MC-{@link DamageSource} в {@link SovereignRules.SourceFacts} и определение сектора удара.
 */
public final class SovereignDamage {

	private SovereignDamage() {
	}

	public static SovereignRules.SourceFacts facts(DamageSource source) {
		final var direct = source.getDirectEntity();
		final var causing = source.getEntity();
		return new SovereignRules.SourceFacts(
				source.is(DamageTypeTags.BYPASSES_INVULNERABILITY),
				source.is(SovereignTags.STASIS),
				source.is(SovereignTags.ANTI_MATERIEL),
				source.is(SovereignTags.GUN),
				source.is(SovereignTags.SHOCKWAVE),
				source.is(SovereignTags.CIRCLE),
				source.is(SovereignTags.SLAM),
				source.is(DamageTypeTags.IS_EXPLOSION),
				source.is(DamageTypeTags.IS_PROJECTILE),
				causing != null || direct != null,
				// melee-like: удар нанесён напрямую самим живым атакующим.
				direct != null && direct == causing && causing instanceof LivingEntity);
	}

	public static SovereignRules.SourceClass classOf(DamageSource source) {
		return SovereignRules.classify(facts(source));
	}

	/** Точка, из которой пришёл удар; null, если у источника нет сущности. */
	public static @Nullable Vec3 positionOf(DamageSource source) {
		final var direct = source.getDirectEntity();
		// The direct entity wins, so a projectile's own position is used rather than the
		// shooter's.
		if (direct != null) return direct.position();
		final var causing = source.getEntity();
		return causing == null ? null : causing.position();
	}

	/** Сектор, из которого пришёл удар, относительно направления взгляда босса. */
	public static SovereignRules.Sector sectorOf(WroughtIronSovereignEntity boss, DamageSource source) {
		return sectorFrom(boss, positionOf(source));
	}

	/** Сектор по уже известной позиции источника; null → UNKNOWN. */
	public static SovereignRules.Sector sectorFrom(WroughtIronSovereignEntity boss, @Nullable Vec3 from) {
		if (from == null) return SovereignRules.Sector.UNKNOWN;
		// Offsets are horizontal only; the vertical difference never affects the sector.
		return SovereignRules.sector(
				boss.getYRot(), from.x - boss.getX(), from.z - boss.getZ());
	}
}
