/** Stand-in for Minecraft's Model (not the real class): a model with a root part. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A model: its root part and the state type it poses from. */
public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    /** Poses the parts for a state. */
    public void setupAnim(S state) {
    }
}
