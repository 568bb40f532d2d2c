/*
 * Checks the ship analysis built from a blueprint: counts of functional blocks, estimated weight,
 * summary and detail text, the listing draft, and the speed estimate with its clamps. Blueprints
 * are built by the ship helper with one block per id laid along x. Block count and span are set
 * apart from the placed blocks, so weight and speed can be driven without large block lists.
 */
package com.yourname.aipreview.blueprint;

import static com.yourname.aipreview.blueprint.BlueprintNbtTest.state;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** BlueprintShipAnalysis: counts, speed estimate and its clamps, proxy wording. */
class BlueprintShipAnalysisTest {
    static AircraftBlueprint ship(int blockCount, int span, String... ids) {
        AircraftBlueprint bp = new AircraftBlueprint(null, "s");
        // Block i goes at x = i, y 0, z 0; blockCount and sizeX below are set independently of how
        // many ids were given.
        for (int i = 0; i < ids.length; i++) bp.blocks.add(new AircraftBlueprint.BlockEntry(i, 0, 0, state(ids[i]), null));
        bp.blockCount = blockCount;
        bp.sizeX = span;
        bp.sizeY = 1;
        bp.sizeZ = 1;
        return bp;
    }

    @Test
    void countsEachBlockOnce() {
        // With blockCount 0, the expected weight is round(14 × 1.2) = 17, taken from the fourteen
        // listed blocks.
        BlueprintShipAnalysis a = BlueprintShipAnalysis.analyze(ship(0, 12, "createbigcannons:cannon_mount",
                "createbigcannons:steel_sliding_breech", "createbigcannons:steel_cannon_barrel",
                "createbigcannons:steel_cannon_chamber", "taov_core:ai_helm", "taov_core:naval_navigator",
                "taov_core:ai_big_cannon_controller", "create:blaze_burner", "create:steam_engine",
                "create:fluid_tank", "taov_core:heavy_helm_kinetic_portal", "minecraft:stone",
                "createbigcannons:steel_autocannon_recoil_spring", "createbigcannons:autocannon_ammo_container"));
        assertEquals(1, a.mounts);
        // Breech, barrel and chamber together form one gun, counted at the breech.
        assertEquals(1, a.steelCannons, "a gun counts once, at its breech");
        // The AI helm and the naval navigator each count as a helm.
        assertEquals(2, a.helms);
        assertEquals(1, a.cannonCtrls);
        assertEquals(List.of(1, 1, 1), List.of(a.blazeBurners, a.steamEngines, a.fluidTanks));
        assertEquals(1, a.proxyHeavy);
        // Autocannon recoil springs and ammo containers are not named weapons.
        assertTrue(a.namedWeapons.isEmpty());
        assertEquals(Math.round(14 * 1.2), a.weightTons);
        assertTrue(a.summary.contains("5级动力代理1"), a.summary);
        assertTrue(a.detail.contains("战舰船舵 2  ·  5级动力代理 1"), a.detail);

        // Mixed tiers: the total, then each tier joined to its count.
        BlueprintShipAnalysis mixed = BlueprintShipAnalysis.analyze(ship(0, 4, "taov_core:primary_helm_kinetic_portal",
                "taov_core:heavy_helm_kinetic_portal", "taov_core:heavy_helm_kinetic_portal"));
        // The summary gives the proxy total 3 first and then each tier with its count.
        assertTrue(mixed.summary.contains("动力代理3:11/52"), mixed.summary);

        // The draft drops the summary's weight token, and only that.
        BlueprintShipAnalysis heavy = BlueprintShipAnalysis.analyze(ship(0, 12, "cbc_at:heavy_autocannon_breech"));
        // The draft equals the summary with the weight token removed; the summary is the failure
        // message for comparison.
        assertEquals("12×1×1 1块 1 t 重机炮1", heavy.listingDraft, heavy.summary);

        // A null blueprint gives zero weight and an empty summary instead of failing.
        BlueprintShipAnalysis none = BlueprintShipAnalysis.analyze(null);
        assertEquals(0, none.weightTons);
        assertEquals("", none.summary);
    }

    @Test
    void speedNeedsHelmAndProxyAndIsClamped() {
        String helm = "taov_core:ai_helm", proxy = "taov_core:heavy_helm_kinetic_portal";
        BlueprintShipAnalysis noProxy = BlueprintShipAnalysis.analyze(ship(0, 4, helm));
        // A helm without a proxy gives speed 0, and the detail line says no proxy is present.
        assertEquals(0, noProxy.speedKn);
        assertTrue(noProxy.detail.contains("航速 —（无动力代理）"), noProxy.detail);
        // A proxy without a helm also gives 0.
        assertEquals(0, BlueprintShipAnalysis.analyze(ship(0, 4, proxy)).speedKn);
        // A tiny ship would be faster than 26 knots but is clamped to 26.
        assertEquals(26, BlueprintShipAnalysis.analyze(ship(0, 4, helm, proxy)).speedKn, "light ship clamps at 26");
        // Ten million blocks over a 1000 span falls below the floor and reads 1.
        assertEquals(1, BlueprintShipAnalysis.analyze(ship(10_000_000, 1000, helm, proxy)).speedKn, "floor 1");

        int at64 = BlueprintShipAnalysis.analyze(ship(100_000, 64, helm, proxy)).speedKn;
        int at128 = BlueprintShipAnalysis.analyze(ship(100_000, 128, helm, proxy)).speedKn;
        assertTrue(at64 > 2 && at64 < 26, "unclamped: " + at64);
        // Between the clamps, doubling the span from 64 to 128 halves the speed, within one knot
        // of rounding.
        assertTrue(Math.abs(2 * at128 - at64) <= 1, at64 + " vs " + at128 + ": a 128 span halves the speed");
    }
}
