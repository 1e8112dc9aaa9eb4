/** Stand-in for Minecraft's PlayerModel (not the real class): the player model: a humanoid with sleeves, trouser layers and jacket. */
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import java.util.HashMap;
import java.util.Map;

/** The player model. */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.leftSleeve = child(leftArm, "left_sleeve");
        this.rightSleeve = child(rightArm, "right_sleeve");
        this.leftPants = child(leftLeg, "left_pants");
        this.rightPants = child(rightLeg, "right_pants");
        this.jacket = child(body, "jacket");
    }

    private static ModelPart child(ModelPart parent, String name) {
        // A missing child gives a new empty part in this stub, so the constructor never fails;
        // Minecraft's PlayerModel looks its layer parts up with getChild, which throws for an
        // unknown name.
        return parent.hasChild(name) ? parent.getChild(name) : new ModelPart();
    }

    /** A root with the player parts. */
    public static ModelPart createRoot() {
        Map<String, ModelPart> parts = new HashMap<>(HumanoidModel.createRoot().children());
        parts.put("left_arm", withChild("left_sleeve"));
        parts.put("right_arm", withChild("right_sleeve"));
        parts.put("left_leg", withChild("left_pants"));
        parts.put("right_leg", withChild("right_pants"));
        parts.put("body", withChild("jacket"));
        return new ModelPart(parts);
    }

    private static ModelPart withChild(String name) {
        Map<String, ModelPart> m = new HashMap<>();
        m.put(name, new ModelPart());
        return new ModelPart(m);
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        leftSleeve.visible = state.showLeftSleeve;
        rightSleeve.visible = state.showRightSleeve;
        leftPants.visible = state.showLeftPants;
        rightPants.visible = state.showRightPants;
        jacket.visible = state.showJacket;
    }
}
