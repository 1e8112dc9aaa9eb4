/** Stand-in for Minecraft's EntityTypes (not the real class): the stock entity types the mod names. */
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;

/** Stock entity types registered in ENTITY_TYPE. */
public final class EntityTypes {
    public static final EntityType<WitherBoss> WITHER = register("wither",
            EntityType.Builder.<WitherBoss>of(WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F).fireImmune());
    /** No stand-in class exists for the dragon, so its type makes no entities. */
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon",
            EntityType.Builder.<Mob>of((type, level) -> null, MobCategory.MONSTER).sized(16.0F, 8.0F).fireImmune());
    /** No stand-in class exists for the warden, so its type makes no entities. */
    public static final EntityType<Mob> WARDEN = register("warden",
            EntityType.Builder.<Mob>of((type, level) -> null, MobCategory.MONSTER).sized(0.9F, 2.9F).fireImmune());

    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));

    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            EntityType.Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));

    /** Players are made by the server or client, not by the type. */
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).noSave());

    static {
        // Unlike Minecraft, which also registers default attributes for the ender dragon and the
        // warden, this stub registers none for either.
        DefaultAttributes.register(PLAYER, Player.createAttributes().build());
        // Minecraft also gives the wither a flying speed and a follow range; this stub sets
        // neither.
        DefaultAttributes.register(WITHER, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0).add(Attributes.MOVEMENT_SPEED, 0.6).add(Attributes.ARMOR, 4.0).build());
        // Minecraft's zombie also has a follow range and a reinforcement chance, which this stub
        // leaves out.
        DefaultAttributes.register(ZOMBIE, Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.23).add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0).build());
        DefaultAttributes.register(ARMOR_STAND, LivingEntity.createLivingAttributes().build());
    }

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
