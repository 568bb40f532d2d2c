/*
 * Checks which ship LiveShipPreview.captureByName picks for a query and what a capture copies.
 * Each test builds its own TestHost on the temp directory and registers ships with
 * VSGameUtilsKt.addShip, each with a shipyard box and a world box. It fills yards with stone
 * through setBlock, then captures as host.player.
 */
package com.yourname.aipreview.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.yourname.aipreview.TestHost;
import com.yourname.aipreview.blueprint.AircraftBlueprint;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/** Job 6 rules: which ship a name or id finds, and what a capture copies. */
class LiveShipPreviewTest {
    @TempDir
    Path dir;

    /** A ship with a 4×2×1 yard at x = yardX holding {@code blocks} stones at y 1, its world box at worldX. */
    static void ship(TestHost host, long id, String slug, int yardX, int blocks, double worldX) {
        // The yard box spans x from yardX to yardX + 4, y 0 to 2 and z 0 to 1, which is the 4×2×1
        // size a capture reports; the world box has the same extent, moved to worldX and y 64.
        VSGameUtilsKt.addShip(host.level, new Ship(id, slug, new Ship.AABBi(yardX, 0, 0, yardX + 4, 2, 1),
                new Ship.AABBd(worldX, 64, 0, worldX + 4, 66, 1)));
        // Stones run along x at y 1 from the yard's corner.
        for (int i = 0; i < blocks; i++) host.level.setBlock(new BlockPos(yardX + i, 1, 0), Blocks.f_50069_.m_49966_());
    }

    @Test
    void shipUnderfootThenNearBeforeFarThenBestScore() {
        TestHost host = new TestHost(dir);
        ship(host, 1, "victory", 1000, 1, 10_000);
        ship(host, 2, "hms_victory", 2000, 1, 10);
        ship(host, 3, "victory_ii", 3000, 1, 20);

        // Ship 1 has the exact slug, but its world box sits at x 10 000, so ship 2 at x 10 is
        // expected, ahead of ship 3 at x 20.
        assertEquals(2, capture(host, "victory").shipId());
        // Both "#3" and a bare "1" select by id, even the far ship 1.
        assertEquals(3, capture(host, "#3").shipId());
        assertEquals(1, capture(host, "1").shipId());
        // A query that matches nothing gives an error that repeats the query, while a blank query
        // gives a separate prompt error.
        assertEquals("未找到船: nothing", capture(host, "nothing").error());
        assertEquals("请输入 VS 船名", capture(host, " ").error());

        // Ship 4's yard and world boxes coincide around the origin, at y 60 to 64, and the stone
        // at 0,63,0 lies inside them; from here on "victory" is expected to give 4.
        VSGameUtilsKt.addShip(host.level, new Ship(4, "victory_deck", new Ship.AABBi(-2, 60, -2, 2, 64, 2),
                new Ship.AABBd(-2, 60, -2, 2, 64, 2)));
        host.level.setBlock(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_());
        assertEquals(4, capture(host, "victory").shipId());
        // With a space instead of the underscore, "hms victory" still finds hms_victory, and ship
        // 4 does not take it.
        assertEquals(2, capture(host, "hms victory").shipId());
    }

    @Test
    void captureCopiesTheYardFromItsCornerAndAnEmptyYardFails() {
        TestHost host = new TestHost(dir);
        ship(host, 1, "dory", 1000, 3, 0);
        ship(host, 2, "ghost", 2000, 0, 0);

        // The upper-case query still finds the slug "dory".
        LiveShipPreview.Result r = capture(host, "DORY");
        assertNull(r.error());
        assertEquals("dory", r.slug());
        AircraftBlueprint bp = r.bp();
        // The stones at yard x 1000 to 1002 come back at 0 to 2, relative to the yard's corner,
        // while the size is the full yard box, 4×2×1, not the 3×1×1 the stones fill.
        assertEquals(3, bp.blockCount);
        assertEquals("4×2×1", bp.sizeX + "×" + bp.sizeY + "×" + bp.sizeZ);
        assertEquals("0,1,0 1,1,0 2,1,0", String.join(" ", bp.blocks.stream()
                .map(e -> e.x() + "," + e.y() + "," + e.z()).sorted().toList()));
        // The ghost ship registers a yard but places no stones, so its capture is expected to
        // fail.
        assertEquals("捕获失败（空船或过大）", capture(host, "ghost").error());
    }

    private static LiveShipPreview.Result capture(TestHost host, String query) {
        return LiveShipPreview.captureByName(host.player, query);
    }
}
