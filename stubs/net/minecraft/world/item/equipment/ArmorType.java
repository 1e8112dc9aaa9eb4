/** Stand-in for Minecraft's ArmorType (not the real class): the armour pieces and the slot each goes in. */
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/** Armour pieces. */
public enum ArmorType {
    HELMET(EquipmentSlot.HEAD, 11),
    CHESTPLATE(EquipmentSlot.CHEST, 16),
    LEGGINGS(EquipmentSlot.LEGS, 15),
    BOOTS(EquipmentSlot.FEET, 13),
    BODY(EquipmentSlot.BODY, 16);

    private final EquipmentSlot slot;
    private final int unitDurability;

    ArmorType(EquipmentSlot slot, int unitDurability) {
        this.slot = slot;
        this.unitDurability = unitDurability;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    /** Durability of the piece for the material's durability multiplier. */
    public int getDurability(int multiplier) {
        return unitDurability * multiplier;
    }
}
