/** Stand-in for Minecraft's GameRenderer (not the real class): the frame renderer: main camera, main render target and the extracted state of the frame. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;

/** Renders frames (nothing is drawn); keeps the camera, the main target and the frame state. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final FirstPersonHandsAndItemsRenderer firstPersonHands = new FirstPersonHandsAndItemsRenderer();
    private RenderTarget mainRenderTarget;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** One frame: the pick, then the level's frame, then the first-person hands; returns what was submitted. */
    public SubmitNodeStorage render(float partialTick) {
        pick(partialTick);
        SubmitNodeStorage nodes = minecraft.renderLevel();
        renderItemInHand(partialTick, nodes);
        return nodes;
    }

    /** What the player looks at, into {@code minecraft.hitResult}. */
    public void pick(float partialTick) {
    }

    /**
     * The first-person hands and their items, submitted into the frame's collector at the camera, lit by the light at
     * the player's eye; none while the camera is detached from the player.
     */
    private void renderItemInHand(float partialTick, SubmitNodeStorage nodes) {
        LocalPlayer player = minecraft.player;
        if (player == null || mainCamera.isDetached()) {
            return;
        }
        int light = player.level() instanceof BlockAndLightGetter level
                ? LightCoordsUtil.getLightCoords(level, BlockPos.containing(player.getEyePosition(partialTick)))
                : LightCoordsUtil.pack(15, 15);
        firstPersonHands.submitHandsWithItems(partialTick, new PoseStack(), nodes, player, light);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    /** The main target, sized to the window. */
    public RenderTarget mainRenderTarget() {
        int w = minecraft.getWindow().getWidth();
        int h = minecraft.getWindow().getHeight();
        if (mainRenderTarget == null) {
            mainRenderTarget = new TextureTarget("main", w, h, GpuFormat.RGBA8_UNORM, GpuFormat.R32_FLOAT);
        } else if (mainRenderTarget.width != w || mainRenderTarget.height != h) {
            mainRenderTarget.resize(w, h);
        }
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** Whether translucent geometry goes through the OIT path. */
    public boolean useImprovedTransparency() {
        return false;
    }
}
