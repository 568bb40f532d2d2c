// Stand-in for Valkyrien Skies 2's VSGameUtilsKt, built only for running the mod outside the game.
package org.valkyrienskies.mod.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.valkyrienskies.core.api.ships.Ship;

/** Ship lookups per level. The ships' blocks live in the same level, at shipyard coordinates. */
public final class VSGameUtilsKt {
    private static final Map<Level, List<Ship>> SHIPS = new WeakHashMap<>();

    private VSGameUtilsKt() {
    }

    /** Stand-in host method: adds a ship to a level. */
    public static synchronized void addShip(Level level, Ship ship) {
        SHIPS.computeIfAbsent(level, l -> new ArrayList<>()).add(ship);
    }

    /** All ships of the level (a snapshot). */
    public static synchronized Iterable<Ship> getAllShips(Level level) {
        return List.copyOf(SHIPS.getOrDefault(level, List.of()));
    }

    /** The ship whose shipyard box contains the position, or null. */
    public static synchronized Ship getShipManagingPos(Level level, BlockPos pos) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        for (Ship ship : SHIPS.getOrDefault(level, List.of())) {
            Ship.AABBi box = ship.getShipAABB();
            if (x >= box.minX() && x < box.maxX() && y >= box.minY() && y < box.maxY()
                    && z >= box.minZ() && z < box.maxZ()) {
                return ship;
            }
        }
        return null;
    }
}
