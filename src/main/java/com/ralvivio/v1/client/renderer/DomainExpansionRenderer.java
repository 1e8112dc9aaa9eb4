package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * The domain expansion entity has no body of its own: its dome, shrine and opening are drawn by the
 * level hooks in {@code client.render} (InfiniteVoidDome, MalevolentShrineVisual, DomainOpeningFeel).
 */
public final class DomainExpansionRenderer extends EntityRenderer<DomainExpansionEntity, EntityRenderState> {

    public DomainExpansionRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow, since there is no body to cast one.
        this.shadowRadius = 0;
    }

    @Override
    public EntityRenderState createRenderState() {
        // A plain state: nothing beyond the base fields is needed because this renderer draws
        // nothing itself.
        return new EntityRenderState();
    }
}
