/** Stand-in for GeckoLib's GeoModel (not the real class): names an animatable's geo, texture and animation files. */
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * The asset ids of a GeckoLib model. Its bones are read from the geo file on the classpath
 * ({@code assets/<namespace>/<path>}), once per id; a missing file gives no bones.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<Identifier, List<GeoBone>> BONES = new ConcurrentHashMap<>();

    /** The geo (geometry) file for this render state. */
    public abstract Identifier getModelResource(GeoRenderState renderState);

    /** The texture for this render state. */
    public abstract Identifier getTextureResource(GeoRenderState renderState);

    /** The animation file for the animatable. */
    public abstract Identifier getAnimationResource(T animatable);

    /** The bones of the geo file this render state uses (empty if the file is absent or unreadable). */
    public List<GeoBone> getBones(GeoRenderState renderState) {
        return BONES.computeIfAbsent(getModelResource(renderState), GeoModel::readBones);
    }

    private static List<GeoBone> readBones(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        List<GeoBone> bones = new ArrayList<>();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return List.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
                if (geometries == null) {
                    return List.of();
                }
                for (JsonElement geometry : geometries) {
                    JsonArray list = geometry.getAsJsonObject().getAsJsonArray("bones");
                    if (list == null) {
                        continue;
                    }
                    for (JsonElement element : list) {
                        JsonObject bone = element.getAsJsonObject();
                        JsonArray pivot = bone.getAsJsonArray("pivot");
                        bones.add(new GeoBone(bone.get("name").getAsString(),
                                bone.has("parent") ? bone.get("parent").getAsString() : null,
                                pivot == null ? 0 : pivot.get(0).getAsFloat(),
                                pivot == null ? 0 : pivot.get(1).getAsFloat(),
                                pivot == null ? 0 : pivot.get(2).getAsFloat()));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            return List.of();
        }
        return List.copyOf(bones);
    }
}
