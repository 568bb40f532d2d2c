/*
 * Checks renderTrueSection, which returns two fixed-size arrays: packed colours and a layer id for
 * each cell. The painted helper unpacks the colours and collects the layer ids of the cells that
 * have any colour. It also asserts that blank cells carry layer 0. The tests cut horizontally at
 * the lowest, highest and middle levels, cut vertically, and cut an empty blueprint. A last test
 * shows that a block whose map colour throws is still drawn in the section and in the 3D renderer.
 */
package com.yourname.aipreview.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.yourname.aipreview.client.screen.SchematicGui3dRenderer;
import com.yourname.aipreview.schematic.AiSchematicMesh;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.Test;

/** Job 14: AircraftBlueprint.renderTrueSection. */
class TrueSectionTest {
    /** Layer ids of the cells the section paints. */
    static Set<Integer> painted(byte[][] cut) {
        // The array sizes are the same whatever the blueprint holds.
        assertEquals(AircraftBlueprint.PREVIEW_RGB_BYTES, cut[0].length);
        assertEquals(AircraftBlueprint.PREVIEW_MAP_BYTES, cut[1].length);
        int[] argb = AircraftBlueprint.unpackRgb565(cut[0]);
        Set<Integer> layers = new TreeSet<>();
        for (int i = 0; i < argb.length; i++) {
            // A coloured cell records its layer id; a cell with zero colour must also have layer
            // 0.
            if (argb[i] != 0) layers.add((int) cut[1][i]);
            else assertEquals(0, cut[1][i]);
        }
        return layers;
    }

    @Test
    void cutShowsTheBlocksAtItsLevel() {
        AircraftBlueprint bp = new AircraftBlueprint(null, "deck");
        bp.nose = Direction.EAST;
        for (int x = 0; x < 4; x++) bp.blocks.add(new AircraftBlueprint.BlockEntry(x, 0, 0, BlueprintNbtTest.state("minecraft:stone"), null));
        bp.blocks.add(new AircraftBlueprint.BlockEntry(1, 0, 1, BlueprintNbtTest.state("taov_core:ai_helm"), null));
        bp.blocks.add(new AircraftBlueprint.BlockEntry(2, 4, 1, BlueprintNbtTest.state("taov_core:counterweight"), null));

        // Horizontal cuts: pos 0..254 spans minY..maxY, blocks within one level are drawn.
        assertEquals(Set.of(0, (int) BlueprintShipClassify.Layer.FUNC.id), painted(bp.renderTrueSection(2, 0)));
        // Position 254 is the highest level, y 4, where only the counterweight sits, painted with
        // the weakness flag.
        assertEquals(Set.of(BlueprintShipClassify.WEAKNESS_FLAG), painted(bp.renderTrueSection(2, 254)));
        // Position 127 maps to y 2, two levels from the blocks at y 0 and y 4, so nothing is
        // painted.
        assertEquals(Set.of(), painted(bp.renderTrueSection(2, 127)), "y 2 is two levels from every block");
        // Vertical cut across Z through the stone row and the helm row.
        assertEquals(Set.of(0, 3, 64), painted(bp.renderTrueSection(0, 127)));

        // An empty blueprint paints no cell.
        assertEquals(Set.of(), painted(new AircraftBlueprint(null, "empty").renderTrueSection(2, 0)));
    }

    @Test
    void aBlockWhoseMapColourNeedsALevelIsStillDrawn() {
        // A block whose mapColor throws, so any colour lookup must catch that and still give a
        // colour.
        Block needsLevel = new Block(MapColor.f_283808_, 1F, 1F, RenderShape.MODEL, false, Map.of()) {
            @Override
            public MapColor mapColor() {
                throw new IllegalStateException("no level");
            }
        };
        AircraftBlueprint bp = new AircraftBlueprint(null, "odd");
        bp.blocks.add(new AircraftBlueprint.BlockEntry(0, 0, 0, needsLevel.m_49966_(), null));
        // Rebuilding the preview must not throw; the section still paints the block on layer 0.
        bp.rebuildPreview();
        assertEquals(Set.of(0), painted(bp.renderTrueSection(2, 0)));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // The renderer's cache is cleared first so this render does not depend on earlier ones.
        SchematicGui3dRenderer.invalidateCache();
        SchematicGui3dRenderer.render(new GuiGraphics(image), AiSchematicMesh.fromBlueprint(bp), 0, 0, 64, 64, 30F, 20F, 1F, false, null, null);
        // A non-zero centre pixel shows the block was drawn.
        assertNotEquals(0, image.getRGB(32, 32));
    }
}
