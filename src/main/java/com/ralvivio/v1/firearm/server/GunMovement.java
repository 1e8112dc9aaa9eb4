/*
 * Applies server-side movement rules for held guns once per server tick: for each online player it
 * sets a weight speed modifier, advances melee, steps the sprint-to-fire raise state machine, sets
 * a handling speed modifier and continues or ends an active slide. Per-connection State records
 * live in a weak-keyed map and are created lazily: by the tick once the player holds a gun, by a
 * trigger pull, or by a slide request. receiveSlide starts a slide after gate checks, and each
 * later tick caps horizontal speed until SlideRules.over ends it and starts a 20-tick cooldown.
 * The read-only getters return defaults when no State exists and never create one.
 */
package com.ralvivio.v1.firearm.server;

import com.google.common.collect.MapMaker;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.firearm.SlideRules;
import com.ralvivio.v1.firearm.SprintFire;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.net.GunActionPayload;
import com.ralvivio.v1.firearm.net.GunSlidePayload;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderMelee;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.WonderWeight;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * 射击动作的移动部分：冲刺架枪 (SprintFire 状态机，服端权威) +
 * 滑铲 (GunSlidePayload 通告) + 移速修饰符 (handling.moveSpeed 与持重)。
 */
public final class GunMovement {
    /**
     * Static-only holder; never instantiated.
     */
    private GunMovement() {}

    // handling.moveSpeed 以 MOVEMENT_SPEED 属性 MULTIPLY_TOTAL 附于持枪期
    public static final boolean APPLY_HANDLING_SPEED = true;
    public static final Identifier HANDLING_SPEED = OukaMod.id("gun_handling_speed");
    // 持重武器的移速修饰符 (ADD_MULTIPLIED_BASE)
    public static final Identifier WEIGHT_SPEED = OukaMod.id("gun_weight_speed");

    // ---- 滑铲音量：开始 / 结束 ----
    public static final float SLIDE_VOLUME = .9f;
    public static final float SLIDE_END_VOLUME = .7f;

    // 服权 SprintFire 状态机 + 滑铲权威态；弱键随连接回收
    private static final Map<ServerGamePacketListenerImpl, State> STATES = new MapMaker().weakKeys().makeMap();

    // 表示「从未发生」的时刻
    static final long NEVER = Long.MIN_VALUE / 4;

    /** 滑铲权威态：全部由服端判定，不信任客户端。 */
    private static final class State {
        /**
         * Raise start tick as returned by SprintFire; state() seeds it with Long.MAX_VALUE if the
         * player is already sprinting, and a slide start resets it to NEVER.
         */
        long raiseStart = NEVER;
        /**
         * Set by pull and by slide starts, then fed to SprintFire.step on every later tick.
         */
        long lastTrigger = NEVER;
        long lastSprintTick = NEVER; // 最近冲刺 tick，用于滑铲起判
        boolean wasSprinting;
        // slide 状态 (起始/冷却 tick)
        long slideStart = NEVER;
        /**
         * Set to the end tick plus 20 when a slide ends, and passed to SlideRules.check as the
         * cooldown end while no slide is running.
         */
        long slideCooldownUntil = NEVER;
        /**
         * Hotbar slot the slide started in; selecting another slot makes heldSlot false, which is
         * passed to SlideRules.over.
         */
        int slideSlot = -1;
        int airTicks; // 连续离地 tick
        int stallTicks; // 连续慢速 tick
        int notices; // 已发滑铲通告数
        /**
         * Counts clamped ticks, not slides, so one slide can add many; both counters only increase
         * and are exposed through slideNotices and slideCaps.
         */
        int caps; // 减速次数
    }

    // ---- 每 tick：移速 + 近战 + 滑铲 ----

    public static void init() {
        // Registered on the end of the server tick, so each player is processed once per tick
        // after that tick's updates.
        ServerTickEvents.END_SERVER_TICK.register(GunMovement::tick);
    }

    static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Order per player is weight modifier, melee, then watch, which handles handling speed,
        // sprint state and slide.
        for (int i = 0; i < players.size(); i++) {
            // 持重武器：weight 以 ADD_MULTIPLIED_BASE 附于 MOVEMENT_SPEED；不持重则剥除残留。
            weightSpeed(players.get(i));
            // 近战每 tick 推进
            WonderMelee.tick(players.get(i), players.get(i).level().getGameTime());
            watch(players.get(i));
        }
    }

    /**
     * Keeps WEIGHT_SPEED equal to WonderWeight.heldAmount of the main-hand item: removed at 0,
     * added or replaced only when the amount changed, so a steady amount causes no attribute
     * update. ADD_MULTIPLIED_BASE adds amount times base, e.g. -0.1 on base 0.1 subtracts 0.01.
     */
    private static void weightSpeed(ServerPlayer p) {
        AttributeInstance move = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move == null) return;

        double wantWeight = WonderWeight.heldAmount(p.getMainHandItem());
        AttributeModifier currentWeight = move.getModifier(WEIGHT_SPEED);
        if (wantWeight == 0.0) {
            if (currentWeight != null) move.removeModifier(WEIGHT_SPEED);
        } else if (currentWeight == null || currentWeight.amount() != wantWeight) {
            move.addOrUpdateTransientModifier(new AttributeModifier(WEIGHT_SPEED, wantWeight,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * A player with no State who is not holding a gun is skipped entirely, so handlingSpeed never
     * touches them; once a State exists the player is processed every tick, even after switching
     * away from the gun.
     */
    private static void watch(ServerPlayer p) {
        ServerGamePacketListenerImpl conn = p.connection;
        if (conn == null) return;

        State st = STATES.get(conn);
        WonderRoster gun = WonderGunItem.rosterOf(p.getMainHandItem());
        if (st == null) {
            // 首记录仅对持枪玩家立态
            if (gun == null) return;
            st = state(p);
        }

        // 服端推进冲刺架枪状态机
        long now = p.level().getGameTime();
        boolean sprint = p.isSprinting();
        // step needs the previous tick's sprint flag, so wasSprinting must be updated only after
        // this call.
        st.raiseStart = SprintFire.step(st.raiseStart, sprint, st.wasSprinting, st.lastTrigger, now);
        st.wasSprinting = sprint;
        // Feeds the 4-tick sprint grace in receiveSlide.
        if (sprint) st.lastSprintTick = now;

        // d is null without a gun or without a base definition; handlingSpeed then strips its
        // modifier and an active slide ends.
        GunDefinition d = gun == null ? null : new HeldGun(gun).definition(p.getMainHandItem());
        handlingSpeed(p, d);

        if (st.slideStart != NEVER) slide(p, st, gun, d, now);
    }

    // 滑铲服端续期：每 tick 判定是否结束，未结束则按上限减速。
    // 客户端不受信任：续滑 / 减速全部服端判；规则本身在 SlideRules，此处只喂值。
    private static void slide(ServerPlayer p, State st, @Nullable WonderRoster gun, @Nullable GunDefinition d, long now) {
        // Ticks since the slide began, clamped so a long slide cannot overflow int.
        int n = (int) Math.min(now - st.slideStart, Integer.MAX_VALUE);
        boolean heldSlot = gun != null && d != null && p.getInventory().getSelectedSlot() == st.slideSlot;
        boolean walking = SlideRules.free(p.isPassenger(), p.getAbilities().flying, p.isFallFlying(), p.isInWater());
        // Counts consecutive ticks off the ground; any grounded tick resets it to 0.
        st.airTicks = p.onGround() ? 0 : st.airTicks + 1;

        Vec3 vel = p.getKnownMovement();
        double speed = hv(vel);
        // Counts consecutive ticks with horizontal speed below 0.04 blocks per tick; any faster
        // tick resets it.
        st.stallTicks = speed < 0.04 ? st.stallTicks + 1 : 0;

        // Ending also starts a 20-tick cooldown, e.g. a slide ending at tick 1000 allows a new one
        // only from the cooldown end of 1020, and the stop payload goes to trackers and to the
        // slider.
        if (SlideRules.over(n, heldSlot, walking, st.airTicks, st.stallTicks) || d == null) {
            st.slideStart = NEVER;
            st.slideCooldownUntil = now + 20L;
            st.notices++;
            broadcast(p, new GunSlidePayload(p.getId(), (byte) 0, (byte) 0), true);
            slideSound(p, OukaSounds.GUN_SLIDE_END, SLIDE_END_VOLUME);
            return;
        }
        // 水平速度上限随滑铲时长变化 (SlideRules.cap)
        double cap = SlideRules.cap(d, n);
        if (speed > cap) {
            // Scales x and z by the same factor so direction is kept, e.g. speed 0.5 with cap 0.3
            // gives k 0.6 and a new horizontal speed of exactly 0.3.
            double k = cap / speed;
            p.setDeltaMovement(vel.x * k, vel.y, vel.z * k); // y 不调
            p.syncVelocity = true; // 让客户端见到减速
            st.caps++;
        }
    }

    // ---- handling.moveSpeed 附于 MOVEMENT_SPEED ----

    private static void handlingSpeed(ServerPlayer p, @Nullable GunDefinition d) {
        if (!APPLY_HANDLING_SPEED) return;
        AttributeInstance move = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move == null) return;
        // MULTIPLY_TOTAL delta = moveSpeed-1；不持枪为 0，即剥除
        double want = d != null ? d.handling().moveSpeed() - 1.0F : 0.0;
        AttributeModifier cur = move.getModifier(HANDLING_SPEED);
        if (want == 0.0) {
            if (cur != null) move.removeModifier(HANDLING_SPEED);
        } else if (cur == null || cur.amount() != want) {
            move.addOrUpdateTransientModifier(new AttributeModifier(HANDLING_SPEED,
                    want, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // ---- 服权状态机 ----

    private static State state(ServerPlayer p) {
        // Get-or-create; a new State copies the current sprint flag into wasSprinting, so the
        // first SprintFire.step sees no sprint change.
        ServerGamePacketListenerImpl conn = p.connection;
        State st = STATES.get(conn);
        if (st == null) {
            boolean sprinting = p.isSprinting();
            st = new State();
            st.wasSprinting = sprinting;
            st.raiseStart = sprinting ? Long.MAX_VALUE : NEVER;
            STATES.put(conn, st);
        }
        return st;
    }

    private static double hv(Vec3 v) {
        // Horizontal speed only; vertical motion is ignored.
        return Math.sqrt(v.x * v.x + v.z * v.z);
    }

    /** SlideRules.check 的拒因 → ActionVerdict。 */
    private static GunService.ActionVerdict refusal(int r) {
        // Codes 1 to 4 map directly; any other code reaching here becomes COOLDOWN, and the caller
        // never passes 0.
        return switch (r) {
            case 1 -> GunService.ActionVerdict.NOT_SPRINTING;
            case 2 -> GunService.ActionVerdict.AIRBORNE;
            case 3 -> GunService.ActionVerdict.BLOCKED;
            case 4 -> GunService.ActionVerdict.TOO_SLOW;
            default -> GunService.ActionVerdict.COOLDOWN;
        };
    }

    /** 滑铲拒绝：只通告自己，不广播给他人。 */
    private static GunService.ActionVerdict refuse(ServerPlayer p, State st, GunService.ActionVerdict verdict) {
        // A refusal still counts as a notice and sends the stop payload to the sender only.
        st.notices++;
        ServerPlayNetworking.send(p, new GunSlidePayload(p.getId(), (byte) 0, (byte) 0));
        return verdict;
    }

    private static void broadcast(ServerPlayer p, GunSlidePayload msg, boolean toSelf) {
        // The sender is skipped here so that toSelf alone decides whether they receive the
        // message, avoiding a double send.
        for (ServerPlayer t : PlayerLookup.tracking(p)) {
            if (t != p) ServerPlayNetworking.send(t, msg);
        }
        if (toSelf) ServerPlayNetworking.send(p, msg);
    }

    private static void slideSound(ServerPlayer p, SoundEvent s, float volume) {
        // 音高小幅随机
        float pitch = .96f + p.getRandom().nextFloat() * .08f;
        p.level().playSound(p, p.getX(), p.getY(), p.getZ(),
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(s), SoundSource.PLAYERS, volume, pitch);
    }

    // ---- 扣扳机 / 滑铲触发 / 状态查询 ----

    /** 记录扣扳机并推进架枪；返回架枪是否已就绪。 */
    public static boolean pull(ServerPlayer player, GunDefinition def, long now) {
        // Creates State if missing, so a pull can start tracking before the tick does; 2 is passed
        // to SprintFire.raised as given.
        State st = state(player);
        st.lastTrigger = now;
        st.raiseStart = SprintFire.pull(st.raiseStart, now);
        return SprintFire.raised(def, st.raiseStart, now, 2);
    }

    /**
     * 处理客户端的滑铲请求：验证槽位、持枪、可用与定义后按 SlideRules 起滑；拒绝只通告自己。
     */
    public static GunService.ActionVerdict receiveSlide(ServerPlayer sender, GunActionPayload p) {
        ServerLevel lvl = sender.level();
        long now = lvl.getGameTime();
        State st = state(sender);
        // The request must name the currently selected slot, so a request sent before a slot
        // change is refused.
        if (p.slot() != sender.getInventory().getSelectedSlot()) {
            return refuse(sender, st, GunService.ActionVerdict.WRONG_SLOT);
        }
        ItemStack stack = sender.getMainHandItem();
        WonderRoster gun = WonderGunItem.rosterOf(stack);
        if (gun == null) return refuse(sender, st, GunService.ActionVerdict.NO_GUN);
        if (!GunService.ableToHandle(sender)) return refuse(sender, st, GunService.ActionVerdict.CANNOT_USE);
        GunDefinition d = new HeldGun(gun).definition(stack);
        if (d == null) return refuse(sender, st, GunService.ActionVerdict.NO_DEFINITION);

        // 门判定归 SlideRules
        boolean sprintCarry = sender.isSprinting() || now - st.lastSprintTick <= 4L;
        // The sprint gate above also accepts a request up to 4 ticks after sprinting stopped, e.g.
        // last sprint at tick 96 still passes at tick 100.
        boolean grounded = sender.onGround();
        boolean free = SlideRules.free(sender.isPassenger(), sender.getAbilities().flying,
                sender.isFallFlying(), sender.isInWater());
        double speed = hv(sender.getKnownMovement()); // 已知的水平速度
        // While a slide runs, Long.MAX_VALUE stands in for the cooldown end; otherwise the stored
        // end tick is used.
        long cooldown = st.slideStart != NEVER ? Long.MAX_VALUE : st.slideCooldownUntil;
        int refuse = SlideRules.check(sprintCarry, grounded, free, speed, now, cooldown);
        if (refuse != 0) return refuse(sender, st, refusal(refuse));

        // Setting slideStart makes watch run slide on later ticks; air and stall counters restart
        // from 0 for this slide.
        st.slideStart = now;
        st.slideSlot = sender.getInventory().getSelectedSlot();
        st.airTicks = 0;
        st.stallTicks = 0;
        st.raiseStart = NEVER; // 滑铲与架枪互斥
        st.lastTrigger = now;
        st.notices++;
        // The start payload goes to trackers only, unlike the end payload, which also reaches the
        // slider.
        broadcast(sender, new GunSlidePayload(sender.getId(), (byte) 1, (byte) 15), false);
        slideSound(sender, OukaSounds.GUN_SLIDE, SLIDE_VOLUME);
        return GunService.ActionVerdict.STARTED;
    }

    public static boolean sliding(ServerPlayer p) {
        // A null connection or missing State yields false, and the sibling getters likewise return
        // NEVER or 0.
        State st = p.connection == null ? null : STATES.get(p.connection);
        return st != null && st.slideStart != NEVER;
    }

    public static long raiseStart(ServerPlayer p) {
        State st = p.connection == null ? null : STATES.get(p.connection);
        return st == null ? NEVER : st.raiseStart;
    }

    public static long slideCooldownUntil(ServerPlayer p) {
        State st = p.connection == null ? null : STATES.get(p.connection);
        return st == null ? NEVER : st.slideCooldownUntil;
    }

    public static int slideNotices(ServerPlayer p) {
        State st = p.connection == null ? null : STATES.get(p.connection);
        return st == null ? 0 : st.notices;
    }

    public static int slideCaps(ServerPlayer p) {
        State st = p.connection == null ? null : STATES.get(p.connection);
        return st == null ? 0 : st.caps;
    }
}
