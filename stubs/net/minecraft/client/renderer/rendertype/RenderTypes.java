/** Stand-in for Minecraft's RenderTypes (not the real class): the game's render types, made once per texture. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** Factories for the common render types; each (kind, texture) pair gives the same type back. */
public final class RenderTypes {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    private static final RenderType LIGHTNING = RenderType.create("lightning",
            RenderSetup.builder(RenderPipelines.LIGHTNING).sortOnUpload().createRenderSetup());
    private static final RenderType LINES = RenderType.create("lines",
            RenderSetup.builder(RenderPipelines.LINES).createRenderSetup());
    private static final RenderType LINES_TRANSLUCENT = RenderType.create("lines_translucent",
            RenderSetup.builder(RenderPipelines.LINES_TRANSLUCENT).sortOnUpload().createRenderSetup());

    private RenderTypes() {
    }

    private static synchronized RenderType cached(String kind, Identifier texture, Function<Identifier, RenderType> make) {
        return CACHE.computeIfAbsent(kind + "/" + texture, k -> make.apply(texture));
    }

    public static RenderType entityCutout(Identifier texture) {
        return cached("entity_cutout", texture, t -> RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", t).useLightmap().useOverlay()
                        .createRenderSetup()));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return cached("entity_translucent", texture, t -> RenderType.create("entity_translucent",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", t).useLightmap()
                        .useOverlay().setOitPipelines(RenderPipelines.OIT_ENTITY).sortOnUpload().createRenderSetup()));
    }

    public static RenderType eyes(Identifier texture) {
        return cached("eyes", texture, t -> RenderType.create("eyes",
                RenderSetup.builder(RenderPipelines.EYES).withTexture("Sampler0", t).createRenderSetup()));
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }
}
