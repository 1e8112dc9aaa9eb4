/** Stand-in for Minecraft's OrderedSubmitNodeCollector (not the real class): takes draw submissions of one order. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Takes draw submissions. */
public interface OrderedSubmitNodeCollector {
    void submitCustomGeometry(PoseStack pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer);

    void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int lightCoords, int color, int backgroundColor, int outlineColor);

    void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float lineWidth,
            boolean translucent);

    /** A model posed for a state, drawn with a render type. */
    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
            int overlayCoords, int outlineColor);

    /** One part of a model (with its children), drawn with a render type. */
    void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int lightCoords, int overlayCoords);
}
