// Stand-in for Minecraft 1.20.1's IntTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
