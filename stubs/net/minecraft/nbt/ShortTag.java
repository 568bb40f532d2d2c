// Stand-in for Minecraft 1.20.1's ShortTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    final short value;

    ShortTag(short value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 2;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
