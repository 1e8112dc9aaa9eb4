package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.IndigoNorenModel;
import com.ralvivio.v1.washitsu.hanging.IndigoNorenBlockEntity;
import com.ralvivio.v1.washitsu.hanging.NorenSway;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Indigo noren with two flaps of three segments each. Every segment is rotated around X
 * by the bend angle taken from the block entity's sway.
 */
public class IndigoNorenRenderer extends GeoBlockRenderer<IndigoNorenBlockEntity, BlockEntityRenderState> {

    /** Render distance in blocks. */
    public static final int VIEW_DISTANCE = 64;

    /** The three segment bones of each flap, from top to bottom. */
    static final String[][] FLAPS = {
            {"flap_left", "flap_left_mid", "flap_left_low"},
            {"flap_right", "flap_right_mid", "flap_right_low"},
    };

    /** Bend angles in degrees: three segments per flap, six in total. */
    public static final DataTicket<float[]> BENDS = DataTicket.create("ouka_noren_bends", float[].class);

    /**
     * Rest pose with zero bend on all six segments; shared, so it must not be written to.
     */
    private static final float[] REST = new float[6];

    public IndigoNorenRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new IndigoNorenModel());
    }

    /**
     * Bend angle of one flap segment in degrees at the given partial tick.
     */
    public static float flapBend(NorenSway sway, int flap, int segment, float partialTick) {
        return sway.bend(flap, segment, partialTick);
    }

    @Override
    public void captureDefaultRenderState(IndigoNorenBlockEntity noren, Void relatedState,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(noren, relatedState, state, partialTick);

        // Stored flap-major, with index flap*3+segment, so entries 0 to 2 are the left flap and 3
        // to 5 the right flap; FLAPS must keep this order.
        float[] bends = new float[6];
        for (int flap = 0; flap < 2; flap++) {
            for (int segment = 0; segment < 3; segment++) {
                // Interpolated by partial tick here; the pose step only converts degrees to
                // radians.
                bends[flap * 3 + segment] = flapBend(noren.sway(), flap, segment, partialTick);
            }
        }
        state.addGeckolibData(BENDS, bends);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        float[] bends = info.getOrDefaultGeckolibData(BENDS, REST);
        info.addBoneUpdater((pass, bones) -> {
            for (int flap = 0; flap < 2; flap++) {
                for (int segment = 0; segment < 3; segment++) {
                    // Each segment's rotation is set on its own, not added up along the flap; any
                    // accumulation down the flap comes from the bone hierarchy.
                    float radians = (float) Math.toRadians(bends[flap * 3 + segment]);
                    // Missing bones are skipped, so a model with fewer segments still renders.
                    bones.ifPresent(FLAPS[flap][segment], bone -> bone.setRotX(radians));
                }
            }
        });
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    /**
     * Keeps the flaps drawing when the block itself is just off screen, since the flaps can swing
     * beyond it.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
