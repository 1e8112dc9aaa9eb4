/** Stand-in for Minecraft's BlockStateModelPart (not the real class): a part of a block model: its quads per face. */
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import java.util.List;

/** A part of a block model. */
public interface BlockStateModelPart {
    /** The quads on a face (null: the unculled ones). */
    List<BakedQuad> getQuads(Direction face);

    boolean useAmbientOcclusion();
}
