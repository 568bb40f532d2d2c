// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (SRG names), built only for running the mod outside the game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * A wrapper around a netty ByteBuf with the ByteBuf calls the mod makes, plus VarInt, UTF-8 string
 * and NBT encoding. Vanilla's netty-codec EncoderException/DecoderException are
 * replaced by IllegalArgumentException (encode) and IllegalStateException (decode).
 */
public class FriendlyByteBuf {
    private static final long NBT_QUOTA = 2097152L;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt: 7 bits per byte, low bits first, 0x80 = more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt: RuntimeException("VarInt too big") past 5 bytes. */
    public int m_130242_() {
        int value = 0;
        int count = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << count++ * 7;
            if (count > 5) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf: VarInt byte length + UTF-8 bytes; IllegalArgumentException past maxChars (or maxChars*3 bytes). */
    public FriendlyByteBuf m_130072_(String s, int maxChars) {
        if (s.length() > maxChars) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxChars + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxChars * 3;
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf: IllegalStateException for a bad length prefix or a string over maxChars. */
    public String m_130136_(int maxChars) {
        int maxBytes = maxChars * 3;
        int len = m_130242_();
        if (len > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                + len + " > " + maxBytes + ")");
        }
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = source.toString(readerIndex(), len, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + len);
        if (s.length() > maxChars) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length()
                + " > " + maxChars + ")");
        }
        return s;
    }

    /** writeNbt: null -> byte 0; else type byte 10, empty name, payload. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt: byte 0 -> null; else a named compound of at most 2 MiB (IllegalStateException otherwise). */
    public CompoundTag m_130260_() {
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        try {
            return NbtIo.read(new ByteBufInputStream(source), NBT_QUOTA);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT: " + e.getMessage(), e);
        }
    }

    // ---- the ByteBuf calls, delegated to the wrapped buffer ----

    public boolean isReadable() {
        return source.isReadable();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public int readerIndex() {
        return source.readerIndex();
    }

    public FriendlyByteBuf readerIndex(int index) {
        source.readerIndex(index);
        return this;
    }

    public int writerIndex() {
        return source.writerIndex();
    }

    public FriendlyByteBuf writerIndex(int index) {
        source.writerIndex(index);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    public short readShort() {
        return source.readShort();
    }

    public float readFloat() {
        return source.readFloat();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        source.readBytes(dst);
        return this;
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public FriendlyByteBuf writeShort(int value) {
        source.writeShort(value);
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public FriendlyByteBuf writeBytes(byte[] src) {
        source.writeBytes(src);
        return this;
    }

    public FriendlyByteBuf writeBytes(byte[] src, int from, int length) {
        source.writeBytes(src, from, length);
        return this;
    }
}
