/*
 * Tracks a per-player hit streak against one living target, stores it as a player attachment and
 * shows it in the action bar. Three hit hooks decide which hits count. Against a target with
 * Infinity active, hits count only while Domain Amplification is on, and through the incoming-hit
 * hook only until the streak reaches the breakthrough size. Other damaging hits count through the
 * landed-hit hook. A streak continues while the same target is hit again within the window.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GojoCombo {

    public static final int BREAKTHROUGH_COMBO = 5;
    public static final int WINDOW_TICKS = 60;

    public record Combo(UUID target, long lastTick, int count) {
    }

    private GojoCombo() {
    }

    public static int combo(ServerPlayer player) {
        Combo combo = player.getAttached(OukaAttachments.GOJO_COMBO);
        if (combo == null) {
            return 0;
        }
        // A stale record is not cleared here; it reads as 0 once more than 60 game ticks have
        // passed since the last hit.
        return now(player) - combo.lastTick() > WINDOW_TICKS ? 0 : combo.count();
    }

    public static boolean hasBreakthrough(ServerPlayer player) {
        return GojoTechniques.isAmplificationActive(player) && combo(player) >= BREAKTHROUGH_COMBO;
    }

    public static void onAttackEntity(Player attacker, Entity victim) {
        if (!(attacker instanceof ServerPlayer player) || !(victim instanceof LivingEntity living)) {
            return;
        }
        if (living == player) {
            return;
        }

        if (GojoTechniques.isAmplificationActive(player) && Infinity.isActive(living)) {
            recordHit(player, living);
        }
    }

    public static void onIncomingHit(LivingEntity target, DamageSource source, float amount) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player == target || amount <= 0.0F) {
            return;
        }
        if (!GojoTechniques.isAmplificationActive(player)) {
            return;
        }

        // Once the streak reaches 5, hits arriving through this hook stop extending it.
        if (Infinity.isActive(target) && !hasBreakthrough(player)) {
            recordHit(player, target);
        }
    }

    public static void onLandedHit(LivingEntity target, DamageSource source, float amount) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player == target || amount <= 0.0F) {
            return;
        }
        // Hits where amplification meets Infinity are left to the other two hooks, so this hook
        // counts only the remaining damaging hits.
        if (GojoTechniques.isAmplificationActive(player) && Infinity.isActive(target)) {
            return;
        }
        recordHit(player, target);
    }

    private static void recordHit(ServerPlayer player, LivingEntity target) {
        long now = now(player);
        Combo previous = player.getAttached(OukaAttachments.GOJO_COMBO);

        // Example: hits on one target at ticks 100 and 150 give count 2. A further hit at 220
        // comes 70 ticks after the last and restarts at 1, as does any hit on a different target.
        boolean continues = previous != null
                && target.getUUID().equals(previous.target())
                && now - previous.lastTick() <= WINDOW_TICKS;

        int count = continues ? previous.count() + 1 : 1;
        player.setAttached(
                OukaAttachments.GOJO_COMBO,
                new Combo(target.getUUID(), now, count));

        ChatFormatting colour = count >= BREAKTHROUGH_COMBO
                ? ChatFormatting.LIGHT_PURPLE
                : ChatFormatting.AQUA;
        player.sendOverlayMessage(Component.literal("Combo: " + count).withStyle(colour));
    }

    private static long now(ServerPlayer player) {
        return player.level().getGameTime();
    }
}
