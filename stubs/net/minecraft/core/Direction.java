// Stand-in for Minecraft 1.20.1's Direction (SRG names), built only for running the mod outside the game.
package net.minecraft.core;

public enum Direction {
    DOWN("down", Axis.Y),
    UP("up", Axis.Y),
    NORTH("north", Axis.Z),
    SOUTH("south", Axis.Z),
    WEST("west", Axis.X),
    EAST("east", Axis.X);

    private final String name;
    private final Axis axis;

    Direction(String name, Axis axis) {
        this.name = name;
        this.axis = axis;
    }

    /** getSerializedName, e.g. "south". */
    public String m_7912_() {
        return name;
    }

    /** byName: exact match on the serialized name, else null. */
    public static Direction m_122402_(String name) {
        for (Direction d : values()) {
            if (d.name.equals(name)) return d;
        }
        return null;
    }

    /** getAxis */
    public Direction.Axis m_122434_() {
        return axis;
    }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal: X and Z. */
        public boolean m_122479_() {
            return this != Y;
        }
    }
}
