package com.ralvivio.v1.sorcery.net;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.sorcery.data.SorceryData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Ships the sorcery definitions the server is using to the client.
 *
 * <p>The files are sent as their raw JSON text, tagged with the generation of
 * the source they came from.
 */
public record SorceryDefsPayload(int generation, List<Entry> files) implements CustomPacketPayload {

    /** One definition file: its name and its JSON text. */
    public record Entry(String file, String json) {

        /**
         * The two string limits are enforced on decode as well, so a longer name or text fails the
         * whole packet; of checks the same limits before building.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(MAX_FILE_LENGTH), Entry::file,
                ByteBufCodecs.stringUtf8(MAX_JSON_LENGTH), Entry::json,
                Entry::new);
    }

    public static final Type<SorceryDefsPayload> TYPE =
            new Type<>(OukaMod.id("sorcery_defs"));

    /** Most files one payload carries; {@link #of} leaves out the rest. */
    public static final int MAX_FILES = 8;

    /** Longest file name the codec accepts. */
    public static final int MAX_FILE_LENGTH = 64;

    /** Longest JSON text the codec accepts. */
    public static final int MAX_JSON_LENGTH = 16384;

    /**
     * The list codec caps the count at MAX_FILES, which of also keeps to, so an encoded payload
     * always decodes.
     */
    public static final StreamCodec<ByteBuf, SorceryDefsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SorceryDefsPayload::generation,
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_FILES)), SorceryDefsPayload::files,
                    SorceryDefsPayload::new);

    public SorceryDefsPayload {
        // Copied so the list a caller passes cannot change the payload after it is built.
        files = List.copyOf(files);
    }

    @Override
    public Type<SorceryDefsPayload> type() {
        return TYPE;
    }

    /**
     * Builds the payload, leaving out any file the codec could not carry or
     * that comes after the file limit is reached.
     */
    public static SorceryDefsPayload of(SorceryData.Source source) {
        List<Entry> out = new ArrayList<>();
        for (Map.Entry<String, String> file : source.files().entrySet()) {
            // Once the limit is reached every later file is also skipped and warned about, so each
            // left-out file gets its own log line. Lengths are checked in chars, which is the unit
            // the codec limits use.
            if (out.size() >= MAX_FILES
                    || file.getKey().length() > MAX_FILE_LENGTH
                    || file.getValue().length() > MAX_JSON_LENGTH) {
                OukaMod.LOGGER.warn(
                        "OUKA sorcery: {} is too long to send to players and is left out of the definition packet",
                        file.getKey());
                continue;
            }

            out.add(new Entry(file.getKey(), file.getValue()));
        }
        // The generation is sent even when every file is left out, so the client still learns
        // which source is current.
        return new SorceryDefsPayload(source.generation(), out);
    }
}
