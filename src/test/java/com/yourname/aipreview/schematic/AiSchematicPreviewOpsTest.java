/*
 * Checks AiSchematicPreviewOps.select and clearCache through TestHost. Once the aipreview command
 * has opened the screen, select sets the player's selection, and TestHost.screen() returns the
 * screen whose snapshot is read. Parsed files are cached by modification time, so a rewrite that
 * keeps the old mtime shows no change until clearCache.
 */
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

/** Job 18 (select, clearCache), the mtime cache and an empty folder. */
class AiSchematicPreviewOpsTest {
    @TempDir
    Path dir;

    @Test
    void selectWrapsAndClearCacheParsesAgain() throws Exception {
        TestHost host = new TestHost(dir);
        // Files a, b and c hold 1, 2 and 3 stones, so the block count tells them apart.
        host.write("a", stones(1));
        host.write("b", stones(2));
        Path c = host.write("c", stones(3));
        host.run("aipreview");

        // -1, 2 and 5 all select c, index 2 of three keys, so select takes an index modulo the key
        // count rather than a step.
        AiSchematicPreviewOps.select(host.player, -1);
        assertEquals("c", shown().selectedKey);
        assertEquals(3, shown().blockCount);
        // Rewrites c with 5 stones but restores its old mtime, so the cache still serves the
        // 3-block parse.
        FileTime t = Files.getLastModifiedTime(c);
        host.write("c", stones(5));
        Files.setLastModifiedTime(c, t);
        AiSchematicPreviewOps.select(host.player, 2);
        assertEquals(3, shown().blockCount);
        // After clearCache the file is parsed again and shows 5 blocks.
        AiSchematicPreviewOps.clearCache();
        AiSchematicPreviewOps.select(host.player, 5);
        assertEquals("c", shown().selectedKey);
        assertEquals(5, shown().blockCount);
    }

    @Test
    void anEmptyFolderSelectsNoBlueprint() throws Exception {
        TestHost host = new TestHost(dir);
        Files.createDirectories(dir.resolve("ai_schematics"));
        // A file named just .nbt and a .txt file are not blueprint keys.
        Files.writeString(dir.resolve("ai_schematics/.nbt"), "");
        Files.writeString(dir.resolve("ai_schematics/notes.txt"), "");
        host.run("aipreview");
        // Selecting in an empty list shows the no-blueprint name and no keys.
        AiSchematicPreviewOps.select(host.player, 3);
        assertEquals("无蓝图", shown().displayName);
        assertTrue(shown().keys.isEmpty());
    }

    private static CompoundTag stones(int n) {
        // n stones in a row along x.
        return new TestHost.Schem().box(0, 0, 0, n - 1, 0, 0, "minecraft:stone").root();
    }

    private static AiSchematicPreviewSnapshot shown() throws Exception {
        // Snapshot of the screen TestHost currently has open.
        return TestHost.shown(TestHost.screen());
    }
}
