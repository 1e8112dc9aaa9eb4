/** Stand-in for Minecraft's BakedQuad (not the real class): a quad: four positions, packed UVs, facing and material. */
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

/** One baked quad. */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction,
                        MaterialInfo materialInfo) {
    /** The position of corner 0..3. */
    public Vector3fc position(int corner) {
        return switch (corner) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    /** The packed UV of corner 0..3. */
    public long packedUV(int corner) {
        return switch (corner) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    /** What a quad is drawn with: sprite, tint, render type, emission and shading. */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex, RenderType itemRenderType, int lightEmission,
                               boolean shade) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }

    /** Adds the quad's vertices to a consumer. */
    public void emit(PoseStack.Pose pose, VertexConsumer consumer, int argb, int light, int overlay) {
        for (int i = 0; i < 4; i++) {
            Vector3fc p = position(i);
            consumer.addVertex(pose, p.x(), p.y(), p.z()).setColor(argb)
                    .setUv(UVPair.unpackU(packedUV(i)),
                            UVPair.unpackV(packedUV(i)))
                    .setOverlay(overlay).setLight(light)
                    .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
    }
}
