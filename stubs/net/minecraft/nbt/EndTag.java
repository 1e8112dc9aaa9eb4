/** Stand-in for Minecraft's EndTag (not the real class): the empty NBT value. */
package net.minecraft.nbt;

/** The NBT "nothing" value. */
public final class EndTag implements Tag {
    /** The single instance. */
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
