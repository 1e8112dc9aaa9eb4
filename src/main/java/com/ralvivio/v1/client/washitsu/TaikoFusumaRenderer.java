package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.builtin.CustomBoneTextureGeoLayer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.model.TaikoFusumaModel;
import com.ralvivio.v1.washitsu.block.TaikoFusumaBlock;
import com.ralvivio.v1.washitsu.sliding.Slide;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Taiko fusuma: a {@link SlidingPanelRenderer} with the paper panels drawn as bone-bound overlays,
 * textured by the block's paper. The {@code hikite} bone on the slide's side is not rendered.
 */
public class TaikoFusumaRenderer extends SlidingPanelRenderer {
    /**
     * The indices must match the ordinals of the paper property captured below, and LOWER and
     * UPPER must stay in the same order.
     */
    private static final Identifier[] LOWER = {
        OukaMod.id("textures/block/taiko_fusuma_cream_lower.png"),
        OukaMod.id("textures/block/taiko_fusuma_indigo_lower.png"),
    };
    private static final Identifier[] UPPER = {
        OukaMod.id("textures/block/taiko_fusuma_cream_upper.png"),
        OukaMod.id("textures/block/taiko_fusuma_indigo_upper.png"),
    };

    /** Which paper (an ordinal of {@code TaikoPaper}) — captured per panel. */
    public static final DataTicket<Integer> PAPER = DataTicket.create("ouka_taiko_paper", Integer.class);

    public TaikoFusumaRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new TaikoFusumaModel());
        // One overlay for each paper bone.
        withRenderLayer(renderer -> new PaperLayer(renderer, "paper_lower", LOWER));
        withRenderLayer(renderer -> new PaperLayer(renderer, "paper_upper", UPPER));
    }

    @Override
    public void captureDefaultRenderState(SlidingPanelBlockEntity panel, Void data, BlockEntityRenderState state, float frameTick) {
        super.captureDefaultRenderState(panel, data, state, frameTick);
        // Each panel's own paper is captured, so neighbouring fusuma can show different papers.
        state.addGeckolibData(PAPER, panel.getBlockState().getValue(TaikoFusumaBlock.PAPER).ordinal());
    }

    @Override
    protected void adjustBones(Pose pose, BoneSnapshots bones) {
        // Only the hikite on the slide's side is hidden. The other one stays drawn.
        final String shutter = pose.slide() == Slide.RIGHT ? "hikite_right" : "hikite_left";
        bones.ifPresent(shutter, bone -> bone.skipRender(true));
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState state, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    /**
     * The paper overlay for one bone, its texture chosen per panel by the captured paper.
     */
    static final class PaperLayer extends CustomBoneTextureGeoLayer<SlidingPanelBlockEntity, Void, BlockEntityRenderState> {
        private final Identifier[] tiles;

        PaperLayer(GeoRenderer<SlidingPanelBlockEntity, Void, BlockEntityRenderState> renderer, String bone, Identifier[] tiles) {
            // The first tile is passed as the layer's default texture. getTextureResource
            // overrides it for each panel.
            super(renderer, bone, tiles[0]);
            this.tiles = tiles;
        }

        @Override
        protected Identifier getTextureResource(BlockEntityRenderState state) {
            // A state that never captured a paper falls back to index 0.
            final int paper = state.getOrDefaultGeckolibData(PAPER, 0);
            // floorMod keeps the index inside the texture array.
            return tiles[Math.floorMod(paper, tiles.length)];
        }
    }
}
