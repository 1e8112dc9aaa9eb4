/** Stand-in for Minecraft's Mirror (not the real class): a flip across a vertical plane. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * No flip, a flip swapping north and south (LEFT_RIGHT) or east and west (FRONT_BACK).
 */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction dir) {
        if (this == FRONT_BACK && dir.getAxis() == Direction.Axis.X) {
            return dir.getOpposite();
        }
        if (this == LEFT_RIGHT && dir.getAxis() == Direction.Axis.Z) {
            return dir.getOpposite();
        }
        return dir;
    }

    /** The rotation a facing undergoes under this mirror. */
    public Rotation getRotation(Direction dir) {
        return mirror(dir) == dir ? Rotation.NONE : Rotation.CLOCKWISE_180;
    }
}
