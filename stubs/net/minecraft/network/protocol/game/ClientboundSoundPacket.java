/** Stand-in for Minecraft's ClientboundSoundPacket (not the real class): a sound to play at a point on the client. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound, its source category, position, volume, pitch and seed. */
public record ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
        float volume, float pitch, long seed) implements Packet<ClientGamePacketListener> {
}
