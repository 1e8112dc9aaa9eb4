/** Stand-in for Minecraft's GameRenderer (not the real class): the frame renderer: main camera, main render target and the extracted state of the frame (camera set up at the player's eye with a perspective projection, lightmap, fog, transparency mode). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Renders frames (nothing is drawn); keeps the camera, the main target and the frame state. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final FirstPersonHandsAndItemsRenderer firstPersonHands = new FirstPersonHandsAndItemsRenderer();
    private final LightmapRenderStateExtractor lightmap;
    private final FogRenderer fogRenderer = new FogRenderer();
    private RenderTarget mainRenderTarget;
    private SubmitNodeStorage frameNodes;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.lightmap = new LightmapRenderStateExtractor(minecraft);
    }

    /** One frame: the pick, then the level's frame, then the first-person hands; what was submitted is kept. */
    public void render(float partialTick) {
        pick(partialTick);
        frameNodes = minecraft.renderLevel();
        renderItemInHand(partialTick, frameNodes);
    }

    /** What the last frame submitted. */
    public SubmitNodeStorage frameNodes() {
        return frameNodes;
    }

    /** What the player looks at, into {@code minecraft.hitResult} (null with no player or level). */
    public void pick(float partialTick) {
        if (minecraft.player == null || minecraft.level == null) {
            minecraft.hitResult = null;
            return;
        }
        minecraft.hitResult = minecraft.player.raycastHitResult(partialTick, minecraft.player);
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

    /**
     * Extracts the level's frame before it is drawn: the lightmap state; the main camera set up at the player (first
     * person or detached by the options' camera type) and the camera state: its position, orientation, the view
     * rotation and a perspective projection of the camera's field of view over the window's aspect; the fog; and
     * whether the frame draws translucency through the OIT path.
     */
    public void extractLevel(float partialTick) {
        LevelRenderState state = gameRenderState.levelRenderState;
        lightmap.extract(gameRenderState.lightmapRenderState, partialTick);
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.player, !type.isFirstPerson(), type == CameraType.THIRD_PERSON_FRONT, partialTick);
        CameraRenderState camera = state.cameraRenderState;
        camera.pos = mainCamera.position();
        camera.orientation.set(mainCamera.rotation());
        camera.viewRotationMatrix.rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        camera.projectionMatrix.set(projection(mainCamera.calculateFov(partialTick)));
        camera.initialized = true;
        state.fogData = fogRenderer.setupFog(mainCamera, minecraft.options.renderDistance().get(),
                minecraft.getDeltaTracker(), 0.0F, minecraft.level);
        state.improvedTransparency = useImprovedTransparency();
    }

    /** A perspective projection of the vertical field of view (degrees) over the window's aspect, 0.05 to 4 render distances deep. */
    private Matrix4f projection(float fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight());
        float far = minecraft.options.renderDistance().get() * 16.0F * 4.0F;
        return new Matrix4f().perspective(fov * ((float) Math.PI / 180.0F), aspect, 0.05F, far);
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
