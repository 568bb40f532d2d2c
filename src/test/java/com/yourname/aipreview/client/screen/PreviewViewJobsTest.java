/*
 * Checks what the preview screen receives for a parsed schematic, how the 3D view answers dragging
 * and m_6050_ with and without shift, and how the armor panel works. Clicks, rendering and
 * reflection come from PreviewScreenJobsTest's helpers, so the same fixed coordinates apply. The
 * armor test reads the ArmorTestController kept in the screen's armor field and compares its
 * shells against ArmorShellCatalog.all().
 */
package com.yourname.aipreview.client.screen;

import static com.yourname.aipreview.client.screen.PreviewScreenJobsTest.click;
import static com.yourname.aipreview.client.screen.PreviewScreenJobsTest.cube;
import static com.yourname.aipreview.client.screen.PreviewScreenJobsTest.drawArea;
import static com.yourname.aipreview.client.screen.PreviewScreenJobsTest.field;
import static com.yourname.aipreview.client.screen.PreviewScreenJobsTest.nbt;
import static com.yourname.aipreview.client.screen.PreviewScreenJobsTest.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.aipreview.TestHost;
import com.yourname.aipreview.TestHost.Schem;
import com.yourname.aipreview.client.armortest.ArmorShellCatalog;
import com.yourname.aipreview.client.armortest.ArmorShellSpec;
import com.yourname.aipreview.client.armortest.ArmorTestController;
import com.yourname.aipreview.client.armortest.ArmorTestResult;
import com.yourname.aipreview.schematic.AiSchematicMesh;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7, 9 and 11: what the screen receives for a parsed schematic, the 3D view's input, the armor test. */
class PreviewViewJobsTest {
    /**
     * A fresh folder for each test, used as TestHost's root.
     */
    @TempDir
    Path dir;

    @Test
    void parsedDevicesMassMaterialsAndProxiesReachTheScreen() throws Exception {
        TestHost host = new TestHost(dir);
        // A 5×1×7 iron floor (35 blocks) plus six blocks on the layer above makes the 41 blocks
        // and the 5×2×7 size asserted below.
        host.write("a-cruiser", new Schem().box(0, 0, 0, 4, 0, 6, "minecraft:iron_block")
                .block(0, 1, 0, "taov_core:ai_big_cannon_controller", "facing=north")
                .block(1, 1, 0, "taov_core:ai_helm", "facing=north")
                .block(2, 1, 0, "taov_core:counterweight", "")
                .block(3, 1, 0, "taov_core:flammable_critical_area", "")
                .block(4, 1, 0, "create:copycat_panel", "facing=up")
                .block(0, 1, 6, "somemod:orange_armor_plate", "")
                .be(80, 70, 90, "taov_core:ai_big_cannon_controller", nbt("{saveloads:{mode:1}}"))
                .be(81, 70, 90, "taov_core:ai_helm", nbt("{saveloads:{nav:{cruiseSpeed:18.0d}}}"))
                .be(84, 70, 90, "create:copycat", nbt("{Material:{Name:\"minecraft:oak_planks\"}}"))
                .put("mass", nbt("{total:123456.0d}")).root());

        // The copycat material sits at other coordinates and is aligned onto the copycat block.
        AiSchematicPreviewSnapshot snap = TestHost.shown(host.run("aipreview"));

        assertEquals(41, snap.blockCount);
        assertEquals(1, snap.cannonControllers);
        assertEquals(1, snap.counterweights);
        assertEquals(1, snap.flammableAreas);
        // The cruiseSpeed of 18.0, nested under saveloads.nav in the helm's tag, gives 18 knots.
        assertEquals(18, snap.speedKn);
        // A mass total of 123,456 shows as 123 t.
        assertEquals(123, snap.weightTons);
        assertEquals(54, snap.mobilityScore);
        // One cannon controller gives a fire score of 12, the same as in
        // AiSchematicDeviceStatsTest.
        assertTrue(snap.infoLine.startsWith("5×2×7 · 41块 · 123 t · ~18节 · 火12/"), snap.infoLine);
        assertTrue(snap.summary.startsWith("战舰船舵1 火控1"), snap.summary);
        AiSchematicMesh mesh = snap.mesh3d;
        // Block ids of the mesh palette; the unknown somemod orange plate shows up as orange
        // concrete.
        List<String> shapes = Arrays.stream(mesh.palette).map(st -> id(st.m_60734_())).toList();
        assertTrue(shapes.contains("minecraft:orange_concrete"), shapes.toString());
        // The block entities sit at the block coordinates plus (80, 69, 90), so the copycat entity
        // at (84, 70, 90) lands on the panel at (4, 1, 0).
        int copycat = shapes.indexOf("create:copycat_panel");
        assertEquals("minecraft:oak_planks", id(mesh.materialAt(copycat).m_60734_()));
    }

    @Test
    void dragRotatesWheelZoomsShiftWheelPitchesAndXrayShowsTheHiddenCounterweight() throws Exception {
        TestHost host = new TestHost(dir);
        // A solid cube whose centre cell is a counterweight, hidden from view on every side.
        host.write("a-cube", cube("taov_core:counterweight", "minecraft:iron_block").root());
        AiSchematicPreviewScreen s = host.run("aipreview");
        // Colour the x-ray view draws the counterweight in.
        int red = 0xFFFF3040;

        BufferedImage before = render(s);
        // The hidden centre cell projects onto the projection centre at any yaw and pitch.
        assertEquals(red, before.getRGB(504, 231));
        // (639, 431) switches the x-ray off, so the centre shows no red; the second click switches
        // it back.
        click(s, 639, 431);
        assertNotEquals(red, render(s).getRGB(504, 231));
        click(s, 639, 431);

        float yaw = (float) field(s, "viewYaw");
        // Press at the centre, drag 50 pixels right with m_7979_ and release: yaw grows and the
        // image changes.
        s.m_6375_(504, 231, 0);
        s.m_7979_(554, 231, 0, 50, 0);
        s.m_6348_(554, 231, 0);
        BufferedImage turned = render(s);
        assertTrue((float) field(s, "viewYaw") > yaw);
        assertFalse(Arrays.equals(drawArea(before), drawArea(turned)));
        // The hidden centre still lands on the projection centre after turning.
        assertEquals(red, turned.getRGB(504, 231));

        // One +1 step sets the zoom to 1.12, and the larger model leaves fewer bare plate pixels.
        s.m_6050_(504, 231, 1);
        assertEquals(1.12F, (float) field(s, "viewZoom"), 1e-4);
        assertTrue(plate(render(s)) < plate(turned));
        float pitch = (float) field(s, "viewPitch");
        // With shift held, the same step changes pitch and leaves zoom at 1.12; finally resets the
        // static shift flag so later tests start without it.
        Screen.setShiftDown(true);
        try {
            s.m_6050_(504, 231, 1);
        } finally {
            Screen.setShiftDown(false);
        }
        assertNotEquals(pitch, (float) field(s, "viewPitch"));
        assertEquals(1.12F, (float) field(s, "viewZoom"), 1e-4);
    }

    @Test
    void armorPanelSetsShellAndChargeAndAClickFiresAtTheCellUnderTheCursor() throws Exception {
        TestHost host = new TestHost(dir);
        // A gold block standing on an iron hull: a shot aimed at its centre enters it first.
        host.write("a-hull", new Schem().box(0, 0, 0, 6, 2, 6, "minecraft:iron_block")
                .block(3, 3, 3, "minecraft:gold_block", "").root());
        AiSchematicPreviewScreen s = host.run("aipreview");
        // The screen's armor controller, read through reflection.
        ArmorTestController armor = (ArmorTestController) field(s, "armor");

        // (535, 431) turns the armor test on.
        click(s, 535, 431);
        assertTrue(armor.enabled);
        ArmorShellSpec first = armor.shell();
        // From the first shell, one step forward and two back ends on the catalog's last entry, so
        // stepping back wraps.
        click(s, 751, 190);
        assertNotSame(first, armor.shell());
        click(s, 619, 190);
        click(s, 619, 190);
        List<ArmorShellSpec> all = ArmorShellCatalog.all();
        assertSame(all.get(all.size() - 1), armor.shell());
        float charge = armor.charge;
        // One press up and two down leave the charge below where it started.
        click(s, 745, 245);
        assertTrue(armor.charge > charge);
        click(s, 625, 245);
        click(s, 625, 245);
        assertTrue(armor.charge < charge);

        // Aim at the middle of the gold pixels drawn in the 3D view.
        BufferedImage image = render(s);
        // Gold pixels are those where red beats blue by more than 60; x stops at 587, leaving out
        // the panel's buttons at x 619 to 751.
        long sumX = 0, sumY = 0, n = 0;
        for (int y = 122; y < 320; y++) for (int x = 246; x < 587; x++) {
            int c = image.getRGB(x, y);
            if (((c >> 16) & 0xFF) - (c & 0xFF) > 60) {
                sumX += x;
                sumY += y;
                n++;
            }
        }
        assertTrue(n > 0);
        // Clicking the mean gold position fires there, and the result records the current shell
        // and charge with gold as the first layer hit.
        click(s, sumX / n, sumY / n);
        ArmorTestResult r = armor.result;
        assertFalse(r.layers.isEmpty());
        assertSame(armor.shell(), r.shell);
        assertEquals(armor.charge, r.charge);
        assertEquals("minecraft:gold_block", id(r.layers.get(0).state().m_60734_()));

        // The open shell list shows two rows at this size; the wheel still reaches its last shell.
        click(s, 685, 190);
        // Thirty -1 steps go past the end, and the scroll settles at the catalog size minus the
        // two visible rows.
        for (int i = 0; i < 30; i++) s.m_6050_(685, 240, -1);
        render(s);
        assertEquals(all.size() - 2, armor.shellListScroll);
    }

    private static String id(Block block) {
        // The block's registry id as a string.
        return BuiltInRegistries.f_256975_.m_7981_(block).toString();
    }

    /** Draw-area pixels still showing the bare blueprint plate. */
    private static int plate(BufferedImage image) {
        // Counts draw-area pixels that exactly match the plate colour.
        return (int) Arrays.stream(drawArea(image)).filter(c -> c == 0xFF486E92).count();
    }
}
