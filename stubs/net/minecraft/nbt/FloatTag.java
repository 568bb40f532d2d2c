// Stand-in for Minecraft 1.20.1's FloatTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    final float value;

    FloatTag(float value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
