/** Stand-in for Minecraft's HumanoidModel (not the real class): a humanoid model with head, body, arms and legs; setupAnim puts the parts at rest and turns the head to the state's look. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import java.util.HashMap;
import java.util.Map;

/** A humanoid model. */
public class HumanoidModel<T extends HumanoidRenderState> extends Model<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.hasChild("hat") ? head.getChild("hat") : new ModelPart();
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The parts at rest, the head turned to the look (the state's angles are in degrees). */
    @Override
    public void setupAnim(T state) {
        // Only the head is posed; the limbs get no walk swing or arm pose, unlike Minecraft.
        root.resetPose();
        head.xRot = state.xRot * ((float) Math.PI / 180.0F);
        head.yRot = state.yRot * ((float) Math.PI / 180.0F);
    }

    /** A root with the humanoid parts, each a plain part. */
    public static ModelPart createRoot() {
        Map<String, ModelPart> parts = new HashMap<>();
        Map<String, ModelPart> headParts = new HashMap<>();
        headParts.put("hat", new ModelPart());
        parts.put("head", new ModelPart(headParts));
        for (String name : new String[] {"body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(name, new ModelPart());
        }
        return new ModelPart(parts);
    }
}
