package com.yourname.aipreview.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.aipreview.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 18 (select, clearCache) and the server rules behind jobs 2 and 3: name resolution and the mtime cache. */
class AiSchematicPreviewOpsTest {
    @TempDir
    Path dir;

    @Test
    void selectWrapsAndClearCacheParsesAgain() throws Exception {
        TestHost host = new TestHost(dir);
        host.write("a", stones(1));
        host.write("b", stones(2));
        Path c = host.write("c", stones(3));
        host.run("aipreview");

        AiSchematicPreviewOps.select(host.player, -1);
        assertEquals("c", shown().selectedKey);
        assertEquals(3, shown().blockCount);
        FileTime t = Files.getLastModifiedTime(c);
        host.write("c", stones(5));
        Files.setLastModifiedTime(c, t);
        AiSchematicPreviewOps.select(host.player, 2);
        assertEquals(3, shown().blockCount);
        AiSchematicPreviewOps.clearCache();
        AiSchematicPreviewOps.select(host.player, 5);
        assertEquals("c", shown().selectedKey);
        assertEquals(5, shown().blockCount);
    }

    @Test
    void nameResolvesExactKeyThenLiveShipThenFuzzyThenNotFound() throws Exception {
        TestHost host = new TestHost(dir);
        host.write("Boat", stones(1));
        host.write("ai-big_jet", stones(2));
        LiveShipPreviewTest.ship(host, 1, "boat", 1000, 1, 0);
        LiveShipPreviewTest.ship(host, 2, "jet", 2000, 1, 0);
        host.run("aipreview");

        AiSchematicPreviewOps.selectKey(host.player, "BOAT");
        assertEquals("Boat", shown().selectedKey);
        AiSchematicPreviewOps.selectKey(host.player, "jet");
        assertEquals("live:jet", shown().selectedKey);
        assertEquals("live:jet", shown().keys.get(0));
        AiSchematicPreviewOps.selectKey(host.player, "big jet");
        assertEquals("ai-big_jet", shown().selectedKey);
        assertEquals("", shown().error);
        AiSchematicPreviewOps.selectKey(host.player, "zzz");
        assertEquals("ai-big_jet", shown().selectedKey);
        assertTrue(shown().error.startsWith("未找到") && shown().error.endsWith(": zzz"), shown().error);
    }

    @Test
    void editedFileIsParsedAgainAndAnEmptyFolderHasNoBlueprint() throws Exception {
        TestHost host = new TestHost(dir);
        Files.createDirectories(dir.resolve("ai_schematics"));
        Files.writeString(dir.resolve("ai_schematics/.nbt"), "");
        Files.writeString(dir.resolve("ai_schematics/notes.txt"), "");
        host.run("aipreview");
        AiSchematicPreviewOps.select(host.player, 3);
        assertEquals("无蓝图", shown().displayName);
        assertTrue(shown().keys.isEmpty());

        Path s = host.write("s", stones(1));
        AiSchematicPreviewOps.select(host.player, 0);
        assertEquals(1, shown().blockCount);
        FileTime t = Files.getLastModifiedTime(s);
        host.write("s", stones(4));
        Files.setLastModifiedTime(s, FileTime.fromMillis(t.toMillis() + 2000));
        AiSchematicPreviewOps.select(host.player, 0);
        assertEquals(4, shown().blockCount);
    }

    private static CompoundTag stones(int n) {
        return new TestHost.Schem().box(0, 0, 0, n - 1, 0, 0, "minecraft:stone").root();
    }

    private static AiSchematicPreviewSnapshot shown() throws Exception {
        return TestHost.shown(TestHost.screen());
    }
}
