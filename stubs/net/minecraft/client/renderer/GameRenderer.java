/** Stand-in for Minecraft's GameRenderer (not the real class): the frame renderer: main camera, main render target and the extracted state of the frame. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;

/** Renders frames (nothing is drawn); keeps the camera, the main target and the frame state. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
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

    /** What the player looks at, into {@code minecraft.hitResult} (null with no player or level). */
    public void pick(float partialTick) {
        if (minecraft.player == null || minecraft.level == null) {
            minecraft.hitResult = null;
            return;
        }
        minecraft.hitResult = minecraft.player.raycastHitResult(partialTick, minecraft.player);
    }

    /** The first-person hands and their items, submitted into the frame's collector. */
    private void renderItemInHand(float partialTick, SubmitNodeStorage nodes) {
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
