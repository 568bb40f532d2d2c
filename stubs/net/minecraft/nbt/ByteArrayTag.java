// Stand-in for Minecraft 1.20.1's ByteArrayTag, built only for running the mod outside the game.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Unlike Minecraft's ByteArrayTag, which is a list of ByteTag with a public constructor, this stub
 * has neither element access nor a public constructor.
 */
public final class ByteArrayTag implements Tag {
    final byte[] value;

    ByteArrayTag(byte[] value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 7;
    }

    @Override
    public Tag m_6426_() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(value[i]).append('B');
        }
        return sb.append(']').toString();
    }
}
