// Stand-in for Minecraft 1.20.1's DoubleTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
