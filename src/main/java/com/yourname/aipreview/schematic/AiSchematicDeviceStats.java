package com.yourname.aipreview.schematic;

import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * 图纸里 AI 设备的存档（saveloads）与配重 / 易爆区域计数，供快照评分。
 */
public final class AiSchematicDeviceStats {

    /** 火力 / 生存性 / 机动，各 0..100。 */
    public record Scores(int fire, int survivability, int mobility) {}

    public final List<CompoundTag> cannonSaveloads;
    private final List<CompoundTag> helmSaveloads;
    private final List<CompoundTag> navigatorSaveloads;
    public final int counterweights;
    public final int flammableAreas;

    public AiSchematicDeviceStats(List<CompoundTag> cannonSaveloads, List<CompoundTag> helmSaveloads,
                                  List<CompoundTag> navigatorSaveloads, int counterweights, int flammableAreas) {
        this.cannonSaveloads = cannonSaveloads == null ? List.of() : cannonSaveloads;
        this.helmSaveloads = helmSaveloads == null ? List.of() : helmSaveloads;
        this.navigatorSaveloads = navigatorSaveloads == null ? List.of() : navigatorSaveloads;
        this.counterweights = counterweights;
        this.flammableAreas = flammableAreas;
    }

    public static AiSchematicDeviceStats empty() {
        return new AiSchematicDeviceStats(List.of(), List.of(), List.of(), 0, 0);
    }

    /**
     * The cruise speed set on the AI helm or naval navigator: the largest number stored under a key
     * containing "cruise" (any case), rounded. 0 when there is none.
     */
    public int cruiseKnots() {
        double best = 0;
        for (CompoundTag sl : helmSaveloads) best = Math.max(best, largestCruise(sl));
        for (CompoundTag sl : navigatorSaveloads) best = Math.max(best, largestCruise(sl));
        return (int) Math.round(best);
    }

    private static double largestCruise(CompoundTag tag) {
        double best = 0;
        for (String k : tag.m_128431_()) {
            // 99 = any numeric tag; nested compounds are searched too.
            if (tag.m_128425_(k, 99) && k.toLowerCase(Locale.ROOT).contains("cruise")) {
                best = Math.max(best, tag.m_128459_(k));
            } else if (tag.m_128425_(k, 10)) {
                best = Math.max(best, largestCruise(tag.m_128469_(k)));
            }
        }
        return best;
    }

    /**
     * All 0 when the stats hold no device, counterweight or flammable area, so the screen falls back
     * to its own estimate. Fire is 12 per AI cannon controller, survivability follows weak points
     * and tonnage on the screen's fallback curves, mobility is 3 per cruise knot.
     */
    public Scores score(int weightTons) {
        boolean none = cannonSaveloads.isEmpty() && helmSaveloads.isEmpty() && navigatorSaveloads.isEmpty()
            && counterweights <= 0 && flammableAreas <= 0;
        if (none) return new Scores(0, 0, 0);
        int fire = Math.min(100, cannonSaveloads.size() * 12);
        int mobility = Math.min(100, cruiseKnots() * 3);
        return new Scores(fire, survivability(weightTons), mobility);
    }

    private int survivability(int weightTons) {
        if (flammableAreas <= 0 && counterweights <= 0) {
            if (weightTons <= 0) return 0;
            return Mth.m_14045_((int) (100 * (1 - Math.exp(-weightTons / 9000.0))), 0, 100);
        }
        double raw = flammableAreas * 1.0 + counterweights * 0.14;
        return Mth.m_14045_((int) Math.round(100 * (1 - Math.exp(-raw / 260.0))), 0, 100);
    }
}
