package com.ralvivio.v1.sovereign.item;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.item.MaterialItem;
import com.ralvivio.v1.common.projectile.OukaStatusImmune;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.sovereign.SovereignDamageTypes;
import com.ralvivio.v1.sovereign.SovereignFxSender;
import com.ralvivio.v1.sovereign.SovereignRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Sovereign Battleaxe: a netherite-class tool that can be charged. Hold to charge; releasing after
 * {@link #CHARGE_TICKS} cleaves every body in an 80° cone up to 6 blocks in front, with damage, a stun
 * and knockback, then puts the axe on cooldown and costs one point of durability.
 */
public final class SovereignBattleaxeItem extends MaterialItem {
    /** Ticks to fully charge. */
    public static final int CHARGE_TICKS = 24;
    /** The item cooldown after a cleave, in ticks. */
    public static final int COOLDOWN_TICKS = 160;
    /** Reach of the swing, in blocks. */
    public static final double RANGE = 6.0;
    /** Half-angle of the cleave cone, in degrees — an 80° arc. */
    public static final double HALF_ANGLE_DEGREES = 40.0;
    /** Vertical reach from the wielder's feet, in blocks. */
    public static final double VERTICAL_REACH = 3.0;
    /**
     * Applied in full to every body in the cone, with no falloff by distance or angle.
     */
    public static final float DAMAGE = 14.0f;
    /** Stun on every struck body (ticks). */
    public static final int STUN_TICKS = 40;
    /** Knockback scale into each victim. */
    public static final double PUSH = 0.9;

    public static final int DURABILITY = 1800;

    public static final TagKey<Item> REPAIRS =
            TagKey.create(Registries.ITEM, OukaMod.id("repairs_sovereign_battleaxe"));

    public static final ToolMaterial MATERIAL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, DURABILITY, 8.0f, 6.0f, 12, REPAIRS);

    public static final Component HINT = Component.translatable("ouka.sovereign.hint.axe");

    /**
     * Long enough that the use never ends on its own timer; the release is what resolves the
     * charge.
     */
    private static final int USE_DURATION = 72000;
    private static final float FX_STRENGTH = 0.6f;

    /** Charge start ticks by player, checked at release. Server-side, cleaned on disconnect. */
    private static final Map<UUID, Long> CHARGING = new HashMap<>();

    public SovereignBattleaxeItem(Item.Properties properties, Component... hints) {
        super(properties, hints);
    }

    /** Drops a leaving player's charge. */
    public static void init() {
        // Without this a player who leaves mid-charge would keep an entry indefinitely.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                CHARGING.remove(handler.getPlayer().getUUID()));
    }

    /** The server tick the player began charging, if charging. */
    public static @Nullable Long charging(Player player) {
        return CHARGING.get(player.getUUID());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand charges, matching the main-hand slot that slam damages; an axe on
        // cooldown does not start.
        if (hand != InteractionHand.MAIN_HAND || player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }
        player.startUsingItem(hand);
        if (level instanceof ServerLevel server) {
            // Overwrites any older start, so charging again restarts the count.
            CHARGING.put(player.getUUID(), server.getGameTime());
            server.playSound(null, player.blockPosition(), OukaSounds.BATTLEAXE_CHARGE,
                    SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof ServerPlayer player)) {
            return false;
        }
        // The entry is removed whatever the outcome, so an early release needs a fresh use to
        // charge again.
        Long since = CHARGING.remove(player.getUUID());
        // Counted in game ticks, so with CHARGE_TICKS 24, a start at tick 1000 is charged from
        // tick 1024 onward.
        long held = since == null ? 0 : server.getGameTime() - since;
        if (since == null || !Rules.charged(held)) {
            return false; // released too early
        }
        slam(server, player, stack);
        // Returns false in every case, so releasing always reports that the use did not finish.
        return false;
    }

    /**
     * The forward cone: within 6 blocks horizontally, 3 vertically, and 40° of the facing.
     */
    public static boolean inCone(double dx, double dy, double dz, double viewX, double viewZ) {
        return Rules.inCone(dx, dy, dz, viewX, viewZ);
    }

    /**
     * Resolves the slam: every body in the cone takes {@link #DAMAGE}, a stun, and knockback; then the
     * sound and effect play and the axe goes on cooldown. Returns how many were struck.
     */
    public static int slam(ServerLevel level, ServerPlayer player, ItemStack axe) {
        // The facing on the horizontal plane from yaw: yaw 0 gives (0, 1), pointing +Z, and yaw 90
        // gives (-1, 0).
        double fx = RigMath.sinDeg(-player.getYRot());
        double fz = RigMath.cosDeg(player.getYRot());
        // A box 12 wide and 6 tall around the feet, padded by 0.01 so bodies exactly at the edge
        // still reach the exact cone test.
        AABB box = new AABB(player.getX(), player.getY(), player.getZ(), player.getX(), player.getY(), player.getZ())
                .inflate(RANGE + 0.01, VERTICAL_REACH + 0.01, RANGE + 0.01);

        // Copied into a new list, so the targets are fixed before any damage is dealt.
        List<LivingEntity> hit = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, box, target ->
                mayStrike(player, target)
                        && inCone(target.getX() - player.getX(), target.getY() - player.getY(),
                                  target.getZ() - player.getZ(), fx, fz)));

        DamageSource source = SovereignDamageTypes.cleave(level, player, player);
        int struck = 0;
        for (LivingEntity target : hit) {
            boolean landed = target.hurtServer(level, source, DAMAGE);
            // The stun and the push follow only a hit that actually landed; a status-immune target
            // still takes the push.
            if (landed && !(target instanceof OukaStatusImmune)) {
                target.addEffect(new MobEffectInstance(OukaEffects.FROZEN, STUN_TICKS, 0), player);
            }
            if (landed) {
                struck++;
                push(target, target.getX() - player.getX(), target.getZ() - player.getZ());
            }
        }

        level.playSound(null, player.blockPosition(), OukaSounds.BATTLEAXE_SLAM,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        // The effect centres halfway along the reach: 3 blocks ahead of the feet.
        double centerX = player.getX() + fx * RANGE * 0.5;
        double centerY = player.getY();
        double centerZ = player.getZ() + fz * RANGE * 0.5;
        SovereignFxSender.send(level, (byte) 2,
                centerX, centerY, centerZ, 0.0f, 1.0f, 0.0f, FX_STRENGTH, -1);

        player.getCooldowns().addCooldown(axe, COOLDOWN_TICKS);
        // Cooldown and durability apply even when nothing was struck.
        axe.hurtAndBreak(1, player, InteractionHand.MAIN_HAND.asEquipmentSlot());
        return struck;
    }

    /** Strikes any living, non-spectating body other than the wielder and the wielder's own pets. */
    private static boolean mayStrike(Player player, LivingEntity target) {
        return target != player && target.isAlive() && !target.isSpectator() && !ownedBy(player, target);
    }

    /** True when {@code target} is owned by {@code player}. */
    private static boolean ownedBy(Player player, LivingEntity target) {
        // The owner reference is read twice; a pet with no owner is never treated as the
        // wielder's.
        return target instanceof OwnableEntity ownable
                && ownable.getOwnerReference() != null
                && player.getUUID().equals(ownable.getOwnerReference().getUUID());
    }

    private static void push(LivingEntity target, double outX, double outZ) {
        double len = Math.sqrt(outX * outX + outZ * outZ);
        // A body right above or below the wielder has no outward direction, so it gets no push.
        if (len < 1.0e-6) {
            return;
        }
        // Knockback resistance scales the push down.
        double scale = PUSH * SovereignRules.pushScale(target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)) / len;
        Vec3 v = target.getDeltaMovement();
        target.setDeltaMovement(v.x + outX * scale, v.y, v.z + outZ * scale);
        if (target instanceof ServerPlayer sp) {
            // Players have their own velocity sync; other entities use the general sync flag.
            sp.syncVelocity = true;
        } else {
            target.needsSync = true;
        }
    }

    /**
     * Pure decisions behind the axe.
     */
    public static final class Rules {
        private Rules() {}

        /**
         * cos 40° is roughly 0.766, so a body at 40° off the facing still counts and one at 41°
         * does not.
         */
        private static final double COS_HALF = RigMath.cosDeg(HALF_ANGLE_DEGREES);
        private static final double TOLERANCE = 1.0e-9;

        /** Fully charged only if held at least the charge time. */
        public static boolean charged(long ticksHeld) {
            return ticksHeld >= CHARGE_TICKS;
        }

        /**
         * The forward cone test on an offset ({@code vx, vy, vz}) and a horizontal facing ({@code fx, fz}).
         */
        public static boolean inCone(double vx, double vy, double vz, double fx, double fz) {
            double horizontal = Math.sqrt(vx * vx + vz * vz);
            if (horizontal > RANGE + TOLERANCE || Math.abs(vy) > VERTICAL_REACH + TOLERANCE) {
                return false;
            }
            // Placed before the angle test, which would otherwise divide by zero.
            if (horizontal < 1.0e-6) {
                return true; // directly above or below the wielder
            }
            double flen = Math.sqrt(fx * fx + fz * fz);
            // A zero facing leaves no direction, so only bodies straight above or below pass.
            if (flen < TOLERANCE) {
                return false;
            }
            double cos = (vx * fx + vz * fz) / (horizontal * flen);
            // The tolerance keeps bodies exactly on the 40° edge inside despite rounding.
            return cos >= COS_HALF - TOLERANCE;
        }
    }
}
