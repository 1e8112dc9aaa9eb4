/** Stand-in for Minecraft's ItemQuads (not the real class): the quads of an item layer, with the translucent ones listed apart. */
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.List;

/** An item layer's quads. */
public final class ItemQuads {
    public static final ItemQuads EMPTY = new ItemQuads(List.of());

    private final List<BakedQuad> all;
    private final List<BakedQuad> translucent;

    public ItemQuads(List<BakedQuad> quads) {
        this.all = List.copyOf(quads);
        List<BakedQuad> t = new ArrayList<>();
        for (BakedQuad q : quads) {
            if (q.materialInfo() != null && q.materialInfo().itemRenderType() != null
                    && q.materialInfo().itemRenderType().sortOnUpload()) {
                t.add(q);
            }
        }
        this.translucent = List.copyOf(t);
    }

    public List<BakedQuad> all() {
        return all;
    }

    public List<BakedQuad> translucent() {
        return translucent;
    }

    public boolean isEmpty() {
        return all.isEmpty();
    }
}
