/** Stand-in for Minecraft's TextureManager (not the real class): keeps the textures registered by id. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.Map;

/** Textures by id. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public synchronized void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /**
     * Unknown ids give null here; Minecraft loads them.
     */
    public synchronized AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }

    public synchronized void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }
}
