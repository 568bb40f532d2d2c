// Stand-in for Minecraft 1.20.1's Block (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;

/**
 * A block type: its properties (with defaults), strength, map colour and render shape. The
 * constructor builds one interned BlockState per combination of property values.
 */
public class Block {
    private final MapColor mapColor;
    private final float destroyTime;
    private final float explosionResistance;
    private final RenderShape renderShape;
    private final boolean air;
    private final BlockState defaultState;

    /**
     * Stand-in constructor (blocks come from BuiltInRegistries' blocks.txt). {@code defaults}
     * maps each property of the block, in order, to its default value.
     */
    public Block(MapColor mapColor, float destroyTime, float explosionResistance, RenderShape renderShape,
                 boolean air, Map<Property<?>, Comparable<?>> defaults) {
        this.mapColor = mapColor;
        this.destroyTime = destroyTime;
        this.explosionResistance = explosionResistance;
        this.renderShape = renderShape;
        this.air = air;
        List<Property<?>> props = new ArrayList<>(defaults.keySet());
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            if (!p.m_6908_().contains(defaults.get(p))) {
                throw new IllegalArgumentException("Default " + defaults.get(p) + " is not a value of " + p);
            }
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, BlockState> table = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            table.put(values, new BlockState(this, values, table));
        }
        this.defaultState = table.get(defaults);
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    /** getName: translatable "block.namespace.path". */
    public MutableComponent m_49954_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return Component.m_237115_("block." + id.m_135827_() + "." + id.m_135815_());
    }

    /** getExplosionResistance */
    public float m_7325_() {
        return explosionResistance;
    }

    /** Stand-in only: destroy time (hardness), read by BlockState.m_60800_. */
    public float destroyTime() {
        return destroyTime;
    }

    /** Stand-in only: map colour, read by BlockState.m_284242_. */
    public MapColor mapColor() {
        return mapColor;
    }

    /** Stand-in only: render shape, read by BlockState.m_60799_. */
    public RenderShape renderShape() {
        return renderShape;
    }

    /** Stand-in only: true for the air blocks, read by BlockState.m_60795_. */
    public boolean isAir() {
        return air;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
