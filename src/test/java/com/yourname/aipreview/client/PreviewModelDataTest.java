/*
 * Checks the two preview model-data helpers when isAvailable reports false. Every copycat factory
 * then returns exactly ModelData.EMPTY, whatever the state or materials. The Create helper returns
 * the same EMPTY for virtual data, while its id-based block test still works.
 */
package com.yourname.aipreview.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

/** Job 16: model data without Create / Copycats+ (the state of the stand-ins). */
class PreviewModelDataTest {
    static BlockState state(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id)).m_49966_();
    }

    @Test
    void emptyAndUnavailableWithoutTheMods() {
        assertFalse(CopycatPreviewModelData.isAvailable());
        BlockState slab = state("minecraft:smooth_stone_slab");
        // The property is found by name, and the slab is switched to waterlogged so the copycat
        // call gets a non-default state.
        for (Property<?> p : slab.m_61147_()) {
            if (p.m_61708_().equals("waterlogged")) slab = slab.m_61124_((Property) p, Boolean.TRUE);
        }
        // assertSame demands the shared EMPTY instance, not merely an equal one.
        assertSame(ModelData.EMPTY, CopycatPreviewModelData.forCopycat(slab, Map.of("material", state("minecraft:oak_planks"))));
        assertSame(ModelData.EMPTY, CopycatPreviewModelData.ofMaterial(null));
        assertSame(ModelData.EMPTY, CopycatPreviewModelData.ofMaterials(Map.of("", state("minecraft:stone"))));

        assertFalse(CreatePreviewModelData.isAvailable());
        assertSame(ModelData.EMPTY, CreatePreviewModelData.virtualData());
        assertTrue(CreatePreviewModelData.isCreateBlock(state("create:blaze_burner")));
        // A createbigcannons id is not a Create block, so the test is on the exact namespace
        // rather than a prefix.
        assertFalse(CreatePreviewModelData.isCreateBlock(state("createbigcannons:cannon_mount")));
        // Null is rejected rather than throwing.
        assertFalse(CreatePreviewModelData.isCreateBlock(null));
        assertFalse(CreatePreviewModelData.needsVirtualModelData(state("create:andesite_casing")));
        // A fluid tank renders as MODEL, so it keeps its own model and is not forced to a baked
        // one.
        assertFalse(CreatePreviewModelData.forceBakedModel(state("create:fluid_tank")), "MODEL shape keeps its model");
    }
}
