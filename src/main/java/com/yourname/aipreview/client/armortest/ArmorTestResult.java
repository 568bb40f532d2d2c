/*
 * Holds the outcome of one test shot: the shell, the charge, the ray, the per-layer results, the
 * cells destroyed, the final outcome with its summary text, and an optional bounce trail. The
 * shorter constructor is for shots without a bounce and sets the bounce fields to null and 0. Null
 * layer or broken lists become empty lists, so readers can iterate them without null checks.
 */
package com.yourname.aipreview.client.armortest;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class ArmorTestResult {

    /**
     * MISS is used when the ray hits no cell of the mesh. In that case, layers and broken are
     * empty.
     */
    public enum Outcome { PENETRATE, STOP, BOUNCE, SHATTER, MISS }

    public final ArmorShellSpec shell;
    public final float charge;
    public final float muzzleSpeed;
    public final Vec3 origin;
    public final Vec3 direction;
    public final List<Layer> layers;
    public final List<BrokenCell> broken;
    public final Outcome finalOutcome;
    public final float remainingMass;
    public final float behindArmorExplosive;
    public final int penetratedCount;
    public final String summary;
    /** 跳飞命中点。 */
    public final Vec3 bouncePoint;
    public final Vec3 bounceDirection;
    public final float bounceFlyDist;

    public ArmorTestResult(ArmorShellSpec shell, float charge, float muzzleSpeed, Vec3 origin, Vec3 direction,
                           List<Layer> layers, List<BrokenCell> broken, Outcome finalOutcome,
                           float remainingMass, float behindArmorExplosive, int penetratedCount, String summary) {
        this(shell, charge, muzzleSpeed, origin, direction, layers, broken, finalOutcome,
                remainingMass, behindArmorExplosive, penetratedCount, summary, null, null, 0f);
    }

    public ArmorTestResult(ArmorShellSpec shell, float charge, float muzzleSpeed, Vec3 origin, Vec3 direction,
                           List<Layer> layers, List<BrokenCell> broken, Outcome finalOutcome,
                           float remainingMass, float behindArmorExplosive, int penetratedCount, String summary,
                           Vec3 bouncePoint, Vec3 bounceDirection, float bounceFlyDist) {
        this.shell = shell;
        this.charge = charge;
        this.muzzleSpeed = muzzleSpeed;
        this.origin = origin;
        this.direction = direction;
        this.layers = layers == null ? List.of() : layers;
        this.broken = broken == null ? List.of() : broken;
        this.finalOutcome = finalOutcome;
        this.remainingMass = remainingMass;
        this.behindArmorExplosive = behindArmorExplosive;
        this.penetratedCount = penetratedCount;
        this.summary = summary;
        this.bouncePoint = bouncePoint;
        this.bounceDirection = bounceDirection;
        this.bounceFlyDist = bounceFlyDist;
    }

    public boolean hasBounceTrail() {
        // A trail exists only for a bounce that has both a point and a direction and a flight
        // distance above 0.1.
        return finalOutcome == Outcome.BOUNCE && bouncePoint != null && bounceDirection != null
                && bounceFlyDist > 0.1f;
    }

    public boolean hitSomething() {
        return layers != null && !layers.isEmpty();
    }

    public boolean isBrokenCell(int cellIndex) {
        if (broken == null) {
            return false;
        }
        // This is a linear scan over the broken cells, and it returns true at the first match.
        for (BrokenCell b : broken) {
            if (b.cellIndex() == cellIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records one crossed cell: its position and block, the material and angle inputs, the
     * momentum and hardness penalty, the mass before and after, and what happened there. The panel
     * numbers these entries from 1 in list order.
     */
    public record Layer(
            int cellIndex,
            int x,
            int y,
            int z,
            BlockState state,
            String blockLabel,
            double hardness,
            double toughness,
            double incidenceDeg,
            double momentum,
            double hardnessPenalty,
            float massBefore,
            float massAfter,
            Outcome outcome,
            double bounceChance,
            boolean forcePen,
            float overPenPower,
            boolean shattered
    ) {
    }

    /**
     * Records one destroyed cell by index and position. fromExplosion flags cells that the result
     * attributes to the explosion.
     */
    public record BrokenCell(int cellIndex, int x, int y, int z, boolean fromExplosion) {
    }
}
