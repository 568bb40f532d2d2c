/*
 * Builds AiSchematicDeviceStats from hand-made CompoundTags and checks cruiseKnots and score
 * against the tonnage passed in. The constructor takes a cannon-controller list, helm and
 * navigator tag lists, and two ints, and the calls here pass null for lists that count as absent.
 */
package com.yourname.aipreview.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** Job 7: cruise knots and the fire / survivability / mobility scores as AiSchematicDeviceStats documents them. */
class AiSchematicDeviceStatsTest {
    @Test
    void cruiseIsTheLargestRoundedNumberUnderAnyCruiseKey() {
        CompoundTag helm = new CompoundTag();
        // Every key containing cruise, in any case and at any depth, is read as a number: 12.4
        // rounds to 12, the nested 17.6 to 18, and the navigator's 5 stays 5, so the largest is
        // 18. maxSpeed and the string cruiseMode are not counted.
        helm.m_128347_("cruiseSpeed", 12.4);
        helm.m_128405_("maxSpeed", 99);
        helm.m_128359_("cruiseMode", "fast");
        CompoundTag nested = new CompoundTag();
        nested.m_128350_("CRUISE", 17.6F);
        helm.m_128365_("nav", nested);
        CompoundTag navigator = new CompoundTag();
        navigator.m_128405_("cruise", 5);

        assertEquals(18, new AiSchematicDeviceStats(null, List.of(helm), List.of(navigator), 0, 0).cruiseKnots());
        // Without helms, the navigator's 5 is used.
        assertEquals(5, new AiSchematicDeviceStats(null, null, List.of(navigator), 0, 0).cruiseKnots());
    }

    @Test
    void scoresFollowDevicesWeakPointsAndTonnage() {
        // Empty stats score zero in every category, even at 50,000 tonnage.
        assertEquals(new AiSchematicDeviceStats.Scores(0, 0, 0), AiSchematicDeviceStats.empty().score(50_000));

        CompoundTag helm = new CompoundTag();
        helm.m_128405_("cruise", 10);
        AiSchematicDeviceStats one = new AiSchematicDeviceStats(cannons(1), List.of(helm), null, 0, 0);
        // One cannon gives fire 12, cruise 10 gives mobility 30, and tonnage 0 gives survivability
        // 0.
        assertEquals(new AiSchematicDeviceStats.Scores(12, 0, 30), one.score(0));
        // The helm tag is changed after construction and 40 knots caps mobility at 100, so the
        // stats read the tag they were given.
        helm.m_128405_("cruise", 40);
        assertEquals(100, one.score(0).mobility());
        // Nine cannons cap fire at 100.
        assertEquals(100, new AiSchematicDeviceStats(cannons(9), null, null, 0, 0).score(0).fire());

        int light = one.score(100).survivability();
        int heavy = one.score(20_000).survivability();
        assertTrue(0 < light && light < heavy && heavy <= 100, light + " " + heavy);
        // With the two ints set, survivability is the same at tonnage 1 and 50,000, and a larger
        // second int raises it.
        AiSchematicDeviceStats weak = new AiSchematicDeviceStats(null, null, null, 100, 50);
        int few = weak.score(1).survivability();
        assertEquals(few, weak.score(50_000).survivability());
        int more = new AiSchematicDeviceStats(null, null, null, 100, 500).score(1).survivability();
        assertTrue(0 < few && few < more && more <= 100, few + " " + more);
    }

    private static List<CompoundTag> cannons(int n) {
        // nCopies repeats one shared tag n times; only the count matters here.
        return Collections.nCopies(n, new CompoundTag());
    }
}
