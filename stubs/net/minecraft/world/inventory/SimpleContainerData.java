/** Stand-in for Minecraft's SimpleContainerData (not the real class): container data backed by an int array. */
package net.minecraft.world.inventory;

/** Int values held in an array. */
public class SimpleContainerData implements ContainerData {
    private final int[] values;

    public SimpleContainerData(int count) {
        this.values = new int[count];
    }

    @Override
    public int get(int index) {
        return values[index];
    }

    @Override
    public void set(int index, int value) {
        values[index] = value;
    }

    @Override
    public int getCount() {
        return values.length;
    }
}
