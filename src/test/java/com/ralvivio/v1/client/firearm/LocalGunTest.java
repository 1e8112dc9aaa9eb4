/*
 * Drives the shared Host's client and server through real ticks and key events, with SavedPlayer
 * putting the player's position, mode and inventory back after each test. LoadedGuns.hold puts a
 * gun in the player's hand. Frames come from renderFrame and are checked by filtering the
 * submitted nodes by kind, render type and Sampler0 texture. Counters such as
 * GunTracers.wonderLaunches and WonderFirstPerson.lastActionClip last across tests, so they are
 * read before an action and compared after it.
 */
package com.ralvivio.v1.client.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.wonder.WonderFirstPerson;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.firearm.server.LoadedGuns;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/**
 * Job 19: holding the attack key with a loaded gun fires on the client: a local tracer from the muzzle of the gun's
 * shipped rig, the shot reaches the server and its recoil turns the player's view in the frame; in first person the
 * frame shows the held gun's rig with the player's arms, and after the perspective key (F5) the player's own model with
 * its arms raised to the gun; the reload key (R) plays a reload on the held gun; the tooltips of parts and rounds name
 * the items they are made from.
 */
class LocalGunTest {

    @Test
    void attackKeyFiresALocalTracerAndTheServerShot() throws Exception {
        Host host = Host.get();
        LocalPlayer client = host.minecraft.player;
        // The launch count is read first; the test passes on growth, not on an absolute value.
        int launches = GunTracers.wonderLaunches();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1750.5, 150, 50.5);
            LoadedGuns.hold(host.player, 10, true);
            host.tick();
            float pitch = client.getXRot();
            float yaw = client.getYRot();
            host.minecraft.options.keyAttack.setDown(true);
            // Ticks with the attack key held for at most 100 ticks, stopping at the first new
            // launch, so a shot that takes several ticks still counts and a gun that never fires
            // fails after a bounded wait.
            for (int i = 0; i < 100 && GunTracers.wonderLaunches() == launches; i++) {
                host.tick();
            }
            assertTrue(GunTracers.wonderLaunches() > launches, "no local tracer launched");
            double[] start = GunTracers.lastLocalStart();
            // A start point more than 0.1 blocks from the eye is how the test tells a muzzle
            // origin from an eye origin.
            assertTrue(client.getEyePosition().distanceTo(new Vec3(start[0], start[1], start[2])) > 0.1,
                    "the tracer starts at the eye, not at the shipped rig's muzzle_flash bone");
            assertTrue(LoadedGuns.state(host.player).shots() > 0, "the client's shot never reached the server");
            // A change on either axis counts as recoil.
            assertTrue(client.getXRot() != pitch || client.getYRot() != yaw, "the recoil never turned the view");
        } finally {
            // Released in finally because SavedPlayer only lets go of shift, so the attack key
            // would stay down for later tests.
            host.minecraft.options.keyAttack.setDown(false);
        }
    }

    @Test
    void firstPersonFrameShowsTheGunAndTheArms() throws Exception {
        Host host = Host.get();
        LocalPlayer client = host.minecraft.player;
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            LoadedGuns.hold(host.player, 10, true);
            host.tick();
            SubmitNodeStorage frame = host.minecraft.renderFrame();
            Identifier skin = client.getSkin().body().texturePath();
            // Arms are picked out as model parts drawn with the player's own skin texture (see
            // isArm).
            List<SubmitNodeStorage.Node> arms = frame.nodes().stream().filter(n -> isArm(n, skin)).toList();
            assertEquals(2, arms.size(), "the right and left arm, each once: " + frame.nodes());
            // Comparing the subjects by reference tells the right arm from the left, so one arm
            // submitted twice fails.
            assertFalse(arms.get(0).subject() == arms.get(1).subject(), "the same arm twice");
            // The gun rig is recognised as custom geometry in the entity_cutout type whose
            // Sampler0 texture is in the "ouka" namespace.
            assertTrue(frame.nodes().stream().anyMatch(n -> n.kind().equals("custom_geometry")
                    && n.type().name().equals("entity_cutout")
                    && n.type().setup().textures().get("Sampler0").getNamespace().equals("ouka")),
                    "no gun rig submitted: " + frame.nodes());
        }
    }

    @Test
    void perspectiveKeyShowsTheOwnModelWithGunArmsRaised() throws Exception {
        Host host = Host.get();
        LocalPlayer client = host.minecraft.player;
        // The starting camera type is kept so finally can restore it whatever the test leaves
        // behind.
        CameraType found = host.minecraft.options.getCameraType();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            LoadedGuns.hold(host.player, 10, true);
            host.tick();
            pressPerspective(host);
            assertEquals(CameraType.THIRD_PERSON_BACK, host.minecraft.options.getCameraType());
            SubmitNodeStorage frame = host.minecraft.renderFrame();
            Identifier skin = client.getSkin().body().texturePath();
            assertFalse(frame.nodes().stream().anyMatch(n -> isArm(n, skin)), "first-person hands: " + frame.nodes());
            // The own model is the PlayerModel whose avatar state carries the client player's
            // entity id, so other players' models are never taken.
            PlayerModel model = frame.nodes().stream()
                    .filter(n -> n.subject() instanceof PlayerModel
                            && n.state() instanceof AvatarRenderState avatar && avatar.id == client.getId())
                    .map(n -> (PlayerModel) n.subject()).findFirst()
                    .orElseThrow(() -> new AssertionError("own player model not submitted: " + frame.nodes()));
            // Arm angles are offsets from the head: right arm xRot is head xRot minus 1.4, and
            // left arm yRot is head yRot plus 0.8. For example, head xRot 0.2 expects a right arm
            // xRot of -1.2, within 1e-4.
            assertEquals(-1.4f + model.head.xRot, model.rightArm.xRot, 1e-4f, "right arm not raised to the gun");
            assertEquals(0.8f + model.head.yRot, model.leftArm.yRot, 1e-4f, "left arm not on the gun");
            // Two more presses go through third person front and back to first person, since the
            // camera types cycle through three states.
            pressPerspective(host);
            pressPerspective(host);
            assertEquals(CameraType.FIRST_PERSON, host.minecraft.options.getCameraType());
            assertTrue(host.minecraft.renderFrame().nodes().stream().noneMatch(n -> n.subject() instanceof PlayerModel),
                    "own model still submitted in first person");
        } finally {
            // F5 is released again in case a failure left it down, then the original camera type
            // is put back.
            host.minecraft.keyReleased(new KeyEvent(GLFW.GLFW_KEY_F5));
            host.minecraft.options.setCameraType(found);
        }
    }

    @Test
    void reloadKeyStartsAReloadOnTheHeldGun() throws Exception {
        Host host = Host.get();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.CREATIVE);
            saved.standAt(1760.5, 150, 50.5);
            LoadedGuns.hold(host.player, 0, false);
            // Sixty ticks pass between taking the gun and pressing R.
            for (int i = 0; i < 60; i++) {
                host.tick();
            }
            // Press and release are each followed by a tick, so the client sees the key down on
            // one tick and up on the next.
            host.minecraft.keyPressed(new KeyEvent(GLFW.GLFW_KEY_R));
            host.tick();
            host.minecraft.keyReleased(new KeyEvent(GLFW.GLFW_KEY_R));
            host.tick();
            // A frame is rendered before lastActionClip is read, because the check is on the clip
            // the first-person view took up.
            host.minecraft.renderFrame();
            assertTrue(WonderFirstPerson.lastActionClip().startsWith("reload"),
                    "the R key started no reload: " + WonderFirstPerson.lastActionClip());
        }
    }

    /** Whether a submission is one of the player's arms: a model part drawn with the player's skin. */
    private static boolean isArm(SubmitNodeStorage.Node node, Identifier skin) {
        // A missing Sampler0 texture makes equals return false, so such nodes are simply not arms.
        return node.kind().equals("model_part") && skin.equals(node.type().setup().textures().get("Sampler0"));
    }

    private static void pressPerspective(Host host) {
        host.minecraft.keyPressed(new KeyEvent(GLFW.GLFW_KEY_F5));
        host.minecraft.keyReleased(new KeyEvent(GLFW.GLFW_KEY_F5));
        host.tick();
    }

    @Test
    void partAndAmmoTooltipsNameTheGamesItems() {
        List<String> names = new ArrayList<>();
        // Parts and rounds are checked together, so the expected names may come from either list.
        List<Item> items = new ArrayList<>(OukaItems.WONDER_PARTS);
        items.addAll(OukaItems.WONDER_AMMO);
        for (Item item : items) {
            item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, line -> {
                // Only hint lines keyed ouka.material.hint.part are taken; the translation key of
                // their first argument, the ingredient's name, is collected.
                if (line instanceof MutableComponent hint && hint.getKey().equals("ouka.material.hint.part")) {
                    names.add(((MutableComponent) hint.getArgs()[0]).getKey());
                }
            }, TooltipFlag.NORMAL);
        }
        assertTrue(names.containsAll(List.of("item.minecraft.gunpowder", "block.minecraft.glass")), names.toString());
        // Air's description id showing up would mean an ingredient resolved to no registered item.
        assertFalse(names.contains(Items.AIR.getDescriptionId()), "an ingredient is not a registered item");
    }
}
