// Stand-in for Minecraft 1.20.1's ByteTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    Number number() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
