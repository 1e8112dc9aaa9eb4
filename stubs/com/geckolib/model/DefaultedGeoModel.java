/** Stand-in for GeckoLib's DefaultedGeoModel (not the real class): derives all three asset ids from one id. */
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/**
 * A model whose assets all follow from one id {@code ns:name}: {@code ns:geo/<kind>/name.geo.json},
 * {@code ns:textures/<kind>/name.png} and {@code ns:animations/<kind>/name.animation.json}, where the kind is
 * given by the subclass ("block" or "entity").
 */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final Identifier modelPath;
    private final Identifier texturePath;
    private final Identifier animationsPath;

    protected DefaultedGeoModel(Identifier assetSubpath, String kind) {
        String ns = assetSubpath.getNamespace();
        String name = assetSubpath.getPath();
        this.modelPath = Identifier.fromNamespaceAndPath(ns, "geo/" + kind + "/" + name + ".geo.json");
        this.texturePath = Identifier.fromNamespaceAndPath(ns, "textures/" + kind + "/" + name + ".png");
        this.animationsPath = Identifier.fromNamespaceAndPath(ns,
                "animations/" + kind + "/" + name + ".animation.json");
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return modelPath;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return texturePath;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return animationsPath;
    }
}
