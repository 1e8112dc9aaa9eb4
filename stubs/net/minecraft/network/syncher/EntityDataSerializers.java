/** Stand-in for Minecraft's EntityDataSerializers (not the real class): serializers of the synced value types used. */
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Serializers by value type. */
public final class EntityDataSerializers {
    /**
     * Unlike Minecraft's serializers, which also encode values into network buffers, these only
     * copy values in process.
     */
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType();
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = EntityDataSerializer.copying(v -> new Vector3f(v));
    public static final EntityDataSerializer<Optional<EntityReference<LivingEntity>>> OPTIONAL_LIVING_ENTITY_REFERENCE =
            EntityDataSerializer.forValueType();

    private EntityDataSerializers() {
    }
}
