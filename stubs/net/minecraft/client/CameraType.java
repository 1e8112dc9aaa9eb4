/** Stand-in for Minecraft's CameraType (not the real class): first or third person. */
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
}
