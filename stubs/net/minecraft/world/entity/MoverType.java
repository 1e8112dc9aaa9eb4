/** Stand-in for Minecraft's MoverType (not the real class): what caused an entity move. */
package net.minecraft.world.entity;

/** Move causes. */
public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
