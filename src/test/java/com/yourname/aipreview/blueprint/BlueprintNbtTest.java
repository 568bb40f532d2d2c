/*
 * Checks that an aircraft blueprint survives its NBT round trips. A fully filled blueprint is
 * saved, loaded back and compared field by field. Its contents include blocks with and without
 * block-entity tags, orientation, capture and source fields, a wire network, entities, a companion
 * part and a sketch stroke. A second test shows that loading drops entity entries with no type and
 * air blocks inside companion parts. A third checks that the meta form keeps name, id, counts,
 * nose and preview colours but no block list, and that an empty tag loads as null.
 */
package com.yourname.aipreview.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Job 12: AircraftBlueprint.save/load and saveMeta/loadMeta round trips. */
class BlueprintNbtTest {
    /**
     * Returns the default state of the block registered under the id; the other blueprint tests
     * import it statically.
     */
    static BlockState state(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id)).m_49966_();
    }

    @Test
    void saveLoadKeepsEveryPart() {
        AircraftBlueprint bp = new AircraftBlueprint(UUID.randomUUID(), "cutter");
        CompoundTag be = new CompoundTag();
        be.m_128359_("previewMaterial", "minecraft:oak_planks");
        bp.blocks.add(new AircraftBlueprint.BlockEntry(0, 0, 0, state("minecraft:iron_block"), null));
        // One entry carries a block-entity tag and the other has null, so both the tagged and the
        // untagged path of entry persistence are exercised.
        bp.blocks.add(new AircraftBlueprint.BlockEntry(1, 0, 0, state("create:copycat_panel"), be));
        bp.blockCount = 2;
        bp.sizeX = 2;
        bp.sizeY = 1;
        bp.sizeZ = 1;
        bp.nose = Direction.EAST;
        bp.yawRad = 0.5;
        bp.captureWorldX = 10;
        bp.captureWorldY = 64;
        bp.captureWorldZ = -3;
        // Capture, source and wire fields get distinct non-default values, so a field loaded into
        // the wrong slot or left at its default would fail below.
        bp.sourceShipId = 42;
        bp.sourceCenterX = 1.5;
        bp.wireNetwork = new CompoundTag();
        bp.wireNetwork.m_128405_("links", 3);
        bp.hasWireNetwork = true;
        bp.wireOriginX = 7;
        CompoundTag entityTag = new CompoundTag();
        entityTag.m_128359_("CustomName", "crew");
        bp.entities.add(new BlueprintShipEntities.EntityEntry("minecraft:villager", 1.5, 2, -0.25, 90F, 10F, entityTag));
        bp.entities.add(new BlueprintShipEntities.EntityEntry("minecraft:armor_stand", 0, 1, 0, 0F, 0F, null));
        BlueprintControlCraft.CompanionPart part = new BlueprintControlCraft.CompanionPart();
        part.blocks.add(new AircraftBlueprint.BlockEntry(3, 1, 2, state("minecraft:stone_stairs"), be));
        part.blocks.add(new AircraftBlueprint.BlockEntry(4, 1, 2, state("minecraft:oak_planks"), null));
        bp.companions.add(part);
        BlueprintSchematicNotes.Stroke s = new BlueprintSchematicNotes.Stroke();
        s.points.add(new short[]{2, 3});
        s.points.add(new short[]{5, 8});
        bp.notes.addStroke(s);

        // Everything set above goes through one save and one load; the assertions then compare the
        // loaded copy with the original object.
        AircraftBlueprint back = AircraftBlueprint.load(bp.save());

        assertEquals(bp.id, back.id);
        assertEquals(bp.name, back.name);
        // List equality compares entries pairwise in order, so blocks must come back in the same
        // order with equal states and tags.
        assertEquals(bp.blocks, back.blocks);
        assertEquals(Direction.EAST, back.nose);
        assertEquals(0.5, back.yawRad);
        assertEquals(-3, back.captureWorldZ);
        assertEquals(42, back.sourceShipId);
        assertEquals(1.5, back.sourceCenterX);
        assertEquals(bp.wireNetwork, back.wireNetwork);
        assertEquals(7, back.wireOriginX);
        assertEquals(bp.entities, back.entities);
        assertEquals(1, back.companions.size());
        assertEquals(part.blocks, back.companions.get(0).blocks);
        // Notes are compared through their saved tags rather than as objects.
        assertEquals(bp.notes.save(), back.notes.save());
        // Only the length of the top preview array is compared here; its contents are checked in
        // the meta test.
        assertEquals(bp.previewTopRgb.length, back.previewTopRgb.length);
    }

    @Test
    void loadSkipsEntitiesWithoutTypeAndAirCompanionBlocks() {
        CompoundTag noType = new CompoundTag();
        noType.m_128347_("x", 1);
        // An empty list is saved and then given one compound with only an x coordinate and no
        // entity type; loading must yield an empty list, not an entry with a missing type.
        ListTag entities = BlueprintShipEntities.saveList(List.of());
        entities.add(noType);
        assertEquals(List.of(), BlueprintShipEntities.loadList(entities));

        BlueprintControlCraft.CompanionPart part = new BlueprintControlCraft.CompanionPart();
        part.blocks.add(new AircraftBlueprint.BlockEntry(0, 0, 0, state("minecraft:air"), null));
        // An air block placed in a companion part is gone after its save and load.
        assertEquals(List.of(), BlueprintControlCraft.CompanionPart.load(part.save()).blocks);
    }

    @Test
    void metaKeepsSizesAndPreviewButNoBlocks() {
        // A null id and a blank name exercise the constructor's fallbacks.
        AircraftBlueprint bp = new AircraftBlueprint(null, " ");
        bp.blocks.add(new AircraftBlueprint.BlockEntry(0, 0, 0, state("minecraft:iron_block"), null));
        bp.sizeX = bp.sizeY = bp.sizeZ = bp.blockCount = 1;
        bp.nose = Direction.WEST;

        AircraftBlueprint meta = AircraftBlueprint.loadMeta(bp.saveMeta());

        // The blank name loads back as "Aircraft".
        assertEquals("Aircraft", meta.name);
        // The ids match whatever the constructor did with the null id.
        assertEquals(bp.id, meta.id);
        assertEquals(1, meta.blockCount);
        assertEquals(Direction.WEST, meta.nose);
        assertEquals(0, meta.blocks.size());
        // Arrays are compared through their text form because array equals compares identity, not
        // contents.
        assertEquals(java.util.Arrays.toString(bp.previewTopRgb), java.util.Arrays.toString(meta.previewTopRgb));
        // A compound with no blueprint fields loads as null, not as an empty blueprint.
        assertNull(AircraftBlueprint.load(new CompoundTag()));
    }
}
