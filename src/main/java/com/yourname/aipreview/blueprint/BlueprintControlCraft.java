package com.yourname.aipreview.blueprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class BlueprintControlCraft {

    private BlueprintControlCraft() {}

    /**
     * The block list is final, so callers change its entries in place rather than replacing the
     * list.
     */
    public static final class CompanionPart {
        public final List<AircraftBlueprint.BlockEntry> blocks = new ArrayList<>();

        /** The blocks list is written as AircraftBlueprint.save writes its own. */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("blocks", AircraftBlueprint.saveBlocks(blocks));
            return tag;
        }

        /** Air and unreadable states are skipped, as in AircraftBlueprint.load. */
        public static CompanionPart load(CompoundTag tag) {
            CompanionPart part = new CompanionPart();
            AircraftBlueprint.loadBlocks(tag.m_128437_("blocks", 10), part.blocks);
            return part;
        }

    }


}
