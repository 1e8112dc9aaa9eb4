package com.ralvivio.v1.wonder.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One Wonder JSON file on the wire: its file id and its JSON text. */
public record WonderFileEntry(String file, String json) {
    /** The longest file id carried. */
    public static final int MAX_FILE_LENGTH = 256;
    /** The longest JSON text carried per file, checked at decode. */
    public static final int MAX_JSON_LENGTH = 65536;

    /**
     * Strings longer than these limits fail to decode, so a file above 65536 characters cannot be
     * carried.
     */
    public static final StreamCodec<ByteBuf, WonderFileEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(MAX_FILE_LENGTH), WonderFileEntry::file,
            ByteBufCodecs.stringUtf8(MAX_JSON_LENGTH), WonderFileEntry::json,
            WonderFileEntry::new);
}
