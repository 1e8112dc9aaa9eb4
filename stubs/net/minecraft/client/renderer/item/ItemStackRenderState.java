/** Stand-in for Minecraft's ItemStackRenderState (not the real class): an item as resolved for drawing: its layers (quads, foil, special renderer, tints, transform). */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.world.item.ItemDisplayContext;
import org.joml.Matrix4f;

/** The drawable state of one item stack. */
public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};
    private boolean usesBlockLight = true;
    private boolean animated;

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].clear();
        }
        activeLayerCount = 0;
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    /** Whether a layer changes from frame to frame (none do in the stand-in: nothing animates). */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean usesBlockLight() {
        return usesBlockLight;
    }

    public void setUsesBlockLight(boolean usesBlockLight) {
        this.usesBlockLight = usesBlockLight;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    /** Adds a layer and returns it for filling. */
    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            LayerRenderState[] grown = new LayerRenderState[layers.length * 2];
            System.arraycopy(layers, 0, grown, 0, layers.length);
            for (int i = layers.length; i < grown.length; i++) {
                grown[i] = new LayerRenderState();
            }
            layers = grown;
        }
        return layers[activeLayerCount++];
    }

    /** Submits each layer; nothing is drawn. */
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].submit(pose, collector, light, overlay, outlineColor);
        }
    }

    /** Whether a layer draws with glint. */
    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }

    /** One layer of an item. */
    public class LayerRenderState {
        private ItemQuads quads = ItemQuads.EMPTY;
        private FoilType foilType = FoilType.NONE;
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argumentForSpecialRendering;
        private final IntList tintLayers = new IntArrayList();
        private final Matrix4f transform = new Matrix4f();

        public void clear() {
            quads = ItemQuads.EMPTY;
            foilType = FoilType.NONE;
            specialRenderer = null;
            argumentForSpecialRendering = null;
            tintLayers.clear();
            transform.identity();
        }

        public void setQuads(ItemQuads quads) {
            this.quads = quads;
        }

        public void setFoilType(FoilType foilType) {
            this.foilType = foilType;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argumentForSpecialRendering = argument;
        }

        public IntList tintLayers() {
            return tintLayers;
        }

        public void setTransform(Matrix4f m) {
            transform.set(m);
        }

        /** Applies the layer's display transform to a pose. */
        void applyTransform(PoseStack.Pose pose) {
            pose.pose().mul(transform);
        }

        void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            pose.pushPose();
            applyTransform(pose.last());
            // Only the special renderer is submitted here, so the quads and tint layers set on a
            // layer are never drawn in this stub, unlike Minecraft, whose layer also submits its
            // quads with their tints and foil.
            if (specialRenderer != null) {
                specialRenderer.submit(argumentForSpecialRendering, pose, collector, light, overlay,
                        foilType != FoilType.NONE, outlineColor);
            }
            pose.popPose();
        }
    }
}
