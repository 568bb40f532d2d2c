// Stand-in for Minecraft 1.20.1's NumericTag, built only for running the mod outside the game.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

/** Base of the six number tags; holds the conversions CompoundTag's number getters use. */
public abstract class NumericTag implements Tag {
    NumericTag() {
    }

    abstract Number number();

    /** Whole numbers keep their low 32 bits; float/double are floored. */
    int asInt() {
        Number n = number();
        return n instanceof Float || n instanceof Double ? Mth.m_14107_(n.doubleValue()) : n.intValue();
    }

    /** Double is floored, float is cast. */
    long asLong() {
        Number n = number();
        return n instanceof Double ? (long) Math.floor(n.doubleValue()) : n.longValue();
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && number().equals(((NumericTag) o).number());
    }

    @Override
    public int hashCode() {
        return number().hashCode();
    }
}
