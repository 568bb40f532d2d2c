/*
 * Converts lists of on-ship entity entries to an NBT list and back, one compound per entry with
 * keys type, x, y, z, yRot, xRot and an optional tag. saveList and loadList use the same keys, so
 * a saved entry with a non-empty type is read back with its position, rotation and tag.
 */
package com.yourname.aipreview.blueprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** 船上实体蓝图条目及其 NBT 存取。 */
public final class BlueprintShipEntities {
    private BlueprintShipEntities() {}

    public record EntityEntry(String typeId, double x, double y, double z,
                              float yRot, float xRot, CompoundTag entityTag) {}

    /**
     * One compound per entry: type id, x/y/z, yRot/xRot, and the entity tag when there is one.
     */
    public static ListTag saveList(List<EntityEntry> list) {
        ListTag out = new ListTag();
        if (list == null) return out;
        for (EntityEntry e : list) {
            // Null entries and null type ids are dropped; an empty type id is still written, but
            // loadList skips it.
            if (e == null || e.typeId() == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("type", e.typeId());
            t.m_128347_("x", e.x());
            t.m_128347_("y", e.y());
            t.m_128347_("z", e.z());
            t.m_128350_("yRot", e.yRot());
            t.m_128350_("xRot", e.xRot());
            if (e.entityTag() != null && !e.entityTag().m_128456_()) t.m_128365_("tag", e.entityTag());
            out.add(t);
        }
        return out;
    }

    /**
     * An entry without a type id is skipped.
     */
    public static List<EntityEntry> loadList(ListTag list) {
        List<EntityEntry> out = new ArrayList<>();
        if (list == null) return out;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            String type = t.m_128461_("type");
            if (type.isEmpty()) continue;
            // The tag is restored only when stored as a compound (NBT type id 10); otherwise
            // entityTag is null, as when saveList left it out.
            CompoundTag tag = t.m_128425_("tag", 10) ? t.m_128469_("tag").m_6426_() : null;
            out.add(new EntityEntry(type, t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"),
                    t.m_128457_("yRot"), t.m_128457_("xRot"), tag));
        }
        return out;
    }
}
