package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.KoinoboriPoleModel;
import com.ralvivio.v1.washitsu.garden.KoinoboriPoleBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Renders the koinobori pole by lifting its three streamers with the block entity's live per-streamer lifts. Only
 * {@code streamer_black/red/blue} rotate, each about its own X axis.
 */
public class KoinoboriPoleRenderer extends GeoBlockRenderer<KoinoboriPoleBlockEntity, BlockEntityRenderState> {

    /** How far away, in blocks, the pole is still drawn. */
    public static final int VIEW_DISTANCE = 64;

    /** The three streamer bones, in the order of the lift values. */
    public static final String[] STREAMER_BONES = { "streamer_black", "streamer_red", "streamer_blue" };

    /** The direction the streamers turn in. */
    public static final float STREAMER_SIGN = 1f;

    /** The live per-streamer lifts (in degrees) for the current frame, carried through to the bone update. */
    public static final DataTicket<float[]> LIFTS = DataTicket.create("ouka_koinobori_lifts", float[].class);

    /** No lift — the bones' rest state. Shared; only ever read. */
    private static final float[] STILL = new float[3];

    public KoinoboriPoleRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new KoinoboriPoleModel());
    }

    @Override
    public void captureDefaultRenderState(KoinoboriPoleBlockEntity pole, Void related, BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(pole, related, state, partialTick);
        // The lifts are taken at the partial tick, so the streamers move smoothly between game
        // ticks.
        state.addGeckolibData(LIFTS, pole.shownLifts(partialTick));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // STILL is used when no lifts were captured, which leaves every streamer at zero rotation.
        float[] lifts = info.getOrDefaultGeckolibData(LIFTS, STILL);
        /*
         * Rotate each streamer about X by its lift, converted from degrees to radians.
         */
        info.addBoneUpdater((pass, bones) -> {
            // The loop stops at whichever is shorter, the bone names or the lift values, so a
            // short lifts array never reads past its end.
            for (int i = 0; i < STREAMER_BONES.length && i < lifts.length; i++) {
                // Degrees are turned into radians and then multiplied by the sign. For example, a
                // 90° lift gives about 1.571 rad.
                float turn = STREAMER_SIGN * (float) Math.toRadians(lifts[i]);
                // Any bone missing from the model is skipped, and the other streamers still turn.
                bones.ifPresent(STREAMER_BONES[i], b -> b.setRotation(turn, 0f, 0f));
            }
        });
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    public boolean shouldRenderOffScreen() {
        /*
         * The streamers reach outside the block, so keep drawing when the block itself is off screen.
         */
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
