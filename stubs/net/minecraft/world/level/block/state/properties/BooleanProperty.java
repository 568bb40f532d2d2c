// Stand-in for Minecraft 1.20.1's BooleanProperty (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class BooleanProperty extends Property<Boolean> {
    private static final List<Boolean> VALUES = List.of(true, false);

    /** Stand-in constructor (vanilla uses BooleanProperty.create). */
    public BooleanProperty(String name) {
        super(name);
    }

    @Override
    public String m_6940_(Boolean value) {
        return value.toString();
    }

    @Override
    public Collection<Boolean> m_6908_() {
        return VALUES;
    }

    @Override
    public Optional<Boolean> m_6215_(String name) {
        return "true".equals(name) || "false".equals(name) ? Optional.of(Boolean.valueOf(name)) : Optional.empty();
    }
}
