/*
 * Provides the sovereign's movement goal, which walks toward its target only while the boss is in
 * COMBAT, is not bashing and the target is alive. The goal claims the MOVE flag and runs every
 * tick. While the target is far, it re-issues a path every REPATH_TICKS ticks; once close enough,
 * and whenever the goal stops, it halts navigation.
 */
package com.ralvivio.v1.sovereign;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Цели ИИ владельца.
 */
public final class SovereignGoals {

	private SovereignGoals() {
	}

	public static Goal approach(WroughtIronSovereignEntity boss) {
		return new ApproachGoal(boss);
	}

	static final class ApproachGoal extends Goal {
		/** Интервал перестроения пути, в тиках. */
		static final int REPATH_TICKS = 5;

		private final WroughtIronSovereignEntity boss;
		/**
		 * Countdown to the next path request; it is decremented once per tick only while the
		 * target is out of stop range.
		 */
		private int repath;

		ApproachGoal(WroughtIronSovereignEntity boss) {
			this.boss = boss;
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			final LivingEntity target = boss.getTarget();
			return boss.state() == SovereignState.COMBAT && !boss.bashing() && target != null && target.isAlive();
		}

		@Override
		public boolean canContinueToUse() {
			return this.canUse();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void start() {
			// Resetting to 0 makes the first tick's --repath give -1, so a path is requested at
			// once.
			this.repath = 0;
		}

		@Override
		public void tick() {
			final LivingEntity target = boss.getTarget();
			if (target == null) return;
			// Only X and Z are used, so a target directly above or below the boss counts as close.
			final double distSqr = (target.getX() - boss.getX()) * (target.getX() - boss.getX())
					+ (target.getZ() - boss.getZ()) * (target.getZ() - boss.getZ());
			// Останавливается в 2.4 блока от цели по горизонтали.
			if (distSqr > SovereignRules.APPROACH_STOP * SovereignRules.APPROACH_STOP) {
				// With REPATH_TICKS 5, moveTo runs on the first far tick and then every fifth
				// tick, e.g. ticks 1, 6, 11.
				if (--repath <= 0) {
					repath = REPATH_TICKS;
					boss.getNavigation().moveTo(target, 1.0D);
				}
			} else {
				// Zeroing here means that when the target steps back out of range, a new path is
				// requested on the very next tick.
				repath = 0;
				boss.getNavigation().stop();
			}
		}

		@Override
		public void stop() {
			boss.getNavigation().stop();
		}
	}
}
