/*
 * Runs a one-time "true form" transformation for a player and keeps its data in a player
 * attachment. The attachment holds a State record with a used flag, an active flag, a transforming
 * flag, an anchor position and two stored item stacks. use() records the anchor and queues two
 * delayed callbacks: reveal() plays a sound and activate() turns the form on. While the form is
 * pending, tick() holds the player at the anchor; once it is active, tick() reapplies the effects
 * and armor bonus. removeTrueForm() and clearOnDeath() strip the bonuses and reset the state.
 */
package com.ralvivio.v1.limitless;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class SukunaTrueForm {
    /**
     * These are the delays passed to ServerWork.queue in use(); the reveal task gets the smaller
     * count (16 against 24).
     */
    public static final int TRANSFORM_TICKS = 24;
    public static final int REVEAL_TICKS = 16;
    public static final double ARMOR_BONUS = 20.0;
    public static final int FOOD_LEVEL = 20;
    public static final float SATURATION = 20.0f;
    public static final int SPEED_AMPLIFIER = 1;
    public static final int NIGHT_VISION_AMPLIFIER = 0;
    public static final int DAMAGE_BOOST_AMPLIFIER = 0;
    /**
     * ensureEffect() only refreshes a finite effect at the wanted amplifier once fewer than this
     * many ticks remain.
     */
    public static final int EFFECT_REFRESH_TICKS = 200;
    public static final String MESSAGE_USED = "True Form Transformation has already been used";
    public static final String MESSAGE_ACTIVE = "True Form Transformation — Z: lower right hand, Shift+Z: lower left hand";
    /**
     * A fixed id lets applyBonuses() check for the armor modifier before adding it, so it is never
     * stacked, and lets suspendBonuses() remove it.
     */
    private static final Identifier ARMOR_ID = OukaMod.id("sukuna_true_form_armor");

    private SukunaTrueForm() {
    }

    /**
     * used is the one-shot flag, transforming and x/y/z hold the anchor while the form is pending,
     * and right/left are the stacks stored in the two extra hands.
     */
    public record State(boolean used, boolean active, boolean transforming, double x, double y, double z,
                        ItemStack right, ItemStack left) {
        public static final State NONE = new State(false, false, false, 0.0, 0.0, 0.0, ItemStack.EMPTY, ItemStack.EMPTY);
        /**
         * Only active and the two stacks go over the network; a decoded State always has used and
         * transforming false and a zero anchor, so the receiver cannot tell whether the form was
         * spent.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, State::active,
                ItemStack.OPTIONAL_STREAM_CODEC, State::right,
                ItemStack.OPTIONAL_STREAM_CODEC, State::left,
                (active, right, left) -> new State(false, active, false, 0.0, 0.0, 0.0, right, left)
        );
        /**
         * Every field is optional with a default, so any key missing from saved data decodes to
         * the matching value in NONE.
         */
        public static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("used", false).forGetter(State::used),
                Codec.BOOL.optionalFieldOf("active", false).forGetter(State::active),
                Codec.BOOL.optionalFieldOf("transforming", false).forGetter(State::transforming),
                Codec.DOUBLE.optionalFieldOf("x", 0.0).forGetter(State::x),
                Codec.DOUBLE.optionalFieldOf("y", 0.0).forGetter(State::y),
                Codec.DOUBLE.optionalFieldOf("z", 0.0).forGetter(State::z),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("right", ItemStack.EMPTY).forGetter(State::right),
                ItemStack.OPTIONAL_CODEC.optionalFieldOf("left", ItemStack.EMPTY).forGetter(State::left)
        ).apply(i, State::new));

        /**
         * The anchor coordinates are ignored here, and used alone keeps a State non-empty, so the
         * one-use rule outlives the form itself.
         */
        public boolean empty() {
            return !used && !active && !transforming && right.isEmpty() && left.isEmpty();
        }
    }

    public static State state(ServerPlayer player) {
        return player.getAttachedOrElse(OukaAttachments.SUKUNA_TRUE_FORM, State.NONE);
    }

    /**
     * Dropping the attachment for an empty State lets tick() return early through its hasAttached
     * check for every player who never used the form.
     */
    private static void setState(ServerPlayer player, State state) {
        if (state.empty()) {
            player.removeAttached(OukaAttachments.SUKUNA_TRUE_FORM);
        } else {
            player.setAttached(OukaAttachments.SUKUNA_TRUE_FORM, state);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return state(player).active();
    }

    /**
     * While the form is active, a second use swaps the main hand with a stored hand (shift selects
     * left) instead of transforming again; a spent form is refused.
     */
    public static boolean use(ServerPlayer player) {
        State state = state(player);
        if (state.active()) {
            swapHand(player, player.isShiftKeyDown());
            return true;
        }
        if (state.used()) {
            return Limitless.refuse(player, MESSAGE_USED);
        }
        ServerLevel level = player.level();
        // The stored stacks are kept, and the current position becomes the anchor that tick() pins
        // the player to until activate() runs.
        setState(player, new State(true, false, true, player.getX(), player.getY(), player.getZ(), state.right(), state.left()));
        UUID owner = player.getUUID();
        MinecraftServer server = level.getServer();
        // The callbacks capture only the server and UUID and look the player up again when they
        // run, so a player who logged out or died in between is skipped.
        ServerWork.queue(REVEAL_TICKS, () -> reveal(server, owner));
        ServerWork.queue(TRANSFORM_TICKS, () -> activate(server, owner));
        return true;
    }

    private static void reveal(MinecraftServer server, UUID owner) {
        ServerPlayer player = find(server, owner);
        if (player == null) {
            return;
        }
        State state = state(player);
        // The sound plays only while the transformation is still pending, that is, used but not
        // yet active.
        if (!state.used() || state.active()) {
            return;
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.75F, 0.64F);
    }

    private static void activate(MinecraftServer server, UUID owner) {
        ServerPlayer player = find(server, owner);
        // The form is never activated if the player's character is no longer SUKUNA; the state
        // then stays used and transforming.
        if (player == null || Limitless.state(player).character() != LimitlessState.SUKUNA) {
            return;
        }
        State state = state(player);
        if (!state.used() || state.active()) {
            return;
        }
        // Clearing transforming and the anchor ends the position lock in tick().
        state = new State(true, true, false, 0.0, 0.0, 0.0, state.right(), state.left());
        // The active state is stored before the bonuses and weapons are applied, and stored again
        // once grant() has filled the hands.
        setState(player, state);
        applyBonuses(player, true);
        state = grant(player, state, new ItemStack(OukaItems.KAMUTOKE), true);
        state = grant(player, state, new ItemStack(OukaItems.HITEN), false);
        setState(player, state);
        player.inventoryMenu.broadcastChanges();
        ServerLevel level = player.level();
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.35F, 0.58F);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY(0.42), player.getZ(), 14, 0.48, 0.68, 0.48, 0.025);
        player.sendOverlayMessage(Component.literal(MESSAGE_ACTIVE));
    }

    /**
     * If the hand already holds a stack, the new weapon is dropped at the player rather than
     * replacing it, and the State is returned unchanged.
     */
    private static State grant(ServerPlayer player, State state, ItemStack weapon, boolean right) {
        ItemStack held = right ? state.right() : state.left();
        if (!held.isEmpty()) {
            player.drop(weapon.copy(), false, Prediction.SERVER_ONLY);
            return state;
        }
        return right ? withRightSlot(state, weapon.copy()) : withLeftSlot(state, weapon.copy());
    }

    /**
     * For example, holding a sword with Kamutoke stored on the right: the right slot then holds
     * the sword and the main hand holds Kamutoke. An empty main hand empties the slot, but the
     * state stays stored because it is still active.
     */
    private static void swapHand(ServerPlayer player, boolean left) {
        State state = state(player);
        ItemStack held = player.getMainHandItem().copy();
        ItemStack stored = left ? state.left() : state.right();
        setState(player, left ? withLeftSlot(state, held) : withRightSlot(state, held));
        player.setItemInHand(InteractionHand.MAIN_HAND, stored.copy());
        player.inventoryMenu.broadcastChanges();
        player.sendOverlayMessage(Component.literal(left ? "Lower left" : "Lower right"));
    }

    /**
     * Called per player; a player found dead or dying is cleared instead of ticked.
     */
    public static void tick(ServerPlayer player) {
        if (!player.hasAttached(OukaAttachments.SUKUNA_TRUE_FORM)) {
            return;
        }
        if (player.isDeadOrDying()) {
            clearOnDeath(player);
            return;
        }
        State state = state(player);
        if (state.transforming() && !state.active()) {
            // Re-teleporting and zeroing velocity each tick holds the player still while the form
            // is pending; resetting fallDistance stops fall damage from building up while held in
            // midair.
            player.teleportTo(state.x(), state.y(), state.z());
            LimitlessVelocity.setDeltaMovement(player, Vec3.ZERO);
            player.fallDistance = 0.0;
        }
        if (state.active()) {
            applyBonuses(player, false);
        }
    }

    /**
     * Runs once with fullHeal from activate() and then every tick without it, so only missing or
     * expiring bonuses are restored.
     */
    private static void applyBonuses(ServerPlayer player, boolean fullHeal) {
        if (fullHeal) {
            player.setHealth(player.getMaxHealth());
            player.getFoodData().setFoodLevel(FOOD_LEVEL);
            player.getFoodData().setSaturation(SATURATION);
        }
        ensureEffect(player, MobEffects.SPEED, SPEED_AMPLIFIER);
        ensureEffect(player, MobEffects.NIGHT_VISION, NIGHT_VISION_AMPLIFIER);
        ensureEffect(player, MobEffects.STRENGTH, DAMAGE_BOOST_AMPLIFIER);
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        // The modifier is transient and is added only when absent, so a reload or a removal is
        // repaired on the next tick.
        if (armor != null && armor.getModifier(ARMOR_ID) == null) {
            armor.addTransientModifier(new AttributeModifier(ARMOR_ID, ARMOR_BONUS, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Example: Speed amplifier 1 with 150 ticks left is below EFFECT_REFRESH_TICKS (200), so it is
     * replaced with an endless one; Speed amplifier 2 from another source is higher and is left
     * alone.
     */
    private static void ensureEffect(ServerPlayer player, Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        boolean refresh = current == null || current.getAmplifier() < amplifier
                || current.getAmplifier() == amplifier && !current.isInfiniteDuration() && current.getDuration() < EFFECT_REFRESH_TICKS;
        if (refresh) {
            // A duration of -1 makes the effect infinite; the three false flags hide its particles
            // and icon.
            player.addEffect(new MobEffectInstance(effect, -1, amplifier, false, false, false));
        }
    }

    /**
     * These effects are removed whatever their source, not only the ones this class added.
     */
    private static void suspendBonuses(ServerPlayer player) {
        player.removeEffect(MobEffects.SPEED);
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.removeEffect(MobEffects.STRENGTH);
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ARMOR_ID);
        }
    }

    /**
     * Returns false when there is nothing to undo. Kamutoke and Hiten in the extra hands are
     * discarded by giveBack(), and any other stored stacks go back to the player.
     */
    public static boolean removeTrueForm(ServerPlayer player) {
        State state = state(player);
        if (state.empty()) {
            return false;
        }
        suspendBonuses(player);
        giveBack(player, state.right());
        giveBack(player, state.left());
        setState(player, State.NONE);
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Unlike removeTrueForm(), every stored stack is dropped here, the granted weapons included,
     * with the drop flag set true.
     */
    public static void clearOnDeath(ServerPlayer player) {
        suspendBonuses(player);
        State state = state(player);
        if (!state.right().isEmpty()) {
            player.drop(state.right().copy(), true, Prediction.SERVER_ONLY);
        }
        if (!state.left().isEmpty()) {
            player.drop(state.left().copy(), true, Prediction.SERVER_ONLY);
        }
        setState(player, State.NONE);
    }

    private static void giveBack(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || stack.is(OukaItems.KAMUTOKE) || stack.is(OukaItems.HITEN)) {
            return;
        }
        ItemStack rest = stack.copy();
        // Inventory.add shrinks rest by the amount it stores, so whatever is left over is dropped
        // at the player.
        player.getInventory().add(rest);
        if (!rest.isEmpty()) {
            player.drop(rest, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Returns false while the form is inactive or the Kamutoke cooldown runs; the right hand is
     * tried first, and the left only if that strike does not happen.
     */
    public static boolean useKamutokeFromExtraHand(ServerPlayer player) {
        State state = state(player);
        if (!state.active() || player.getCooldowns().isOnCooldown(new ItemStack(OukaItems.KAMUTOKE))) {
            return false;
        }
        if (state.right().is(OukaItems.KAMUTOKE) && KamutokeStrike.strike(player, state.right(), false)) {
            return true;
        }
        return state.left().is(OukaItems.KAMUTOKE) && KamutokeStrike.strike(player, state.left(), false);
    }

    private static State withRightSlot(State state, ItemStack stack) {
        return new State(state.used(), state.active(), state.transforming(), state.x(), state.y(), state.z(), stack, state.left());
    }

    private static State withLeftSlot(State state, ItemStack stack) {
        return new State(state.used(), state.active(), state.transforming(), state.x(), state.y(), state.z(), state.right(), stack);
    }

    /**
     * A player who is offline or dead is treated as absent, so the queued callbacks do nothing.
     */
    private static ServerPlayer find(MinecraftServer server, UUID owner) {
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        return player != null && player.isAlive() ? player : null;
    }
}
