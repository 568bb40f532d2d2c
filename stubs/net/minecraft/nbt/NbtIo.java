// Stand-in for Minecraft 1.20.1's NbtIo (SRG names), built only for running the mod outside the game.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import net.kyori.adventure.nbt.BinaryTagIO;

/** Binary NBT I/O; the byte-level work is done by adventure-nbt. */
public class NbtIo {
    private NbtIo() {
    }

    /**
     * readCompressed: GZIP binary NBT whose root is a named compound (name ignored), no size limit.
     * Non-gzip input gives a ZipException; the stream is closed.
     */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        try (in) {
            return AdventureNbt.fromAdventure(BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP));
        }
    }

    /** Stand-in only (vanilla NbtIo.write): writes {@code tag} as a root compound named "". */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        BinaryTagIO.writer().write(AdventureNbt.toAdventure(tag), out);
    }

    /**
     * Stand-in only (vanilla NbtIo.read with an NbtAccounter): reads a named root compound,
     * failing with an IOException once more than {@code maxBytes} bytes have been read.
     */
    public static CompoundTag read(DataInput in, long maxBytes) throws IOException {
        return AdventureNbt.fromAdventure(BinaryTagIO.reader(maxBytes).read(in));
    }
}
