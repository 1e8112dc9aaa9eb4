/*
 * Server-side state machine for a boss mob that sleeps until a player comes near, then cycles
 * through combat, a cleave that leaves it stuck, and a sweep back into combat. Each server tick,
 * customServerAiStep advances stateTicks and dispatches on the synced STATE value, and each step
 * method decides when to attack or to change state. Incoming damage goes through hurtServer, which
 * asks SovereignRules.decide to pass it through, ignore it, deflect it or route it to the exposed
 * core. Core damage builds up in windowDamage and can cut the stuck window short. The boss bar
 * viewer list, the per-attacker feedback slots and the save data all follow that same state.
 */
package com.ralvivio.v1.sovereign;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.projectile.OukaStatusImmune;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.firearm.ballistics.RoundBlocker;
import com.ralvivio.v1.sorcery.sight.WeakPointHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WroughtIronSovereignEntity extends PathfinderMob implements GeoEntity, Enemy, RoundBlocker, OukaStatusImmune, WeakPointHolder {
    /**
     * Synced so that the animation controller, which reads state() and sweepFromStuck(), sees the
     * server's values on clients. STATE holds a SovereignState ordinal.
     */
    static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(WroughtIronSovereignEntity.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Boolean> SWEEP_FROM_STUCK = SynchedEntityData.defineId(WroughtIronSovereignEntity.class, EntityDataSerializers.BOOLEAN);

    private static final String TAG_STATE = "SovereignState";
    private static final String TAG_STATE_TICKS = "StateTicks";
    private static final String TAG_WINDOW = "Window";
    private static final String TAG_SWEEP_FROM_STUCK = "SweepFromStuck";
    private static final String TAG_CLEAVE_COOLDOWN = "CleaveCooldown";
    private static final String TAG_BASH_COOLDOWN = "BashCooldown";
    private static final String TAG_COMBAT_TICKS = "CombatTicks";
    /**
     * Half of Long.MIN_VALUE, so that a difference such as now - NEVER stays within long range for
     * any non-negative game time, where a full MIN_VALUE would overflow.
     */
    private static final long NEVER = Long.MIN_VALUE / 2;
    /**
     * Marks an empty feedback slot. It differs from the -1 that deflected() passes for damage with
     * no attacker, so sourceless hits still get a slot of their own.
     */
    private static final int NO_ATTACKER_SLOT = Integer.MIN_VALUE;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ServerBossEvent bossEvent;
    /**
     * Mirrors the players added to bossEvent so that membership can be checked, pruned and cleared
     * without asking the event.
     */
    private final ArrayList<ServerPlayer> barViewers = new ArrayList<>(8);

    /**
     * Parallel arrays: slot i pairs an attacker id with the game time of the last deflect feedback
     * sent for it.
     */
    private final int[] feedbackId = new int[SovereignRules.DEFLECT_SLOTS];
    private final long[] feedbackAt = new long[SovereignRules.DEFLECT_SLOTS];

    private int stateTicks;
    private float windowDamage;
    private int deflectedHits;
    private int deflectFxSent;
    private int coreHits;
    private int refusedTransitions;

    private int combatTicks;
    private int cleaveCooldown;
    private int bashCooldown;

    /**
     * -1 means no bash is running. startBash sets it to 0 and combatStep counts it up.
     */
    private int bashClock = -1;
    private int stepClock;
    /**
     * Ticks left until the next creak sound. enterCombat(true) replaces it with a random delay.
     */
    private int creakClock = 160;

    private long lastReflect = NEVER;

    /**
     * Impact point of the latest round reported through roundReached. notice() uses it only in the
     * same game tick it was recorded.
     */
    private @Nullable Vec3 lastRoundPoint;
    private long lastRoundTick = NEVER;

    private static final double WEAK_CORE_HALF_WIDTH = 0.3125;
    private static final double WEAK_CORE_BOTTOM = 2.0625;
    private static final double WEAK_CORE_TOP = 2.9375;
    private static final double WEAK_CORE_NEAR = 0.5;
    private static final double WEAK_CORE_FAR = 0.7;

    public WroughtIronSovereignEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = SovereignRules.XP_REWARD;
        this.setPersistenceRequired();
        // The bar gets its own random id from the entity's random. Its name is set here before any
        // saved custom name is loaded, which is why readAdditionalSaveData and setCustomName set
        // it again.
        this.bossEvent = new ServerBossEvent(
            Mth.createInsecureUUID(this.random),
            this.getDisplayName(),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_10
        );
        // All slots start empty and never used, so the first unknown attacker takes slot 0.
        for (int i = 0; i < SovereignRules.DEFLECT_SLOTS; i++) {
            this.feedbackId[i] = NO_ATTACKER_SLOT;
            this.feedbackAt[i] = NEVER;
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, SovereignRules.MAX_HEALTH)
            .add(Attributes.KNOCKBACK_RESISTANCE, SovereignRules.KNOCKBACK_RESISTANCE)
            .add(Attributes.MOVEMENT_SPEED, SovereignRules.MOVEMENT_SPEED)
            .add(Attributes.FOLLOW_RANGE, SovereignRules.FOLLOW_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STATE, SovereignState.DORMANT.ordinal());
        builder.define(SWEEP_FROM_STUCK, false);
    }

    @Override
    protected void registerGoals() {
        // A single movement goal. Targets come first from whoever hurt it, then from the nearest
        // player. dormantStep clears the target every tick while asleep.
        this.goalSelector.addGoal(1, SovereignGoals.approach(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    public SovereignState state() {
        return SovereignState.byOrdinal(this.entityData.get(STATE));
    }

    public boolean isDormant() {
        return this.state() == SovereignState.DORMANT;
    }

    public boolean eyesLit() {
        return this.state() != SovereignState.DORMANT;
    }

    @Override
    public boolean weakPointOpen() {
        return this.coreExposed();
    }

    /** Fills the core's axis-aligned box (min xyz, max xyz), centred behind the body between the near and far depths. */
    @Override
    public boolean weakPointBox(double[] box) {
        // Worked case with forward (0, 1): the centre sits 0.6 behind the feet, since (0.5 + 0.7)
        // / 2. The half-depth is 0.1 and the half-width is 0.3125, so the box spans 0.5 to 0.7
        // behind, 0.625 wide and from 2.0625 to 2.9375 above the feet.
        double fx = SovereignRules.forwardX(this.yBodyRot);
        double fz = SovereignRules.forwardZ(this.yBodyRot);
        double near = (WEAK_CORE_NEAR + WEAK_CORE_FAR) / 2;
        double far = (WEAK_CORE_FAR - WEAK_CORE_NEAR) / 2;
        double cx = this.getX() - fx * near;
        double cz = this.getZ() - fz * near;
        // Swaps depth and width by axis depending on facing. For a diagonal facing, both
        // half-extents become about 0.707 * (0.1 + 0.3125), roughly 0.29, which gives a square box
        // around the rotated core.
        double halfX = Math.abs(fx) * far + Math.abs(fz) * WEAK_CORE_HALF_WIDTH;
        double halfZ = Math.abs(fz) * far + Math.abs(fx) * WEAK_CORE_HALF_WIDTH;
        box[0] = cx - halfX;
        // Uses yBodyRot, which tick() keeps equal to yaw, so the box turns with the aim the AI
        // sets.
        box[1] = this.getY() + WEAK_CORE_BOTTOM;
        box[2] = cz - halfZ;
        box[3] = cx + halfX;
        box[4] = this.getY() + WEAK_CORE_TOP;
        box[5] = cz + halfZ;
        return true;
    }

    @Override
    public boolean ownsWeakPointDamage() {
        return true;
    }

    public boolean coreExposed() {
        return this.state() == SovereignState.STUCK;
    }

    public boolean armourOpen() {
        return this.state() == SovereignState.STUCK;
    }

    public boolean sweepFromStuck() {
        return this.entityData.get(SWEEP_FROM_STUCK);
    }

    public int stateTicks() {
        return this.stateTicks;
    }

    public float windowDamage() {
        return this.windowDamage;
    }

    public int deflectedHits() {
        return this.deflectedHits;
    }

    public int deflectFxSent() {
        return this.deflectFxSent;
    }

    public int coreHits() {
        return this.coreHits;
    }

    public int refusedTransitions() {
        return this.refusedTransitions;
    }

    public int combatTicks() {
        return this.combatTicks;
    }

    public int cleaveCooldown() {
        return this.cleaveCooldown;
    }

    public int bashCooldown() {
        return this.bashCooldown;
    }

    public boolean bashing() {
        return this.bashClock >= 0;
    }

    public boolean barShownTo(ServerPlayer player) {
        return this.barViewers.contains(player);
    }

    public int barViewerCount() {
        return this.barViewers.size();
    }

    public float barProgress() {
        return this.bossEvent.getProgress();
    }

    public net.minecraft.network.chat.Component barName() {
        return this.bossEvent.getName();
    }

    private boolean transition(SovereignState next) {
        // SovereignState.legal judges every non-forced change. A refused change leaves the state
        // and stateTicks untouched.
        if (!SovereignState.legal(this.state(), next)) {
            this.refusedTransitions++;
            // Only the first refusal is logged. Later ones are just counted, so a change retried
            // every tick does not flood the log.
            if (this.refusedTransitions == 1) {
                OukaMod.LOGGER.warn("The Sovereign refused an illegal state change {} to {}", this.state(), next);
            }
            return false;
        }
        this.setStateRaw(next);
        return true;
    }

    private void setStateRaw(SovereignState next) {
        // Every state change restarts stateTicks at 0. The next customServerAiStep raises it to 1
        // before the new state's step runs.
        this.stateTicks = 0;
        this.entityData.set(STATE, next.ordinal());
    }

    private boolean begin(SovereignState from, SovereignState to) {
        // Requires the exact source state as well as legality, so a cleave or sweep can start only
        // from COMBAT.
        if (this.state() != from) {
            return false;
        }
        return this.transition(to);
    }

    public boolean awaken(ServerLevel level) {
        if (this.state() != SovereignState.DORMANT) {
            return false;
        }
        // The state changes before the bar loop, so barAwake() already reports awake when each
        // player is checked.
        this.transition(SovereignState.AWAKENING);
        this.setTarget(null);
        level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_AWAKEN, SoundSource.HOSTILE, 2.0F, 1.0F);
        // Effect id 5 is sent at chest height, with an upward normal.
        SovereignFxSender.send(level, (byte) 5, this.getX(), this.getY() + 1.9F, this.getZ(), 0.0F, 1.0F, 0.0F, 1.0F, this.getId());
        List<ServerPlayer> players = level.players();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.isAlive() && SovereignRules.barShownTo(this.barAwake(), player.distanceToSqr(this))) {
                this.showBar(player);
            }
        }
        return true;
    }

    public boolean beginCleave(ServerLevel level) {
        return this.begin(SovereignState.COMBAT, SovereignState.CLEAVE);
    }

    public boolean beginSweep(ServerLevel level) {
        if (this.state() != SovereignState.COMBAT) {
            return false;
        }
        // Clears the after-stuck flag so that the sweep uses the plain timing and the SWEEP_ONLY
        // animation.
        this.entityData.set(SWEEP_FROM_STUCK, false);
        return this.begin(SovereignState.COMBAT, SovereignState.SWEEP);
    }

    /**
     * Skips the legality check. STUCK gets a fresh damage window, COMBAT gets fresh cooldowns, and
     * any running bash is cancelled, before the state and its tick count are set.
     */
    public void forceState(SovereignState state) {
        if (state == SovereignState.STUCK) {
            this.windowDamage = 0.0F;
        }
        this.bashClock = -1;
        if (state == SovereignState.COMBAT) {
            this.enterCombat(true);
        }
        this.setStateRaw(state);
    }

    /**
     * Sets yaw, body yaw, previous body yaw and head yaw together, so the turn takes effect at
     * once with no interpolation.
     */
    public void faceDegrees(float yawDegrees) {
        this.setYRot(yawDegrees);
        this.yBodyRot = yawDegrees;
        this.yBodyRotO = yawDegrees;
        this.setYHeadRot(yawDegrees);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Health goes to the bar every tick. Viewer membership is refreshed only every
        // BAR_UPDATE_TICKS and only while awake, so a dormant boss adds no viewers.
        this.stateTicks++;
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        if (this.state() != SovereignState.DORMANT && this.tickCount % SovereignRules.BAR_UPDATE_TICKS == 0) {
            this.updateBar(level);
        }
        switch (this.state()) {
            case DORMANT -> this.dormantStep(level);
            case AWAKENING -> this.awakeningStep(level);
            case COMBAT -> this.combatStep(level);
            case CLEAVE -> this.cleaveStep(level);
            case STUCK -> this.stuckStep(level);
            case SWEEP -> this.sweepStep(level);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Forces body yaw to follow the yaw that turnToward writes. weakPointBox and the facing
        // checks depend on this.
        this.yBodyRot = this.getYRot();
    }

    private void dormantStep(ServerLevel level) {
        this.setTarget(null);
        this.getNavigation().stop();
        this.holdStill();
        // Scans only every WAKE_SCAN_TICKS. The first player who passes shouldWake wakes it, and
        // the scan stops there.
        if (this.tickCount % SovereignRules.WAKE_SCAN_TICKS == 0) {
            List<ServerPlayer> players = level.players();
            for (int i = 0; i < players.size(); i++) {
                ServerPlayer p = players.get(i);
                // Creative and spectator players are reported as not eligible, while distance and
                // liveness are passed on separately.
                if (SovereignRules.shouldWake(!p.isCreative() && !p.isSpectator(), p.isAlive(), p.distanceToSqr(this))) {
                    this.awaken(level);
                    return;
                }
            }
        }
    }

    private void awakeningStep(ServerLevel level) {
        this.getNavigation().stop();
        this.holdStill();
        if (this.stateTicks >= SovereignRules.AWAKEN_TICKS) {
            // enterCombat(true) runs even when the transition is refused, so the cooldowns are
            // reset either way.
            this.transition(SovereignState.COMBAT);
            this.enterCombat(true);
        }
    }

    private void combatStep(ServerLevel level) {
        // Cooldowns and combatTicks advance on every combat tick, including ticks spent inside a
        // bash.
        if (this.cleaveCooldown > 0) {
            this.cleaveCooldown--;
        }
        if (this.bashCooldown > 0) {
            this.bashCooldown--;
        }
        this.combatTicks++;
        // A running bash takes over the tick. The boss stands still, strikes once when bashClock
        // equals BASH_HIT_AT and frees itself at BASH_TICKS, with no turning or new attack in the
        // meantime.
        if (this.bashClock >= 0) {
            this.bashClock++;
            this.getNavigation().stop();
            this.holdStill();
            if (this.bashClock == SovereignRules.BASH_HIT_AT) {
                this.bashHit(level);
            }
            if (this.bashClock >= SovereignRules.BASH_TICKS) {
                this.bashClock = -1;
            }
            return;
        }
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            this.setYRot(SovereignRules.turnToward(this.getYRot(), dx, dz, SovereignRules.TURN_DEGREES_PER_TICK));
            // Checks run in priority order: cleave, then sweep, then bash. Cleave and sweep change
            // state and return, while a bash only starts its clock and lets footsteps and creaks
            // continue this tick.
            if (SovereignRules.cleaveWanted(this.combatTicks, this.cleaveCooldown, distance)) {
                this.beginCleave(level);
                return;
            }
            if (SovereignRules.sweepWanted(this.bashCooldown, distance, this.closeTargets(level))) {
                this.beginSweep(level);
                return;
            }
            // The bash also needs the facing dot product after this tick's turn, so a target far
            // off to the side does not trigger it.
            if (SovereignRules.bashWanted(this.bashCooldown, distance, SovereignRules.facingDot(this.getYRot(), dx, dz))) {
                this.startBash();
            }
        }
        Vec3 motion = this.getDeltaMovement();
        // stepClock counts consecutive ticks of moving on the ground. Any stop resets it, so steps
        // fire only after STEP_PERIOD_TICKS of steady walking.
        if (motion.x * motion.x + motion.z * motion.z > SovereignRules.STEP_MIN_SPEED_SQR && this.onGround()) {
            this.stepClock++;
            if (this.stepClock >= SovereignRules.STEP_PERIOD_TICKS) {
                this.stepClock = 0;
                this.stepEvent(level);
            }
        } else {
            this.stepClock = 0;
        }
        this.creakClock--;
        if (this.creakClock <= 0) {
            this.creakClock = this.nextCreakClock();
            level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_CREAK, SoundSource.HOSTILE, 0.8F, 1.0F);
        }
    }

    private void cleaveStep(ServerLevel level) {
        this.getNavigation().stop();
        this.holdStill();
        // Turns toward the target only before CLEAVE_LOCK_TICK, so the blow commits to a direction
        // a few ticks before it lands.
        if (this.stateTicks < SovereignRules.CLEAVE_LOCK_TICK) {
            LivingEntity target = this.getTarget();
            if (target != null && target.isAlive()) {
                this.setYRot(SovereignRules.turnToward(this.getYRot(), target.getX() - this.getX(), target.getZ() - this.getZ(),
                        SovereignRules.TURN_DEGREES_PER_TICK));
            }
        }
        if (this.stateTicks >= SovereignRules.CLEAVE_TICKS) {
            // slam() moves to STUCK, which ends this state. It is called as soon as stateTicks
            // reaches CLEAVE_TICKS.
            this.slam(level);
        }
    }

    private void stuckStep(ServerLevel level) {
        this.getNavigation().stop();
        this.holdStill();
        // The stuck window ends on timeout or once core damage fills it. coreHit makes the same
        // window check straight after a hit.
        if (SovereignRules.stuckExpired(this.stateTicks) || SovereignRules.windowFull(this.windowDamage)) {
            this.endStuck(level);
        }
    }

    private void sweepStep(ServerLevel level) {
        this.getNavigation().stop();
        this.holdStill();
        boolean afterGrab = this.sweepFromStuck();
        // The strike tick and the total length both depend on whether the sweep follows a
        // pull-out, so the after-stuck sweep keeps its own timing.
        if (this.stateTicks == SovereignRules.sweepHitTick(afterGrab)) {
            this.sweepHit(level);
        }
        if (this.stateTicks >= SovereignRules.sweepTotalTicks(afterGrab)) {
            // Returns to combat with combatTicks reset but cooldowns kept, unlike the fresh entry
            // after awakening.
            this.transition(SovereignState.COMBAT);
            this.combatTicks = 0;
        }
    }

    private void holdStill() {
        Vec3 motion = this.getDeltaMovement();
        // Zeros only horizontal motion, so gravity and vertical knockback still apply. It writes
        // only when something changes.
        if (motion.x != 0.0 || motion.z != 0.0) {
            this.setDeltaMovement(0.0, motion.y, 0.0);
        }
    }

    private void enterCombat(boolean fresh) {
        this.combatTicks = 0;
        if (fresh) {
            this.cleaveCooldown = SovereignRules.INITIAL_CLEAVE_COOLDOWN_TICKS;
            this.bashCooldown = 0;
            // Worked range: with CREAK_MIN_TICKS 100 and CREAK_MAX_TICKS 200, nextInt(101) gives 0
            // to 100, so the delay falls between 100 and 200 inclusive.
            this.creakClock = this.nextCreakClock();
        }
    }

    private int nextCreakClock() {
        return SovereignRules.CREAK_MIN_TICKS
                + this.random.nextInt(SovereignRules.CREAK_MAX_TICKS - SovereignRules.CREAK_MIN_TICKS + 1);
    }

    private int closeTargets(ServerLevel level) {
        int count = 0;
        List<ServerPlayer> players = level.players();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer p = players.get(i);
            // This counts eligible players within SWEEP_TRIGGER (3.6) blocks.
            if (p.isAlive() && !p.isCreative() && !p.isSpectator()
                    && p.distanceToSqr(this) <= SovereignRules.SWEEP_TRIGGER * SovereignRules.SWEEP_TRIGGER) {
                count++;
            }
        }
        return count;
    }

    private void startBash() {
        // The cooldown starts with the bash itself, so it is already counting down while the bash
        // plays out.
        this.bashCooldown = SovereignRules.BASH_COOLDOWN_TICKS;
        this.bashClock = 0;
        // Plays the one-shot bash on the "action" controller, which otherwise stays stopped.
        this.triggerAnim("action", "bash");
    }

    private Vec3 slamPoint() {
        // The blade point lies SLAM_FORWARD along the current yaw, at foot height.
        double reach = SovereignRules.SLAM_FORWARD;
        double fx = SovereignRules.forwardX(this.getYRot());
        double fz = SovereignRules.forwardZ(this.getYRot());
        return new Vec3(this.getX() + fx * reach, this.getY(), this.getZ() + fz * reach);
    }

    private boolean mayHarm(LivingEntity e) {
        // Excludes itself, dead entities, spectators and every Enemy, so the attacks never hit
        // other hostile mobs.
        return e != this && e.isAlive() && !(e instanceof Enemy) && !e.isSpectator();
    }

    private void slam(ServerLevel level) {
        Vec3 point = this.slamPoint();
        level.playSound(null, BlockPos.containing(point.x, point.y, point.z), OukaSounds.SOVEREIGN_SLAM, SoundSource.HOSTILE, 1.4F, 1.0F);
        SovereignFxSender.send(level, (byte) 2, point.x, point.y, point.z, 0.0F, 1.0F, 0.0F, 1.0F, this.getId());
        DamageSource source = SovereignDamageTypes.cleave(level, this, this);
        // The box is only a coarse query, 2.5 blocks up and down. The horizontal distance test
        // below turns it into a cylinder of SLAM_RADIUS.
        AABB box = new AABB(point, point).inflate(SovereignRules.SLAM_RADIUS, 2.5, SovereignRules.SLAM_RADIUS);
        List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class, box, this::mayHarm);
        for (int i = 0; i < hit.size(); i++) {
            LivingEntity victim = hit.get(i);
            double dx = victim.getX() - point.x;
            double dz = victim.getZ() - point.z;
            // Knockback is applied only when hurtServer accepts the hit, so immune or invulnerable
            // targets are not shoved. They are pushed outward from the slam point.
            if (Math.sqrt(dx * dx + dz * dz) <= SovereignRules.SLAM_RADIUS
                    && victim.hurtServer(level, source, SovereignRules.SLAM_DAMAGE)) {
                shove(victim, dx, dz, SovereignRules.SLAM_PUSH, SovereignRules.SLAM_LIFT);
            }
        }
        // The window is reset before entering STUCK, so core damage is counted from zero for each
        // stuck period.
        this.windowDamage = 0.0F;
        this.transition(SovereignState.STUCK);
    }

    private void sweepHit(ServerLevel level) {
        level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_SWEEP, SoundSource.HOSTILE, 1.2F, 1.0F);
        DamageSource source = SovereignDamageTypes.sweep(level, this, this);
        Vec3 here = this.position();
        AABB box = new AABB(here, here).inflate(SovereignRules.SWEEP_RADIUS, 2.5, SovereignRules.SWEEP_RADIUS);
        List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class, box, this::mayHarm);
        for (int i = 0; i < hit.size(); i++) {
            LivingEntity victim = hit.get(i);
            double dx = victim.getX() - this.getX();
            double dz = victim.getZ() - this.getZ();
            // Same cylinder test as the slam, but centred on the boss and pushing away from its
            // body.
            if (Math.sqrt(dx * dx + dz * dz) <= SovereignRules.SWEEP_RADIUS
                    && victim.hurtServer(level, source, SovereignRules.SWEEP_DAMAGE)) {
                shove(victim, dx, dz, SovereignRules.SWEEP_PUSH, SovereignRules.SWEEP_LIFT);
            }
        }
    }

    private void bashHit(ServerLevel level) {
        level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_SWEEP, SoundSource.HOSTILE, 0.8F, 1.3F);
        DamageSource source = SovereignDamageTypes.bash(level, this, this);
        Vec3 here = this.position();
        AABB box = new AABB(here, here).inflate(SovereignRules.BASH_RANGE, 2.5, SovereignRules.BASH_RANGE);
        double fx = SovereignRules.forwardX(this.getYRot());
        double fz = SovereignRules.forwardZ(this.getYRot());
        List<LivingEntity> hit = level.getEntitiesOfClass(LivingEntity.class, box, this::mayHarm);
        for (int i = 0; i < hit.size(); i++) {
            LivingEntity victim = hit.get(i);
            double dx = victim.getX() - this.getX();
            double dz = victim.getZ() - this.getZ();
            // Only targets in a forward cone, where the facing dot exceeds BASH_FACING, are hit.
            // They are all pushed along the boss's facing rather than straight away from it.
            double facing = SovereignRules.facingDot(this.getYRot(), dx, dz);
            if (Math.sqrt(dx * dx + dz * dz) <= SovereignRules.BASH_RANGE
                && facing > SovereignRules.BASH_FACING
                && victim.hurtServer(level, source, SovereignRules.BASH_DAMAGE)) {
                shove(victim, fx, fz, SovereignRules.BASH_PUSH, SovereignRules.BASH_LIFT);
            }
        }
    }

    private void endStuck(ServerLevel level) {
        // The flag is set before the transition, so sweepStep and the animation both pick the
        // pull-out timing.
        this.entityData.set(SWEEP_FROM_STUCK, true);
        this.transition(SovereignState.SWEEP);
        this.cleaveCooldown = SovereignRules.CLEAVE_COOLDOWN_AFTER_STUCK_TICKS;
        level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_PULL_OUT, SoundSource.HOSTILE, 1.0F, 1.0F);
        // Recomputed from the current yaw. stuckStep never turns, so this is the same tip the slam
        // used.
        Vec3 tip = this.slamPoint();
        SovereignFxSender.send(level, (byte) 6, tip.x, tip.y, tip.z, 0.0F, 1.0F, 0.0F, 1.0F, this.getId());
    }

    private void stepEvent(ServerLevel level) {
        level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_STEP, SoundSource.HOSTILE, 1.0F, 1.0F);
        SovereignFxSender.send(level, (byte) 3, this.getX(), this.getY(), this.getZ(), 0.0F, 1.0F, 0.0F, 1.0F, this.getId());
    }

    private static void shove(LivingEntity victim, double dirX, double dirZ, double speed, double up) {
        float scale = SovereignRules.pushScale(victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        // The negated test also returns on a NaN scale, so fully resistant targets are left
        // untouched.
        if (!(scale > 0.0F)) {
            return;
        }
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // A direction of near-zero length, such as a victim standing exactly on the centre, falls
        // back to (0, 1) instead of dividing by zero. Otherwise the direction is normalised, so
        // speed alone sets the push.
        if (!(length >= 0.001)) {
            dirX = 0.0;
            dirZ = 1.0;
        } else {
            dirX /= length;
            dirZ /= length;
        }
        victim.setDeltaMovement(victim.getDeltaMovement().add(dirX * speed * scale, up * scale, dirZ * speed * scale));
        // Players need syncVelocity to get the new motion sent to their client, while other
        // entities use needsSync.
        if (victim instanceof ServerPlayer sp) {
            sp.syncVelocity = true;
        } else {
            victim.needsSync = true;
        }
    }

    @Override
    public boolean blocksRoundFrom(Entity shooter) {
        // Asks the same decision as a real gun hit of 1 damage from the shooter's side. Every
        // outcome except CORE blocks the round.
        SovereignRules.Sector sector = SovereignDamage.sectorFrom(this, shooter.position());
        SovereignRules.Decision decision = this.decideFrom(sector, SovereignRules.SourceClass.GUN, 1.0F);
        return decision.outcome() != SovereignRules.Outcome.CORE;
    }

    @Override
    public void roundReached(Vec3 point) {
        this.lastRoundPoint = point;
        // The tick is stored with the point so that notice() can tell a fresh impact from an old
        // one.
        this.lastRoundTick = this.level().getGameTime();
    }

    private SovereignRules.Decision decideFrom(SovereignRules.Sector sector, SovereignRules.SourceClass cls, float amount) {
        return SovereignRules.decide(this.state(), sector, cls, amount, this.windowDamage);
    }

    SovereignRules.Decision decideFor(SovereignRules.SourceClass cls, DamageSource source, float amount) {
        // Only attacker-caused classes get a sector from the source. Other damage is judged as
        // UNKNOWN.
        SovereignRules.Sector sector = cls.attackerCaused() ? SovereignDamage.sectorOf(this, source) : SovereignRules.Sector.UNKNOWN;
        return this.decideFrom(sector, cls, amount);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Hits on a removed or dying boss are refused before any decision, counter or effect.
        if (this.isRemoved() || this.isDeadOrDying()) {
            return false;
        }
        SovereignRules.SourceClass cls = SovereignDamage.classOf(source);
        SovereignRules.Decision decision = this.decideFor(cls, source, amount);
        switch (decision.outcome()) {
            // PASS_THROUGH takes vanilla damage at full amount. IGNORE and both deflect outcomes
            // deal none. Any other outcome is a core hit using the amount the decision reduced or
            // scaled.
            case PASS_THROUGH:
                return super.hurtServer(level, source, amount);
            case IGNORE:
                return false;
            case DEFLECT:
            case WAKE_AND_DEFLECT:
                this.deflected(level, source, cls);
                if (decision.wakes()) {
                    // Only WAKE_AND_DEFLECT is expected to set wakes(). awaken() itself does
                    // nothing unless the boss is dormant.
                    this.awaken(level);
                }
                return false;
            default:
                return this.coreHit(level, source, cls, decision.applied());
        }
    }

    private boolean coreHit(ServerLevel level, DamageSource source, SovereignRules.SourceClass cls, float applied) {
        float before = this.getHealth();
        boolean taken = super.hurtServer(level, source, applied);
        // Counts the health actually lost, after armour and other reductions, never below 0.
        // Example: 50 health falling to 38 adds 12 to the window, whatever amount was requested.
        float dealt = Math.max(0.0F, before - this.getHealth());
        if (taken) {
            this.windowDamage += dealt;
            this.coreHits++;
            this.notice(level, source, cls, true);
        }
        // Runs whether or not the hit was accepted. The isAlive check stops a killing blow from
        // starting a sweep.
        if (this.isAlive() && this.state() == SovereignState.STUCK && SovereignRules.windowFull(this.windowDamage)) {
            this.endStuck(level);
        }
        return taken;
    }

    private void deflected(ServerLevel level, DamageSource source, SovereignRules.SourceClass cls) {
        this.deflectedHits++;
        // Prefers the owner of the damage over the projectile. With neither, id -1 puts every
        // sourceless hit into one shared slot.
        Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        long now = level.getGameTime();
        if (this.claimFeedback(attacker == null ? -1 : attacker.getId(), now)) {
            this.deflectFxSent++;
            this.notice(level, source, cls, false);
        }
        // The reflect push has its own lastReflect throttle and runs even when the feedback was
        // throttled.
        this.reflect(cls, attacker, now);
    }

    /** Per-attacker throttle for deflect feedback; unknown attackers take over the least recently used slot. */
    private boolean claimFeedback(int attackerId, long now) {
        // Reuses the attacker's own slot if it has one.
        int slot = -1;
        for (int i = 0; i < SovereignRules.DEFLECT_SLOTS; i++) {
            if (this.feedbackId[i] == attackerId) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            slot = 0;
            for (int i = 1; i < SovereignRules.DEFLECT_SLOTS; i++) {
                // The strict comparison keeps the lowest index among equally old slots.
                if (this.feedbackAt[i] < this.feedbackAt[slot]) {
                    slot = i;
                }
            }
            this.feedbackId[slot] = attackerId;
            // Resetting to NEVER makes a newly claimed slot judge its first hit as if no earlier
            // feedback had been sent to anyone.
            this.feedbackAt[slot] = NEVER;
        }
        if (!SovereignRules.throttleAllows(now, this.feedbackAt[slot])) {
            return false;
        }
        // The time is stored only when feedback is allowed, so throttled hits do not extend the
        // wait.
        this.feedbackAt[slot] = now;
        return true;
    }

    private void notice(ServerLevel level, DamageSource source, SovereignRules.SourceClass cls, boolean core) {
        long now = level.getGameTime();
        Vec3 from = SovereignDamage.positionOf(source);
        double fx = SovereignRules.forwardX(this.getYRot());
        double fz = SovereignRules.forwardZ(this.getYRot());
        double x;
        double y;
        double z;
        double reach = 0.97F;
        Vec3 round = this.lastRoundPoint;
        // Ranked impact point: a round point recorded this same tick for gun classes, else a point
        // 0.97 from the centre toward the source at impactHeight, else 0.97 in front at 1.9 up.
        if ((cls == SovereignRules.SourceClass.GUN || cls == SovereignRules.SourceClass.ANTI_MATERIEL)
            && round != null
            && this.lastRoundTick == now) {
            x = round.x;
            y = round.y;
            z = round.z;
        } else if (from != null) {
            double dx = from.x - this.getX();
            double dz = from.z - this.getZ();
            double length = Math.sqrt(dx * dx + dz * dz);
            // A source standing on the centre falls back to the facing direction, avoiding a
            // divide by zero.
            if (!(length >= 0.001)) {
                dx = fx;
                dz = fz;
                length = 1.0;
            }
            x = this.getX() + dx / length * reach;
            y = SovereignRules.impactHeight(this.getY(), from.y);
            z = this.getZ() + dz / length * reach;
        } else {
            x = this.getX() + fx * reach;
            y = this.getY() + 1.9F;
            z = this.getZ() + fz * reach;
        }
        // The effect normal points from the impact back toward the source. It defaults to
        // horizontal facing when there is no source or the source sits on the impact point.
        double nx = fx;
        double ny = 0.0;
        double nz = fz;
        if (from != null) {
            double ax = from.x - x;
            double ay = from.y - y;
            double az = from.z - z;
            double len = Math.sqrt(ax * ax + ay * ay + az * az);
            if (len >= 0.001) {
                nx = ax / len;
                ny = ay / len;
                nz = az / len;
            }
        }
        SoundEvent sound = core ? OukaSounds.SOVEREIGN_CORE_HIT : OukaSounds.SOVEREIGN_DEFLECT;
        // Pitch varies between 0.95 and 1.05, so repeated hits do not sound identical.
        level.playSound(null, BlockPos.containing(x, y, z), sound, SoundSource.HOSTILE, 1.0F, 0.95F + level.getRandom().nextFloat() * 0.1F);
        SovereignFxSender.send(level, core ? (byte) 1 : (byte) 0, x, y, z, (float) nx, (float) ny, (float) nz, 1.0F, this.getId());
    }

    private void reflect(SovereignRules.SourceClass cls, @Nullable Entity attacker, long now) {
        // Only living attackers can be pushed back. Projectiles without a living owner are
        // skipped.
        if (!(attacker instanceof LivingEntity victim)) {
            return;
        }
        if (!SovereignRules.reflects(cls, this.distanceTo(attacker)) || !SovereignRules.reflectAllows(now, this.lastReflect)) {
            return;
        }
        this.lastReflect = now;
        // Pushes the attacker directly away from the boss's centre, scaled by its knockback
        // resistance in shove.
        shove(victim, victim.getX() - this.getX(), victim.getZ() - this.getZ(), SovereignRules.REFLECT_PUSH,
                SovereignRules.REFLECT_LIFT);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        // Explosions reach the boss only while it is stuck. In every other state they are ignored
        // entirely.
        return this.state() != SovereignState.STUCK;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Together with setPersistenceRequired in the constructor, this keeps the boss from
        // despawning.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The state is saved as an ordinal, so reordering SovereignState would remap existing
        // saves. Bash and sound clocks are not saved.
        output.putInt(TAG_STATE, this.state().ordinal());
        output.putInt(TAG_STATE_TICKS, this.stateTicks);
        output.putFloat(TAG_WINDOW, this.windowDamage);
        output.putBoolean(TAG_SWEEP_FROM_STUCK, this.sweepFromStuck());
        output.putInt(TAG_CLEAVE_COOLDOWN, this.cleaveCooldown);
        output.putInt(TAG_BASH_COOLDOWN, this.bashCooldown);
        output.putInt(TAG_COMBAT_TICKS, this.combatTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // setStateRaw zeroes stateTicks, so the saved tick count has to be read after it, as the
        // next line does.
        this.setStateRaw(SovereignState.byOrdinal(input.getIntOr(TAG_STATE, SovereignState.DORMANT.ordinal())));
        this.stateTicks = Math.max(0, input.getIntOr(TAG_STATE_TICKS, 0));
        float window = input.getFloatOr(TAG_WINDOW, 0.0F);
        // Negative and NaN windows load as 0 (NaN fails >= 0), and anything above 100 is capped at
        // 100.
        this.windowDamage = window >= 0.0F ? Math.min(window, 100.0F) : 0.0F;
        this.entityData.set(SWEEP_FROM_STUCK, input.getBooleanOr(TAG_SWEEP_FROM_STUCK, false));
        this.cleaveCooldown = Math.max(0, input.getIntOr(TAG_CLEAVE_COOLDOWN, 0));
        this.bashCooldown = Math.max(0, input.getIntOr(TAG_BASH_COOLDOWN, 0));
        this.combatTicks = Math.max(0, input.getIntOr(TAG_COMBAT_TICKS, 0));
        // A bash in progress at save time is dropped, not resumed.
        this.bashClock = -1;
        if (this.hasCustomName()) {
            // Re-applies the loaded custom name, since the bar took its name in the constructor
            // before loading.
            this.bossEvent.setName(this.getDisplayName());
        }
    }

    private boolean barAwake() {
        return this.state() != SovereignState.DORMANT;
    }

    private void showBar(ServerPlayer player) {
        // Guards against duplicates, so repeated shows add each player only once.
        if (!this.barViewers.contains(player)) {
            this.barViewers.add(player);
            this.bossEvent.addPlayer(player);
        }
    }

    private void hideBar(ServerPlayer player) {
        if (this.barViewers.remove(player)) {
            this.bossEvent.removePlayer(player);
        }
    }

    private void updateBar(ServerLevel level) {
        // Iterates backward so removing by index does not skip the next viewer. It then adds
        // anyone newly in range who is alive.
        for (int i = this.barViewers.size() - 1; i >= 0; i--) {
            ServerPlayer player = this.barViewers.get(i);
            if (player.isRemoved() || !player.isAlive() || !SovereignRules.barShownTo(this.barAwake(), player.distanceToSqr(this))) {
                this.barViewers.remove(i);
                this.bossEvent.removePlayer(player);
            }
        }
        List<ServerPlayer> players = level.players();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.isAlive() && SovereignRules.barShownTo(this.barAwake(), player.distanceToSqr(this))) {
                this.showBar(player);
            }
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players who start tracking the boss get the bar at once when it is awake and they are in
        // range, without waiting for the next refresh.
        if (SovereignRules.barShownTo(this.barAwake(), player.distanceToSqr(this))) {
            this.showBar(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // A player who stops tracking the boss always loses the bar.
        this.hideBar(player);
    }

    @Override
    public void setCustomName(net.minecraft.network.chat.@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Takes every tracked viewer off the bar before removal, so no client keeps a stale bar.
        for (int i = 0; i < this.barViewers.size(); i++) {
            this.bossEvent.removePlayer(this.barViewers.get(i));
        }
        this.barViewers.clear();
        super.remove(reason);
    }

    @Override
    protected void tickDeath() {
        // deathTime is 0 only on the first death tick, so the shatter sound and effect play once
        // and the bar empties.
        if (this.deathTime == 0 && this.level() instanceof ServerLevel level) {
            this.bossEvent.setProgress(0.0F);
            level.playSound(null, this.blockPosition(), OukaSounds.SOVEREIGN_SHATTER, SoundSource.HOSTILE, 2.0F, 1.0F);
            SovereignFxSender.send(level, (byte) 4, this.getX(), this.getY() + 1.9, this.getZ(), 0.0F, 1.0F, 0.0F, 1.0F, this.getId());
        }
        this.deathTime++;
        // After DEATH_TICKS the entity event is broadcast and the boss removes itself, once,
        // thanks to the isRemoved guard.
        if (this.deathTime >= SovereignRules.DEATH_TICKS && this.level() instanceof ServerLevel level && !this.isRemoved()) {
            level.broadcastEntityEvent(this, (byte) 60);
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Uses a 4-tick blend between looping animations. Death outranks every state, and in
        // combat the walk or idle choice follows movement.
        controllers.add(new AnimationController<>("main", 4, test -> {
            if (this.isDeadOrDying()) {
                return test.setAndContinue(SovereignAnimations.DEATH);
            }
            return switch (this.state()) {
                case DORMANT -> test.setAndContinue(SovereignAnimations.DORMANT);
                case AWAKENING -> test.setAndContinue(SovereignAnimations.AWAKEN);
                case COMBAT -> test.setAndContinue(test.isMoving() ? SovereignAnimations.WALK : SovereignAnimations.IDLE);
                case CLEAVE -> test.setAndContinue(SovereignAnimations.CLEAVE);
                case STUCK -> test.setAndContinue(SovereignAnimations.STUCK);
                case SWEEP -> test.setAndContinue(this.sweepFromStuck() ? SovereignAnimations.PULL_OUT_THEN_SWEEP : SovereignAnimations.SWEEP_ONLY);
            };
        }));
        // Stops unless triggered. Only startBash triggers "bash", which plays over the main
        // controller with no blend.
        controllers.add(new AnimationController<>("action", 0, test -> PlayState.STOP)
            .triggerableAnim("bash", SovereignAnimations.BASH));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
