package com.ralvivio.v1.firearm;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraft.network.codec.StreamCodec;

/**
 * Per-weapon shooting state, stored as one persistent and synchronized item component. Immutable; derive a new state
 * to change it.
 *
 * <p>The compact constructor normalizes every state:
 * <ul>
 *   <li>{@code magazine ∈ [0, MAX_MAGAZINE]} (UByte range).</li>
 *   <li>{@code reserve ∈ [0, MAX_RESERVE]}.</li>
 *   <li>{@code heat ∈ [0, 1]} (0 = cold; a non-finite value becomes 0). The current value must be derived with
 *       {@link #heatAt} because cooling is lazy and measured from {@link #heatTick}.</li>
 *   <li>{@code ammoSlot ∈ [0, MAX_AMMO_SLOTS)}, otherwise 0.</li>
 *   <li>{@code heatTick}, {@code actionTick} and {@code busyUntil} are server ticks and never negative.</li>
 *   <li>{@code salvo.roundsLeft ∈ [0, MAX_ROUNDS]}, {@code salvo.nextRound ∈ [0, MAX_ROUNDS + 1]}.</li>
 * </ul>
 */
public record GunState(
        int magazine,
        boolean chambered,
        int reserve,
        FireMode fireMode,
        boolean safety,
        int ammoSlot,
        float heat,
        /** Server tick from which {@link #heat} cools lazily. */
        long heatTick,
        /** Wonder amp marker. */
        boolean amped,
        /** Shot counter. */
        int shots,
        /** Latest recorded weapon action. */
        GunAction lastAction,
        /** Server tick at which {@link #lastAction} was recorded. */
        long actionTick,
        /** Server tick until which the weapon is busy; zero means idle. */
        long busyUntil,
        /** Burst pattern state; {@link Salvo#NONE} when none is active. */
        Salvo salvo
) {
    /**
     * Written with writeByte and read back unsigned, so 255 is the largest magazine the wire
     * carries without wrapping.
     */
    public static final int MAX_MAGAZINE = 255; // UByte range
    /**
     * Sent as an unsigned short, so this cap also keeps reserve inside 0..65535 on the wire.
     */
    public static final int MAX_RESERVE = 9999;
    public static final int MAX_AMMO_SLOTS = 2;
    /** Server ticks per second, used to turn tick spans into seconds for cooling. */
    public static final float TICKS_PER_SECOND = 20.0f;

    /** Burst pattern anchor: start tick, rounds still to fire and the index of the next round. */
    public record Salvo(long startTick, int roundsLeft, int nextRound) {
        /**
         * All-zero salvo: roundsLeft 0 makes active() false, and it is the default for both codecs
         * and the compact constructor.
         */
        public static final Salvo NONE = new Salvo(0L, 0, 0);
        /** Largest number of rounds left in a salvo; {@code nextRound} may reach {@code MAX_ROUNDS + 1}. */
        public static final int MAX_ROUNDS = 16;

        /**
         * Every field is lenient and optional, so a missing or malformed entry decodes to zero and
         * the Salvo constructor then clamps it.
         */
        public static final Codec<Salvo> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.LONG.lenientOptionalFieldOf("start", 0L).forGetter(Salvo::startTick),
                Codec.INT.lenientOptionalFieldOf("left", 0).forGetter(Salvo::roundsLeft),
                Codec.INT.lenientOptionalFieldOf("next", 0).forGetter(Salvo::nextRound)
        ).apply(instance, Salvo::new));

        /**
         * Clamping keeps roundsLeft and nextRound within one unsigned byte each, which write()
         * relies on.
         */
        public Salvo {
            startTick = Math.max(0L, startTick);
            roundsLeft = Math.clamp(roundsLeft, 0, MAX_ROUNDS);
            nextRound = Math.clamp(nextRound, 0, MAX_ROUNDS + 1);
        }

        /** Are rounds of this salvo still left to fire? */
        public boolean active() {
            return roundsLeft > 0;
        }
    }

    /**
     * Lenient optional fields let old or partial saves decode; out-of-range values are then
     * normalized by the compact constructor.
     */
    public static final Codec<GunState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.lenientOptionalFieldOf("magazine", 0).forGetter(GunState::magazine),
            Codec.BOOL.lenientOptionalFieldOf("chambered", false).forGetter(GunState::chambered),
            Codec.INT.lenientOptionalFieldOf("reserve", 0).forGetter(GunState::reserve),
            FireMode.CODEC.lenientOptionalFieldOf("fire_mode", FireMode.AUTO).forGetter(GunState::fireMode),
            Codec.BOOL.lenientOptionalFieldOf("safety", false).forGetter(GunState::safety),
            Codec.INT.lenientOptionalFieldOf("ammo_slot", 0).forGetter(GunState::ammoSlot),
            Codec.FLOAT.lenientOptionalFieldOf("heat", 0.0f).forGetter(GunState::heat),
            Codec.LONG.lenientOptionalFieldOf("heat_tick", 0L).forGetter(GunState::heatTick),
            Codec.BOOL.lenientOptionalFieldOf("amped", false).forGetter(GunState::amped),
            Codec.INT.lenientOptionalFieldOf("shots", 0).forGetter(GunState::shots),
            GunAction.CODEC.lenientOptionalFieldOf("last_action", GunAction.NONE).forGetter(GunState::lastAction),
            Codec.LONG.lenientOptionalFieldOf("action_tick", 0L).forGetter(GunState::actionTick),
            Codec.LONG.lenientOptionalFieldOf("busy_until", 0L).forGetter(GunState::busyUntil),
            Salvo.CODEC.lenientOptionalFieldOf("salvo", Salvo.NONE).forGetter(GunState::salvo)
    ).apply(instance, GunState::new));

    /**
     * Field order in write and read must match exactly, since the stream carries no field tags.
     */
    public static final StreamCodec<ByteBuf, GunState> STREAM_CODEC = StreamCodec.of(GunState::write, GunState::read);

    /** An empty, safety-off full-auto weapon at cold heat. */
    public static final GunState EMPTY = new GunState(
            0, false, 0, FireMode.AUTO, false, 0, 0.0f, 0L, false, 0, GunAction.NONE, 0L, 0L, Salvo.NONE);

    /** State without a salvo. */
    public GunState(
            int magazine,
            boolean chambered,
            int reserve,
            FireMode fireMode,
            boolean safety,
            int ammoSlot,
            float heat,
            long heatTick,
            boolean amped,
            int shots,
            GunAction lastAction,
            long actionTick,
            long busyUntil
    ) {
        this(magazine, chambered, reserve, fireMode, safety, ammoSlot, heat, heatTick, amped, shots,
                lastAction, actionTick, busyUntil, Salvo.NONE);
    }

    /**
     * Runs for every construction path (codec, stream, copies), so each stored state holds the
     * ranges listed on the record.
     */
    public GunState {
        magazine = Math.clamp(magazine, 0, MAX_MAGAZINE);
        // A null salvo becomes NONE so write() and withSalvo() never dereference null.
        salvo = Objects.requireNonNullElse(salvo, Salvo.NONE);
        reserve = Math.clamp(reserve, 0, MAX_RESERVE);
        fireMode = Objects.requireNonNullElse(fireMode, FireMode.AUTO);
        // An out-of-range slot resets to 0 instead of clamping, so 5 becomes 0, not 1.
        ammoSlot = ammoSlot >= 0 && ammoSlot < MAX_AMMO_SLOTS ? ammoSlot : 0;
        // NaN or infinity would poison heatAt and the float on the wire, so any non-finite heat
        // reads as cold.
        heat = Float.isFinite(heat) ? Math.clamp(heat, 0.0f, 1.0f) : 0.0f;
        heatTick = Math.max(0L, heatTick);
        lastAction = Objects.requireNonNullElse(lastAction, GunAction.NONE);
        actionTick = Math.max(0L, actionTick);
        busyUntil = Math.max(0L, busyUntil);
    }

    /**
     * Bit flags pack the three booleans into one byte; each value must stay a distinct power of
     * two.
     */
    private static final int FLAG_CHAMBERED = 1;
    private static final int FLAG_SAFETY = 2;
    private static final int FLAG_AMPED = 4;

    /**
     * Byte and short writes depend on the clamps above; a value above 255 or 65535 would wrap on
     * the wire.
     */
    private static void write(ByteBuf buffer, GunState state) {
        buffer.writeByte(state.magazine);
        buffer.writeShort(state.reserve);
        buffer.writeByte((state.chambered ? FLAG_CHAMBERED : 0)
                | (state.safety ? FLAG_SAFETY : 0)
                | (state.amped ? FLAG_AMPED : 0));
        // Ordinals are the wire values, so reordering FireMode or GunAction changes how older
        // streams decode.
        buffer.writeByte(state.fireMode.ordinal());
        buffer.writeByte(state.ammoSlot);
        buffer.writeFloat(state.heat);
        buffer.writeLong(state.heatTick);
        buffer.writeInt(state.shots);
        buffer.writeByte(state.lastAction.ordinal());
        buffer.writeLong(state.actionTick);
        buffer.writeLong(state.busyUntil);
        buffer.writeLong(state.salvo.startTick);
        buffer.writeByte(state.salvo.roundsLeft);
        buffer.writeByte(state.salvo.nextRound);
    }

    /**
     * Reads unsigned to match the clamped ranges, then goes through the constructor so a bad wire
     * value is still normalized.
     */
    private static GunState read(ByteBuf buffer) {
        int magazine = buffer.readUnsignedByte();
        int reserve = buffer.readUnsignedShort();
        int flags = buffer.readUnsignedByte();
        // Looked up by ordinal; the constructor swaps a null result for AUTO.
        FireMode fireMode = FireMode.byOrdinal(buffer.readUnsignedByte());
        int ammoSlot = buffer.readUnsignedByte();
        float heat = buffer.readFloat();
        long heatTick = buffer.readLong();
        int shots = buffer.readInt();
        GunAction lastAction = GunAction.byOrdinal(buffer.readUnsignedByte());
        long actionTick = buffer.readLong();
        long busyUntil = buffer.readLong();
        long salvoStart = buffer.readLong();
        int salvoLeft = buffer.readUnsignedByte();
        int salvoNext = buffer.readUnsignedByte();
        return new GunState(magazine, (flags & FLAG_CHAMBERED) != 0, reserve, fireMode,
                (flags & FLAG_SAFETY) != 0, ammoSlot, heat, heatTick, (flags & FLAG_AMPED) != 0, shots,
                lastAction, actionTick, busyUntil, new Salvo(salvoStart, salvoLeft, salvoNext));
    }

    /** Loaded rounds: the magazine plus a chambered round. */
    public int rounds() {
        return magazine + (chambered ? 1 : 0);
    }

    /** Is the weapon still busy at this server tick? */
    public boolean busyAt(long now) {
        return now < busyUntil;
    }

    /** Resolve lazy cooling at a server tick without changing the stored state. */
    public float heatAt(long now, float coolDelaySeconds, float coolingPerSecond) {
        // Example: 100 ticks idle with a 2 s delay gives 5 - 2 = 3 s of cooling at
        // coolingPerSecond.
        float idleSeconds = (now - heatTick) / TICKS_PER_SECOND - coolDelaySeconds;
        // Written as a negated comparison so NaN also returns the stored heat unchanged; now
        // before heatTick gives negative idle time and no cooling.
        if (!(idleSeconds > 0.0f)) return heat;
        return Math.max(0.0f, heat - coolingPerSecond * idleSeconds);
    }

    /** Copy with a new salvo. */
    public GunState withSalvo(Salvo next) {
        return new GunState(magazine, chambered, reserve, fireMode, safety, ammoSlot,
                heat, heatTick, amped, shots, lastAction, actionTick, busyUntil, next);
    }

    /** Is {@code action} the last action, recorded no later than {@code now} and at most {@code ticks} before it? */
    public boolean within(GunAction action, long now, long ticks) {
        // A now earlier than actionTick, such as after a tick reset, never counts as within the
        // window.
        return lastAction == action && now >= actionTick && now - actionTick <= ticks;
    }
}
