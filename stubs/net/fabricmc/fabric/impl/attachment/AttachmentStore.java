/**
 * Stand-in plumbing for Fabric attachments (not a real Fabric class): the values attached to each target, held in a
 * weak map so a dropped target takes its values along.
 */
package net.fabricmc.fabric.impl.attachment;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in plumbing for Fabric attachments (not a real Fabric class): the values attached to each target, held in a
 * weak map so a dropped target takes its values along. Synced types are copied, through their stream codec, to the
 * client's own player when the server player the client plays as is the target the rule accepts.
 */
public final class AttachmentStore {
    private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> VALUES = new WeakHashMap<>();

    private AttachmentStore() {
    }

    /** The value attached to the target, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <A> A get(AttachmentTarget target, AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> values = VALUES.get(target);
        return values == null ? null : (A) values.get(type);
    }

    /** Sets (or, with null, removes) the value and returns the previous one; synced types are sent on. */
    @SuppressWarnings("unchecked")
    public static <A> A set(AttachmentTarget target, AttachmentType<A> type, A value) {
        A previous;
        synchronized (AttachmentStore.class) {
            if (value == null) {
                Map<AttachmentType<?>, Object> values = VALUES.get(target);
                previous = values == null ? null : (A) values.remove(type);
            } else {
                previous = (A) VALUES.computeIfAbsent(target, t -> new LinkedHashMap<>()).put(type, value);
            }
        }
        sync(target, type, value);
        return previous;
    }

    /** Copies values from one target to another: all of them, or with {@code death} only the copy-on-death ones. */
    public static void copy(AttachmentTarget from, AttachmentTarget to, boolean death) {
        Map<AttachmentType<?>, Object> values;
        synchronized (AttachmentStore.class) {
            Map<AttachmentType<?>, Object> held = VALUES.get(from);
            values = held == null ? Map.of() : new LinkedHashMap<>(held);
        }
        for (Map.Entry<AttachmentType<?>, Object> e : values.entrySet()) {
            if (!death || e.getKey().copyOnDeath()) {
                copyOne(to, e.getKey(), e.getValue());
            }
        }
    }

    /** Sends every synced value of the player to the client (when the client plays as it). */
    public static void syncAll(ServerPlayer player) {
        Map<AttachmentType<?>, Object> values;
        synchronized (AttachmentStore.class) {
            Map<AttachmentType<?>, Object> held = VALUES.get(player);
            values = held == null ? Map.of() : new LinkedHashMap<>(held);
        }
        for (Map.Entry<AttachmentType<?>, Object> e : values.entrySet()) {
            syncOne(player, e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static <A> void copyOne(AttachmentTarget to, AttachmentType<A> type, Object value) {
        set(to, type, (A) value);
    }

    @SuppressWarnings("unchecked")
    private static <A> void syncOne(AttachmentTarget target, AttachmentType<A> type, Object value) {
        sync(target, type, (A) value);
    }

    /**
     * Fabric sends synced values to clients as packets. Here the value is instead encoded and
     * decoded in process and stored only on the client's own player, and only when the target is
     * that player.
     */
    private static <A> void sync(AttachmentTarget target, AttachmentType<A> type, A value) {
        if (!type.isSynced() || !(target instanceof ServerPlayer player) || !PlayChannel.isClient(player)
                || !type.syncPredicate().test(target, player)) {
            return;
        }
        AttachmentTarget client = Minecraft.getInstance().player;
        if (client == null) {
            return;
        }
        A copy = value == null ? null : roundTrip(type.syncCodec(), value, player);
        synchronized (AttachmentStore.class) {
            if (copy == null) {
                Map<AttachmentType<?>, Object> values = VALUES.get(client);
                if (values != null) {
                    values.remove(type);
                }
            } else {
                VALUES.computeIfAbsent(client, t -> new LinkedHashMap<>()).put(type, copy);
            }
        }
    }

    private static <A> A roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, A value,
            ServerPlayer player) {
        ByteBuf raw = Unpooled.buffer();
        try {
            codec.encode(new RegistryFriendlyByteBuf(raw, player.level().registryAccess()), value);
            return codec.decode(new RegistryFriendlyByteBuf(raw, player.level().registryAccess()));
        } finally {
            raw.release();
        }
    }
}
