/** Stand-in for Minecraft's AvatarRenderer (not the real class): renders player avatars; first-person hands submit nothing. */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/** The player renderer. */
public class AvatarRenderer<T extends Player> extends EntityRenderer<T, AvatarRenderState> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    public void renderRightHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
    }

    public void renderLeftHand(PoseStack pose, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
    }
}
