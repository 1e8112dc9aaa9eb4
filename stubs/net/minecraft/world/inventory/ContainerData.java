/** Stand-in for Minecraft's ContainerData (not the real class): indexed ints a menu syncs to its screen. */
package net.minecraft.world.inventory;

/** A fixed number of int values. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
