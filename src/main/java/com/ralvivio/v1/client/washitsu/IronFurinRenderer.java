package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.IronFurinModel;
import com.ralvivio.v1.washitsu.garden.IronFurinBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Renders the wind-chime by rotating only the {@code bell} and {@code tanzaku} bones from the block entity's live wind
 * sway. Drawn in the cutout pass.
 */
public class IronFurinRenderer extends GeoBlockRenderer<IronFurinBlockEntity, BlockEntityRenderState> {

    /** How far away, in blocks, the chime is still drawn. */
    public static final int VIEW_DISTANCE = 64;

    /** The live sway (both axes, in degrees) for the current frame, carried through to the bone update. */
    public static final DataTicket<float[]> SWAY = DataTicket.create("ouka_furin_sway", float[].class);

    /** No sway — the bones' rest state. Shared; only ever read. */
    private static final float[] STILL = new float[2];

    public IronFurinRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new IronFurinModel());
    }

    /**
     * Reads the sway at the partial tick, so the motion is smooth between game ticks.
     */
    @Override
    public void captureDefaultRenderState(IronFurinBlockEntity furin, Void related, BlockEntityRenderState state,
            float partialTick) {
        super.captureDefaultRenderState(furin, related, state, partialTick);
        // A fresh two-element array each frame, so a later frame never changes the values an
        // earlier render state still holds. Index 0 is the X sway and index 1 is the Z sway.
        state.addGeckolibData(SWAY, new float[] { furin.sway().swayX(partialTick), furin.sway().swayZ(partialTick) });
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // STILL is used when no sway was captured, so the bones are always set, to zero rotation
        // if nothing else.
        float[] sway = info.getOrDefaultGeckolibData(SWAY, STILL);
        /*
         * The sway is in degrees; the bones take radians.
         */
        float swingX = (float) Math.toRadians(sway[0]);
        float swingZ = (float) Math.toRadians(sway[1]);
        /*
         * The bell takes a quarter of the sway and the tanzaku the remaining three quarters.
         */
        float bell = 0.25f;
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("bell", bell2 -> bell2.setRotation(swingX * bell, 0, swingZ * bell));
            bones.ifPresent("tanzaku", t -> t.setRotation(swingX * (1f - bell), 0, swingZ * (1f - bell)));
        });
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    public boolean shouldRenderOffScreen() {
        /*
         * The dangling tanzaku reach outside the block, so keep drawing when the block itself is off screen.
         */
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
