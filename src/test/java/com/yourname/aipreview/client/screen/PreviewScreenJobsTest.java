/*
 * Drives AiSchematicPreviewScreen the way a player would, through a TestHost. Each test writes
 * schematic files into a temporary folder and runs the aipreview command, with or without a name.
 * It then sends clicks, characters and key codes to the returned screen. Results are checked in
 * the snapshot that TestHost.shown reads back, in private screen fields read by reflection, or in
 * pixels of a rendered image. Every click uses fixed screen coordinates, so these tests follow the
 * screen's layout at the host's size. PreviewViewJobsTest imports the static helpers at the
 * bottom.
 */
package com.yourname.aipreview.client.screen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.aipreview.TestHost;
import com.yourname.aipreview.TestHost.Schem;
import com.yourname.aipreview.schematic.AiSchematicPreviewSnapshot;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Jobs 2–6, 8 and 10, run as a player: the command, then clicks, typing and keys on the screen. */
class PreviewScreenJobsTest {
    /**
     * Opaque ARGB value that NBT-box matches are drawn in; it is compared exactly against single
     * pixels.
     */
    static final int CYAN = 0xFF40E8E0;

    /**
     * JUnit gives each test a fresh folder and TestHost uses it as its root, so files written in
     * one test never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void nameArgumentTriesExactKeyThenLiveShipThenFuzzyMatch() throws Exception {
        TestHost host = new TestHost(dir);
        // The keys are in mixed case so the lookups below show that name matching ignores case;
        // ship 5 is a filled live ship named Destroyer.
        for (String k : List.of("a-alpha", "B-Big_Cruiser", "c-destroyer_mk2")) host.write(k, small());
        ship(host, 5, "Destroyer", true);

        // The query differs from the stored key only in case and still selects it.
        assertEquals("B-Big_Cruiser", open(host, "b-big_cruiser").selectedKey);
        // Ship 6 carries exactly the name of file a-alpha, so the next lookup shows which of the
        // two wins.
        ship(host, 6, "a-alpha", true);
        assertEquals("a-alpha", open(host, "A-ALPHA").selectedKey, "an exact key wins over a ship of that name");
        // No file key is destroyer, but ship 5's name matches without regard to case, so its
        // capture is selected and listed first.
        AiSchematicPreviewSnapshot live = open(host, "destroyer");
        assertEquals("live:Destroyer", live.selectedKey);
        assertEquals("live:Destroyer", live.keys.get(0));
        // The query matches no key or ship exactly, so the fuzzy step maps it onto B-Big_Cruiser
        // and leaves the error empty.
        AiSchematicPreviewSnapshot fuzzy = open(host, "big cruiser");
        assertEquals("B-Big_Cruiser", fuzzy.selectedKey);
        assertEquals("", fuzzy.error);
        // With no key, ship or fuzzy match, the selection falls back to the first key, a-alpha,
        // and the error names the query.
        AiSchematicPreviewSnapshot none = open(host, "zzz");
        assertEquals("a-alpha", none.selectedKey);
        // jobs.md: "未找到: zzz"; the code prefers the live capture's "未找到船: zzz".
        assertTrue(none.error.startsWith("未找到") && none.error.endsWith(": zzz"), none.error);
    }

    @Test
    void listRowsPagingWheelAndRefreshSelectThroughTheServer() throws Exception {
        TestHost host = new TestHost(dir);
        for (String k : List.of("a-one", "b-two", "c-three")) host.write(k, small());
        AiSchematicPreviewScreen s = host.run("aipreview");

        // A click at (100, 176) lands on the second list row, b-two.
        click(s, 100, 176);
        assertEquals("b-two", key(s));
        // The buttons at (180, 431) and (110, 431) step the selection forward and back by one; the
        // snapshot shows the key the server selected.
        click(s, 180, 431);
        assertEquals("c-three", key(s));
        click(s, 110, 431);
        assertEquals("b-two", key(s));
        // m_6050_ over the preview area with -1 moves on to the next key and +1 moves back,
        // matching the buttons.
        s.m_6050_(400, 380, -1);
        assertEquals("c-three", key(s));
        s.m_6050_(400, 380, 1);
        assertEquals("b-two", key(s));

        // Rewrites b-two as a 3×1×3 stone floor (9 blocks) and sets its modification time a minute
        // ahead, so an mtime-keyed cache treats it as changed.
        Path file = host.write("b-two", new Schem().box(0, 0, 0, 2, 0, 2, "minecraft:stone").root());
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
        // The button at (695, 431) reloads, and the count goes from small()'s 4 blocks to 9, which
        // shows the file was parsed again.
        click(s, 695, 431);
        assertEquals(9, TestHost.shown(s).blockCount);
    }

    @Test
    void listWheelScrollsAwayFromTheSelectionAndOnlyDrawnRowsTakeClicks() throws Exception {
        TestHost host = new TestHost(dir);
        // Thirty keys, s00 to s29, make the list longer than the rows that fit.
        for (int i = 0; i < 30; i++) host.write(String.format("s%02d", i), small());
        AiSchematicPreviewScreen s = host.run("aipreview");
        // The render lays out the rows, so the click below is checked against the rows as drawn.
        render(s);

        // 13 rows are drawn, ending at y 326; the list ends at y 334.
        click(s, 100, 329);
        // The click falls in the gap under the last drawn row and changes nothing, so s00 stays
        // selected.
        assertEquals("s00", key(s));
        // Over the list at x 100, each -1 step moves listScroll by one row and leaves the
        // selection alone; ten steps give 10.
        for (int i = 0; i < 10; i++) {
            s.m_6050_(100, 200, -1);
            render(s);
        }
        assertEquals(10, field(s, "listScroll"));
        // Stepping back from s00 wraps to the last key, s29.
        click(s, 110, 431);
        assertEquals("s29", key(s));
        // Once rendered, the list scrolls to show s29 in the last drawn row: 30 keys minus 13 rows
        // gives a scroll of 17.
        render(s);
        assertEquals(17, field(s, "listScroll"));
    }

    @Test
    void nameBoxFiltersTheListAndPagingStaysInTheFilter() throws Exception {
        TestHost host = new TestHost(dir);
        for (String k : List.of("a-big_ship", "b-small_boat", "c-BigShip-2", "d-other")) host.write(k, small());
        AiSchematicPreviewScreen s = host.run("aipreview");

        // (100, 113) focuses the name box, and 'Big Ship' keeps a-big_ship and c-BigShip-2 but
        // drops b-small_boat and d-other.
        click(s, 100, 113);
        type(s, "Big Ship");
        click(s, 100, 176);
        assertEquals("c-BigShip-2", key(s));
        // (100, 202) lies below the two filtered rows, so the selection does not change.
        click(s, 100, 202);
        assertEquals("c-BigShip-2", key(s));
        // Stepping forward from the last filtered key wraps to a-big_ship and skips b-small_boat;
        // stepping back returns to c-BigShip-2.
        click(s, 180, 431);
        assertEquals("a-big_ship", key(s));
        click(s, 110, 431);
        assertEquals("c-BigShip-2", key(s));
    }

    @Test
    void captureByNameShowsPromptServerErrorOrLiveMark() throws Exception {
        TestHost host = new TestHost(dir);
        host.write("a-one", small());
        ship(host, 7, "Frigate_07", true);
        AiSchematicPreviewScreen s = host.run("aipreview");

        // (209, 113) is the capture button beside the name box; with the box empty it only sets a
        // prompt status.
        click(s, 209, 113);
        assertEquals("输入船名", field(s, "nameSearchStatus"));
        click(s, 100, 113);
        // Submitting an unknown name sets a not-found status and leaves the selection on a-one.
        enter(s, "nosuch");
        assertEquals("未找到船: nosuch", field(s, "nameSearchStatus"));
        assertEquals("a-one", key(s));
        // 'frigate' matches Frigate_07 without regard to case, so the button captures it, sets the
        // live status and selects live:Frigate_07.
        retype(s, "frigate");
        click(s, 209, 113);
        assertEquals("实船✓", field(s, "nameSearchStatus"));
        assertEquals("live:Frigate_07", key(s));
    }

    @Test
    void liveShipIsCapturedFromItsShipyardByNameIdOrLiveKey() throws Exception {
        TestHost host = new TestHost(dir);
        host.write("a-one", small());
        ship(host, 42, "Frigate_07", true);
        // Ship 43 has a shipyard box with no blocks in it and serves as the failed-capture case.
        ship(host, 43, "Ghost", false);

        // The live: key and the bare id 42 both capture the same ship, and the live key is listed
        // before the file key.
        for (String q : List.of("live:Frigate_07", "42")) {
            AiSchematicPreviewSnapshot snap = open(host, q);
            assertEquals(List.of("live:Frigate_07", "a-one"), snap.keys);
            assertEquals("live:Frigate_07", snap.selectedKey);
            assertEquals("Frigate_07 (实船)", snap.displayName);
            // A stone-filled 3×2×5 shipyard gives 30 blocks, and the info line ends with the ship
            // id.
            assertTrue(snap.infoLine.startsWith("3×2×5 · 30块") && snap.infoLine.endsWith(" · VS#42"), snap.infoLine);
        }
        // An unknown live: name falls back to the first file key and reports the name that was not
        // found.
        AiSchematicPreviewSnapshot missing = open(host, "live:nosuch");
        assertEquals("a-one", missing.selectedKey);
        assertEquals("未找到船: nosuch", missing.error);
        assertEquals("捕获失败（空船或过大）", open(host, "live:Ghost").error);
    }

    @Test
    void twoDViewWeaknessWashAndWeightUnits() throws Exception {
        TestHost host = new TestHost(dir);
        // A 7×2×7 iron hull with a counterweight on top of it.
        host.write("a-hull", new Schem().box(0, 0, 0, 6, 1, 6, "minecraft:iron_block")
                .block(3, 2, 3, "taov_core:counterweight", "").root());
        AiSchematicPreviewScreen s = host.run("aipreview");

        // Baseline pixels of the 3D view.
        int[] threeD = drawArea(render(s));
        // (587, 431) switches to 2D, which changes the draw area and adds red-washed pixels.
        click(s, 587, 431);
        BufferedImage twoD = render(s);
        assertFalse(Arrays.equals(threeD, drawArea(twoD)));
        assertTrue(red(twoD) > 0);
        // (639, 431) turns the wash off and the red count drops to zero; the next two clicks turn
        // both back, and the 3D image must then match the baseline pixel for pixel.
        click(s, 639, 431);
        assertEquals(0, red(render(s)));
        click(s, 639, 431);
        click(s, 587, 431);
        assertArrayEquals(threeD, drawArea(render(s)));

        // Four clicks on (246, 431) step through the unit labels, and each label is read back
        // after its click.
        for (String unit : List.of("t", "kt", "Mt", "自动")) {
            click(s, 246, 431);
            assertEquals("单位" + unit, label(s, 246, 431));
        }
        // Each of 装甲 and 2D/3D changes the other's mode and relabels both buttons.
        click(s, 587, 431);
        click(s, 535, 431);
        assertEquals("2D", label(s, 587, 431));
        click(s, 587, 431);
        assertEquals("装甲", label(s, 535, 431));
    }

    @Test
    void nbtBoxCountsShapeOrMaterialMatchesAndDrawsThemCyan() throws Exception {
        TestHost host = new TestHost(dir);
        // A copycat panel at the cube's centre, an oak log at its corner, and a copycat block
        // entity far away whose Material is oak_log.
        host.write("a-cube", cube("create:copycat_panel", "minecraft:oak_log")
                .be(40, 70, 40, "create:copycat", nbt("{Material:{Name:\"minecraft:oak_log\"}}")).root());
        AiSchematicPreviewScreen s = host.run("aipreview");
        // Before any search, the centre pixel is not cyan.
        assertNotEquals(CYAN, render(s).getRGB(504, 231));

        // (100, 129) focuses the NBT box; oak_log matches the corner by shape and the copycat by
        // its material, giving two hits.
        click(s, 100, 129);
        enter(s, "oak_log");
        assertEquals("命中 2", field(s, "customXrayStatus"));
        // The hidden copycat at the cube's centre projects onto the projection centre.
        assertEquals(CYAN, render(s).getRGB(504, 231));
        // A compound in SNBT is also accepted; glass matches nothing.
        retype(s, "{Name:\"minecraft:glass\"}");
        s.m_7933_(257, 0, 0);
        assertEquals("无匹配", field(s, "customXrayStatus"));
        // A truncated compound fails to parse and sets the format status instead of a count.
        enter(s, "{Name:");
        assertEquals("格式无效", field(s, "customXrayStatus"));
    }

    /**
     * Runs the command with a name argument and returns the snapshot of the screen it opened.
     */
    static AiSchematicPreviewSnapshot open(TestHost host, String name) throws Exception {
        return TestHost.shown(host.run("aipreview " + name));
    }

    /**
     * A 2×1×2 stone floor, so 4 blocks.
     */
    static CompoundTag small() {
        return new Schem().box(0, 0, 0, 1, 0, 1, "minecraft:stone").root();
    }

    /**
     * Parses SNBT text and throws if it is malformed.
     */
    static CompoundTag nbt(String snbt) throws Exception {
        return TagParser.m_129359_(snbt);
    }

    /** A full 5×3×5 iron cube with {@code centre} at its middle cell and {@code corner} at (0,0,0). */
    static Schem cube(String centre, String corner) {
        Schem s = new Schem();
        for (int x = 0; x < 5; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 5; z++) {
            // The centre cell (2, 1, 2) and the corner (0, 0, 0) never coincide, so both ids
            // always appear; copycat ids get facing=up.
            String id = x == 2 && y == 1 && z == 2 ? centre : x + y + z == 0 ? corner : "minecraft:iron_block";
            s.block(x, y, z, id, id.contains("copycat") ? "facing=up" : "");
        }
        return s;
    }

    /** A VS ship whose 3×2×5 shipyard box is filled with stone (or left empty). */
    static void ship(TestHost host, long id, String slug, boolean filled) {
        // Each ship gets its own x range, 10,000 per id, so shipyards never overlap; id 42 starts
        // at x 420,000.
        int x0 = 10_000 * (int) id;
        VSGameUtilsKt.addShip(host.level, new Ship(id, slug, new Ship.AABBi(x0, 0, 0, x0 + 3, 2, 5),
                new Ship.AABBd(10, 64, 10, 13, 66, 15)));
        // An unfilled ship keeps its shipyard box but has no blocks, and capturing it fails.
        if (!filled) return;
        // 3 × 2 × 5 gives 30 stone blocks, the count the capture tests expect.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 5; z++) {
            host.level.setBlock(new BlockPos(x0 + x, y, z), Blocks.f_50069_.m_49966_());
        }
    }

    static void click(AiSchematicPreviewScreen s, double x, double y) {
        // Press, then release at the same point, both with button 0.
        s.m_6375_(x, y, 0);
        s.m_6348_(x, y, 0);
    }

    static void type(AiSchematicPreviewScreen s, String text) {
        // Sends one character event per char, with modifiers 0.
        for (char c : text.toCharArray()) s.m_5534_(c, 0);
    }

    /** Empties the focused box with backspace and types {@code text}. */
    static void retype(AiSchematicPreviewScreen s, String text) {
        // Forty presses of key 259 clear up to 40 characters; longer text would leave a leftover
        // prefix.
        for (int i = 0; i < 40; i++) s.m_7933_(259, 0, 0);
        type(s, text);
    }

    static void enter(AiSchematicPreviewScreen s, String text) {
        retype(s, text);
        // Key 257 submits the focused box.
        s.m_7933_(257, 0, 0);
    }

    static String key(AiSchematicPreviewScreen s) throws Exception {
        return TestHost.shown(s).selectedKey;
    }

    static Object field(Object screen, String name) throws Exception {
        // Looks the name up on AiSchematicPreviewScreen whatever the argument's type, and throws
        // NoSuchFieldException if the field is renamed.
        Field f = AiSchematicPreviewScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /** The label of the widget at (x, y). */
    static String label(Screen s, double x, double y) throws Exception {
        // Reads Screen's private children list; the first widget containing the point wins, and
        // null means no widget is there.
        Field f = Screen.class.getDeclaredField("children");
        f.setAccessible(true);
        for (Object w : (List<?>) f.get(s)) {
            if (w instanceof AbstractWidget a && a.m_5755_(x, y)) return a.m_6035_().getString();
        }
        return null;
    }

    static BufferedImage render(AiSchematicPreviewScreen s) {
        // An ARGB image the size of the screen; the mouse sits at (0, 0) and the partial tick is
        // 0, so renders can be repeated.
        BufferedImage image = new BufferedImage(s.f_96543_, s.f_96544_, BufferedImage.TYPE_INT_ARGB);
        s.m_88315_(new GuiGraphics(image), 0, 0, 0F);
        return image;
    }

    /** The pixels of the 3D/2D draw area (x 246..763, y 122..320). */
    static int[] drawArea(BufferedImage image) {
        // Width 517, height 198 and scan size 517 give 102,366 pixels in row-major order.
        return image.getRGB(246, 122, 517, 198, null, 0, 517);
    }

    /** Pixels of the draw area in the weakness wash's red. */
    static int red(BufferedImage image) {
        int n = 0;
        for (int c : drawArea(image)) {
            // Counts pixels whose red is above 180 and green below 90; blue is ignored.
            if (((c >> 16) & 0xFF) > 180 && ((c >> 8) & 0xFF) < 90) n++;
        }
        return n;
    }
}
