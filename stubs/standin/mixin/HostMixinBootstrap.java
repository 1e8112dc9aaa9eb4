/** Stand-in host's Mixin boot service (not Fabric Loader's): names the host's Mixin service. */
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Tells Mixin which service class the stand-in host provides; nothing needs preparing before it. */
public final class HostMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Stand-in host";
    }

    @Override
    public String getServiceClassName() {
        return HostMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
