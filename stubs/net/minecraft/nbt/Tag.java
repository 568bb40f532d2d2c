// Stand-in for Minecraft 1.20.1's Tag (SRG names), built only for running the mod outside the game.
package net.minecraft.nbt;

/** An NBT value; toString() gives its SNBT text. */
public interface Tag {
    /** getId: the NBT type id (1 byte .. 12 long[]). */
    byte m_7060_();

    /** copy: deep copy (immutable value tags may return themselves). */
    Tag m_6426_();
}
