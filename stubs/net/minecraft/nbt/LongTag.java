// Stand-in for Minecraft 1.20.1's LongTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
