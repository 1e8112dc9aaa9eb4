/** Stand-in for Minecraft's Options (not the real class): the client options: key mappings, camera type (set by the perspective key) and option values. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/** The client options the mod reads. */
public class Options {
    /**
     * MOVEMENT, GAMEPLAY and MISC are local constants in this stub; Minecraft supplies its own
     * KeyMapping categories.
     */
    private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(Identifier.parse("minecraft:movement"));
    private static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(Identifier.parse("minecraft:gameplay"));
    private static final KeyMapping.Category MISC = new KeyMapping.Category(Identifier.parse("minecraft:misc"));

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, GAMEPLAY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E, GAMEPLAY);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F5, MISC);

    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>("options.hideLightningFlashes", false);
    /**
     * This stub's OptionInstance keeps any value it is given, while Minecraft checks each set
     * value against the option's allowed range.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    /**
     * The field of view is held as a Double in this stub, while Minecraft's fov option holds an
     * Integer.
     */
    private final OptionInstance<Double> fov = new OptionInstance<>("options.fov", 70.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>("options.fovEffectScale", 1.0);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Boolean> hideLightningFlash() {
        return hideLightningFlash;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Double> fov() {
        return fov;
    }

    /** How strongly effects (sprint, aiming) change the field of view: 0 none, 1 fully. */
    public OptionInstance<Double> fovEffectScale() {
        return fovEffectScale;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    /** Sets where the camera sits. */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
