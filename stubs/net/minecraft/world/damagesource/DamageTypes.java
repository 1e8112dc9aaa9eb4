/** Stand-in for Minecraft's DamageTypes (not the real class): keys of the stock damage types and their defaults. */
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stock damage type keys. */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> DEFAULTS = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);
    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        // Every default gets the stock scaling, hurt effects and default death message. In
        // Minecraft, in_fire, on_fire and lava use burning effects, fall uses the fall
        // death-message variants, and both explosions always scale with difficulty.
        DEFAULTS.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** The stock damage types, for the host to register before loading damage_type files from data. */
    public static Map<ResourceKey<DamageType>, DamageType> defaults() {
        return DEFAULTS;
    }
}
