/** Stand-in for Minecraft's EquipmentAsset (not the real class): marker type of equipment model keys. */
package net.minecraft.world.item.equipment;

/** Key type for worn-equipment models. */
public interface EquipmentAsset {
}
