package com.ralvivio.v1.gear;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The Hazard Exoskeleton armour set. Worn as a full set it blocks lightning damage, reduces fall and fire damage
 * and adds a block breaking speed bonus.
 */
public final class HazardExoskeleton {

    /** Equipment asset used to render the worn armour. */
    public static final ResourceKey<EquipmentAsset> ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, OukaMod.id("hazard_exoskeleton"));

    /** Items that repair the exoskeleton pieces. */
    public static final TagKey<Item> REPAIRS = TagKey.create(Registries.ITEM, OukaMod.id("repairs_hazard_exoskeleton"));

    /**
     * Defense per piece: boots 3, leggings 6, chestplate 8, helmet 3, body 11. Toughness is 3.0
     * and knockback resistance 0.1.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial(
            40,
            Map.of(
                    ArmorType.BOOTS, 3,
                    ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3,
                    ArmorType.BODY, 11),
            15,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            3.0F, 0.1F,
            REPAIRS,
            ASSET);

    private HazardExoskeleton() {}

    /** Whether all four exoskeleton pieces are equipped. */
    public static boolean fullSet(LivingEntity entity) {
        // Checks by item only, so damaged or enchanted pieces still count; any other item in a
        // slot breaks the set.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(OukaItems.HAZARD_EXOSKELETON_HELMET)
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(OukaItems.HAZARD_EXOSKELETON_CHESTPLATE)
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(OukaItems.HAZARD_EXOSKELETON_LEGGINGS)
                && entity.getItemBySlot(EquipmentSlot.FEET).is(OukaItems.HAZARD_EXOSKELETON_BOOTS);
    }

    /** Damage that a full set blocks completely. */
    public static boolean shields(DamageSource source) {
        return source.is(DamageTypeTags.IS_LIGHTNING);
    }

    /** Damage that a full set reduces. */
    public static boolean eases(DamageSource source) {
        return source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_FIRE);
    }

    /** Returns the damage amount, reduced by a quarter for eased damage when wearing a full set. */
    public static float eased(LivingEntity entity, DamageSource source, float amount) {
        // A 10 damage fall with a full set becomes 7.5. The factor is written out here, so EASE
        // must be kept in step with it by hand.
        return eases(source) && fullSet(entity) ? amount * 0.75F : amount;
    }

    public static void init() {
        // Returning false cancels the damage. Lightning is cancelled only when the target also
        // wears the full set; everything else passes through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> !shields(source) || !fullSet(entity));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Only players are ticked, so other entities wearing the set never get the mining
            // bonus.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) tick(player);
        });
    }

    /** Adds the mining speed modifier while a full set is worn and removes it otherwise. */
    public static void tick(LivingEntity entity) {
        boolean full = fullSet(entity);

        AttributeInstance speed = entity.getAttribute(Attributes.BLOCK_BREAK_SPEED);
        // Entities without the attribute are skipped rather than failing.
        if (speed == null) return;
        // Checking first keeps the bonus from being added twice, which would throw, and lets
        // removal run only on the tick the set breaks.
        boolean has = speed.hasModifier(MINING);
        if (full && !has) {
            // ADD_MULTIPLIED_BASE with 2.0 adds twice the base value: a base of 1.0 becomes 3.0.
            // The modifier is transient, so it is not saved and is applied again after relog.
            speed.addTransientModifier(new AttributeModifier(MINING, MINING_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        } else if (!full && has) {
            speed.removeModifier(MINING);
        }
    }

    /** Id of the block breaking speed modifier applied by a full set. */
    public static final Identifier MINING = OukaMod.id("hazard_exoskeleton_mining");
    /** Block breaking speed bonus of a full set, as a multiple of the base value. */
    public static final double MINING_BONUS = 2.0;
    /** Share of fall and fire damage removed by a full set. */
    public static final float EASE = 0.25F;

    public static final Component FULL_SET = Component.translatable("ouka.exoskeleton.hint.full_set");
}
