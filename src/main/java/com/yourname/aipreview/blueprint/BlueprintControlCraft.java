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

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();

            return tag;
        }

        public static CompanionPart load(CompoundTag tag) {
            CompanionPart part = new CompanionPart();

            return part;
        }

    }


}
