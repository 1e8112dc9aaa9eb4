/** Stand-in for Minecraft's EntityRenderer (not the real class): renders an entity through an extracted state. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.phys.AABB;

/** An entity renderer: creates, fills and submits its render state. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Copies position (interpolated), age, type and size from the entity. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        state.y = entity.yo + (entity.getY() - entity.yo) * partialTick;
        state.z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        state.ageInTicks = entity.tickCount + partialTick;
        state.partialTick = partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isShiftKeyDown();
        state.lightCoords = entity.level() instanceof BlockAndLightGetter light
                ? LightCoordsUtil.getLightCoords(light, entity.blockPosition()) : LightCoordsUtil.pack(15, 15);
    }

    /**
     * This stub submits nothing here, while the game's base renderer submits the entity's name tag
     * and leash from the state.
     */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    /** Whether the entity is in view. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // This stub ignores the camera position: the game first asks the entity whether it is
        // within render distance of the camera, and only then checks the frustum.
        if (!affectedByCulling(entity)) {
            return true;
        }
        return frustum.isVisible(getBoundingBoxForCulling(entity));
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        return shouldRender(entity, frustum, camX, camY, camZ);
    }

    protected boolean affectedByCulling(T entity) {
        return true;
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox();
    }
}
