/*
 * Gives VsShipAccess plain classes that share no type with real ships, each exposing a different
 * set of getters, and checks the id, slug and shipyard box it recovers, including the fallbacks
 * when a getter is missing.
 */
package com.yourname.aipreview.vs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Job 6 rests on these: VsShipAccess reads ships of any class by method name, fields or getters. */
class VsShipAccessTest {
    record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}

    static class Fields {
        public double minX = 1, minY = 2, minZ = 3, maxX = 4, maxY = 5, maxZ = 6;
    }

    static class Named {
        public long getShipId() { return 42; }
        public String getName() { return "duck"; }
        public Box getVoxelAABB() { return new Box(0, 0, 0, 2, 3, 4); }
    }

    static class Unnamed {
        /**
         * The id arrives as the string "Ship#7" and is expected as 7. The blank name makes the
         * slug fall back to "7", and the box is read from public fields, not record accessors.
         */
        public String getId() { return "Ship#7"; }
        public String getName() { return " "; }
        public Fields getAABB() { return new Fields(); }
    }

    static class Flat {
        /**
         * This box has minY equal to maxY, zero height, and the test expects null for it.
         */
        public Box getShipAABB() { return new Box(0, 3, 0, 2, 3, 4); }
    }

    @Test
    void shipsOfAnyClassAreReadAndEmptyBoxesRejected() {
        Named named = new Named();
        assertEquals(42, VsShipAccess.getShipId(named));
        assertEquals("duck", VsShipAccess.getShipSlug(named));
        assertEquals("0.0 0.0 0.0 2.0 3.0 4.0", box(named));

        Unnamed unnamed = new Unnamed();
        assertEquals(7, VsShipAccess.getShipId(unnamed));
        assertEquals("7", VsShipAccess.getShipSlug(unnamed));
        assertEquals("1.0 2.0 3.0 4.0 5.0 6.0", box(unnamed));

        assertNull(VsShipAccess.getShipyardAABB(new Flat()));
        // An object without any of these getters gives id -1 and an empty slug.
        assertEquals(-1, VsShipAccess.getShipId(new Object()));
        assertEquals("", VsShipAccess.getShipSlug(new Object()));
    }

    private static String box(Object ship) {
        var a = VsShipAccess.getShipyardAABB(ship);
        // The six fields are joined in the order that makes the expected strings read min x, y, z,
        // then max x, y, z.
        return a.f_82288_ + " " + a.f_82289_ + " " + a.f_82290_ + " " + a.f_82291_ + " " + a.f_82292_ + " " + a.f_82293_;
    }
}
