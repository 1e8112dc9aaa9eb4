/*
 * Tests choosing a Limitless character and picking techniques, both through LimitlessActionPayload
 * and through the client's own screens. send records the server player and returns its
 * LimitlessState after each payload. undo closes any screen, empties the client player's main
 * hand, and clears the server player's LIMITLESS attachment, helmet and inventory. The tests cover
 * what choosing Gojo grants, payloads that must be refused without any change, choosing through a
 * button on the guide screen, and a number key on the open technique wheel.
 */
package com.ralvivio.v1.limitless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.client.limitless.LimitlessGuideScreen;
import com.ralvivio.v1.client.limitless.LimitlessTechniqueWheelScreen;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.limitless.net.LimitlessActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Job 39: choosing a Limitless character and picking techniques through the action payload. */
class LimitlessChooseTest {
    private ServerPlayer player;

    private LimitlessState send(int character, int action, int arg) throws Exception {
        // player is set here because undo() needs it; the guide test never calls send and sets
        // player itself.
        player = Host.get().player;
        ClientPlayNetworking.send(new LimitlessActionPayload(character, action, arg));
        return Limitless.state(player);
    }

    @AfterEach
    void undo() {
        Minecraft.getInstance().gui.setScreen(null);
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.removeAttached(OukaAttachments.LIMITLESS);
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.getInventory().clearContent();
    }

    @Test
    void choosingGojoGrantsGuideAndBlindfoldAndSelectsTechniques() throws Exception {
        // Choosing character 1 must hand out exactly one guide and put a blindfold in the head
        // slot.
        LimitlessState chosen = send(1, Limitless.ACTION_CHOOSE, 0);
        assertEquals(1, chosen.character());
        assertTrue(chosen.guideGiven());
        assertEquals(1, player.getInventory().countItem(OukaItems.GOJO_GUIDE));
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(OukaItems.BLINDFOLD));

        // Once a character is chosen, technique index 2 and ability 3 are accepted and echoed
        // back.
        assertEquals(2, send(1, Limitless.ACTION_SELECT, 2).selected());
        assertEquals(3, send(1, Limitless.ACTION_ABILITY_SELECT, 3).ability());
    }

    @Test
    void refusalsLeaveTheStateAlone() throws Exception {
        // Character 3 is refused, which leaves character 0, no choice.
        assertEquals(0, send(3, Limitless.ACTION_CHOOSE, 0).character());
        // A select sent before any character is chosen changes nothing.
        assertEquals(0, send(1, Limitless.ACTION_SELECT, 0).character());
        LimitlessState gojo = send(1, Limitless.ACTION_CHOOSE, 0);
        // With Gojo chosen, choosing character 2 or selecting as character 2 returns an equal
        // state, so neither replaces nor changes the chosen character.
        assertEquals(gojo, send(2, Limitless.ACTION_CHOOSE, 0));
        assertEquals(gojo, send(2, Limitless.ACTION_SELECT, 0));
        int wheel = LimitlessState.wheelSize(1);
        // wheelSize(1) is one past the last index; with 6 techniques, for example, indices run
        // from 0 to 5, so selecting 6 is refused.
        assertEquals(gojo, send(1, Limitless.ACTION_SELECT, wheel));
        // Ability 5 is refused, while ability 3 was accepted in the test above.
        assertEquals(gojo, send(1, Limitless.ACTION_ABILITY_SELECT, 5));
        // act reports false for action code 99.
        assertFalse(Limitless.act(player, 1, 99));
    }

    @Test
    void theGuideOpensOnTheClientAndAChooseButtonChoosesTheCharacter() throws Exception {
        Minecraft client = Host.get().minecraft;
        player = Host.get().player;
        // The guide goes into both the server player's and the client player's hands, so both
        // sides of the use see the same item.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.GOJO_GUIDE));
        client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.GOJO_GUIDE));
        client.gameMode.useItem(client.player, InteractionHand.MAIN_HAND);
        assertTrue(client.gui.screen() instanceof LimitlessGuideScreen, "the guide screen opens");

        // The texts drawn for a frame with the mouse at (0,0), each with its string and its
        // position.
        List<GuiGraphicsExtractor.Text> drawn = client.extractGui(0, 0).texts();
        String title = Component.translatable(LimitlessGuide.CHOOSE_TITLE).getString();
        assertTrue(drawn.stream().anyMatch(t -> t.text().equals(title)), "the list is headed by the choose title");
        String sukuna = Component.translatable(LimitlessGuide.SUKUNA_BUTTON).getString();
        GuiGraphicsExtractor.Text button = drawn.stream().filter(t -> t.text().equals(sukuna)).findFirst().orElseThrow();
        // Clicks with button 0, the left button, two pixels inside the Sukuna button's text, which
        // must choose character 2.
        client.mouseClicked(new MouseButtonEvent(button.x() + 2, button.y() + 2, 0));
        assertEquals(2, Limitless.state(player).character());
        // After the choice, the client's next frame must no longer draw the choose title.
        assertTrue(client.extractGui(0, 0).texts().stream().noneMatch(t -> t.text().equals(title)),
                "the client's guide still shows the choose list");
    }

    @Test
    void theNumberKeyTwoOnTheOpenWheelSelectsTheSecondTechnique() throws Exception {
        Host host = Host.get();
        Minecraft client = host.minecraft;
        send(1, Limitless.ACTION_CHOOSE, 0);
        // Looks the technique menu mapping up by name, so the test presses whatever key it is
        // bound to.
        KeyEvent menu = new KeyEvent(KeyMapping.all().stream()
                .filter(k -> k.getName().equals("key.ouka.technique_menu")).findFirst().orElseThrow().getKey().value());
        client.keyPressed(menu);
        // A tick runs before the screen is checked.
        host.tick();
        try {
            assertTrue(client.gui.screen() instanceof LimitlessTechniqueWheelScreen, "the wheel opens");
            client.keyPressed(new KeyEvent(GLFW.GLFW_KEY_2));
            // Key 2 gives index 1, because selection is zero-based.
            assertEquals(1, Limitless.state(player).selected(), "key 2 picks the second technique");
        } finally {
            // Closes the wheel and releases the menu key even when an assert fails.
            client.gui.setScreen(null);
            client.keyReleased(menu);
        }
    }
}
