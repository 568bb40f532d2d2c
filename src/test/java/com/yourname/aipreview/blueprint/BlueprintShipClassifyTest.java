/*
 * Checks how block states are classified into a layer, a kind and a tint. Both registry ids and
 * Java class names drive the classification. Further tests cover the layer ids written into
 * previews, the x-ray kinds and weakness test, the colour blending used for previews, and the
 * predicates that find gun tubes, mounts, armour, thin roofs and warm deck blocks. Every lookup
 * goes through the registry state helper from the blueprint tests.
 */
package com.yourname.aipreview.blueprint;

import static com.yourname.aipreview.blueprint.BlueprintNbtTest.state;
import static com.yourname.aipreview.blueprint.BlueprintShipClassify.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.Test;

/** Job 15: BlueprintShipClassify. */
class BlueprintShipClassifyTest {
    static void is(String id, Layer layer, Kind kind, int tint) {
        // Compares the whole classified value, so a correct kind with a wrong tint still fails;
        // the id is the failure message.
        assertEquals(new Classified(layer, kind, tint), classify(state(id)), id);
    }

    @Test
    void classifiesTheFunctionalBlocks() {
        is("createbigcannons:cannon_mount", Layer.WEAPON, Kind.CANNON_MOUNT, 0xFFD4522A);
        is("createbigcannons:steel_cannon_barrel", Layer.WEAPON, Kind.STEEL_BARREL, 0xFF8A9AA8);
        // The breech classifies like the barrel, with the same kind and tint.
        is("createbigcannons:steel_sliding_breech", Layer.WEAPON, Kind.STEEL_BARREL, 0xFF8A9AA8);
        is("create:blaze_burner", Layer.POWER, Kind.BLAZE_BURNER, 0xFFFF6A20);
        is("create:steam_engine", Layer.POWER, Kind.STEAM_ENGINE, 0xFFE8C040);
        is("create:fluid_tank", Layer.POWER, Kind.FLUID_TANK, 0xFF40A0E8);
        is("taov_core:naval_navigator", Layer.FUNC, Kind.HELM, 0xFF00E8A8);
        is("taov_core:ai_big_cannon_controller", Layer.WEAPON, Kind.CANNON_CTRL, 0xFFD4522A);
        is("taov_core:heavy_helm_kinetic_portal", Layer.POWER, Kind.HELM_PROXY_HEAVY, 0xFFFFB010);
        is("taov_core:counterweight", Layer.STRUCTURE, Kind.COUNTERWEIGHT, 0xFFFF2040);
        is("taov_core:flammable_critical_area", Layer.STRUCTURE, Kind.FLAMMABLE_CRITICAL, 0xFFFF1040);
        // Andesite casing and air fall through to structure, no kind and tint 0.
        is("create:andesite_casing", Layer.STRUCTURE, Kind.NONE, 0);
        is("minecraft:air", Layer.STRUCTURE, Kind.NONE, 0);
        // A null state is accepted and gives no kind.
        assertEquals(Kind.NONE, classify(null).kind());
    }

    /**
     * Not registered under any id; its only link to cannon mounts is its class name, so the mount
     * result below comes from that name.
     */
    static class ModCannonMount extends Block {
        ModCannonMount() {
            super(MapColor.f_283808_, 1, 1, RenderShape.MODEL, false, Map.of());
        }
    }

    @Test
    void classNameAndLayerIdRules() {
        assertEquals(Kind.CANNON_MOUNT, classify(new ModCannonMount().m_49966_()).kind());
        // A counterweight writes the weakness flag into the preview in place of its layer id.
        assertEquals(WEAKNESS_FLAG, previewLayerId(classify(state("taov_core:counterweight"))));
        assertEquals(Layer.FUNC.id, previewLayerId(classify(state("taov_core:ai_helm"))));
        assertEquals(Layer.POWER.id, previewLayerId(classify(state("create:fluid_tank"))));
        // The weakness flag, read back as a layer, maps to structure.
        assertEquals(Layer.STRUCTURE, Layer.of((byte) WEAKNESS_FLAG));
        assertFalse(isSparseMarker(Kind.RUDDER));
        // Helm-type function blocks show through the preview; weapon blocks do not.
        assertTrue(piercesPreview(Layer.FUNC) && !piercesPreview(Layer.WEAPON));
    }

    @Test
    void xrayAndWeakness() {
        assertEquals(XrayKind.COUNTERWEIGHT, xrayKind(state("taov_core:counterweight")));
        assertEquals(XrayKind.FLAMMABLE, xrayKind(state("taov_core:flammable_critical_area")));
        assertEquals(XrayKind.CANNON_MOUNT, xrayKind(state("createbigcannons:cannon_mount")));
        assertEquals(XrayKind.NONE, xrayKind(state("minecraft:iron_block")));
        assertEquals(XrayKind.NONE, xrayKind(null));
        assertTrue(isWeaknessBlock(state("taov_core:flammable_critical_area")));
        // Mounts have their own x-ray kind but do not count as weakness blocks.
        assertFalse(isWeaknessBlock(state("createbigcannons:cannon_mount")), "mounts are x-ray marks, not weak");
        assertFalse(isWeaknessBlock(state("minecraft:air")));
    }

    @Test
    void colours() {
        // The two-argument blend gives a partial mix, neither the base nor the tint.
        assertEquals(0xFFC53939, blendTint(0xFF808080, 0xFFFF0000));
        // A zero tint returns the base unchanged, alpha included.
        assertEquals(0x11223344, blendTint(0x11223344, 0));
        // A factor of 1.5 is clamped to 1 and gives the tint's RGB with full alpha, even though
        // both inputs have alpha 0.
        assertEquals(0xFFFF0000, blendTint(0x00808080, 0x00FF0000, 1.5f));
        // A negative factor is clamped to 0 and gives the base RGB with full alpha.
        assertEquals(0xFF808080, blendTint(0x00808080, 0xFFFF0000, -1f));
        Classified helm = classify(state("taov_core:ai_helm"));
        // Helms are blended at 0.92, weakness blocks at 0.55, and plain blocks keep the base
        // colour.
        assertEquals(blendTint(0xFF808080, helm.tintArgb(), 0.92f), previewColor(0xFF808080, helm));
        Classified weak = classify(state("taov_core:counterweight"));
        assertEquals(blendTint(0xFF808080, weak.tintArgb(), 0.55f), previewColor(0xFF808080, weak));
        assertEquals(0xFF123456, previewColor(0xFF123456, classify(state("minecraft:stone"))));
        // A null kind gets a fallback tint; the helm kind's tint differs from the one classify
        // attached to the navigator, so the per-kind table and classify's tints are separate.
        assertEquals(0xFFB05030, tintArgbOf(null));
        assertEquals(0xFF8A9AA8, tintArgbOf(Kind.STEEL_BARREL));
        assertEquals(0xFFB84828, tintArgbOf(Kind.HELM));
    }

    @Test
    void gunMountAndArmourTests() {
        String barrel = "createbigcannons:steel_cannon_barrel", chamber = "createbigcannons:steel_cannon_chamber";
        String breech = "createbigcannons:steel_sliding_breech", mount = "createbigcannons:cannon_mount";
        // Barrel, chamber and breech all count as gun tube; mount and controller do not.
        assertTrue(isGunTubeBlock(state(barrel)) && isGunTubeBlock(state(chamber)) && isGunTubeBlock(state(breech)));
        assertFalse(isGunTubeBlock(state(mount)) || isGunTubeBlock(state("taov_core:ai_big_cannon_controller")));
        assertTrue(isGunBarrelBlock(state(barrel)));
        // Only the barrel counts as barrel.
        assertFalse(isGunBarrelBlock(state(chamber)) || isGunBarrelBlock(state(breech)));
        // The breech is the seed a gun is grown from; a barrel is not.
        assertTrue(isGunSeedBlock(state(breech)));
        assertFalse(isGunSeedBlock(state(barrel)));
        assertTrue(isGunMountBlock(state(mount)));
        assertFalse(isGunMountBlock(state(barrel)));

        // Iron blocks and copycat panels count as turret armour; andesite casing and mounts do
        // not.
        assertTrue(isTurretArmorBlock(state("minecraft:iron_block")));
        assertTrue(isTurretArmorBlock(state("create:copycat_panel")));
        assertFalse(isTurretArmorBlock(state("create:andesite_casing")), "plain andesite is not armour");
        assertFalse(isTurretArmorBlock(state(mount)));
        // The copycat panel counts both as armour and as a thin roof.
        assertTrue(isThinRoofBlock(state("minecraft:smooth_stone_slab")) && isThinRoofBlock(state("create:copycat_panel")));
        assertFalse(isThinRoofBlock(state("minecraft:stone")));
        // Wooden planks and orange concrete count as warm deck; grey concrete does not.
        assertTrue(isDeckWarmBlock(state("minecraft:oak_planks")) && isDeckWarmBlock(state("minecraft:orange_concrete")));
        assertFalse(isDeckWarmBlock(state("minecraft:gray_concrete")));
    }
}
