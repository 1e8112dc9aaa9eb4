/*
 * Holds the Minecraft-free rules for the sovereign boss: tuning constants, mapping damage-source
 * facts to a SourceClass, the per-hit decision, and yaw geometry. classify turns SourceFacts into
 * a class, and sector turns a yaw and a horizontal offset into BACK, NOT_BACK or UNKNOWN. decide
 * combines the state, sector, class, amount and the damage already taken in the current window
 * into a Decision. The caller keeps the window total and passes it in; everything here is static,
 * and nothing holds state between calls.
 */
package com.ralvivio.v1.sovereign;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * Чистые, не зависящие от Minecraft правила владельца: параметры, классификация источников урона,
 * решения о поглощении урона и вспомогательная геометрия поворота.
 */
public final class SovereignRules {

	private SovereignRules() {
	}

	// ---------- ПАРАМЕТРЫ ----------

	public static final double MAX_HEALTH = 300.0;
	public static final double KNOCKBACK_RESISTANCE = 1.0;
	public static final float WIDTH = 1.9F;
	public static final float HEIGHT = 3.8F;
	public static final double MOVEMENT_SPEED = 0.16;
	public static final double FOLLOW_RANGE = 24.0;
	public static final int XP_REWARD = 400;

	public static final double WAKE_RADIUS = 8.0;
	public static final int WAKE_SCAN_TICKS = 5;        // 4 раза/сек
	public static final int AWAKEN_TICKS = 36;          // 1.8с

	/**
	 * Example: a 4-point MELEE hit from behind while STUCK becomes 20 before the window cap
	 * applies; ANTI_MATERIEL and SHOCKWAVE hits are not multiplied.
	 */
	public static final float CORE_MULTIPLIER = 5.0F;
	/** Скалярное произведение ниже этого значения — удар в спину. */
	public static final double BACK_DOT = -0.3;
	/**
	 * stuckExpired compares against this; 70 ticks is 3.5 seconds at 20 ticks per second.
	 */
	public static final int STUCK_TICKS = 70;
	/** Предел урона за одно окно. */
	public static final float WINDOW_CAP = 100.0F;
	/**
	 * Tolerance used by decide and windowFull, so a float remainder too small to matter ends as
	 * IGNORE or as a full window.
	 */
	public static final float WINDOW_EPSILON = 0.001F;

	public static final int CLEAVE_TICKS = 20;          // 1с
	public static final int CLEAVE_LOCK_TICK = 12;
	public static final double SLAM_FORWARD = 2.4;
	public static final double SLAM_RADIUS = 6.0;
	public static final float SLAM_DAMAGE = 14.0F;
	public static final double SLAM_PUSH = 1.0;
	public static final double SLAM_LIFT = 0.35;
	public static final int PULL_OUT_TICKS = 16;
	public static final int SWEEP_TICKS = 24;           // 1.2с
	public static final int SWEEP_HIT_AT = 12;
	public static final double SWEEP_RADIUS = 4.5;
	public static final float SWEEP_DAMAGE = 10.0F;
	public static final double SWEEP_PUSH = 1.1;
	public static final double SWEEP_LIFT = 0.25;
	public static final int BASH_TICKS = 14;            // 0.7с
	public static final int BASH_HIT_AT = 8;
	public static final double BASH_RANGE = 3.2;
	public static final float BASH_DAMAGE = 8.0F;
	public static final double BASH_PUSH = 1.4;
	public static final double BASH_LIFT = 0.3;
	public static final double BASH_FACING = 0.2;
	public static final int BASH_COOLDOWN_TICKS = 50;   // 2.5с

	/**
	 * The three cleave timings and CLEAVE_RANGE and CLEAVE_CLOSE feed cleaveWanted; SWEEP_TRIGGER
	 * feeds sweepWanted.
	 */
	public static final int INITIAL_CLEAVE_COOLDOWN_TICKS = 40;      // 2с
	public static final int CLEAVE_COOLDOWN_AFTER_STUCK_TICKS = 100; // 5с
	public static final int CLEAVE_PERIOD_TICKS = 160;               // 8с
	public static final double CLEAVE_RANGE = 10.0;
	public static final double CLEAVE_CLOSE = 4.5;
	public static final double SWEEP_TRIGGER = 3.6;
	public static final double APPROACH_STOP = 2.4;

	/**
	 * At 6 degrees per tick, a full 180-degree turn through turnToward takes 30 ticks.
	 */
	public static final float TURN_DEGREES_PER_TICK = 6.0F;
	/**
	 * Minimum gap between deflect effects, checked by throttleAllows.
	 */
	public static final int DEFLECT_THROTTLE_TICKS = 4;
	public static final int DEFLECT_SLOTS = 8;
	public static final double REFLECT_RANGE = 4.0;
	public static final double REFLECT_PUSH = 0.9;
	public static final double REFLECT_LIFT = 0.25;
	public static final int REFLECT_COOLDOWN_TICKS = 10;  // 0.5с
	public static final int STEP_PERIOD_TICKS = 7;
	/**
	 * This is a squared speed, so 0.0004 is a horizontal speed of 0.02 blocks per tick.
	 */
	public static final double STEP_MIN_SPEED_SQR = 0.0004;
	public static final int CREAK_MIN_TICKS = 160;        // 8с
	public static final int CREAK_MAX_TICKS = 320;        // 16с

	/**
	 * barShownTo compares a squared distance against 64 squared, which is 4096.
	 */
	public static final double BAR_RADIUS = 64.0;
	public static final int BAR_UPDATE_TICKS = 20;       // 1Hz

	public static final int DEATH_TICKS = 50;            // 2.5с

	/** Минимальная длина горизонтального вектора, при которой направление считается определённым. */
	public static final double FACING_MIN_LENGTH = 1e-3;

	// ---------- классификация источника ----------

	public enum SourceClass {
		/**
		 * BYPASS, STASIS and ENVIRONMENT are the only classes that are not attacker-caused.
		 * Because decide checks BYPASS first, only STASIS and ENVIRONMENT end as IGNORE through
		 * this flag.
		 */
		BYPASS            (false, false),
		STASIS            (false, false),
		ANTI_MATERIEL     (true,  true),
		GUN               (true,  false),
		SHOCKWAVE         (true,  true),
		CIRCLE_BOLT       (true,  false),
		SLAM              (true,  false),
		EXPLOSION         (true,  false),
		PROJECTILE        (true,  false),
		MELEE             (true,  false),
		OTHER             (true,  false),
		ENVIRONMENT       (false, false);

		private final boolean attackerCaused;
		private final boolean exemptFromCoreMultiplier;

		SourceClass(boolean attackerCaused, boolean exemptFromCoreMultiplier) {
			this.attackerCaused = attackerCaused;
			this.exemptFromCoreMultiplier = exemptFromCoreMultiplier;
		}

		public boolean attackerCaused() {
			return attackerCaused;
		}

		/** Урон этого класса не умножается на {@link #CORE_MULTIPLIER}. */
		public boolean exemptFromCoreMultiplier() {
			return exemptFromCoreMultiplier;
		}
	}

	public enum Sector {
		BACK,
		NOT_BACK,
		/** Направление источника неизвестно. */
		UNKNOWN
	}

	public enum Outcome {
		PASS_THROUGH,
		IGNORE,
		DEFLECT,
		WAKE_AND_DEFLECT,
		CORE
	}

	/** Решение по удару: {@link #applied} ненулевой только для {@link Outcome#CORE}. */
	public record Decision(Outcome outcome, float applied) {

		/**
		 * These Decision values carry no amount, so they are shared constants; only CORE builds a
		 * new record.
		 */
		public static final Decision PASS_THROUGH = new Decision(Outcome.PASS_THROUGH, 0f);
		public static final Decision IGNORE = new Decision(Outcome.IGNORE, 0f);
		public static final Decision DEFLECT = new Decision(Outcome.DEFLECT, 0f);
		public static final Decision WAKE_AND_DEFLECT = new Decision(Outcome.WAKE_AND_DEFLECT, 0f);

		public static Decision core(float applied) {
			return new Decision(Outcome.CORE, applied);
		}

		/**
		 * Only WAKE_AND_DEFLECT wakes the boss; a plain DEFLECT does not.
		 */
		public boolean wakes() {
			return outcome == Outcome.WAKE_AND_DEFLECT;
		}
	}

	/**
	 * The flags are computed independently and several can be true at once; classify resolves them
	 * by priority.
	 */
	public record SourceFacts(
			boolean bypass,
			boolean stasis,
			boolean antiMateriel,
			boolean gun,
			boolean shockwave,
			boolean circleBolt,
			boolean slam,
			boolean explosion,
			boolean projectile,
			boolean hasEntity,
			boolean meleeLike
	) {
	}

	/** Первый подходящий признак в фиксированном порядке определяет класс. */
	public static SourceClass classify(SourceFacts s) {
		// Order is the priority: a source tagged both gun and projectile is GUN. An explosion or
		// projectile with no entity becomes ENVIRONMENT without checking any later flag.
		if (s.bypass()) return SourceClass.BYPASS;
		if (s.stasis()) return SourceClass.STASIS;
		if (s.antiMateriel()) return SourceClass.ANTI_MATERIEL;
		if (s.gun()) return SourceClass.GUN;
		if (s.shockwave()) return SourceClass.SHOCKWAVE;
		if (s.circleBolt()) return SourceClass.CIRCLE_BOLT;
		if (s.slam()) return SourceClass.SLAM;
		if (s.explosion()) return s.hasEntity() ? SourceClass.EXPLOSION : SourceClass.ENVIRONMENT;
		if (s.projectile()) return s.hasEntity() ? SourceClass.PROJECTILE : SourceClass.ENVIRONMENT;
		if (s.meleeLike()) return SourceClass.MELEE;
		if (s.hasEntity()) return SourceClass.OTHER;
		return SourceClass.ENVIRONMENT;
	}

	/**
	 * Косинус угла между направлением взгляда (yaw) и горизонтальным вектором {@code (dx, dz)};
	 * NaN при нечисловых входах или слишком коротком векторе.
	 */
	public static double facingDot(double yawDegrees, double dx, double dz) {
		// Example at yaw 0, facing +Z: an offset of (0, 5) gives 1, (0, -2) gives -1, and (3, 0)
		// gives 0.
		if (!Double.isFinite(yawDegrees) || !Double.isFinite(dx) || !Double.isFinite(dz)) return Double.NaN;
		final double len = Math.sqrt(dx * dx + dz * dz);
		// Squaring huge finite inputs can overflow to infinity, so that case is also treated as an
		// unknown direction.
		if (len < FACING_MIN_LENGTH || Double.isInfinite(len)) return Double.NaN;
		final double fx = forwardX(yawDegrees);
		final double fz = forwardZ(yawDegrees);
		return (fx * dx + fz * dz) / len;
	}

	public static Sector sector(double yawDegrees, double dx, double dz) {
		final double dot = facingDot(yawDegrees, dx, dz);
		if (Double.isNaN(dot)) return Sector.UNKNOWN;
		// BACK needs a cosine below -0.3, that is, a source more than about 107 degrees away from
		// the facing. A source straight behind gives -1 and is BACK; one to the side gives 0 and
		// is NOT_BACK.
		return dot < BACK_DOT ? Sector.BACK : Sector.NOT_BACK;
	}

	/**
	 * Урон проходит в ядро только в состоянии STUCK и только со спины, с ограничением остатком окна.
	 */
	public static Decision decide(
			SovereignState state,
			Sector sector,
			SourceClass source,
			float amount,
			float windowDamage
	) {
		// BYPASS passes in every state and sector, before the attacker check.
		if (source == SourceClass.BYPASS) return Decision.PASS_THROUGH;
		if (!source.attackerCaused()) return Decision.IGNORE;

		// Outside STUCK the sector does not matter: every attacker-caused hit is deflected, and in
		// DORMANT it also wakes the boss.
		if (state != SovereignState.STUCK) {
			return state == SovereignState.DORMANT ? Decision.WAKE_AND_DEFLECT : Decision.DEFLECT;
		}
		if (sector != Sector.BACK) return Decision.DEFLECT;
		// Example: MELEE for 30 with windowDamage 80 gives raw 150 and remaining 20, so the result
		// is CORE(20). With windowDamage 100, remaining is 0 and the result is IGNORE.
		final float raw = source.exemptFromCoreMultiplier() ? amount : amount * CORE_MULTIPLIER;
		final float applied = Math.min(raw, windowRemaining(windowDamage));
		return applied > WINDOW_EPSILON ? Decision.core(applied) : Decision.IGNORE;
	}

	public static float windowRemaining(float windowDamage) {
		// The clamp keeps the remainder at 0 even if windowDamage has gone past the cap.
		return Math.max(0f, WINDOW_CAP - windowDamage);
	}

	public static boolean windowFull(float windowDamage) {
		return windowRemaining(windowDamage) <= WINDOW_EPSILON;
	}

	public static boolean stuckExpired(int stateTicks) {
		return stateTicks >= STUCK_TICKS;
	}

	/**
	 * This compares squared distance, so the wake check is distance ≤ 8, that is, a squared value
	 * ≤ 64.
	 */
	public static boolean shouldWake(boolean survivalOrAdventure, boolean alive, double distanceSquared) {
		return survivalOrAdventure && alive && distanceSquared <= WAKE_RADIUS * WAKE_RADIUS;
	}

	/** Из застревания размаху предшествует вытаскивание оружия. */
	public static int sweepTotalTicks(boolean fromStuck) {
		// From STUCK the sweep lasts 16 + 24 = 40 ticks with the hit at tick 28; otherwise it
		// lasts 24 ticks with the hit at tick 12.
		return fromStuck ? PULL_OUT_TICKS + SWEEP_TICKS : SWEEP_TICKS;
	}

	public static int sweepHitTick(boolean fromStuck) {
		return fromStuck ? PULL_OUT_TICKS + SWEEP_HIT_AT : SWEEP_HIT_AT;
	}

	/**
	 * Example: with lastFx 100, now 103 is refused and now 104 is allowed.
	 */
	public static boolean throttleAllows(long now, long lastFx) {
		return now - lastFx >= DEFLECT_THROTTLE_TICKS;
	}

	/**
	 * Only MELEE hits within 4 blocks are reflected; every other class is never reflected.
	 */
	public static boolean reflects(SourceClass source, double distance) {
		return source == SourceClass.MELEE && distance <= REFLECT_RANGE;
	}

	public static boolean reflectAllows(long now, long lastReflect) {
		return now - lastReflect >= REFLECT_COOLDOWN_TICKS;
	}

	/** Множитель отталкивания с учётом сопротивления отбрасыванию, ограниченного диапазоном [0, 1]. */
	public static float pushScale(double knockbackResistance) {
		// The negated comparison also sends NaN to 1. Example: 0.6 gives 0.4, and 1.0 or more
		// gives 0.
		if (!(knockbackResistance > 0.0)) return 1f;
		return (float) (1.0 - Math.min(knockbackResistance, 1.0));
	}

	public static boolean barShownTo(boolean awake, double distanceSquared) {
		return awake && distanceSquared <= BAR_RADIUS * BAR_RADIUS;
	}

	// ---------- выбор атаки ----------

	public static boolean cleaveWanted(int combatTicks, int cleaveCooldown, double distance) {
		// Example: at distance 7, combatTicks 100 gives false and 160 gives true; within 4.5 only
		// the cooldown matters.
		if (cleaveCooldown > 0) return false;
		return distance <= CLEAVE_CLOSE || (combatTicks >= CLEAVE_PERIOD_TICKS && distance <= CLEAVE_RANGE);
	}

	public static boolean bashWanted(int bashCooldown, double distance, double facingDot) {
		// facingDot > 0 means the target is in the front half; a NaN dot fails the comparison and
		// so blocks the bash.
		return bashCooldown <= 0 && distance <= BASH_RANGE && facingDot > 0.0;
	}

	public static boolean sweepWanted(int bashCooldown, double distance, int closeTargets) {
		// Two or more close targets trigger a sweep regardless of cooldown or distance; otherwise
		// it needs the bash on cooldown and the target within 3.6.
		return closeTargets >= 2 || (bashCooldown > 0 && distance <= SWEEP_TRIGGER);
	}

	// ---------- поворот / направление ----------

	/**
	 * Угол в градусах между двумя горизонтальными векторами; арккосинус находится бисекцией
	 * по {@link RigMath#cosDeg}.
	 */
	public static double angleBetween(double fromX, double fromZ, double toX, double toZ) {
		// Zero-length or overflowing vectors give 0 degrees rather than an error.
		final double fs = Math.sqrt(fromX * fromX + fromZ * fromZ);
		final double ts = Math.sqrt(toX * toX + toZ * toZ);
		if (fs <= 0.0 || ts <= 0.0 || Double.isInfinite(fs) || Double.isInfinite(ts)) return 0.0;
		double cos = (fromX * toX + fromZ * toZ) / (fs * ts);

		// The negated test also maps a NaN cosine to 0. Values pushed past ±1 by rounding are
		// clamped to 0 or 180 before the search.
		if (!(cos < 1.0)) return 0.0;
		if (cos <= -1.0) return 180.0;
		double lo = 0.0;
		double hi = 180.0;
		// Cosine decreases over [0, 180], so keeping lo where cosDeg(lo) > cos closes in on the
		// angle. Twenty halvings of 180 leave an interval of about 0.00017 degrees.
		for (int i = 0; i < 20; i++) {
			final double mid = 0.5 * (lo + hi);
			if (RigMath.cosDeg(mid) > cos) lo = mid; else hi = mid;
		}
		return 0.5 * (lo + hi);
	}

	/**
	 * Новый yaw после поворота не более чем на {@code maxStepDegrees} в сторону {@code (dx, dz)}.
	 */
	public static float turnToward(float currentYaw, double dx, double dz, float maxStepDegrees) {
		final double len = Math.sqrt(dx * dx + dz * dz);
		// A too-short or NaN direction, a non-positive or NaN step, or a non-finite yaw all leave
		// the yaw unchanged.
		if (!(len >= FACING_MIN_LENGTH) || Double.isInfinite(len) || !(maxStepDegrees > 0f) || !Float.isFinite(currentYaw)) {
			return currentYaw;
		}
		final double fx = forwardX(currentYaw);
		final double fz = forwardZ(currentYaw);
		final double between = angleBetween(fx, fz, dx, dz);
		final double step = Math.min(between, maxStepDegrees);
		// Знак векторного произведения задаёт направление поворота.
		final double crossY = fx * dz - fz * dx;
		// Example: at yaw 0 facing +Z with a target at (1, 0), crossY is -1, so the yaw becomes
		// -6, turning toward +X. The wrap that follows maps 178 + 6 = 184 to -176.
		final double yaw = currentYaw + (crossY >= 0.0 ? step : -step);
		// Приведение к диапазону [-180, 180).
		return (float) (yaw - 360.0 * Math.floor((yaw + 180.0) / 360.0));
	}

	/** Вектор взгляда MC: yaw 0° смотрит в +Z. */
	public static double forwardX(double yawDegrees) {
		// Example: yaw 90 gives a forward vector of (-1, 0), and yaw -90 gives (1, 0).
		return -RigMath.sinDeg(yawDegrees);
	}

	public static double forwardZ(double yawDegrees) {
		return RigMath.cosDeg(yawDegrees);
	}

	/**
	 * Высота точки попадания: середина тела, смещённая к высоте источника не более чем на 1 блок.
	 */
	public static double impactHeight(double bossY, double sourceY) {
		// aim is mid-body, bossY + 1.9. A source 10 blocks above aim would shift it 1.5, which is
		// clamped to 1.0; a source 2 below shifts it down by 0.3.
		final double aim = bossY + HEIGHT * 0.5;
		if (!Double.isFinite(sourceY)) return aim;
		return aim + Math.clamp((sourceY - aim) * 0.15, -1.0, 1.0);
	}

}
