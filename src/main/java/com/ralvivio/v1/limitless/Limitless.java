/*
 * Holds each player's Limitless state as a player attachment and drives it from one
 * end-of-server-tick handler, which drains queued delayed work, runs the per-player ticks, then
 * processes Infinity for every level and ticks the Veil. Client actions enter through act, which
 * checks that the player is alive, has chosen a character and sent the matching character id, then
 * routes to wheel, press or release handlers. Spells work in two steps: press only checks
 * cooldown, affordability and that no charge is already running, then starts a charge entity;
 * release finds that entity by owner, pays, releases it and stores the next ready tick. Every
 * refusal goes through refuse, which logs and returns false.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Limitless character lifecycle: cursed energy regen, action handling, item grants. */
public final class Limitless {
    private Limitless() {}

    // Action ids handled by act().
    public static final int ACTION_SWITCH = 1;
    /**
     * USE and TECHNIQUE share one branch in act; the action id is passed on, and only the Sukuna
     * binding-vow branch of dispatchAbility tells them apart.
     */
    public static final int ACTION_USE = 2;
    public static final int ACTION_TECHNIQUE = 3;
    public static final int ACTION_RESET = 4;
    public static final int ACTION_CHOOSE = 5;
    public static final int ACTION_SELECT = 6; // arg = technique index
    public static final int ACTION_ABILITY_SELECT = 7; // arg = attack index
    public static final int ACTION_ABILITY_PRESS = 8;
    public static final int ACTION_ABILITY_RELEASE = 9;
    /** Open the domain. */
    public static final int ACTION_DOMAIN = 10;
    /** Strike with a Kamutoke held in a True Form hand — Sukuna only. */
    public static final int ACTION_KAMUTOKE_EXTRA_HAND = 11;
    /** Sukuna air step — arg != 0 is passed on to the step. */
    public static final int ACTION_AIR_STEP = 12;
    /**
     * The sweep runs on ticks where the tick count is a multiple of 20 (0, 20, 40, …), so a lost
     * blindfold comes back at the next such tick.
     */
    private static final int BLINDFOLD_SWEEP_TICKS = 20;

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Delayed work, such as the impact that KamutokeStrike.strike queues, is drained
            // first, before any player is updated on this tick.
            ServerWork.drain(server.getTickCount());
            // Sweep for missing blindfolds periodically instead of every tick.
            boolean blindfoldSweep = server.getTickCount() % BLINDFOLD_SWEEP_TICKS == 0;
            // regenerate runs before the other per-player ticks, so they see this tick's
            // regenerated state.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                regenerate(player);
                FlightEnergy.tick(player);
                SukunaTrueForm.tick(player);
                SukunaAirStep.tick(player);
                BindingVow.tick(player, player.level().getGameTime());
                SprintMomentum.tick(player);
                // Players without an attachment read as UNCHOSEN here, so only a chosen Gojo gets
                // the Six Eyes sync.
                if (state(player).character() == LimitlessState.GOJO) {
                    SixEyes.sync(player, player.level().getGameTime());
                }
                if (blindfoldSweep) {
                    giveBlindfoldIfMissing(player);
                }
            }
            // Infinity is processed per level, once all players have been updated.
            for (ServerLevel level : server.getAllLevels()) {
                Infinity.processLevel(level);
            }
            Veil.tick(server);
        });
    }

    /**
     * Replaces the whole attachment; callers build the new value from state() with the record's
     * with-methods.
     */
    public static void setState(ServerPlayer player, LimitlessState state) {
        player.setAttached(OukaAttachments.LIMITLESS, state);
    }

    /**
     * Never returns null: players who have never been given a state read as UNCHOSEN.
     */
    public static LimitlessState state(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.LIMITLESS, LimitlessState.UNCHOSEN);
    }

    /** Per tick: regenerates the energy pools, then runs the ongoing drains. */
    public static void regenerate(ServerPlayer player) {
        // Without this guard, writing the regenerated state would create an attachment for players
        // who never had one.
        if (!player.hasAttached(OukaAttachments.LIMITLESS)) return;
        if (state(player).character() == LimitlessState.NONE) return;
        LimitlessState before = state(player);
        // No regeneration while flying with Limitless.
        float multiplier = FlightEnergy.isFlyingWithLimitless(player) ? 0.0F
                : BlackFlash.regenMultiplier(player, player.level().getGameTime());
        LimitlessState after = before.regenerated(multiplier);
        // The attachment is written only when regeneration changed something.
        if (!after.equals(before)) {
            player.setAttached(OukaAttachments.LIMITLESS, after);
        }
        // The drains run even when flight has frozen regeneration.
        Infinity.drain(player);
        GojoTechniques.drainHeld(player);
    }

    /** Spends an attack's costs if affordable; returns false on refusal. */
    public static boolean trySpend(ServerPlayer player, float cursed, float reversed) {
        // spent returns null when either cost cannot be covered; in that case nothing is written
        // and the stored state is unchanged.
        LimitlessState after = state(player).spent(cursed, reversed);
        if (after == null) return false;
        player.setAttached(OukaAttachments.LIMITLESS, after);
        return true;
    }

    /** Picks the player's character once and hands out the starter items. */
    public static boolean choose(ServerPlayer player, int character) {
        LimitlessState current = state(player);
        // Only a player whose character is still NONE may choose, so the choice can happen just
        // once.
        if (current.character() != LimitlessState.NONE) {
            return refuse(player, "a character is already chosen");
        }
        if (character != LimitlessState.GOJO && character != LimitlessState.SUKUNA) {
            return refuse(player, "unknown character " + character);
        }
        // The chosen state must be written first: giveGuide reads it and writes withGuideGiven on
        // top, and giveBlindfoldIfMissing only acts for GOJO. Writing chosen() later would wipe
        // the guide flag.
        player.setAttached(OukaAttachments.LIMITLESS, LimitlessState.chosen(character));
        giveGuide(player);
        giveBlindfoldIfMissing(player);
        return true;
    }

    /** Action entry with no argument. */
    public static boolean act(ServerPlayer player, int character, int action) {
        return act(player, character, action, 0);
    }

    /** Server-side handler for every action; refusals are logged and change nothing. */
    public static boolean act(ServerPlayer player, int character, int action, int arg) {
        // This check comes before everything else, including CHOOSE.
        if (player.isSpectator() || player.isDeadOrDying()) {
            return refuse(player, "dead or spectating");
        }
        // CHOOSE is handled before the character checks below, which require a character to be
        // chosen already.
        if (action == ACTION_CHOOSE) return choose(player, character);
        LimitlessState current = state(player);
        if (current.character() == LimitlessState.NONE) {
            return refuse(player, "no character chosen");
        }
        // The character id sent with the action must match the stored one.
        if (character != current.character()) {
            return refuse(player, "character " + character + " is not the player's character "
                    + current.character());
        }
        // A wheel size of 0 means the character has no techniques, so SWITCH is refused and
        // USE/TECHNIQUE fail the range check below.
        int wheelSize = LimitlessState.wheelSize(current.character());
        switch (action) {
            case ACTION_SWITCH -> {
                if (wheelSize == 0) return refuse(player, "this character has no techniques yet");
                // Cycles the wheel: with a wheel of 4 and selected 3, (3 + 1) % 4 = 0 wraps back
                // to the first technique.
                player.setAttached(OukaAttachments.LIMITLESS,
                        current.withSelected((current.selected() + 1) % wheelSize));
                return true;
            }
            case ACTION_USE, ACTION_TECHNIQUE -> {
                if (current.selected() < 0 || current.selected() >= wheelSize) {
                    return refuse(player, "no technique selected (or out of range)");
                }
                return dispatchAbility(player, current, action, arg);
            }
            case ACTION_RESET -> {
                // Clears only the written ability; the wheel selection is kept.
                player.setAttached(OukaAttachments.LIMITLESS, current.withAbility(LimitlessState.NO_ABILITY));
                return true;
            }
            case ACTION_SELECT -> {
                if (arg < 0 || arg >= wheelSize) {
                    return refuse(player, "technique index " + arg + " is outside the wheel of " + wheelSize);
                }
                player.setAttached(OukaAttachments.LIMITLESS, current.withSelected(arg));
                return true;
            }
            case ACTION_ABILITY_SELECT -> {
                // Any index from 0 to 4 is accepted, whichever character is active.
                if (arg < 0 || arg > 4) {
                    return refuse(player, "ability " + arg + " is not one of this character's attacks");
                }
                player.setAttached(OukaAttachments.LIMITLESS, current.withAbility(arg));
                return true;
            }
            case ACTION_ABILITY_PRESS -> {
                return pressAbility(player, current);
            }
            case ACTION_ABILITY_RELEASE -> {
                return releaseAbility(player, current, arg);
            }
            case ACTION_DOMAIN -> {
                return InfiniteVoid.requestDomain(player, false);
            }
            case ACTION_KAMUTOKE_EXTRA_HAND -> {
                // && binds tighter than ||: this is true only if the player is Sukuna and the
                // strike succeeds. If the player is not Sukuna, the hand is never tried, and any
                // failure goes to refuse, which returns false.
                return current.character() == LimitlessState.SUKUNA
                        && SukunaTrueForm.useKamutokeFromExtraHand(player)
                        || refuse(player, "no Kamutoke in a True Form hand can strike");
            }
            case ACTION_AIR_STEP -> {
                // Same pattern: the air step is tried only for Sukuna, and arg != 0 becomes its
                // flag.
                return current.character() == LimitlessState.SUKUNA
                        && SukunaAirStep.tryAirStep(player, arg != 0)
                        || refuse(player, "no air step (not Sukuna, not airborne, or the steps are used up)");
            }
            default -> {
                return refuse(player, "unknown action " + action);
            }
        }
    }

    /**
     * Routes a USE/TECHNIQUE wheel action to the selected technique. Techniques
     * without a handler answer true without doing anything.
     */
    private static boolean dispatchAbility(ServerPlayer player, LimitlessState state, int action, int arg) {
        // Gojo's wheel slot 3 always goes to the Veil, even if GojoTechniques would also claim
        // that index, because this check runs first.
        if (state.character() == LimitlessState.GOJO
                && state.selected() == 3) {
            return Veil.use(player, arg != 0);
        }
        // Any other action or argument on this slot answers true and does nothing.
        if (state.character() == LimitlessState.SUKUNA
                && state.selected() == BindingVow.TECHNIQUE_INDEX) {
            // USE with arg >= 100 activates the binding vow numbered arg - 100.
            return action == ACTION_USE && arg >= BindingVow.ARGUMENT_OFFSET
                    ? BindingVow.activate(player, arg - BindingVow.ARGUMENT_OFFSET)
                    : true;
        }
        if (state.character() == LimitlessState.GOJO
                && GojoTechniques.handles(state.selected())) {
            return GojoTechniques.use(player, state.selected(), arg != 0);
        }
        // Unhandled techniques answer true, so the client sees no refusal.
        return true;
    }

    /**
     * The written ability's press. Domain Amplification blocks the spells;
     * the spells only check affordability here and spend at release.
     */
    private static boolean pressAbility(ServerPlayer player, LimitlessState current) {
        // Every Sukuna press goes to SukunaTechniques, skipping all of the Gojo checks below.
        if (current.character() == LimitlessState.SUKUNA) {
            return SukunaTechniques.press(player, current);
        }
        // With no written ability, a press toggles Infinity.
        if (current.ability() == LimitlessState.NO_ABILITY) {
            return Infinity.toggle(player);
        }
        // The domain is requested before the amplification check, so Domain Amplification does not
        // block it.
        if (current.ability() == LimitlessState.ABILITY_INFINITE_VOID) {
            return InfiniteVoid.requestDomain(player, false);
        }
        if (GojoTechniques.isAmplificationActive(player)) {
            return refuse(player, "Domain Amplification blocks spells");
        }
        if (current.ability() == LimitlessState.ABILITY_REVERSAL_RED) {
            // Only one Red charge per caster may run at a time.
            if (findChargingRed(player) != null) {
                return refuse(player, "Reversal Red is already charging");
            }
            // Refused while the game time is still below the ready tick: with a ready tick of
            // 1000, time 999 is refused and time 1000 is allowed.
            if (player.level().getGameTime() < current.reversalRedReadyTick()) {
                return refuse(player, "Reversal Red is cooling down");
            }
            // Costs are only checked here; the same costs are charged at release.
            if (!current.canSpend(LimitlessOutput.spellCost(ReversalRedEntity.COST_CE,
                    LimitlessOutput.isMaximumOutput(current)), ReversalRedEntity.COST_RCT)) {
                return refuse(player, "not enough cursed energy and reversed cursed technique to start Reversal Red");
            }
            boolean maximum = LimitlessOutput.isMaximumOutput(current);
            // The maximum-output flag is fixed into the charge now; the shift key state is passed
            // as well.
            ReversalRedEntity.startCharge(player, maximum, player.isShiftKeyDown());
            return true;
        }
        if (current.ability() == LimitlessState.ABILITY_HOLLOW_PURPLE) {
            return pressHollowPurple(player, current);
        }
        // Any written ability other than Lapse Blue that reaches this point is refused.
        if (current.ability() != LimitlessState.ABILITY_LAPSE_BLUE) {
            return refuse(player, "attack " + current.ability() + " is not ported yet");
        }
        if (findChargingBlue(player) != null) {
            return refuse(player, "Lapse Blue is already charging");
        }
        if (player.level().getGameTime() < current.lapseBlueReadyTick()) {
            return refuse(player, "Lapse Blue is cooling down");
        }
        boolean maximum = LimitlessOutput.isMaximumOutput(current);
        // Lapse Blue costs no reversed cursed technique.
        if (!current.canSpend(LapseBlueEntity.cost(maximum), 0.0F)) {
            return refuse(player, "not enough cursed energy to start Lapse Blue");
        }
        LapseBlueEntity.startCharge(player, maximum);
        return true;
    }

    /**
     * Follows the same order as Reversal Red: existing charge, then cooldown, then affordability.
     */
    private static boolean pressHollowPurple(ServerPlayer player, LimitlessState current) {
        // Amplification was already checked at the top of pressAbility.
        if (findChargingPurple(player) != null) {
            return refuse(player, "Hollow Purple is already charging");
        }
        if (player.level().getGameTime() < current.hollowPurpleReadyTick()) {
            return refuse(player, "Hollow Purple is cooling down");
        }
        boolean maximum = LimitlessOutput.isMaximumOutput(current);
        if (!current.canSpend(LimitlessOutput.spellCost(HollowPurpleEntity.COST_CE, maximum),
                HollowPurpleEntity.COST_RCT)) {
            return refuse(player, "not enough cursed energy and reversed cursed technique to start Hollow Purple");
        }
        HollowPurpleEntity.startCharge(player, maximum);
        return true;
    }

    /** The written ability's release. */
    private static boolean releaseAbility(ServerPlayer player, LimitlessState current, int arg) {
        // Sukuna releases go to SukunaTechniques as a whole.
        if (current.character() == LimitlessState.SUKUNA) {
            return SukunaTechniques.release(player, current, arg);
        }
        if (current.ability() == LimitlessState.ABILITY_REVERSAL_RED) {
            return releaseReversalRed(player);
        }
        if (current.ability() == LimitlessState.ABILITY_HOLLOW_PURPLE) {
            return releaseHollowPurple(player);
        }
        // Infinity is toggled on press; its release does nothing.
        if (current.ability() == LimitlessState.NO_ABILITY) {
            return true;
        }
        // Any other ability, including Infinite Void, falls through to Lapse Blue; with no Blue
        // charging it is refused.
        LapseBlueEntity blue = findChargingBlue(player);
        if (blue == null) {
            return refuse(player, "nothing is charging");
        }
        // Pay before releasing; an unaffordable charge is discarded.
        if (!trySpend(player, LapseBlueEntity.cost(blue.isMaximumOutput()), 0.0F)) {
            blue.discard();
            return refuse(player, "not enough cursed energy to release Lapse Blue");
        }
        blue.release(player);
        // state(player) is read again here because trySpend has just stored the spent state;
        // writing from the older state would undo the payment.
        player.setAttached(OukaAttachments.LIMITLESS,
                state(player).withLapseBlueReadyTick(player.level().getGameTime() + LapseBlueEntity.COOLDOWN_TICKS));
        return true;
    }

    private static boolean releaseReversalRed(ServerPlayer player) {
        // If no owned, unreleased Red is found, nothing is paid.
        ReversalRedEntity red = findChargingRed(player);
        if (red == null) {
            return refuse(player, "nothing is charging");
        }
        // Pay cursed energy and reversed cursed technique before releasing;
        // an unaffordable charge is discarded.
        if (!trySpend(player, LimitlessOutput.spellCost(ReversalRedEntity.COST_CE, red.isMaximumOutput()),
                ReversalRedEntity.COST_RCT)) {
            red.discard();
            return refuse(player, "not enough cursed energy and reversed cursed technique to release Reversal Red");
        }
        red.release(player);
        // Re-read after trySpend for the same reason as Lapse Blue, so the payment is kept.
        player.setAttached(OukaAttachments.LIMITLESS,
                state(player).withReversalRedReadyTick(
                        player.level().getGameTime() + ReversalRedEntity.COOLDOWN_TICKS));
        return true;
    }

    private static boolean releaseHollowPurple(ServerPlayer player) {
        // Mirrors Red's release with Hollow Purple's costs and cooldown.
        HollowPurpleEntity purple = findChargingPurple(player);
        if (purple == null) {
            return refuse(player, "nothing is charging");
        }
        // Pay cursed energy and reversed cursed technique before releasing;
        // an unaffordable charge is discarded.
        if (!trySpend(player, LimitlessOutput.spellCost(HollowPurpleEntity.COST_CE, purple.isMaximumOutput()),
                HollowPurpleEntity.COST_RCT)) {
            purple.discard();
            return refuse(player, "not enough cursed energy and reversed cursed technique to release Hollow Purple");
        }
        purple.release(player);
        player.setAttached(OukaAttachments.LIMITLESS,
                state(player).withHollowPurpleReadyTick(
                        player.level().getGameTime() + HollowPurpleEntity.COOLDOWN_TICKS));
        return true;
    }

    /**
     * Searches a box grown 64 blocks around the caster and returns the first owned, unreleased
     * Purple; a charge outside that box is not found.
     */
    public static HollowPurpleEntity findChargingPurple(ServerPlayer caster) {
        for (HollowPurpleEntity purple : caster.level().getEntitiesOfClass(HollowPurpleEntity.class,
                caster.getBoundingBox().inflate(64.0),
                purple -> purple.isOwner(caster.getUUID()) && !purple.isReleased())) {
            return purple;
        }
        return null;
    }

    public static ReversalRedEntity findChargingRed(ServerPlayer caster) {
        for (ReversalRedEntity red : caster.level().getEntitiesOfClass(ReversalRedEntity.class,
                caster.getBoundingBox().inflate(64.0),
                red -> red.isOwner(caster.getUUID()) && !red.isReleased())) {
            return red;
        }
        return null;
    }

    /**
     * Same search as the others, but with Lapse Blue's own search radius.
     */
    public static LapseBlueEntity findChargingBlue(ServerPlayer caster) {
        for (LapseBlueEntity blue : caster.level().getEntitiesOfClass(LapseBlueEntity.class,
                caster.getBoundingBox().inflate(LapseBlueEntity.SEARCH_RADIUS),
                blue -> blue.isOwner(caster.getUUID()) && !blue.isReleased())) {
            return blue;
        }
        return null;
    }

    private static void giveGuide(ServerPlayer player) {
        LimitlessState current = state(player);
        // The guideGiven flag keeps the guide from being handed out twice.
        if (current.guideGiven()) return;
        give(player, new ItemStack(OukaItems.GOJO_GUIDE));
        player.setAttached(OukaAttachments.LIMITLESS, current.withGuideGiven());
    }

    /**
     * Gives a Gojo player a blindfold if they have none on their head or in
     * their inventory: an empty head slot takes it, otherwise it goes to the
     * inventory (or is dropped if that is full).
     */
    public static void giveBlindfoldIfMissing(ServerPlayer player) {
        // Only living, non-spectating Gojo players are given one.
        if (state(player).character() != LimitlessState.GOJO
                || !player.isAlive() || player.isSpectator()) {
            return;
        }
        // A blindfold on the head or anywhere in the inventory counts as present.
        if (player.getItemBySlot(EquipmentSlot.HEAD).is(OukaItems.BLINDFOLD)
                || player.getInventory().countItem(OukaItems.BLINDFOLD) > 0) {
            return;
        }
        ItemStack blindfold = new ItemStack(OukaItems.BLINDFOLD);
        // An empty head slot takes the blindfold directly; otherwise it goes through give.
        if (player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            player.setItemSlot(EquipmentSlot.HEAD, blindfold);
        } else {
            give(player, blindfold);
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Inventory.add shrinks the stack by however much fits, so anything left over did not fit
        // and is dropped at the player.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Returns false so callers can write return refuse(...); the reason is logged at info level
     * with the player's name.
     */
    static boolean refuse(ServerPlayer player, String reason) {
        OukaMod.LOGGER.info("OUKA Limitless from {} refused: {}", player.nameAndId().name(), reason);
        return false;
    }
}
