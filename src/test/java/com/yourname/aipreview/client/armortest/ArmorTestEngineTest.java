/*
 * Checks the armour test engine on small plate meshes built from one block id. Shells are fired
 * along rays through simulate, and each case shows one final outcome: penetrate, stop, shatter,
 * bounce or miss. The pick test rebuilds the screen projection in the test and shows that pick
 * maps each drawn cell centre back to that cell. It also shows that the ray pick returns hits the
 * same cell in firstHit. simulate, pick and firstHit all take the mesh together with the index
 * buildIndex made from it.
 */
package com.yourname.aipreview.client.armortest;

import static org.junit.jupiter.api.Assertions.*;

import com.yourname.aipreview.blueprint.AircraftBlueprint;
import com.yourname.aipreview.client.armortest.ArmorTestResult.Outcome;
import com.yourname.aipreview.schematic.AiSchematicMesh;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** ArmorTestEngine: simulate outcomes and pick. */
class ArmorTestEngineTest {
    static BlockState state(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id)).m_49966_();
    }

    /**
     * The first catalogue shell is the baseline armour-piercing shot.
     */
    static final ArmorShellSpec AP_SHOT = ArmorShellCatalog.byIndex(0);

    /** A mesh of {@code id} blocks at x 0..len-1, y 0, z 0..depth-1 (nose east keeps the axes). */
    static AiSchematicMesh plate(String id, int len, int depth) {
        // Nose east, so block coordinates keep their axes in the mesh.
        AircraftBlueprint bp = new AircraftBlueprint(null, "m");
        bp.nose = Direction.EAST;
        for (int x = 0; x < len; x++) for (int z = 0; z < depth; z++) bp.blocks.add(new AircraftBlueprint.BlockEntry(x, 0, z, state(id), null));
        return AiSchematicMesh.fromBlueprint(bp);
    }

    static ArmorTestResult shoot(String id, ArmorShellSpec shell, float charge, Vec3 from, Vec3 dir) {
        // A three-long, one-deep plate; the index is built from the same mesh passed with it.
        AiSchematicMesh mesh = plate(id, 3, 1);
        return ArmorTestEngine.simulate(mesh, ArmorTestEngine.buildIndex(mesh), shell, charge, from, dir);
    }

    @Test
    void simulateOutcomes() {
        // Starts five blocks before the plate, at the centre of the row, heading along +x through
        // all three cells.
        Vec3 from = new Vec3(-5, 0.5, 0.5), east = new Vec3(1, 0, 0);
        ArmorTestResult pen = shoot("minecraft:stone", AP_SHOT, 10, from, east);
        assertEquals(Outcome.PENETRATE, pen.finalOutcome);
        // At charge 10 the shot passes all three stone cells, loses part of its mass, and breaks
        // the last cell.
        assertEquals(3, pen.penetratedCount);
        assertTrue(pen.remainingMass > 0 && pen.remainingMass < AP_SHOT.durabilityMass());
        assertTrue(pen.isBrokenCell(2));

        // Obsidian at charge 1 stops the shot in the first layer with no mass left.
        ArmorTestResult stop = shoot("minecraft:obsidian", AP_SHOT, 1, from, east);
        assertEquals(Outcome.STOP, stop.finalOutcome);
        assertEquals(1, stop.layers.size());
        assertEquals(0f, stop.remainingMass);

        // Iron shatters the shot in the first layer.
        ArmorTestResult shatter = shoot("minecraft:iron_block", AP_SHOT, 10, from, east);
        assertEquals(Outcome.SHATTER, shatter.finalOutcome, "hardness gap above the shell's toughness");
        assertEquals(1, shatter.layers.size());
        assertTrue(shatter.layers.get(0).shattered());

        ArmorShellSpec light = new ArmorShellSpec("t:light", "light", "T", 2f, 1f, 1f, 0.7f, 0f, -0.05, 0.01);
        // Starts above the plate and descends at a shallow slope onto its top face, so the shot
        // glances off with an upward bounce direction.
        ArmorTestResult bounce = shoot("minecraft:stone", light, 10, new Vec3(-1, 1.5, 0.5), new Vec3(1, -0.3, 0));
        assertEquals(Outcome.BOUNCE, bounce.finalOutcome);
        assertTrue(bounce.hasBounceTrail() && bounce.bounceDirection.f_82480_ > 0, "reflected off the top face");
        // The same light shell fired head-on penetrates the first layer.
        assertEquals(Outcome.PENETRATE, shoot("minecraft:stone", light, 10, from, east).layers.get(0).outcome(), "head-on does not bounce");

        // Fired away from the plate, nothing is hit.
        ArmorTestResult miss = shoot("minecraft:stone", AP_SHOT, 10, from, new Vec3(-1, 0, 0));
        assertEquals(Outcome.MISS, miss.finalOutcome);
        assertFalse(miss.hitSomething());
        // An empty mesh with an empty index is a miss.
        assertEquals(Outcome.MISS, ArmorTestEngine.simulate(AiSchematicMesh.empty(), Map.of(), AP_SHOT, 10, from, east).finalOutcome);
    }

    @Test
    void pickLandsOnTheCellDrawnUnderTheCursor() {
        AiSchematicMesh mesh = plate("minecraft:stone", 6, 5);
        Map<Long, Integer> index = ArmorTestEngine.buildIndex(mesh);
        // An arbitrary panel rectangle and view; the assertions hold for every cell of a 6 × 5
        // plate.
        int px = 246, py = 122, pw = 517, ph = 198;
        float yaw = 30, pitch = 60, zoom = 1.3f;
        // Scale = min(517, 198) / max(8, 6.9) × 1.3 = 198 / 8 × 1.3 = 32.175 pixels per block.
        double scale = Math.min(pw, ph) / Math.max(8f, 6 * 1.15f) * zoom;
        double cy = Math.cos(Math.toRadians(yaw)), sy = Math.sin(Math.toRadians(yaw));
        double cp = Math.cos(Math.toRadians(pitch)), sp = Math.sin(Math.toRadians(pitch));
        for (int i = 0; i < mesh.count(); i++) {
            // Cell centre relative to the mesh centre.
            double x = mesh.x[i] + 0.5 - mesh.cx, y = mesh.y[i] + 0.5 - mesh.cy, z = mesh.z[i] + 0.5 - mesh.cz;
            // Rotates about the vertical axis by yaw, then tilts by pitch to get screen-space x1
            // and y2.
            double x1 = x * cy + z * sy, z1 = -x * sy + z * cy, y2 = y * cp - z1 * sp;
            // Screen x is centred in the panel and y sits at 0.55 of its height, flipped so larger
            // y2 goes up.
            double mx = px + pw * 0.5 + x1 * scale, my = py + ph * 0.55 - y2 * scale;
            ArmorTestEngine.Pick pick = ArmorTestEngine.pick(mesh, index, px, py, pw, ph, yaw, pitch, zoom, mx, my);
            assertEquals(i, pick.cellIndex(), "cell " + i);
            // The ray pick returns must hit the same cell in firstHit within range 50.
            assertEquals(i, ArmorTestEngine.firstHit(mesh, index, pick.origin(), pick.direction(), 50).cellIndex());
        }
        // A point near the panel's top-left corner is off the plate and gives cell index -1.
        assertEquals(-1, ArmorTestEngine.pick(mesh, index, px, py, pw, ph, yaw, pitch, zoom, px + 2, py + 2).cellIndex());
        // An empty mesh gives null rather than a pick.
        assertNull(ArmorTestEngine.pick(AiSchematicMesh.empty(), Map.of(), px, py, pw, ph, yaw, pitch, zoom, 0, 0));
    }
}
