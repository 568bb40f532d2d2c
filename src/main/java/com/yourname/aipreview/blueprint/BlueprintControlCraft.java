package com.yourname.aipreview.blueprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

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
            ListTag list = new ListTag();
            for (AircraftBlueprint.BlockEntry e : blocks) {
                CompoundTag t = new CompoundTag();
                t.m_128405_("x", e.x());
                t.m_128405_("y", e.y());
                t.m_128405_("z", e.z());
                t.m_128365_("state", NbtUtils.m_129202_(e.state()));
                if (e.beTag() != null && !e.beTag().m_128456_()) {
                    t.m_128365_("be", e.beTag());
                }
                list.add(t);
            }
            tag.m_128365_("blocks", list);
            return tag;
        }

        /** Air and unreadable states are skipped, as in AircraftBlueprint.load. */
        public static CompanionPart load(CompoundTag tag) {
            CompanionPart part = new CompanionPart();
            ListTag list = tag.m_128437_("blocks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.m_128728_(i);
                BlockState state = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("state"));
                if (state == null || state.m_60795_()) continue;
                CompoundTag be = t.m_128425_("be", 10) ? t.m_128469_("be").m_6426_() : null;
                part.blocks.add(new AircraftBlueprint.BlockEntry(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"), state, be));
            }
            return part;
        }

    }


}
