// Stand-in for Valkyrien Skies 2's Ship, built only for running the mod outside the game.
package org.valkyrienskies.core.api.ships;

/**
 * A ship: its blocks sit in the shipyard inside {@link #getShipAABB()}, and it currently occupies
 * {@link #getWorldAABB()} in the world. (VS2's Ship is an interface; this stand-in is concrete.)
 */
public class Ship {
    /** Integer block box (stand-in for JOML's AABBic): min inclusive, max exclusive. */
    public record AABBi(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        public AABBi {
            if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
                throw new IllegalArgumentException("Empty shipyard box");
            }
        }
    }

    /** Double box (stand-in for JOML's AABBdc). */
    public record AABBd(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        public AABBd {
            if (!(maxX > minX) || !(maxY > minY) || !(maxZ > minZ)) {
                throw new IllegalArgumentException("Empty world box");
            }
        }
    }

    private final long id;
    private final String slug;
    private final AABBi shipAABB;
    private final AABBd worldAABB;

    /** Stand-in constructor for the host. */
    public Ship(long id, String slug, AABBi shipAABB, AABBd worldAABB) {
        this.id = id;
        this.slug = slug;
        this.shipAABB = shipAABB;
        this.worldAABB = worldAABB;
    }

    public long getId() {
        return id;
    }

    /** The ship's name; may be null. */
    public String getSlug() {
        return slug;
    }

    public AABBi getShipAABB() {
        return shipAABB;
    }

    public AABBd getWorldAABB() {
        return worldAABB;
    }
}
