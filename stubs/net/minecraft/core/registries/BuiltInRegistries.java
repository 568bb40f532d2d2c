// Stand-in for Minecraft 1.20.1's BuiltInRegistries (SRG names), built only for running the mod outside the game.
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StringProperty;
import net.minecraft.world.level.material.MapColor;

/** The block and block-entity-type registries, filled from the classpath file blocks.txt (format in its header). */
public class BuiltInRegistries {
    private static final String BLOCK_LIST = "/net/minecraft/core/registries/blocks.txt";

    /** BLOCK: defaulted to minecraft:air. */
    public static final DefaultedRegistry<Block> f_256975_;
    /** BLOCK_ENTITY_TYPE: not defaulted. */
    public static final Registry<BlockEntityType<?>> f_257049_;

    static {
        DefaultedMapRegistry<Block> blocks = new DefaultedMapRegistry<>(new ResourceLocation("minecraft", "air"));
        MapRegistry<BlockEntityType<?>> types = new MapRegistry<>();
        // Unlike the game, where blocks and block entity types are registered from Java code, this
        // stub fills both registries from a text file when the class first loads; a missing file,
        // a bad line or a missing air entry makes class initialisation fail, naming the line where
        // it can.
        try (InputStream in = BuiltInRegistries.class.getResourceAsStream(BLOCK_LIST)) {
            if (in == null) throw new IllegalStateException(BLOCK_LIST + " is not on the classpath");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    loadBlock(line, blocks, types);
                } catch (RuntimeException e) {
                    throw new IllegalStateException(BLOCK_LIST + " line " + lineNo + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (blocks.byId.get(blocks.defaultId) == null) throw new IllegalStateException(BLOCK_LIST + " lacks minecraft:air");
        f_256975_ = blocks;
        f_257049_ = types;
    }

    private BuiltInRegistries() {
    }

    private static void loadBlock(String line, MapRegistry<Block> blocks, MapRegistry<BlockEntityType<?>> types) {
        String[] f = line.split("\\s+");
        if (f.length < 4) throw new IllegalArgumentException("need id, map colour, destroy time, explosion resistance");
        ResourceLocation id = new ResourceLocation(f[0]);
        MapColor color = MapColor.byName(f[1]);
        if (color == null) throw new IllegalArgumentException("unknown map colour " + f[1]);
        float destroy = Float.parseFloat(f[2]);
        float resistance = Float.parseFloat(f[3]);
        boolean air = false;
        RenderShape shape = null;
        ResourceLocation beType = null;
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (int i = 4; i < f.length; i++) {
            String opt = f[i];
            int eq = opt.indexOf('=');
            if (opt.equals("air")) {
                air = true;
            } else if (eq < 0) {
                throw new IllegalArgumentException("unknown option " + opt);
            } else if (opt.startsWith("be=")) {
                beType = new ResourceLocation(opt.substring(3));
            } else if (opt.startsWith("render=")) {
                shape = RenderShape.valueOf(opt.substring(7));
            } else {
                addProperty(opt.substring(0, eq), List.of(opt.substring(eq + 1).split("\\|")), defaults);
            }
        }
        if (shape == null) shape = air ? RenderShape.INVISIBLE : RenderShape.MODEL;
        blocks.register(id, new Block(color, destroy, resistance, shape, air, defaults));
        // Block entity types here carry no data and exist only because some block's be= option
        // names them; later blocks naming the same id share that first entry.
        if (beType != null && types.byId.get(beType) == null) types.register(beType, new BlockEntityType<>());
    }

    /** true|false -> BooleanProperty, all integers -> IntegerProperty (min..max), else StringProperty. */
    private static void addProperty(String name, List<String> values, Map<Property<?>, Comparable<?>> defaults) {
        String first = values.get(0);
        if (values.size() == 2 && values.contains("true") && values.contains("false")) {
            defaults.put(new BooleanProperty(name), Boolean.valueOf(first));
        } else if (values.stream().allMatch(v -> v.matches("\\d+"))) {
            List<Integer> ints = new ArrayList<>();
            for (String v : values) ints.add(Integer.parseInt(v));
            int min = ints.stream().min(Integer::compare).orElseThrow();
            int max = ints.stream().max(Integer::compare).orElseThrow();
            defaults.put(new IntegerProperty(name, min, max), ints.get(0));
        } else {
            defaults.put(new StringProperty(name, values), first);
        }
    }

    /** A registry backed by an id map and a value map. */
    private static class MapRegistry<T> implements Registry<T> {
        final Map<ResourceLocation, T> byId = new HashMap<>();
        final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

        void register(ResourceLocation id, T value) {
            if (byId.putIfAbsent(id, value) != null) throw new IllegalArgumentException("duplicate id " + id);
            byValue.put(value, id);
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            return byValue.get(value);
        }

        @Override
        public T m_7745_(ResourceLocation id) {
            return id == null ? null : byId.get(id);
        }

        @Override
        public HolderGetter<T> m_255303_() {
            return id -> Optional.ofNullable(byId.get(id));
        }
    }

    /** getKey/get fall back to the default entry; the lookup does not. */
    private static final class DefaultedMapRegistry<T> extends MapRegistry<T> implements DefaultedRegistry<T> {
        final ResourceLocation defaultId;

        DefaultedMapRegistry(ResourceLocation defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            ResourceLocation id = super.m_7981_(value);
            return id != null ? id : defaultId;
        }

        @Override
        public T m_7745_(ResourceLocation id) {
            T value = super.m_7745_(id);
            return value != null ? value : byId.get(defaultId);
        }
    }
}
