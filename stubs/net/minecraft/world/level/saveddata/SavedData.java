/** Stand-in for Minecraft's SavedData (not the real class): per-level data with a dirty flag. */
package net.minecraft.world.level.saveddata;

/**
 * Data kept by a level's data storage; setDirty marks it for the next save.
 */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
