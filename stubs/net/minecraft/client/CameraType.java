/** Stand-in for Minecraft's CameraType (not the real class): first or third person, cycled by the perspective key. */
package net.minecraft.client;

/** Where the camera sits relative to the player. */
public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }

    /** The next camera type in order, back to first person after the last. */
    public CameraType cycle() {
        CameraType[] all = values();
        return all[(ordinal() + 1) % all.length];
    }
}
