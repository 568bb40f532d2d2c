// Stand-in for Minecraft 1.20.1's enum/direction properties, built only for running the mod outside the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in only: takes the place of vanilla's EnumProperty/DirectionProperty, holding the values'
 * serialized names (e.g. "north", "bottom") as plain strings.
 */
public class StringProperty extends Property<String> {
    private final List<String> values;

    public StringProperty(String name, List<String> values) {
        super(name);
        if (values.isEmpty()) throw new IllegalArgumentException("No values for " + name);
        this.values = List.copyOf(values);
    }

    @Override
    public String m_6940_(String value) {
        return value;
    }

    @Override
    public Collection<String> m_6908_() {
        return values;
    }

    @Override
    public Optional<String> m_6215_(String name) {
        return values.contains(name) ? Optional.of(name) : Optional.empty();
    }
}
