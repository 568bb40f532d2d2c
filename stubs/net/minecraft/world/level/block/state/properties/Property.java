// Stand-in for Minecraft 1.20.1's Property (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block-state property with a fixed, ordered set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    /** getName: the property name, e.g. "facing". */
    public String m_61708_() {
        return name;
    }

    /** getName(value): the value's serialized name, e.g. "north", "true", "3". */
    public abstract String m_6940_(T value);

    /** getPossibleValues, in declaration order. */
    public abstract Collection<T> m_6908_();

    /** getValue(name): the value whose serialized name is {@code name}, empty if none. */
    public abstract Optional<T> m_6215_(String name);

    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && p.getClass() == getClass() && name.equals(p.name)
            && m_6908_().equals(p.m_6908_());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + m_6908_().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}";
    }
}
