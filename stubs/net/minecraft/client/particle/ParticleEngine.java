/** Stand-in for Minecraft's ParticleEngine (not the real class): creates particles through the registered providers and ticks them. */
package net.minecraft.client.particle;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The live particles. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    /** Creates a particle through the provider registered for the options' type and adds it; null when none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleType type = options.getType();
        ParticleProvider provider = ParticleProviderRegistry.getInstance().getProvider(type, EmptySpriteSet.INSTANCE);
        if (provider == null) {
            return null;
        }
        Particle p = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (p != null) {
            add(p);
        }
        return p;
    }

    /**
     * Adds without any cap, unlike the game, which drops the oldest particles past its limit per
     * group.
     */
    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) {
            p.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    /** A sprite set with one blank sprite (no textures are loaded). */
    static final class EmptySpriteSet implements SpriteSet {
        static final EmptySpriteSet INSTANCE = new EmptySpriteSet();
        private final TextureAtlasSprite sprite = TextureAtlasSprite.missing();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprite;
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprite;
        }

        @Override
        public TextureAtlasSprite first() {
            return sprite;
        }
    }
}
