/*
 * Registers seven keyboard bindings under one category and, at the end of every client tick, turns
 * their clicks and held states into LimitlessActionPayload messages. Each message carries the
 * character, an action code and sometimes an argument. Nothing is read while a screen is open or
 * there is no player, and queued clicks are thrown away until a character is chosen. Static
 * booleans remember last tick's held state, so some keys act on press or release edges instead of
 * clicks; Dismantle charging works with DismantlePatternPicker across those edges. A use-item hook
 * also lets the true form's extra hands answer right-clicks with a Kamutoke.
 */
package com.ralvivio.v1.client.limitless;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.limitless.LimitlessClientHooks;
import com.ralvivio.v1.limitless.LimitlessState;
import com.ralvivio.v1.limitless.SukunaTrueForm;
import com.ralvivio.v1.limitless.net.LimitlessActionPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Registers the Limitless keys and sends their input to the server. */
public final class LimitlessKeys {

    public static final String CATEGORY_KEY = "key.category.ouka.limitless";
    /**
     * Set first in init, because register passes it to every KeyMapping it builds.
     */
    private static KeyMapping.Category category;
    private static KeyMapping switchAbility;
    private static KeyMapping useAbility;
    private static KeyMapping useTechnique;
    private static KeyMapping resetAbility;
    private static KeyMapping techniqueMenu;
    private static KeyMapping infiniteVoid;
    private static KeyMapping airStep;
    /**
     * Held state from the previous tick, compared with isDown to detect press and release edges.
     */
    private static boolean wasAirStepDown;
    private static boolean wasUseTechniqueDown;
    /** Previous USE_ABILITY state, to catch the press/release edges that drive Dismantle charging. */
    private static boolean wasUseAbilityDown;

    private LimitlessKeys() {
    }

    public static void init() {
        // Must come before the register calls below, which read category.
        category = KeyMapping.Category.register(OukaMod.id("limitless"));
        switchAbility = register("key.ouka.switch_ability", InputConstants.KEY_R);
        useAbility = register("key.ouka.use_ability", InputConstants.KEY_Z);
        useTechnique = register("key.ouka.use_technique", InputConstants.KEY_V);
        resetAbility = register("key.ouka.reset_ability", InputConstants.KEY_X);
        techniqueMenu = register("key.ouka.technique_menu", InputConstants.KEY_C);
        infiniteVoid = register("key.ouka.infinite_void", InputConstants.KEY_G);
        airStep = register("key.ouka.sukuna_air_step", InputConstants.KEY_SPACE);

        ClientTickEvents.END_CLIENT_TICK.register(mc -> tick());
        // Common code calls this hook to open the guide screen without referring to client
        // classes.
        LimitlessClientHooks.openGuide = () -> Minecraft.getInstance().gui.setScreen(new LimitlessGuideScreen());
        UseItemCallback.EVENT.register((player, world, hand) -> extraHandKamutoke(player, hand));
    }

    /**
     * Lets a Kamutoke held by the true form's extra hands answer a main-hand right-click
     * when neither of the player's own hands holds one.
     */
    private static InteractionResult extraHandKamutoke(
            Player player, InteractionHand hand) {
        var mc = Minecraft.getInstance();
        // Only the client's own main-hand click counts, and only while no screen is open.
        if (!player.level().isClientSide() || hand != InteractionHand.MAIN_HAND || mc.gui.screen() != null) {
            return InteractionResult.PASS;
        }

        // A Kamutoke in a real hand handles the click itself.
        if (isKamutoke(player.getMainHandItem()) || isKamutoke(player.getOffhandItem())) {
            return InteractionResult.PASS;
        }

        // Without an active true form holding Kamutoke this is an ordinary right-click.
        var frozen = player.getAttachedOrElse(OukaAttachments.SUKUNA_TRUE_FORM,
                SukunaTrueForm.State.NONE);
        if (!frozen.active() || !(isKamutoke(frozen.right()) || isKamutoke(frozen.left()))) {
            return InteractionResult.PASS;
        }

        if (ClientPlayNetworking.canSend(LimitlessActionPayload.TYPE)) {
            // The payload uses character code 2 and action 11 with argument 0, whatever the
            // player's chosen character is.
            ClientPlayNetworking.send(new LimitlessActionPayload(2, 11, 0));
        }
        // Returns SUCCESS even when the payload could not be sent, so the click is still consumed.
        return InteractionResult.SUCCESS;
    }

    private static boolean isKamutoke(ItemStack stack) {
        return stack.is(OukaItems.KAMUTOKE);
    }

    private static KeyMapping register(final String name, final int key) {
        final KeyMapping mapping = new KeyMapping(name, InputConstants.Type.KEYBOARD, key, category);
        KeyMappingHelper.registerKeyMapping(mapping);
        return mapping;
    }

    /** True while the technique menu key is held. */
    public static boolean techniqueMenuHeld() {
        // techniqueMenu is null until init runs, so this gives false before registration.
        return techniqueMenu != null && techniqueMenu.isDown();
    }

    /** Currently selected technique, or -1 when there is no player. */
    public static int selectedTechnique() {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return -1;
        return mc.player.getAttachedOrElse(OukaAttachments.LIMITLESS, LimitlessState.UNCHOSEN).selected();
    }

    private static void tick() {
        final Minecraft mc = Minecraft.getInstance();
        // The was-down flags are not updated while a screen is open, so a key released during that
        // time produces its release edge on the first tick after the screen closes.
        if (mc.player == null || mc.gui.screen() != null) return;
        final LimitlessState state = mc.player.getAttachedOrElse(OukaAttachments.LIMITLESS, LimitlessState.UNCHOSEN);
        if (state.character() == 0) {
            // No character chosen yet: discard clicks so nothing fires later.
            drain(switchAbility, useAbility, useTechnique, resetAbility, techniqueMenu, infiniteVoid);
            DismantlePatternPicker.reset();
            // Clearing these stops a key that is still held from producing a release edge once a
            // character is chosen.
            wasUseAbilityDown = false;
            wasUseTechniqueDown = false;
            return;
        }

        // The menu key opens the technique wheel.
        while (techniqueMenu.consumeClick()) {
            mc.gui.setScreen(new LimitlessTechniqueWheelScreen(state.character()));
        }

        // Air step fires on the press edge while airborne; holding back sends 1 as the argument.
        while (airStep.consumeClick()) {
        }
        final boolean airStepDown = airStep.isDown();
        // Example: character 2, just pressed while in the air with the back key held, sends action
        // 12 with argument 1; a press on the ground sends nothing.
        if (airStepDown && !wasAirStepDown && state.character() == 2
                && !mc.player.onGround()) {
            sendWithArgument(state.character(), 12,
                    mc.options.keyDown.isDown() ? 1 : 0);
        }
        wasAirStepDown = airStepDown;

        // Each queued click sends action 7 with a target ability computed from this tick's state,
        // so two clicks in one tick both send the same target.
        while (switchAbility.consumeClick()) {
            // Shift cycles backwards.
            int direction = mc.hasShiftDown()
                    ? LimitlessState.previousAbility(state.character(), state.ability())
                    : LimitlessState.nextAbility(state.character(), state.ability());
            sendWithArgument(state.character(), 7, direction);
        }
        // USE_ABILITY: the press is sent as usual, and Dismantle additionally starts its pattern
        // picker. The release carries the pattern chosen on the client.
        send(state.character(), 8, useAbility);
        final boolean useAbilityDown = useAbility.isDown();
        // The pattern picker starts only on the press edge and only when Sukuna's Dismantle is the
        // current ability.
        if (useAbilityDown && !wasUseAbilityDown && isSukunaDismantle(state)) {
            DismantlePatternPicker.beginCharge();
        }
        // The release edge sends action 9 for every ability, not only Dismantle; its argument
        // comes from releaseArgument for the selected technique.
        if (wasUseAbilityDown && !useAbilityDown && ClientPlayNetworking.canSend(LimitlessActionPayload.TYPE)) {
            final int argument = DismantlePatternPicker.releaseArgument(state.selected());
            ClientPlayNetworking.send(new LimitlessActionPayload(
                    state.character(), 9, argument));
        }
        wasUseAbilityDown = useAbilityDown;

        // Use technique sends its press and release edges.
        while (useTechnique.consumeClick()) {
        }
        final boolean techniqueDown = useTechnique.isDown();
        if (techniqueDown != wasUseTechniqueDown) {
            sendWithArgument(state.character(), 3, techniqueDown ? 1 : 0);
        }
        wasUseTechniqueDown = techniqueDown;
        // Reset sends action 4 and Infinite Void sends action 10, once per queued click.
        send(state.character(), 4, resetAbility);
        send(state.character(), 10, infiniteVoid);
    }

    /**
     * Dismantle is ability 0 of character 2.
     */
    private static boolean isSukunaDismantle(final LimitlessState state) {
        return state.character() == 2
                && state.ability() == 0;
    }

    /**
     * When the channel cannot send, the action is dropped without any error.
     */
    private static void sendWithArgument(final int character, final int action, final int argument) {
        if (ClientPlayNetworking.canSend(LimitlessActionPayload.TYPE)) {
            ClientPlayNetworking.send(new LimitlessActionPayload(character, action, argument));
        }
    }

    private static void send(final int character, final int action, final KeyMapping key) {
        while (key.consumeClick()) {
            if (ClientPlayNetworking.canSend(LimitlessActionPayload.TYPE)) {
                ClientPlayNetworking.send(new LimitlessActionPayload(character, action));
            }
        }
    }

    /**
     * Empties every listed key's click queue so old presses cannot fire later.
     */
    private static void drain(final KeyMapping... keys) {
        for (final KeyMapping key : keys) {
            while (key.consumeClick()) {
                // Discard queued clicks.
            }
        }
    }

}
