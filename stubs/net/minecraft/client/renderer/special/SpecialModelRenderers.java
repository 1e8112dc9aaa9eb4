/** Stand-in for Minecraft's SpecialModelRenderers (not the real class): the registry of special item model types, by id. */
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The special model types: each id maps to the codec of its unbaked form. */
public final class SpecialModelRenderers {
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>>
            ID_MAPPER = new ExtraCodecs.LateBoundIdMapper<>();

    private SpecialModelRenderers() {
    }
}
