/**
 * Stand-in for Fabric's extended menu type (not the real class): a menu type whose client menu is built from
 * opening data, which travels through the type's stream codec (written on the server, a fresh copy read on the
 * client).
 */
package net.fabricmc.fabric.api.menu.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Stand-in for Fabric's extended menu type (not the real class): a menu type whose client menu is built from opening
 * data, which travels through the type's stream codec (written on the server, a fresh copy read on the client).
 */
public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> streamCodec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> streamCodec) {
        super((containerId, inventory) -> {
            throw new UnsupportedOperationException("an extended menu type needs its opening data");
        }, FeatureFlags.VANILLA_SET);
        this.factory = factory;
        this.streamCodec = streamCodec;
    }

    /**
     * Host hook: builds the client's menu from the server's opening data, after writing it with the codec and
     * reading a copy back (as the network would).
     */
    @SuppressWarnings("unchecked")
    public T createClientMenu(int containerId, Inventory inventory, Object openingData) {
        ByteBuf raw = Unpooled.buffer();
        try {
            var access = inventory.player.level().registryAccess();
            streamCodec.encode(new RegistryFriendlyByteBuf(raw, access), (D) openingData);
            D copy = streamCodec.decode(new RegistryFriendlyByteBuf(raw, access));
            return factory.create(containerId, inventory, copy);
        } finally {
            raw.release();
        }
    }

    /** Builds a menu from its opening data. */
    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}
