// Stand-in for Minecraft 1.20.1's AABB (SRG names), built only for running the mod outside the game.
package net.minecraft.world.phys;

/** Axis-aligned box; the constructor orders each axis so min <= max. */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** getCenter: midpoint of each axis. */
    public Vec3 m_82399_() {
        return new Vec3(f_82288_ + 0.5 * (f_82291_ - f_82288_), f_82289_ + 0.5 * (f_82292_ - f_82289_),
            f_82290_ + 0.5 * (f_82293_ - f_82290_));
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
