/** Stand-in for Minecraft's RenderType (not the real class): a named render setup. */
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/** A named way of drawing geometry. */
public class RenderType {
    private final String name;
    private final RenderSetup setup;

    protected RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    public RenderSetup setup() {
        return setup;
    }

    public RenderPipeline pipeline() {
        return setup.pipeline();
    }

    public boolean sortOnUpload() {
        return setup.sortOnUpload();
    }

    /** Resolves the textures and transforms for drawing now. */
    public PreparedRenderType prepare() {
        return PreparedRenderType.of(this);
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
