/*
 * End-to-end tests of /aipreview, run through TestHost against a temporary game directory. The
 * first test writes two schematics, runs the command, reads the screen's snapshot back by
 * reflection and renders the screen into an image to check that the hull was drawn. The second
 * test runs the command with no schematic folder and checks the empty snapshot, its error message
 * and the folder path.
 */
package com.yourname.aipreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.aipreview.client.screen.AiSchematicPreviewScreen;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: /aipreview lists the schematics, loads the first and opens the screen on it. */
class OpenPreviewTest {
    /**
     * JUnit gives each test a fresh temporary directory, so no schematic files carry over between
     * tests.
     */
    @TempDir
    Path dir;

    @Test
    void commandOpensTheScreenOnTheFirstSchematic() throws Exception {
        TestHost host = new TestHost(dir);
        // Written second in the listing order, though first on disk. The expected key order below
        // depends on how names are sorted, not on file creation order.
        host.write("b-second", new TestHost.Schem().box(0, 0, 0, 2, 0, 2, "minecraft:stone").root());
        host.write("A-first_ship", new TestHost.Schem().box(0, 0, 0, 3, 1, 4, "minecraft:iron_block").root());

        AiSchematicPreviewScreen screen = host.run("aipreview");

        assertNotNull(screen);
        AiSchematicPreviewSnapshot snap = TestHost.shown(screen);
        // "A-first_ship" comes before "b-second", and it is the entry that gets selected.
        assertEquals(List.of("A-first_ship", "b-second"), snap.keys);
        assertEquals("A-first_ship", snap.selectedKey);
        // The display name expected here drops the "A-" prefix and turns the underscore into a
        // space.
        assertEquals("first ship", snap.displayName);
        // box includes both corners, so x 0..3, y 0..1 and z 0..4 give 4 × 2 × 5 = 40 blocks.
        assertEquals(40, snap.blockCount);
        assertTrue(snap.infoLine.startsWith("4×2×5 · 40块"), snap.infoLine);
        assertTrue(snap.infoLine.contains(" · 火"), snap.infoLine);
        assertTrue(snap.mesh3d.count() > 0);

        BufferedImage image = new BufferedImage(screen.f_96543_, screen.f_96544_, BufferedImage.TYPE_INT_ARGB);
        screen.m_88315_(new GuiGraphics(image), 0, 0, 0F);
        // The 3D view draws the hull over the blueprint plate at the stage's projection centre.
        assertTrue((image.getRGB(504, 231) & 0xFFFFFF) != 0x486E92);
    }

    @Test
    void noFolderShowsTheEmptySnapshotWithThePath() throws Exception {
        // The schematic folder is never created, so the command finds no files.
        AiSchematicPreviewSnapshot snap = TestHost.shown(new TestHost(dir).run("aipreview"));

        assertEquals("无蓝图", snap.displayName);
        assertTrue(snap.error.startsWith("未找到 ai_schematics/*.nbt"));
        // The info line shows the absolute folder path that was searched.
        assertEquals("目录: " + dir.resolve("ai_schematics"), snap.infoLine);
    }
}
