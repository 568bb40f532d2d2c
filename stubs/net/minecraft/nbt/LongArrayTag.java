// Stand-in for Minecraft 1.20.1's LongArrayTag, built only for running the mod outside the game.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Unlike Minecraft's LongArrayTag, which is a list of LongTag with a public constructor, this stub
 * has neither element access nor a public constructor.
 */
public final class LongArrayTag implements Tag {
    final long[] value;

    LongArrayTag(long[] value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 12;
    }

    @Override
    public Tag m_6426_() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(value[i]).append('L');
        }
        return sb.append(']').toString();
    }
}
