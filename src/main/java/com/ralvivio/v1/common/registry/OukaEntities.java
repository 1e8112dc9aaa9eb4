/*
 * Registers the mod's entity types in the built-in entity type registry when the class is first
 * loaded. Each static field configures an EntityType.Builder and hands it to register, which
 * creates the key and builds the type. Projectiles, markers, drones and seats use plain MISC
 * builders. Monsters use Fabric mob builders that also supply default attributes. Six of the
 * monster types go through the limitless helper, which gives them one shared hitbox and feeds a
 * per-type attribute map into LimitlessMobEntity.attributes. Calling init() is what triggers the
 * class load.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.projectile.CircleImpactEntity;
import com.ralvivio.v1.common.projectile.CircleProjectileEntity;
import com.ralvivio.v1.common.shelter.ShelterFieldEntity;
import com.ralvivio.v1.industry.drone.LogisticsDroneEntity;
import com.ralvivio.v1.industry.drone.SkyportDroneEntity;
import com.ralvivio.v1.limitless.entity.DismantleEntity;
import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;
import com.ralvivio.v1.limitless.entity.LimitlessMobEntity;
import com.ralvivio.v1.limitless.entity.OpenEntity;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;
import com.ralvivio.v1.maglev.car.RyuseiCarEntity;
import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;
import com.ralvivio.v1.sovereign.WroughtIronSovereignEntity;
import com.ralvivio.v1.washitsu.seat.SeatEntity;

import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * clientTrackingRange is counted in chunks, so 16 lets clients track the entity from 256 blocks
 * away, and updateInterval is in ticks, so 1 syncs position every tick while 20 syncs once a
 * second; types marked noSave are not written with the chunk, so they are gone after a reload
 * unless something spawns them again.
 */
public final class OukaEntities {

	/** Circle projectile; never saved. */
	public static final EntityType<CircleProjectileEntity> CIRCLE_PROJECTILE = register(
			"circle_projectile",
			EntityType.Builder.<CircleProjectileEntity>of(CircleProjectileEntity::new, MobCategory.MISC)
					.sized(0.5F, 0.5F)
					.clientTrackingRange(8)
					.updateInterval(1)
					.noSave()
					.noLootTable()
	);

	/** Shelter field area entity. */
	public static final EntityType<ShelterFieldEntity> SHELTER_FIELD = register(
			"shelter_field",
			EntityType.Builder.<ShelterFieldEntity>of(ShelterFieldEntity::new, MobCategory.MISC)
					.sized(1.2F, 1.2F)
					.clientTrackingRange(4)
					.updateInterval(20)
					.noSave()
					.noLootTable()
	);

	/** Visual impact marker; never saved. */
	public static final EntityType<CircleImpactEntity> CIRCLE_IMPACT = register(
			"circle_impact",
			EntityType.Builder.<CircleImpactEntity>of(CircleImpactEntity::new, MobCategory.MISC)
					.sized(0.25F, 0.25F)
					.clientTrackingRange(10)
					.updateInterval(20)
					.noSave()
					.noLootTable()
	);

	/** The autonomous logistics courier. */
	public static final EntityType<LogisticsDroneEntity> LOGISTICS_DRONE = register(
			"logistics_drone",
			EntityType.Builder.<LogisticsDroneEntity>of(LogisticsDroneEntity::new, MobCategory.MISC)
					.sized(1.5F, 0.6F)
					.clientTrackingRange(16)
					.updateInterval(1)
					.noSave()
					.noLootTable()
	);

	/** The skyport courier. */
	public static final EntityType<SkyportDroneEntity> SKYPORT_DRONE = register(
			"skyport_drone",
			EntityType.Builder.<SkyportDroneEntity>of(SkyportDroneEntity::new, MobCategory.MISC)
					.sized(1.5F, 0.6F)
					.clientTrackingRange(16)
					.updateInterval(1)
					.noSave()
					.noLootTable()
	);

	/** Tiny rideable seat for washitsu sit-down. */
	public static final EntityType<SeatEntity> SEAT = register(
			"seat",
			EntityType.Builder.<SeatEntity>of(SeatEntity::new, MobCategory.MISC)
					.sized(0.01F, 0.01F)
					.noSummon()
					.noLootTable()
					.clientTrackingRange(8)
	);

	/** The Wrought Iron Sovereign; fire immune. */
	public static final EntityType<WroughtIronSovereignEntity> WROUGHT_IRON_SOVEREIGN = register(
			"wrought_iron_sovereign",
			FabricEntityType.Builder
					.createMob(WroughtIronSovereignEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(WroughtIronSovereignEntity::createAttributes))
					.sized(1.9F, 3.8F)
					.fireImmune()
					.clientTrackingRange(16)
	);

	/** The 流星 maglev car: not summonable, no loot. */
	public static final EntityType<RyuseiCarEntity> RYUSEI_CAR = register(
			"ryusei_car",
			EntityType.Builder.<RyuseiCarEntity>of(RyuseiCarEntity::new, MobCategory.MISC)
					.sized(3.4F, 3.9F)
					.noSummon()
					.noLootTable()
					.clientTrackingRange(16)
					.updateInterval(10)
	);

	/** 流星's rideable seats. */
	public static final EntityType<RyuseiSeatEntity> RYUSEI_SEAT = register(
			"ryusei_seat",
			EntityType.Builder.<RyuseiSeatEntity>of(RyuseiSeatEntity::new, MobCategory.MISC)
					.sized(0.01F, 0.01F)
					.noSummon()
					.noLootTable()
					.clientTrackingRange(16)
	);

	/** Lapse Blue (limitless). */
	public static final EntityType<LapseBlueEntity> LAPSE_BLUE = register(
			"lapse_blue",
			limitless(LapseBlueEntity::new, java.util.Map.of(
					Attributes.MOVEMENT_SPEED, 0.3,
					Attributes.MAX_HEALTH, 10.0,
					Attributes.ARMOR, 0.0,
					Attributes.ATTACK_DAMAGE, 3.0,
					Attributes.FOLLOW_RANGE, 16.0,
					Attributes.STEP_HEIGHT, 0.6
			))
	);

	/** Reversal Red (limitless). */
	public static final EntityType<ReversalRedEntity> REVERSAL_RED = register(
			"reversal_red",
			limitless(ReversalRedEntity::new, java.util.Map.of(
					Attributes.MOVEMENT_SPEED, 0.3,
					Attributes.MAX_HEALTH, 10.0,
					Attributes.ARMOR, 0.0,
					Attributes.ATTACK_DAMAGE, 3.0,
					Attributes.FOLLOW_RANGE, 16.0,
					Attributes.STEP_HEIGHT, 0.6
			))
	);

	/** Hollow Purple (limitless). */
	public static final EntityType<HollowPurpleEntity> HOLLOW_PURPLE = register(
			"hollow_purple",
			limitless(HollowPurpleEntity::new, java.util.Map.of(
					Attributes.MOVEMENT_SPEED, 0.3,
					Attributes.MAX_HEALTH, 10.0,
					Attributes.ARMOR, 0.0,
					Attributes.ATTACK_DAMAGE, 3.0,
					Attributes.FOLLOW_RANGE, 16.0,
					Attributes.STEP_HEIGHT, 0.6
			))
	);

	/** Domain expansion (limitless). */
	public static final EntityType<DomainExpansionEntity> DOMAIN_EXPANSION = register(
			"domain_expansion",
			limitless(DomainExpansionEntity::new, java.util.Map.of(
					Attributes.MOVEMENT_SPEED, 0.3,
					Attributes.MAX_HEALTH, 10.0,
					Attributes.ARMOR, 0.0,
					Attributes.ATTACK_DAMAGE, 3.0,
					Attributes.FOLLOW_RANGE, 16.0,
					Attributes.STEP_HEIGHT, 0.6
			))
	);

	/** Dismantle; immobile and harmless on its own. */
	public static final EntityType<DismantleEntity> DISMANTLE = register(
			"dismantle",
			limitless(DismantleEntity::new, java.util.Map.of(
					Attributes.MOVEMENT_SPEED, 0.0,
					Attributes.MAX_HEALTH, 1.0,
					Attributes.ARMOR, 0.0,
					Attributes.ATTACK_DAMAGE, 0.0,
					Attributes.FOLLOW_RANGE, 1.0
			))
	);

	/** Open; immobile. */
	public static final EntityType<OpenEntity> OPEN = register(
			"open",
			limitless(OpenEntity::new, java.util.Map.of(
					Attributes.MOVEMENT_SPEED, 0.0,
					Attributes.MAX_HEALTH, 1.0,
					Attributes.FOLLOW_RANGE, 0.0
			))
	);

	/**
	 * Builds the builder for the base LimitlessMobEntity type with the given attribute map, using
	 * the same shared settings as the subtypes.
	 */
	private static EntityType.Builder<LimitlessMobEntity> limitless(Map<Holder<Attribute>, Double> attrs) {
		// Routes through the factory overload so that base-type and subtype builders cannot drift
		// apart in category, size or attribute handling.
		return limitless(LimitlessMobEntity::new, attrs);
	}

	/**
	 * The type parameter lets a subclass constructor yield a correctly typed Builder<T> for its
	 * field. The attrs map is captured by the lambda below and is read only when default
	 * attributes are requested. Callers pass Map.of, which rejects null keys and values and throws
	 * on duplicate keys. What a missing attribute (OPEN lists no ARMOR) ends up as is decided by
	 * LimitlessMobEntity.attributes.
	 */
	private static <T extends LimitlessMobEntity> EntityType.Builder<T> limitless(EntityType.EntityFactory<T> factory,
																				  Map<Holder<Attribute>, Double> attrs) {
		// Every limitless type is a MONSTER with a 0.6 by 1.8 hitbox whatever its factory, and a
		// caller that needs another size would have to override it on the returned builder. The
		// supplier defers the call to LimitlessMobEntity.attributes until Fabric builds the
		// default attribute container for this type.
		return FabricEntityType.Builder
				.createMob(factory, MobCategory.MONSTER, b -> b.defaultAttributes(() -> LimitlessMobEntity.attributes(attrs)))
				.sized(0.6F, 1.8F);
	}

	/**
	 * Not instantiable; the class only holds the registered entity types.
	 */
	private OukaEntities() {}

	/**
	 * The same key must reach both build and the registry call, because build uses it to set the
	 * type's own identity and a mismatch would leave the type describing itself under a different
	 * id than the one it is registered under.
	 */
	private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
		// For the path "seat" this yields the key for the mod's "seat" id in the entity type
		// registry.
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, OukaMod.id(path));
		// Returns the built EntityType itself rather than a Holder, which is why the fields are
		// typed EntityType<T>.
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}

	/** Forces class load so entity types register during common init. */
	public static void init() {}
}
