/** Stand-in for Minecraft's Minecraft (not the real class): the client shell: player, level, window, options, font, screen and managers; setScreen initialises screens with the GUI size; the perspective key cycles the camera type; the use and attack keys act on what the player aims at; draws nothing. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientMenuSync;
import net.minecraft.client.multiplayer.ClientWorldSync;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

/** The client: what the game holds on the client side, reachable through {@link #getInstance()}. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final ParticleEngine particleEngine = new ParticleEngine();

    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final Set<Integer> heldKeys = new HashSet<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer singleplayerServer;
    private ServerData currentServer;
    private boolean paused;
    private int rightClickDelay;
    private float partialTick;
    private final DeltaTracker deltaTracker = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaTicks() {
            // A fixed tick per frame here; Minecraft measures the time that has actually passed.
            return 1.0F;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // Only setPartialTick changes this here; Minecraft works it out from its timer each
            // frame.
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            // Also fixed here, where Minecraft measures real elapsed time.
            return 1.0F;
        }
    };

    protected Minecraft() {
        this.gameMode = new MultiPlayerGameMode(this);
        ClientMenuSync.install();
        ClientWorldSync.install();
    }

    /** The one client. */
    public static synchronized Minecraft getInstance() {
        // Built on first call here; in Minecraft the instance is set when the client is
        // constructed at launch.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    /** The server running in this process, or null. */
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    /** The multiplayer server connected to, or null. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Whether a shift key is held. */
    public boolean hasShiftDown() {
        // Only keys passed to keyPressed and keyReleased count here; Minecraft asks the window for
        // the live key state.
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** Whether a control key is held. */
    public boolean hasControlDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /** Shows a screen (null closes the current one); see {@link Gui#setScreen}. */
    public void setScreen(Screen next) {
        gui.setScreen(next);
    }

    /** Resizes the window; the open screen is laid out again for the new GUI size. */
    public void resizeDisplay(int width, int height) {
        window.setSize(width, height);
        if (gui.screen() != null) {
            gui.screen().resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Runs a task on the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * One client tick: queued tasks, the world sync, the tick events, the screen, the game mode and the use and attack
     * keys (no screen open), the player (a riding player is ticked by the level through its vehicle), the level and its
     * animate ticks around the player, the particles.
     */
    public void tick() {
        Runnable task;
        while (true) {
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        ClientWorldSync.tick(this);
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        ClientMenuSync.tick(this);
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        if (!paused) {
            if (rightClickDelay > 0) {
                rightClickDelay--;
            }
            if (level != null) {
                gameMode.tick();
                if (player != null && gui.screen() == null) {
                    handleKeybinds();
                }
                if (player != null && !player.isPassenger()) {
                    player.tick();
                }
                level.tick();
                if (player != null) {
                    BlockPos at = player.blockPosition();
                    level.animateTick(at.getX(), at.getY(), at.getZ());
                }
            }
            particleEngine.tick();
            soundManager.tick(paused);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Extracts one frame of the GUI (HUD elements, then the screen); returns what was gathered. */
    public GuiGraphicsExtractor extractGui(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (level != null && player != null) {
            HudElementRegistry.extractAll(graphics, deltaTracker);
        }
        Screen current = gui.screen();
        if (current != null) {
            current.extractRenderState(graphics, mouseX, mouseY, partialTick);
            ScreenEvents.afterExtract(current).invoker().afterExtract(current, graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }

    /**
     * One frame, as the game renders after each client tick: the mouse's gathered movement turns the player, then the
     * game renderer's frame. Nothing is drawn; what the frame submitted is returned for inspection.
     */
    public SubmitNodeStorage renderFrame() {
        mouseHandler.handleAccumulatedMovement();
        gameRenderer.render(partialTick);
        return gameRenderer.frameNodes();
    }

    /**
     * One frame of the level: the game renderer extracts the frame's state (camera at the player's eye, lightmap, fog),
     * then the entities and block entities in view and the level render hooks submit into a fresh collector, the hooks
     * run before the translucent terrain and after the main pass.
     * Nothing is drawn; the collector is returned for inspection.
     */
    public SubmitNodeStorage renderLevel() {
        LevelRenderState state = gameRenderer.gameRenderState().levelRenderState;
        state.worldPartialTicks = partialTick;
        gameRenderer.extractLevel(partialTick);
        SubmitNodeStorage collector = new SubmitNodeStorage();
        LevelRenderContext context = LevelRenderContext.of(state, new PoseStack(), collector);
        submitEntities(state, collector);
        submitBlockEntities(state, collector);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.invoker().beforeTranslucentTerrain(context);
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        return collector;
    }

    /** A mouse click at a GUI position: to the screen when one is open, otherwise it presses the use/attack key. */
    public boolean mouseClicked(MouseButtonEvent event) {
        Screen current = gui.screen();
        if (current != null) {
            if (!ScreenMouseEvents.allowMouseClick(current).invoker().allowMouseClick(current, event)) {
                return true;
            }
            return current.mouseClicked(event, false);
        }
        if (event.isLeft()) {
            options.keyAttack.setDown(true);
        } else if (event.isRight()) {
            options.keyUse.setDown(true);
        }
        return true;
    }

    /** A turn of the mouse wheel at a GUI position: to the screen when one is open, otherwise to the mouse's scroll. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Screen current = gui.screen();
        if (current != null) {
            return current.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        mouseHandler.onScroll(window.handle(), scrollX, scrollY);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (gui.screen() != null) {
            return gui.screen().mouseReleased(event);
        }
        if (event.isLeft()) {
            options.keyAttack.setDown(false);
        } else if (event.isRight()) {
            options.keyUse.setDown(false);
        }
        return true;
    }

    /** A key press: to the screen when one is open, otherwise to the key mappings bound to it. */
    public boolean keyPressed(KeyEvent event) {
        heldKeys.add(event.key());
        if (gui.screen() != null) {
            return gui.screen().keyPressed(event);
        }
        boolean any = false;
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getKey().type() != InputConstants.Type.MOUSE && mapping.matches(event.key())) {
                mapping.setDown(true);
                any = true;
            }
        }
        return any;
    }

    public boolean keyReleased(KeyEvent event) {
        heldKeys.remove(event.key());
        if (gui.screen() != null) {
            return gui.screen().keyReleased(event);
        }
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getKey().type() != InputConstants.Type.MOUSE && mapping.matches(event.key())) {
                mapping.setDown(false);
            }
        }
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        return gui.screen() != null && gui.screen().charTyped(event);
    }

    /**
     * The keys, each client tick: each perspective click moves the camera to the next type. The use and attack keys:
     * while an item is in use, letting go of use releases it and clicks are dropped; otherwise each attack click starts
     * an attack and each use click a use. Use held repeats every 4 ticks; attack held goes on breaking the block aimed at.
     */
    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        boolean attacked = false;
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) {
                gameMode.releaseUsingItem(player);
            }
            while (options.keyAttack.consumeClick()) {
                // Dropped while using.
            }
            while (options.keyUse.consumeClick()) {
                // Dropped while using.
            }
        } else {
            while (options.keyAttack.consumeClick()) {
                attacked |= startAttack();
            }
            while (options.keyUse.consumeClick()) {
                startUseItem();
            }
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) {
            startUseItem();
        }
        continueAttack(options.keyAttack.isDown() && !attacked);
    }

    /**
     * The attack key was pressed: the entity aimed at is attacked, the block aimed at starts breaking; the arm swings.
     * True when an entity was attacked or the block broke at once.
     */
    protected boolean startAttack() {
        if (hitResult == null || player == null || level == null) {
            return false;
        }
        boolean attacked = false;
        if (hitResult instanceof EntityHitResult entityHit) {
            gameMode.attack(player, entityHit.getEntity());
            attacked = true;
        } else if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            if (!level.getBlockState(pos).isAir()) {
                gameMode.startDestroyBlock(pos, blockHit.getDirection());
                attacked = level.getBlockState(pos).isAir();
            }
        }
        player.swing(InteractionHand.MAIN_HAND);
        return attacked;
    }

    /** Called each tick with whether the attack key is held (and no attack started this tick): breaking goes on or stops. */
    protected void continueAttack(boolean leftClick) {
        if (player == null || level == null || player.isUsingItem()) {
            return;
        }
        if (leftClick && hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(blockHit.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(blockHit.getBlockPos(), blockHit.getDirection())) {
                player.swing(InteractionHand.MAIN_HAND);
            }
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /**
     * The use key: for each hand, the block aimed at is used with its stack (a result that acts ends the use, a
     * failure too); then a stack in hand is used in the air. Sets the 4-tick delay before a held key repeats.
     */
    private void startUseItem() {
        if (gameMode.isDestroying()) {
            return;
        }
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, blockHit);
                if (result.consumesAction()) {
                    if (result == InteractionResult.SUCCESS) {
                        player.swing(hand);
                    }
                    return;
                }
                if (result == InteractionResult.FAIL) {
                    return;
                }
            }
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty()) {
                InteractionResult result = gameMode.useItem(player, hand);
                if (result.consumesAction()) {
                    if (result == InteractionResult.SUCCESS) {
                        player.swing(hand);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Reads the client resources: builds a resource manager over every {@code assets/} folder on the classpath and
     * runs the client reload listeners registered through Fabric's resource loader.
     */
    public void reloadResourcePacks() {
        // Runs at once on the calling thread here; Minecraft reloads in the background and returns
        // a future.
        ResourceManager manager = ClasspathResourceManager.scan(PackType.CLIENT_RESOURCES);
        modelManager.reload(manager);
        ResourceLoader.get(PackType.CLIENT_RESOURCES).reload(manager);
    }

    /**
     * The entities within the render distance of the level frame's camera (the local player only while the camera is
     * detached), each extracted and submitted through the renderer for its type at its place relative to the camera.
     */
    private void submitEntities(LevelRenderState state, SubmitNodeStorage collector) {
        if (level == null) {
            return;
        }
        Vec3 camera = state.cameraRenderState.pos;
        double range = options.renderDistance().get() * 16.0;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == player && !gameRenderer.mainCamera().isDetached() || entity.isRemoved()
                    || entity.distanceToSqr(camera) > range * range) {
                continue;
            }
            EntityRenderer<? super Entity, ?> renderer = entityRenderDispatcher.getRenderer(entity);
            if (renderer != null) {
                submitEntity(renderer, entity, state, collector);
            }
        }
    }

    private <S extends EntityRenderState> void submitEntity(EntityRenderer<? super Entity, S> renderer,
            Entity entity, LevelRenderState state, SubmitNodeStorage collector) {
        S entityState = renderer.createRenderState(entity, state.worldPartialTicks);
        Vec3 camera = state.cameraRenderState.pos;
        entityState.distanceToCameraSq = entity.distanceToSqr(camera);
        PoseStack pose = new PoseStack();
        pose.translate(entityState.x - camera.x, entityState.y - camera.y, entityState.z - camera.z);
        renderer.submit(entityState, pose, collector, state.cameraRenderState);
    }

    /** The block entities whose renderer would draw them from the camera, each extracted and submitted at its place. */
    private void submitBlockEntities(LevelRenderState state, SubmitNodeStorage collector) {
        if (level == null) {
            return;
        }
        Vec3 camera = state.cameraRenderState.pos;
        for (BlockEntity blockEntity : level.allBlockEntities()) {
            BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer =
                    blockEntityRenderDispatcher.getRenderer(blockEntity);
            if (renderer == null || !renderer.shouldRender(blockEntity, camera)) {
                continue;
            }
            BlockEntityRenderState blockState = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, blockState, state.worldPartialTicks, camera, null);
            BlockPos pos = blockEntity.getBlockPos();
            PoseStack pose = new PoseStack();
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            renderer.submit(blockState, pose, collector, state.cameraRenderState);
        }
    }
}
