package com.yourname.aipreview.blueprint;

import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** 船上实体蓝图条目；存取目前为空实现。 */
public final class BlueprintShipEntities {
    private BlueprintShipEntities() {}

    public record EntityEntry(String typeId, double x, double y, double z,
                              float yRot, float xRot, CompoundTag entityTag) {}

    /**
     * Always returns a new empty tag, whatever list is passed in.
     */
    public static ListTag saveList(List<EntityEntry> list) {
        return new ListTag();
    }

    /**
     * Always returns an empty list, whatever tag is given.
     */
    public static List<EntityEntry> loadList(ListTag list) {
        return Collections.emptyList();
    }
}
