package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.ralvivio.v1.client.model.ShojiScreenModel;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.Level;

/**
 * Renderer for the shoji screen: a {@link SlidingPanelRenderer} drawn translucent,
 * whose paper is lit by {@link #paperLight} rather than by the panel's own cell.
 */
public class ShojiScreenRenderer extends SlidingPanelRenderer {

    public ShojiScreenRenderer(BlockEntityRendererProvider.Context context) {
        // Delegates to the protected constructor so subclasses can reuse paperLight with another
        // model.
        this(context, new ShojiScreenModel());
    }

    /** For subclasses that supply their own model. */
    protected ShojiScreenRenderer(BlockEntityRendererProvider.Context context,
            GeoModel<SlidingPanelBlockEntity> model) {
        super(context, model);
    }

    /**
     * The paper's light: the brightest of the cells directly in front of and behind
     * both halves of the panel.
     */
    public static int paperLight(BlockAndLightGetter level, BlockPos lower, Direction facing) {
        // Front is the cell on the facing's opposite side; both sides are checked, so the choice
        // only matters for readability.
        Direction front = facing.getOpposite();
        int light = 0;
        // Four cells are read: front and back of the lower cell and of the one above, so a torch
        // beside either half lights the paper.
        for (BlockPos cell : new BlockPos[] { lower, lower.above() }) {
            // Starting at 0 is safe because max keeps the brighter block and sky values.
            light = LightCoordsUtil.max(light, LightCoordsUtil.getLightCoords(level, cell.relative(front)));
            light = LightCoordsUtil.max(light, LightCoordsUtil.getLightCoords(level, cell.relative(facing)));
        }
        return light;
    }

    @Override
    public void captureDefaultRenderState(SlidingPanelBlockEntity panel, Void relatedObject,
            BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(panel, relatedObject, state, partialTick);
        Level level = panel.getLevel();
        // Without a level the default packed light captured by the superclass is kept.
        if (level != null) {
            // Overrides the light GeckoLib would take from the panel's own cell, which the panel
            // itself may shade.
            state.addGeckolibData(DataTickets.PACKED_LIGHT, paperLight(
                    level, panel.getBlockPos(), panel.getBlockState().getValue(SlidingPanelBlock.FACING)));
        }
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        // Translucent so the paper lets light and shapes through.
        return RenderTypes.entityTranslucent(texture);
    }
}
