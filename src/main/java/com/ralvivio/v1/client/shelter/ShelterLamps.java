package com.ralvivio.v1.client.shelter;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.shelter.OperatingShelterBlock;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws glowing lamp faces on the {@link OperatingShelterBlock}s found near the player. */
public final class ShelterLamps {

    /** The square glowing surface drawn on every lamp face. */
    public static final Identifier LAMP_TEXTURE = OukaMod.id("textures/block/operating_shelter_block_lamp.png");

    /** How far each glowing face sits from the block's centre: just outside the block's own face. */
    public static final float LIFT = 0.505f;

    /** The most quads drawn in one frame; any beyond this are skipped. */
    private static final int MAX_QUADS = 1536;

    /** The two axes each face spans, per direction index. */
    private static final float[] T1X = {1f, 1f, 1f, 1f, 0, 0};
    /**
     * Together with T1X, these pick the in-plane axes for a face: the first in-plane axis comes
     * from X or Z, and the second from Y or Z. Faces 0 to 3 span X plus Z or Y, and faces 4 and 5
     * span Z and Y.
     */
    private static final float[] T1Z = {0, 0, 0, 0, 1f, 1f};
    private static final float[] T2Y = {0, 0, 1f, 1f, 1f, 1f};
    private static final float[] T2Z = {1f, 1f, 0, 0, 0, 0};

    /** The four corners of a face's square, in drawing order, with the texture coordinates for each. */
    private static final float[] CORNER_S1 = {-0.5f, 0.5f, 0.5f, -0.5f};

    /**
     * Corners run (-½,-½), (½,-½), (½,½), (-½,½), which is counter-clockwise in (s1, s2). V is
     * flipped, so s2 = -½ maps to v = 1, the bottom of the texture.
     */
    private static final float[] CORNER_S2 = {-0.5f, -0.5f, 0.5f, 0.5f};
    private static final float[] CORNER_U = {0, 1, 1, 0};
    private static final float[] CORNER_V = {1, 1, 0, 0};

    /** The emitter, built once rather than per frame. */
    private static final SubmitNodeCollector.CustomGeometryRenderer EMITTER = ShelterLamps::emit;

    /**
     * Built lazily on the first frame that has quads, then kept for the rest of the session.
     */
    private static @Nullable RenderType type;

    /** {@link Direction#values()} copies its array on every call, so it is taken once here. */
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * The lamps drawn right now, and the set being gathered. The frame reads only {@link #current}; the two
     * trade places once a full sweep has been gathered.
     */
    private static ShelterLampSet current = new ShelterLampSet();

    /**
     * After a swap this holds the old drawn set, so it must be cleared before it is reused. The
     * swap at the end of tick and the clear at cycleTick 0 do this.
     */
    private static ShelterLampSet building = new ShelterLampSet();

    /** Scratch cursors, reused for every block this touches — never one per block. All on the client thread. */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    /**
     * Kept separate from CURSOR because the probe runs inside the sweep loop while CURSOR still
     * holds the lamp being looked at.
     */
    private static final BlockPos.MutableBlockPos PROBE_CURSOR = new BlockPos.MutableBlockPos();
    /**
     * Kept separate because collect runs on the render side of the frame and must not disturb a
     * sweep's cursors.
     */
    private static final BlockPos.MutableBlockPos VERIFY_CURSOR = new BlockPos.MutableBlockPos();

    /** The world {@link #building} was started in; finding it gone means the player has left it. */
    private static @Nullable ClientLevel scannedLevel;

    /** Where the sweep has got to, 0 through 8. */
    private static int cycleTick;

    /** Where the lamps were centred when this sweep began. */
    private static int centreX, centreY, centreZ;

    /** Whether the viewer may operate the shelter, read once per tick; decides the lamps' colour. */
    private static boolean operator;

    /** Three floats per quad — the face's centre — then its direction and tint. */
    private static final float[] QUAD_CENTRE = new float[MAX_QUADS * 3];

    /**
     * Filled by collect and read by emit. Only the first quadCount entries are valid.
     */
    private static final int[] QUAD_DIRECTION = new int[MAX_QUADS];
    private static final int[] QUAD_ARGB = new int[MAX_QUADS];
    private static int quadCount;

    /**
     * Reads scannedLevel instead of taking a level, so it is only meaningful during a tick after
     * scannedLevel has been set. With no level it reports no lamp and no blocking face.
     */
    private static final ShelterLampSet.Probe PROBE = new ShelterLampSet.Probe() {
        @Override
        public boolean isLamp(int x, int y, int z) {
            ClientLevel level = scannedLevel;
            return level != null && ShelterLamps.isLampBlock(level.getBlockState(PROBE_CURSOR.set(x, y, z)));
        }

        @Override
        public boolean blocksFace(int x, int y, int z, int direction) {
            ClientLevel level = scannedLevel;
            if (level == null) return false;
            BlockPos at = PROBE_CURSOR.set(x, y, z);
            return level.getBlockState(at).isFaceSturdy(level, at, DIRECTIONS[direction]);
        }
    };

    private ShelterLamps() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(ShelterLamps::tick);
        LevelRenderEvents.COLLECT_SUBMITS.register(ShelterLamps::collect);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    /** Whether this viewer is allowed to operate the shelter. */
    static boolean viewerIsOperator(@Nullable LocalPlayer player) {
        return OperatingShelterBlock.mayOperate(player);
    }

    /** Full brightness in both light channels. */
    static int light() {
        // Packs block light and sky light at 15 each: 15<<4 | (15<<4)<<16 = 240 + 240·65536.
        return 15728880;
    }

    /** Whether this block is a lamp. */
    static boolean isLampBlock(BlockState state) {
        return state.getBlock() == OukaBlocks.OPERATING_SHELTER_BLOCK;
    }

    /**
     * Called on disconnect and whenever the level or player is missing, so a new world never draws
     * the old world's lamps.
     */
    private static void reset() {
        current.clear();
        building.clear();
        scannedLevel = null;
        cycleTick = 0;
        quadCount = 0;
        operator = false;
    }

    /**
     * Advances the sweep by this tick's share of layers around the player, swapping in the finished set once
     * the sweep is complete.
     */
    static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            reset();
            return;
        }

        // On a world change, both sets are dropped at once. Otherwise lamps from the previous
        // world would keep drawing until the next swap.
        if (level != scannedLevel) {
            current.clear();
            building.clear();
            scannedLevel = level;
            cycleTick = 0;
        }
        operator = viewerIsOperator(player);

        // The centre is fixed for the whole sweep, so every layer gathered in one cycle lines up
        // even if the player moves.
        if (cycleTick == 0) {
            centreX = Mth.floor(player.getX());
            centreY = Mth.floor(player.getY());
            centreZ = Mth.floor(player.getZ());
            building.clear();
        }

        // Radius 16 gives a 33×33 area per layer. The sweep's layers are split across 9 ticks by
        // firstLayer and layerCount.
        int radius = 16;
        for (int layer = ShelterLampSet.firstLayer(cycleTick),
                last = layer + ShelterLampSet.layerCount(cycleTick); layer < last; layer++) {
            int y = centreY - radius + layer;
            for (int x = centreX - radius; x <= centreX + radius; x++) {
                for (int z = centreZ - radius;
                        z <= centreZ + radius; z++) {
                    if (!isLampBlock(level.getBlockState(CURSOR.set(x, y, z)))) continue;
                    // A lamp with every face covered gives a mask of 0 and is not stored.
                    int faces = ShelterLampSet.faceMask(PROBE, x, y, z);
                    if (faces != 0) building.add(x, y, z, faces);
                }
            }
        }

        cycleTick++;
        // After 9 ticks the sweep is complete. The sets swap, so the frame always reads a full
        // sweep and never a half-gathered one.
        if (cycleTick >= 9) {
            ShelterLampSet finished = building;
            building = current;
            current = finished;
            cycleTick = 0;
        }
    }

    /**
     * Builds the draw list for this frame, from the finished scan.
     *
     * <p>Distances are measured from the camera in {@code levelState}, the one the frame itself is built
     * against, not from the player.
     */
    static void collect(LevelRenderContext context) {
        // Cleared first so emit and drawnCount never see the previous frame's quads if this
        // returns early.
        quadCount = 0;

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Taken once into a local so a swap during the loop cannot mix two sets.
        ShelterLampSet lamps = current;
        if (level == null || context.levelState().cameraRenderState == null || lamps.size() == 0) return;

        Vec3 camera = context.levelState().cameraRenderState.pos;
        long gameTime = level.getGameTime();
        float partialTick = context.levelState().worldPartialTicks;
        boolean green = operator;

        for (int i = 0; i < lamps.size(); i++) {
            int x = lamps.x(i), y = lamps.y(i), z = lamps.z(i);
            // Centres are kept relative to the camera. This keeps the float values small, which
            // avoids precision loss far from the origin.
            double dx = x + 0.5 - camera.x, dy = y + 0.5 - camera.y, dz = z + 0.5 - camera.z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            int argb = ShelterLampLook.argb(green, distance, gameTime, partialTick);
            if (argb >>> 24 == 0) continue; // fully transparent

            // The block may have gone since the scan found it.
            if (!isLampBlock(level.getBlockState(VERIFY_CURSOR.set(x, y, z)))) continue;

            int faces = lamps.faces(i);
            for (int face = 0; face < 6; face++) {
                // Once MAX_QUADS is reached, any further faces are silently skipped for this
                // frame.
                if ((faces & 1 << face) == 0 || quadCount >= MAX_QUADS) continue;
                int at = quadCount * 3;
                // Moves the centre out along the face normal by LIFT, so the quad sits just off
                // the block surface and does not z-fight with it.
                QUAD_CENTRE[at] = (float) (dx + ShelterLampSet.STEP_X[face] * LIFT);
                QUAD_CENTRE[at + 1] = (float) (dy + ShelterLampSet.STEP_Y[face] * LIFT);
                QUAD_CENTRE[at + 2] = (float) (dz + ShelterLampSet.STEP_Z[face] * LIFT);
                QUAD_DIRECTION[quadCount] = face;
                QUAD_ARGB[quadCount] = argb;
                quadCount++;
            }
        }

        // Nothing is submitted when no quad survived, so the render type is never built
        // needlessly.
        if (quadCount <= 0) return;
        RenderType type2 = type;
        if (type2 == null) {
            type2 = RenderTypes.eyes(LAMP_TEXTURE);
            type = type2;
        }
        // EMITTER reads the static quad arrays when it runs, so those arrays must not change
        // between this submit and the draw.
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(), type2, EMITTER);
    }

    static void emit(PoseStack.Pose pose, VertexConsumer consumer) {
        int light = light();
        for (int q = 0; q < quadCount; q++) {
            int face = QUAD_DIRECTION[q];
            int at = q * 3;
            float nx = ShelterLampSet.STEP_X[face], ny = ShelterLampSet.STEP_Y[face], nz = ShelterLampSet.STEP_Z[face];
            // Each face twice over, wound in opposite directions, so it shows from both sides.
            for (int side = 0; side < 2; side++) {
                float sign = side == 0 ? 1f : -1f;
                for (int c = 0; c < 4; c++) {
                    // The back side walks the corners in reverse, which flips the winding. The
                    // normal is negated to match it.
                    int k = side == 0 ? c : 3 - c;
                    float s1 = CORNER_S1[k], s2 = CORNER_S2[k];
                    consumer.addVertex(pose,
                                    QUAD_CENTRE[at] + T1X[face] * s1,
                                    QUAD_CENTRE[at + 1] + T2Y[face] * s2,
                                    QUAD_CENTRE[at + 2] + T1Z[face] * s1 + T2Z[face] * s2)
                            .setColor(QUAD_ARGB[q])
                            .setUv(CORNER_U[k], CORNER_V[k])
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, nx * sign, ny * sign, nz * sign);
                }
            }
        }
    }

    /** Quads drawn in the most recent frame — zero while nothing with the block is in range. */
    public static int drawnCount() {
        return quadCount;
    }

    /** Lamps found by the most recent completed sweep — zero while nothing with the block is in range. */
    public static int scannedCount() {
        return current.size();
    }

    /** What the most recent completed sweep dropped. */
    public static int droppedCount() {
        return current.dropped();
    }
}
