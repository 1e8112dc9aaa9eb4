/**
 * Stand-in for Fabric's extended menu provider (not the real class): a menu provider that also gives opening data.
 */
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

/** Stand-in for Fabric's extended menu provider (not the real class): a menu provider that also gives opening data. */
public interface ExtendedMenuProvider<D> extends MenuProvider {
    /** The data sent to the client along with the opened menu. */
    D getScreenOpeningData(ServerPlayer player);
}
