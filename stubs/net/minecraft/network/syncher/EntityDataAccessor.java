/** Stand-in for Minecraft's EntityDataAccessor (not the real class): the id and serializer of one synced entity value. */
package net.minecraft.network.syncher;

/** A synced value's slot: its id within the entity class hierarchy and its serializer. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
