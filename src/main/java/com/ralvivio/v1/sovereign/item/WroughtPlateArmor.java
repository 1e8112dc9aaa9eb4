/*
 * Defines the wrought-plate armor material and a check for wearing the whole set. The material
 * ties together defense values, toughness, knockback resistance, the repair tag and the equipment
 * asset. fullSet looks at the four worn armor slots of any living entity.
 */
package com.ralvivio.v1.sovereign.item;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The wrought-plate set: a vanilla {@code ArmorMaterial} with durability 42 and knockback resistance
 * per piece.
 */
public final class WroughtPlateArmor {
    public static final ResourceKey<EquipmentAsset> ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, OukaMod.id("wrought_plate"));

    public static final TagKey<Item> REPAIRS = TagKey.create(
            Registries.ITEM, OukaMod.id("repairs_wrought_plate"));

    /**
     * With all four pieces worn this adds up to 1.0 knockback resistance, the attribute's usual
     * cap.
     */
    public static final float KNOCKBACK_PER_PIECE = 0.25f;

    /**
     * The arguments in order are durability 42, defense per armor type, enchantability 12, equip
     * sound, toughness 3.0, knockback resistance, repair tag and asset. The four pieces give
     * 3+6+8+3 = 20 armor points. BODY is the value for body armor and is not part of the set.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial(
            42,
            Map.of(
                    ArmorType.BOOTS, 3,
                    ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3,
                    ArmorType.BODY, 11),
            12,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            3.0f,
            KNOCKBACK_PER_PIECE,
            REPAIRS,
            ASSET);

    public static final Component FULL_SET = Component.translatable("ouka.wrought_plate.hint.full_set");
    public static final Component MADE = Component.translatable("ouka.wrought_plate.hint.made");

    private WroughtPlateArmor() {}

    /** True when {@code entity} wears all four wrought-plate pieces. */
    public static boolean fullSet(LivingEntity entity) {
        // Slots are checked from head to feet, and the check stops at the first mismatch. The BODY
        // slot is never looked at.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(OukaItems.WROUGHT_PLATE_HELMET)
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(OukaItems.WROUGHT_PLATE_CHESTPLATE)
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(OukaItems.WROUGHT_PLATE_LEGGINGS)
                && entity.getItemBySlot(EquipmentSlot.FEET).is(OukaItems.WROUGHT_PLATE_BOOTS);
    }
}
