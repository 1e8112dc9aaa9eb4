/** Stand-in for Minecraft's OptionInstance (not the real class): one option value with a getter and setter. */
package net.minecraft.client;

/** An option: holds its current value. */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
