// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (SRG names), built only for running the mod outside the game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * A ByteBuf wrapper that delegates every ByteBuf method to the wrapped buffer and adds VarInt,
 * UTF-8 string and NBT encoding. Vanilla's netty-codec EncoderException/DecoderException are
 * replaced by IllegalArgumentException (encode) and IllegalStateException (decode).
 */
public class FriendlyByteBuf extends ByteBuf {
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
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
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
            NbtIo.write(tag, new ByteBufOutputStream(this));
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
            return NbtIo.read(new ByteBufInputStream(this), NBT_QUOTA);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT: " + e.getMessage(), e);
        }
    }

    // ---- ByteBuf, delegated to the wrapped buffer ----

    @Override
    public int capacity() {
        return source.capacity();
    }

    @Override
    public ByteBuf capacity(int i) {
        return source.capacity(i);
    }

    @Override
    public int maxCapacity() {
        return source.maxCapacity();
    }

    @Override
    public ByteBufAllocator alloc() {
        return source.alloc();
    }

    @Override
    public ByteOrder order() {
        return source.order();
    }

    @Override
    public ByteBuf order(ByteOrder order) {
        return source.order(order);
    }

    @Override
    public ByteBuf unwrap() {
        return source.unwrap();
    }

    @Override
    public boolean isDirect() {
        return source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return source.isReadOnly();
    }

    @Override
    public ByteBuf asReadOnly() {
        return source.asReadOnly();
    }

    @Override
    public int readerIndex() {
        return source.readerIndex();
    }

    @Override
    public ByteBuf readerIndex(int i) {
        return source.readerIndex(i);
    }

    @Override
    public int writerIndex() {
        return source.writerIndex();
    }

    @Override
    public ByteBuf writerIndex(int i) {
        return source.writerIndex(i);
    }

    @Override
    public ByteBuf setIndex(int i, int i2) {
        return source.setIndex(i, i2);
    }

    @Override
    public int readableBytes() {
        return source.readableBytes();
    }

    @Override
    public int writableBytes() {
        return source.writableBytes();
    }

    @Override
    public int maxWritableBytes() {
        return source.maxWritableBytes();
    }

    @Override
    public boolean isReadable() {
        return source.isReadable();
    }

    @Override
    public boolean isReadable(int i) {
        return source.isReadable(i);
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public boolean isWritable(int i) {
        return source.isWritable(i);
    }

    @Override
    public ByteBuf clear() {
        return source.clear();
    }

    @Override
    public ByteBuf markReaderIndex() {
        return source.markReaderIndex();
    }

    @Override
    public ByteBuf resetReaderIndex() {
        return source.resetReaderIndex();
    }

    @Override
    public ByteBuf markWriterIndex() {
        return source.markWriterIndex();
    }

    @Override
    public ByteBuf resetWriterIndex() {
        return source.resetWriterIndex();
    }

    @Override
    public ByteBuf discardReadBytes() {
        return source.discardReadBytes();
    }

    @Override
    public ByteBuf discardSomeReadBytes() {
        return source.discardSomeReadBytes();
    }

    @Override
    public ByteBuf ensureWritable(int i) {
        return source.ensureWritable(i);
    }

    @Override
    public int ensureWritable(int i, boolean flag) {
        return source.ensureWritable(i, flag);
    }

    @Override
    public boolean getBoolean(int i) {
        return source.getBoolean(i);
    }

    @Override
    public byte getByte(int i) {
        return source.getByte(i);
    }

    @Override
    public short getUnsignedByte(int i) {
        return source.getUnsignedByte(i);
    }

    @Override
    public short getShort(int i) {
        return source.getShort(i);
    }

    @Override
    public short getShortLE(int i) {
        return source.getShortLE(i);
    }

    @Override
    public int getUnsignedShort(int i) {
        return source.getUnsignedShort(i);
    }

    @Override
    public int getUnsignedShortLE(int i) {
        return source.getUnsignedShortLE(i);
    }

    @Override
    public int getMedium(int i) {
        return source.getMedium(i);
    }

    @Override
    public int getMediumLE(int i) {
        return source.getMediumLE(i);
    }

    @Override
    public int getUnsignedMedium(int i) {
        return source.getUnsignedMedium(i);
    }

    @Override
    public int getUnsignedMediumLE(int i) {
        return source.getUnsignedMediumLE(i);
    }

    @Override
    public int getInt(int i) {
        return source.getInt(i);
    }

    @Override
    public int getIntLE(int i) {
        return source.getIntLE(i);
    }

    @Override
    public long getUnsignedInt(int i) {
        return source.getUnsignedInt(i);
    }

    @Override
    public long getUnsignedIntLE(int i) {
        return source.getUnsignedIntLE(i);
    }

    @Override
    public long getLong(int i) {
        return source.getLong(i);
    }

    @Override
    public long getLongLE(int i) {
        return source.getLongLE(i);
    }

    @Override
    public char getChar(int i) {
        return source.getChar(i);
    }

    @Override
    public float getFloat(int i) {
        return source.getFloat(i);
    }

    @Override
    public double getDouble(int i) {
        return source.getDouble(i);
    }

    @Override
    public ByteBuf getBytes(int i, ByteBuf buf) {
        return source.getBytes(i, buf);
    }

    @Override
    public ByteBuf getBytes(int i, ByteBuf buf, int i2) {
        return source.getBytes(i, buf, i2);
    }

    @Override
    public ByteBuf getBytes(int i, ByteBuf buf, int i2, int i3) {
        return source.getBytes(i, buf, i2, i3);
    }

    @Override
    public ByteBuf getBytes(int i, byte[] bytes) {
        return source.getBytes(i, bytes);
    }

    @Override
    public ByteBuf getBytes(int i, byte[] bytes, int i2, int i3) {
        return source.getBytes(i, bytes, i2, i3);
    }

    @Override
    public ByteBuf getBytes(int i, ByteBuffer nioBuf) {
        return source.getBytes(i, nioBuf);
    }

    @Override
    public ByteBuf getBytes(int i, OutputStream out, int i2) throws IOException {
        return source.getBytes(i, out, i2);
    }

    @Override
    public int getBytes(int i, GatheringByteChannel channel, int i2) throws IOException {
        return source.getBytes(i, channel, i2);
    }

    @Override
    public int getBytes(int i, FileChannel channel, long l, int i2) throws IOException {
        return source.getBytes(i, channel, l, i2);
    }

    @Override
    public CharSequence getCharSequence(int i, int i2, Charset charset) {
        return source.getCharSequence(i, i2, charset);
    }

    @Override
    public ByteBuf setBoolean(int i, boolean flag) {
        return source.setBoolean(i, flag);
    }

    @Override
    public ByteBuf setByte(int i, int i2) {
        return source.setByte(i, i2);
    }

    @Override
    public ByteBuf setShort(int i, int i2) {
        return source.setShort(i, i2);
    }

    @Override
    public ByteBuf setShortLE(int i, int i2) {
        return source.setShortLE(i, i2);
    }

    @Override
    public ByteBuf setMedium(int i, int i2) {
        return source.setMedium(i, i2);
    }

    @Override
    public ByteBuf setMediumLE(int i, int i2) {
        return source.setMediumLE(i, i2);
    }

    @Override
    public ByteBuf setInt(int i, int i2) {
        return source.setInt(i, i2);
    }

    @Override
    public ByteBuf setIntLE(int i, int i2) {
        return source.setIntLE(i, i2);
    }

    @Override
    public ByteBuf setLong(int i, long l) {
        return source.setLong(i, l);
    }

    @Override
    public ByteBuf setLongLE(int i, long l) {
        return source.setLongLE(i, l);
    }

    @Override
    public ByteBuf setChar(int i, int i2) {
        return source.setChar(i, i2);
    }

    @Override
    public ByteBuf setFloat(int i, float f) {
        return source.setFloat(i, f);
    }

    @Override
    public ByteBuf setDouble(int i, double d) {
        return source.setDouble(i, d);
    }

    @Override
    public ByteBuf setBytes(int i, ByteBuf buf) {
        return source.setBytes(i, buf);
    }

    @Override
    public ByteBuf setBytes(int i, ByteBuf buf, int i2) {
        return source.setBytes(i, buf, i2);
    }

    @Override
    public ByteBuf setBytes(int i, ByteBuf buf, int i2, int i3) {
        return source.setBytes(i, buf, i2, i3);
    }

    @Override
    public ByteBuf setBytes(int i, byte[] bytes) {
        return source.setBytes(i, bytes);
    }

    @Override
    public ByteBuf setBytes(int i, byte[] bytes, int i2, int i3) {
        return source.setBytes(i, bytes, i2, i3);
    }

    @Override
    public ByteBuf setBytes(int i, ByteBuffer nioBuf) {
        return source.setBytes(i, nioBuf);
    }

    @Override
    public int setBytes(int i, InputStream in, int i2) throws IOException {
        return source.setBytes(i, in, i2);
    }

    @Override
    public int setBytes(int i, ScatteringByteChannel channel, int i2) throws IOException {
        return source.setBytes(i, channel, i2);
    }

    @Override
    public int setBytes(int i, FileChannel channel, long l, int i2) throws IOException {
        return source.setBytes(i, channel, l, i2);
    }

    @Override
    public ByteBuf setZero(int i, int i2) {
        return source.setZero(i, i2);
    }

    @Override
    public int setCharSequence(int i, CharSequence text, Charset charset) {
        return source.setCharSequence(i, text, charset);
    }

    @Override
    public boolean readBoolean() {
        return source.readBoolean();
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    @Override
    public short readShort() {
        return source.readShort();
    }

    @Override
    public short readShortLE() {
        return source.readShortLE();
    }

    @Override
    public int readUnsignedShort() {
        return source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return source.readUnsignedShortLE();
    }

    @Override
    public int readMedium() {
        return source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return source.readMediumLE();
    }

    @Override
    public int readUnsignedMedium() {
        return source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return source.readUnsignedMediumLE();
    }

    @Override
    public int readInt() {
        return source.readInt();
    }

    @Override
    public int readIntLE() {
        return source.readIntLE();
    }

    @Override
    public long readUnsignedInt() {
        return source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return source.readUnsignedIntLE();
    }

    @Override
    public long readLong() {
        return source.readLong();
    }

    @Override
    public long readLongLE() {
        return source.readLongLE();
    }

    @Override
    public char readChar() {
        return source.readChar();
    }

    @Override
    public float readFloat() {
        return source.readFloat();
    }

    @Override
    public double readDouble() {
        return source.readDouble();
    }

    @Override
    public ByteBuf readBytes(int i) {
        return source.readBytes(i);
    }

    @Override
    public ByteBuf readSlice(int i) {
        return source.readSlice(i);
    }

    @Override
    public ByteBuf readRetainedSlice(int i) {
        return source.readRetainedSlice(i);
    }

    @Override
    public ByteBuf readBytes(ByteBuf buf) {
        return source.readBytes(buf);
    }

    @Override
    public ByteBuf readBytes(ByteBuf buf, int i) {
        return source.readBytes(buf, i);
    }

    @Override
    public ByteBuf readBytes(ByteBuf buf, int i, int i2) {
        return source.readBytes(buf, i, i2);
    }

    @Override
    public ByteBuf readBytes(byte[] bytes) {
        return source.readBytes(bytes);
    }

    @Override
    public ByteBuf readBytes(byte[] bytes, int i, int i2) {
        return source.readBytes(bytes, i, i2);
    }

    @Override
    public ByteBuf readBytes(ByteBuffer nioBuf) {
        return source.readBytes(nioBuf);
    }

    @Override
    public ByteBuf readBytes(OutputStream out, int i) throws IOException {
        return source.readBytes(out, i);
    }

    @Override
    public int readBytes(GatheringByteChannel channel, int i) throws IOException {
        return source.readBytes(channel, i);
    }

    @Override
    public CharSequence readCharSequence(int i, Charset charset) {
        return source.readCharSequence(i, charset);
    }

    @Override
    public int readBytes(FileChannel channel, long l, int i) throws IOException {
        return source.readBytes(channel, l, i);
    }

    @Override
    public ByteBuf skipBytes(int i) {
        return source.skipBytes(i);
    }

    @Override
    public ByteBuf writeBoolean(boolean flag) {
        return source.writeBoolean(flag);
    }

    @Override
    public ByteBuf writeByte(int i) {
        return source.writeByte(i);
    }

    @Override
    public ByteBuf writeShort(int i) {
        return source.writeShort(i);
    }

    @Override
    public ByteBuf writeShortLE(int i) {
        return source.writeShortLE(i);
    }

    @Override
    public ByteBuf writeMedium(int i) {
        return source.writeMedium(i);
    }

    @Override
    public ByteBuf writeMediumLE(int i) {
        return source.writeMediumLE(i);
    }

    @Override
    public ByteBuf writeInt(int i) {
        return source.writeInt(i);
    }

    @Override
    public ByteBuf writeIntLE(int i) {
        return source.writeIntLE(i);
    }

    @Override
    public ByteBuf writeLong(long l) {
        return source.writeLong(l);
    }

    @Override
    public ByteBuf writeLongLE(long l) {
        return source.writeLongLE(l);
    }

    @Override
    public ByteBuf writeChar(int i) {
        return source.writeChar(i);
    }

    @Override
    public ByteBuf writeFloat(float f) {
        return source.writeFloat(f);
    }

    @Override
    public ByteBuf writeDouble(double d) {
        return source.writeDouble(d);
    }

    @Override
    public ByteBuf writeBytes(ByteBuf buf) {
        return source.writeBytes(buf);
    }

    @Override
    public ByteBuf writeBytes(ByteBuf buf, int i) {
        return source.writeBytes(buf, i);
    }

    @Override
    public ByteBuf writeBytes(ByteBuf buf, int i, int i2) {
        return source.writeBytes(buf, i, i2);
    }

    @Override
    public ByteBuf writeBytes(byte[] bytes) {
        return source.writeBytes(bytes);
    }

    @Override
    public ByteBuf writeBytes(byte[] bytes, int i, int i2) {
        return source.writeBytes(bytes, i, i2);
    }

    @Override
    public ByteBuf writeBytes(ByteBuffer nioBuf) {
        return source.writeBytes(nioBuf);
    }

    @Override
    public int writeBytes(InputStream in, int i) throws IOException {
        return source.writeBytes(in, i);
    }

    @Override
    public int writeBytes(ScatteringByteChannel channel, int i) throws IOException {
        return source.writeBytes(channel, i);
    }

    @Override
    public int writeBytes(FileChannel channel, long l, int i) throws IOException {
        return source.writeBytes(channel, l, i);
    }

    @Override
    public ByteBuf writeZero(int i) {
        return source.writeZero(i);
    }

    @Override
    public int writeCharSequence(CharSequence text, Charset charset) {
        return source.writeCharSequence(text, charset);
    }

    @Override
    public int indexOf(int i, int i2, byte value) {
        return source.indexOf(i, i2, value);
    }

    @Override
    public int bytesBefore(byte value) {
        return source.bytesBefore(value);
    }

    @Override
    public int bytesBefore(int i, byte value) {
        return source.bytesBefore(i, value);
    }

    @Override
    public int bytesBefore(int i, int i2, byte value) {
        return source.bytesBefore(i, i2, value);
    }

    @Override
    public int forEachByte(ByteProcessor processor) {
        return source.forEachByte(processor);
    }

    @Override
    public int forEachByte(int i, int i2, ByteProcessor processor) {
        return source.forEachByte(i, i2, processor);
    }

    @Override
    public int forEachByteDesc(ByteProcessor processor) {
        return source.forEachByteDesc(processor);
    }

    @Override
    public int forEachByteDesc(int i, int i2, ByteProcessor processor) {
        return source.forEachByteDesc(i, i2, processor);
    }

    @Override
    public ByteBuf copy() {
        return source.copy();
    }

    @Override
    public ByteBuf copy(int i, int i2) {
        return source.copy(i, i2);
    }

    @Override
    public ByteBuf slice() {
        return source.slice();
    }

    @Override
    public ByteBuf retainedSlice() {
        return source.retainedSlice();
    }

    @Override
    public ByteBuf slice(int i, int i2) {
        return source.slice(i, i2);
    }

    @Override
    public ByteBuf retainedSlice(int i, int i2) {
        return source.retainedSlice(i, i2);
    }

    @Override
    public ByteBuf duplicate() {
        return source.duplicate();
    }

    @Override
    public ByteBuf retainedDuplicate() {
        return source.retainedDuplicate();
    }

    @Override
    public int nioBufferCount() {
        return source.nioBufferCount();
    }

    @Override
    public ByteBuffer nioBuffer() {
        return source.nioBuffer();
    }

    @Override
    public ByteBuffer nioBuffer(int i, int i2) {
        return source.nioBuffer(i, i2);
    }

    @Override
    public ByteBuffer internalNioBuffer(int i, int i2) {
        return source.internalNioBuffer(i, i2);
    }

    @Override
    public ByteBuffer[] nioBuffers() {
        return source.nioBuffers();
    }

    @Override
    public ByteBuffer[] nioBuffers(int i, int i2) {
        return source.nioBuffers(i, i2);
    }

    @Override
    public boolean hasArray() {
        return source.hasArray();
    }

    @Override
    public byte[] array() {
        return source.array();
    }

    @Override
    public int arrayOffset() {
        return source.arrayOffset();
    }

    @Override
    public boolean hasMemoryAddress() {
        return source.hasMemoryAddress();
    }

    @Override
    public long memoryAddress() {
        return source.memoryAddress();
    }

    @Override
    public String toString(Charset charset) {
        return source.toString(charset);
    }

    @Override
    public String toString(int i, int i2, Charset charset) {
        return source.toString(i, i2, charset);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return source.equals(o);
    }

    @Override
    public int compareTo(ByteBuf buf) {
        return source.compareTo(buf);
    }

    @Override
    public String toString() {
        return source.toString();
    }

    @Override
    public ByteBuf retain(int i) {
        return source.retain(i);
    }

    @Override
    public ByteBuf retain() {
        return source.retain();
    }

    @Override
    public ByteBuf touch() {
        return source.touch();
    }

    @Override
    public ByteBuf touch(Object o) {
        return source.touch(o);
    }

    @Override
    public int refCnt() {
        return source.refCnt();
    }

    @Override
    public boolean release() {
        return source.release();
    }

    @Override
    public boolean release(int i) {
        return source.release(i);
    }
}
