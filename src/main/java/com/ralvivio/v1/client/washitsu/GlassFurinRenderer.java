package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.GlassFurinModel;
import com.ralvivio.v1.washitsu.garden.GlassFurinBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Glass furin bell with its tanzaku strip.
 *
 * <p>The sway reported by the block entity is applied as rotation: the bell takes a quarter
 * of it, the tanzaku the remaining three quarters.</p>
 */
public class GlassFurinRenderer extends GeoBlockRenderer<GlassFurinBlockEntity, BlockEntityRenderState> {

    /** Render distance in blocks. */
    public static final int VIEW_DISTANCE = 64;

    /** The bell body and the tanzaku hanging below it. */
    public static final String BELL_BONE = "bell";
    public static final String TANZAKU_BONE = "tanzaku";

    /**
     * Current sway angles in degrees, around X and Z.
     */
    public static final DataTicket<float[]> SWAY = DataTicket.create("ouka_glass_furin_sway", float[].class);

    /**
     * Zero sway used when no angles were captured; shared, so it must never be written to.
     */
    private static final float[] STILL = new float[2];

    public GlassFurinRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new GlassFurinModel());
    }

    @Override
    public void captureDefaultRenderState(GlassFurinBlockEntity furin, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(furin, related, state, partialTick);
        // Captures the sway already interpolated by partial tick, so the pose step only converts
        // units.
        state.addGeckolibData(SWAY, furin.shownSway(partialTick));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        float[] sway = info.getOrDefaultGeckolibData(SWAY, STILL);
        // The captured angles are in degrees; bone rotation takes radians.
        float swayX = (float) Math.toRadians(sway[0]);
        float swayZ = (float) Math.toRadians(sway[1]);

        // The bell gets 25% of the sway and the tanzaku 75%, so together they make the full angle,
        // for example a 20° sway gives 5° and 15°.
        final float lagFactor = 0.25F;

        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent(BELL_BONE, bone -> bone.setRotation(swayX * lagFactor, 0.0F, swayZ * lagFactor));
            bones.ifPresent(TANZAKU_BONE, bone -> bone.setRotation(swayX * (1.0F - lagFactor), 0.0F, swayZ * (1.0F - lagFactor)));
        });
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    /**
     * Lets the swinging bell draw while its block is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
