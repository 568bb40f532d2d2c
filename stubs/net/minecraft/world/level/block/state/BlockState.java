// Stand-in for Minecraft 1.20.1's BlockState (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;

/**
 * A block plus one value per property. States are interned per block (one instance per value
 * combination), so == and equals agree.
 */
public class BlockState {
    private static final List<String> HORIZONTAL = List.of("north", "east", "south", "west");

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> siblings;

    /**
     * Stand-in constructor, called by Block: {@code siblings} is the block's shared table of all
     * its states, keyed by their value maps.
     */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values,
                      Map<Map<Property<?>, Comparable<?>>, BlockState> siblings) {
        this.block = block;
        this.values = values;
        this.siblings = siblings;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir: air, cave_air, void_air. */
    public boolean m_60795_() {
        return block.isAir();
    }

    /** getRenderShape */
    public RenderShape m_60799_() {
        return block.renderShape();
    }

    /** getMapColor: the block's map colour. */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return block.mapColor();
    }

    /** getDestroySpeed: the block's destroy time (hardness). */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.destroyTime();
    }

    /** getProperties: unmodifiable view. */
    public Collection<Property<?>> m_61147_() {
        return Collections.unmodifiableCollection(values.keySet());
    }

    /** getValue: IllegalArgumentException if the state lacks the property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }

    /** setValue: the sibling state with {@code property} set to {@code value}. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block
                + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
        key.put(property, value);
        return siblings.get(key);
    }

    /**
     * rotate: turns a "facing"/"horizontal_facing" value among north/east/south/west (up/down stay)
     * and swaps axis x/z for quarter turns; other properties and blocks are unchanged.
     */
    public BlockState m_60717_(Rotation rotation) {
        int steps = switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
        };
        if (steps == 0) return this;
        BlockState out = this;
        for (Property<?> p : values.keySet()) {
            String name = p.m_61708_();
            String v = valueName(p);
            if ((name.equals("facing") || name.equals("horizontal_facing")) && HORIZONTAL.contains(v)) {
                out = out.withName(p, HORIZONTAL.get((HORIZONTAL.indexOf(v) + steps) % 4));
            } else if (name.equals("axis") && steps != 2 && (v.equals("x") || v.equals("z"))) {
                out = out.withName(p, v.equals("x") ? "z" : "x");
            }
        }
        return out;
    }

    private <T extends Comparable<T>> String valueName(Property<T> p) {
        return p.m_6940_(m_61143_(p));
    }

    /** The state with {@code p} set to the value named {@code name}, or this state. */
    private <T extends Comparable<T>> BlockState withName(Property<T> p, String name) {
        return p.m_6215_(name).map(v -> m_61124_(p, v)).orElse(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Property<?> p : values.keySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(p.m_61708_()).append('=').append(valueName(p));
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
