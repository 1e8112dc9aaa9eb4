/**
 * Stand-in for Fabric's particle provider registry (not the real class): keeps a provider, or a factory that builds
 * one from the type's sprite set, per particle type.
 */
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/**
 * Stand-in for Fabric's particle provider registry (not the real class): keeps a provider, or a factory that builds
 * one from the type's sprite set, per particle type.
 */
public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, PendingParticleFactory<?>> pending = new HashMap<>();

    private ParticleProviderRegistry() {
    }

    /** The one registry. */
    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers a ready provider for the type. */
    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
        pending.remove(type);
    }

    /** Registers a factory that builds the provider from the type's sprites. */
    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type,
            PendingParticleFactory<T> factory) {
        pending.put(type, factory);
        providers.remove(type);
    }

    /** The provider registered for the type (a pending factory is built with {@code sprites}), or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ParticleOptions> ParticleProvider<T> getProvider(ParticleType<T> type,
            SpriteSet sprites) {
        ParticleProvider<?> provider = providers.get(type);
        if (provider == null && pending.containsKey(type)) {
            provider = ((PendingParticleFactory<T>) pending.get(type)).create(sprites);
        }
        return (ParticleProvider<T>) provider;
    }

    /** Builds a provider from the sprites of its particle type. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
