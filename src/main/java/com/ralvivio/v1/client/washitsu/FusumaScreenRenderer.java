/*
 * Renders a sliding fusuma screen through the SlidingPanelRenderer base with a geckolib model,
 * adding two layers that retexture the lower and upper painting bones. At capture time the block
 * state's PANEL value is stored in the render state under the PANEL ticket; each PaintingLayer
 * reads it back to pick its tile. The hikite bone on the side given by the pose's slide is hidden,
 * and the model draws with a cutout render type.
 */
package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.CustomBoneTextureGeoLayer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.model.FusumaScreenModel;
import com.ralvivio.v1.washitsu.block.FusumaScreenBlock;
import com.ralvivio.v1.washitsu.sliding.Slide;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Sliding fusuma screen. The painting on its lower and upper half is chosen by the
 * block state's panel index, and the hikite on the sliding side is hidden.
 */
public class FusumaScreenRenderer extends SlidingPanelRenderer {

    /**
     * Tiles for the lower painting, indexed by panel value.
     */
    private static final Identifier[] LOWER = {
            OukaMod.id("textures/block/fusuma_screen_0_lower.png"),
            OukaMod.id("textures/block/fusuma_screen_1_lower.png"),
            OukaMod.id("textures/block/fusuma_screen_2_lower.png"),
            OukaMod.id("textures/block/fusuma_screen_3_lower.png")
    };
    private static final Identifier[] UPPER = {
            OukaMod.id("textures/block/fusuma_screen_0_upper.png"),
            OukaMod.id("textures/block/fusuma_screen_1_upper.png"),
            OukaMod.id("textures/block/fusuma_screen_2_upper.png"),
            OukaMod.id("textures/block/fusuma_screen_3_upper.png"),
    };

    public static final DataTicket<Integer> PANEL = DataTicket.create("ouka_fusuma_panel", Integer.class);

    public FusumaScreenRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new FusumaScreenModel());

        // Each layer owns one bone name and one tile array, so the two halves are retextured
        // independently.
        withRenderLayer(renderer -> new PaintingLayer(renderer, "painting_lower", LOWER));
        withRenderLayer(renderer -> new PaintingLayer(renderer, "painting_upper", UPPER));
    }

    @Override
    public void captureDefaultRenderState(SlidingPanelBlockEntity panel, Void related, BlockEntityRenderState state, float partialTick) {

        super.captureDefaultRenderState(panel, related, state, partialTick);
        // The layers only see the render state, so the panel value must be copied here to reach
        // them.
        state.addGeckolibData(PANEL, panel.getBlockState().getValue(FusumaScreenBlock.PANEL));
    }

    @Override
    protected void adjustBones(SlidingPanelRenderer.Pose pose, BoneSnapshots bones) {
        // Slide RIGHT hides hikite_right; any other slide hides hikite_left. A model lacking that
        // bone is left untouched.
        bones.ifPresent(pose.slide() == Slide.RIGHT ? "hikite_right" : "hikite_left", bone -> bone.skipRender(true));
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    /**
     * Textures one painting bone with the tile picked by the panel index.
     */
    static final class PaintingLayer extends CustomBoneTextureGeoLayer<SlidingPanelBlockEntity, Void, BlockEntityRenderState> {

        private final Identifier[] tiles;

        PaintingLayer(GeoRenderer<SlidingPanelBlockEntity, Void, BlockEntityRenderState> renderer, String bone, Identifier[] tiles) {
            // The first tile serves as the base texture, so tiles must not be empty.
            super(renderer, bone, tiles[0]);
            this.tiles = tiles;
        }

        @Override
        protected Identifier getTextureResource(BlockEntityRenderState state) {
            // floorMod keeps the index in range for any panel value: 5 with four tiles gives 1,
            // and -1 gives 3. Without the ticket, index 0 is used.
            return tiles[Math.floorMod(state.getOrDefaultGeckolibData(PANEL, 0), tiles.length)];
        }
    }
}
