/*
 * Checks the parser behind the NBT x-ray box, which accepts a plain block id or an SNBT compound
 * with a name and properties. Parsed matchers are tested against registry states changed with the
 * with helper. Inputs that do not name a real, non-air block must parse to null.
 */
package com.yourname.aipreview.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.junit.jupiter.api.Test;

/** BlockNbtMatcher: the input forms of the NBT x-ray box. */
class BlockNbtMatcherTest {
    static BlockState state(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id)).m_49966_();
    }

    static BlockState with(BlockState s, String name, String value) {
        for (Property<?> p : s.m_61147_()) {
            // Raw casts are needed because the property's value type is unknown here; an unknown
            // property name throws IllegalArgumentException, and an unparsable value throws from
            // orElseThrow.
            if (p.m_61708_().equals(name)) return s.m_61124_((Property) p, (Comparable) p.m_6215_(value).orElseThrow());
        }
        throw new IllegalArgumentException(name);
    }

    @Test
    void parsesIdsAndSnbt() {
        BlockState stone = state("minecraft:stone"), stairs = state("minecraft:stone_stairs");
        // Surrounding spaces are trimmed and a bare id means the minecraft namespace.
        assertTrue(BlockNbtMatcher.parse(" stone ").matches(stone));
        // Id matching ignores case.
        assertTrue(BlockNbtMatcher.parse("minecraft:STONE").matches(stone));
        assertFalse(BlockNbtMatcher.parse("stone").matches(state("minecraft:iron_block")));
        assertTrue(BlockNbtMatcher.parse("create:blaze_burner").matches(state("create:blaze_burner")));

        BlockNbtMatcher east = BlockNbtMatcher.parse("{Name:\"minecraft:stone_stairs\",Properties:{facing:\"EAST\"}}");
        // The property value "EAST" matches the state's lowercase east.
        assertTrue(east.matches(with(stairs, "facing", "east")));
        // The default stairs state is not facing east, so it does not match.
        assertFalse(east.matches(stairs));
        // matchesAny also tests the map's states, so a match in the material entry is enough.
        assertTrue(east.matchesAny(stone, Map.of("material", with(stairs, "facing", "east"))));
        // A property the block does not have never matches.
        assertFalse(BlockNbtMatcher.parse("{Name:\"minecraft:stone_stairs\",Properties:{axis:\"x\"}}").matches(stairs));
        BlockNbtMatcher wet = BlockNbtMatcher.parse("{Name:\"minecraft:stone_stairs\",Properties:{waterlogged:true}}");
        assertTrue(wet.matches(with(stairs, "waterlogged", "true")));
        assertFalse(wet.matches(stairs));
        // The key id is accepted in place of Name, and empty Properties match any axis.
        BlockNbtMatcher log = BlockNbtMatcher.parse("{id:\"minecraft:oak_log\",Properties:{}}");
        assertTrue(log.matches(with(state("minecraft:oak_log"), "axis", "z")));
        assertEquals("minecraft:oak_log", log.describe());
        assertFalse(log.matches(state("minecraft:air")));

        // Rejected inputs: null, blank, truncated SNBT, an empty name, illegal characters, air in
        // both forms, an unknown id and an unknown namespace.
        for (String bad : new String[]{null, " ", "{Name:", "{Name:\"\"}", "bad id!", "air", "minecraft:air",
                "minecraft:unobtainium", "{Name:\"nope:block\"}"}) {
            assertNull(BlockNbtMatcher.parse(bad), bad);
        }
    }
}
