/*
 * Exercises AiSchematicIO directly. fromRoot parses a root tag built in memory with
 * TestHost.Schem, and load reads a key from the ai_schematics folder under the test directory.
 * Each result is checked through error(), ok(), blueprint(), massKg() or devices(). The error
 * strings are matched exactly, so rewording them breaks these tests. One case runs the aipreview
 * command to see the mass reach the screen as weight.
 */
package com.yourname.aipreview.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.yourname.aipreview.TestHost;
import com.yourname.aipreview.TestHost.Schem;
import com.yourname.aipreview.blueprint.AircraftBlueprint;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: AiSchematicIO's rules for content, names, mass, copycat materials, proxies and device counts. */
class AiSchematicIOTest {
    @TempDir
    Path dir;

    @Test
    void contentWithoutSolidBlocksOrFileFails() throws Exception {
        TestHost host = new TestHost(dir);
        CompoundTag noData = new CompoundTag();
        noData.m_128365_("schematicsContent", new CompoundTag());
        // schematicsContent is present but holds no palette or block data.
        assertEquals("缺少 offset_palette / block_data", AiSchematicIO.fromRoot(noData, "k").error());
        // A Schem with no blocks has an empty palette.
        assertEquals("调色板为空", AiSchematicIO.fromRoot(new Schem().root(), "k").error());
        // A box made only of air has no solid blocks.
        assertEquals("无实体方块",
                AiSchematicIO.fromRoot(new Schem().box(0, 0, 0, 1, 1, 1, "minecraft:air").root(), "k").error());
        assertEquals("文件不存在: nope", AiSchematicIO.load("nope").error());
        Files.createDirectories(dir.resolve("ai_schematics"));
        // A file that is not gzip fails to load.
        Files.writeString(dir.resolve("ai_schematics/junk.nbt"), "not gzip");
        assertFalse(AiSchematicIO.load("junk").ok());
        // The host writes a key that leads out of the folder, and load refuses it.
        host.write("../outside", new Schem().block(0, 0, 0, "minecraft:stone", "").root());
        assertFalse(AiSchematicIO.load("../outside").ok());
    }

    @Test
    void schematicsKeyNamesTheBlueprint() {
        // The name is namespace-hyphen-name, or just the name when the namespace is empty; an
        // empty name falls back to the key passed to fromRoot.
        assertEquals("ai-big_jet", named("ai", "big_jet"));
        assertEquals("big_jet", named("", "big_jet"));
        assertEquals("file", named("ai", ""));
    }

    @Test
    void massOfEachNumberTypeIsReadAndSetsTheWeight() throws Exception {
        // mass.kg is read as a double, float, long or int, and a string gives NaN; 250.5 is exact
        // in float, so the equality holds.
        assertEquals(1500.5, mass(m -> m.m_128347_("kg", 1500.5)));
        assertEquals(250.5, mass(m -> m.m_128350_("kg", 250.5F)));
        // Seven billion is beyond int range, so a long must be read as a long.
        assertEquals(7_000_000_000L, mass(m -> m.m_128356_("kg", 7_000_000_000L)));
        assertEquals(25_000, mass(m -> m.m_128405_("kg", 25_000)));
        assertEquals(Double.NaN, mass(m -> m.m_128359_("kg", "heavy")));

        TestHost host = new TestHost(dir);
        CompoundTag m = new CompoundTag();
        m.m_128405_("kg", 25_000);
        host.write("w", new Schem().block(0, 0, 0, "minecraft:stone", "").put("mass", m).root());
        // 25,000 kg shows as 25 t.
        assertEquals(25, TestHost.shown(host.run("aipreview")).weightTons);
    }

    @Test
    void copycatMaterialLandsOnItsBlockDespiteTheOffset() {
        // The entities at (100, 64, 200) and (101, 64, 200) line up with the panels at (0, 0, 0)
        // and (1, 0, 0); the panel at (0, 1, 0) has no entity.
        AircraftBlueprint bp = AiSchematicIO.fromRoot(new Schem()
                .block(0, 0, 0, "create:copycat_panel", "facing=up")
                .block(1, 0, 0, "create:copycat_panel", "facing=up")
                .block(0, 1, 0, "create:copycat_panel", "facing=up")
                .block(2, 0, 0, "minecraft:stone", "")
                .be(100, 64, 200, "create:copycat", material("minecraft:oak_planks"))
                .be(101, 64, 200, "create:copycat", material("minecraft:iron_block"))
                .root(), "c").blueprint();

        assertEquals("minecraft:oak_planks", entry(bp, 0, 0).beTag().m_128461_("previewMaterial"));
        assertEquals("minecraft:iron_block", entry(bp, 1, 0).beTag().m_128461_("previewMaterial"));
        // A copycat with no matching entity gets no tag at all, while plain stone gets
        // previewMaterial set to its own id.
        assertNull(entry(bp, 0, 1).beTag());
        assertEquals("minecraft:stone", entry(bp, 2, 0).beTag().m_128461_("previewMaterial"));
    }

    @Test
    void missingModBlocksGetProxiesAndDevicesAreCounted() {
        // A cannon controller whose tag holds saveloads, so it counts towards cannonSaveloads.
        CompoundTag cannon = new CompoundTag();
        cannon.m_128365_("saveloads", new CompoundTag());
        AiSchematicIO.Loaded l = AiSchematicIO.fromRoot(new Schem()
                .block(0, 0, 0, "x:orange_plate", "")
                .block(1, 0, 0, "x:light_gray_thing", "")
                .block(2, 0, 0, "x:gray_thing", "")
                .box(0, 1, 0, 2, 1, 0, "taov_core:counterweight")
                .block(0, 2, 0, "taov_core:flammable_critical_area", "")
                .be(0, 3, 0, "taov_core:ai_big_cannon_controller", cannon)
                .root(), "p");

        // Unknown ids become proxies by colour word; light_gray_thing must not fall into the gray
        // proxy even though its name contains gray.
        assertSame(Blocks.f_50543_, block(l.blueprint(), 0, 0));
        assertSame(Blocks.f_50498_, block(l.blueprint(), 1, 0));
        assertSame(Blocks.f_50497_, block(l.blueprint(), 2, 0));
        // The 3×1×1 box holds three counterweights.
        assertEquals(3, l.devices().counterweights);
        assertEquals(1, l.devices().flammableAreas);
        assertEquals(1, l.devices().cannonSaveloads.size());
    }

    private static String named(String ns, String name) {
        // Builds a one-stone root carrying a schematicsKey with the given namespace and name, and
        // returns the parsed blueprint's name.
        CompoundTag root = new Schem().block(0, 0, 0, "minecraft:stone", "").root();
        CompoundTag key = new CompoundTag();
        key.m_128359_("namespace", ns);
        key.m_128359_("name", name);
        root.m_128365_("schematicsKey", key);
        return AiSchematicIO.fromRoot(root, "file").blueprint().name;
    }

    private static double mass(Consumer<CompoundTag> fill) {
        CompoundTag m = new CompoundTag();
        fill.accept(m);
        // Parses a one-stone root whose mass tag was filled by the caller and returns massKg.
        return AiSchematicIO.fromRoot(new Schem().block(0, 0, 0, "minecraft:stone", "").put("mass", m).root(), "m")
                .massKg();
    }

    private static CompoundTag material(String id) {
        CompoundTag name = new CompoundTag();
        name.m_128359_("Name", id);
        CompoundTag be = new CompoundTag();
        be.m_128365_("Material", name);
        return be;
    }

    private static AircraftBlueprint.BlockEntry entry(AircraftBlueprint bp, int x, int y) {
        // Finds the block at (x, y, 0) and throws if none is there.
        return bp.blocks.stream().filter(e -> e.x() == x && e.y() == y && e.z() == 0).findFirst().orElseThrow();
    }

    private static Block block(AircraftBlueprint bp, int x, int y) {
        return entry(bp, x, y).state().m_60734_();
    }
}
