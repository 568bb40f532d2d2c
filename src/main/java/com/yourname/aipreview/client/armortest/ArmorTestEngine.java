/*
 * Previews, on the client, how a cannon shell would fare against a schematic mesh. buildIndex
 * turns the mesh's cell arrays into a coordinate-keyed map that pick, march and simulate all read.
 * pick turns a mouse position on the preview stage into a launch origin and aim. simulate then
 * marches a ray from that origin through up to MAX_LAYERS occupied cells, scoring each layer
 * against block armor properties until the shell bounces, stops, shatters or leaves the path. The
 * result carries per-layer numbers, the cells to show as broken, a blast estimate and a summary
 * line.
 */
package com.yourname.aipreview.client.armortest;

import com.yourname.aipreview.AiPreviewMod;
import com.yourname.aipreview.schematic.AiSchematicMesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesProvider;

/**
 * Client-side armor penetration preview.
 *
 * <p>A ray is marched through the schematic mesh and each hit block layer is evaluated for
 * incidence angle, momentum vs block toughness, bounce vs penetrate, and shell mass loss.
 */
public final class ArmorTestEngine {

    private static final Logger LOG = AiPreviewMod.LOGGER;

    /**
     * Floor of the velocity bonus multiplier; with PEN_BONUS_SCALE a muzzle speed of 11 gives 1 +
     * (11 - 1) * 0.1 = 2.0.
     */
    private static final float MIN_VEL_BONUS = 1.0f;
    private static final float PEN_BONUS_SCALE = 0.1f;
    /**
     * Lowest value the angle part of the bounce chance can take once a bounce is possible at all.
     */
    private static final float BASE_BOUNCE = 0.33f;
    /**
     * Most occupied cells one shot collects from march; deeper cells are never evaluated.
     */
    private static final int MAX_LAYERS = 64;

    private ArmorTestEngine() {}

    /** Maps packed cell coordinates to mesh cell indices. */
    public static Map<Long, Integer> buildIndex(AiSchematicMesh mesh) {
        // Capacity is twice the cell count and never below 16, so filling it stays under the
        // default load factor and never rehashes.
        Map<Long, Integer> map = new HashMap<>(Math.max(16, mesh.count() * 2));
        int n = mesh.count();
        for (int i = 0; i < n; i++) {
            // If two cells share coordinates, the later index overwrites the earlier one.
            map.put(pack(mesh.x[i], mesh.y[i], mesh.z[i]), i);
        }
        LOG.info("[ArmorTest] index built cells={} size={}x{}x{} cx={},{},{}",
                n, mesh.sizeX, mesh.sizeY, mesh.sizeZ,
                mesh.cx, mesh.cy, mesh.cz);
        return map;
    }

    /**
     * Each coordinate keeps 20 bits: x lowest, then y, then z, so pack(1, 2, 3) = 1 + (2 << 20) +
     * (3 << 40) = 3298536980481. Keys are distinct only for coordinates within 0 to 1048575; a
     * negative value masks to a large one.
     */
    public static long pack(int x, int y, int z) {
        return (x & 0xFFFFFL) | ((y & 0xFFFFFL) << 20) | ((z & 0xFFFFFL) << 40);
    }

    /**
     * Map preview mouse to the first solid cell; returns a launch origin set back from the hit cell
     * along the shot direction, or null if the mesh or index is empty.
     */
    public static Pick pick(
            AiSchematicMesh mesh,
            Map<Long, Integer> index,
            int px, int py, int pw, int ph,
            float yawDeg, float pitchDeg, float zoom,
            double mouseX, double mouseY) {
        // Without cells or an index there is nothing to hit, so null is returned rather than a
        // Pick.
        if (mesh == null || mesh.isEmpty() || index == null || index.isEmpty()) {
            LOG.warn("[ArmorTest] pick abort: mesh/index empty");
            return null;
        }
        float span = Math.max(mesh.sizeX, Math.max(mesh.sizeY, mesh.sizeZ));
        // With a 400 by 300 stage and span 20, fitScale = 300 / max(8, 23) ≈ 13.04; a zoom of 0.2
        // is raised to 0.35, giving scale ≈ 4.57 pixels per block.
        float fitScale = Math.min(pw, ph) / Math.max(8f, span * 1.15f);
        float scale = fitScale * Math.max(0.35f, zoom);
        // The stage origin sits at the horizontal middle and 55% of the height down; screen y
        // grows downward, so vy flips its sign to get view-space up.
        double dx = mouseX - (px + pw * 0.5);
        double dy = mouseY - (py + ph * 0.55);
        double vx = dx / scale;
        double vy = -dy / scale;
        // 0.017453292 is π/180, turning degrees into radians.
        float yaw = yawDeg * 0.017453292F;
        float pitch = pitchDeg * 0.017453292F;
        Vec3 mc = new Vec3(mesh.cx, mesh.cy, mesh.cz);
        // Near and far points sit dist in front of and behind the mesh center in view space; span
        // 20 gives dist 66, well beyond the model's extent at any rotation.
        double dist = span * 2.5 + 16.0;
        Vec3 vn = new Vec3(vx, vy, dist);
        Vec3 vf = new Vec3(vx, vy, -dist);
        // Both view points are rotated back into mesh space and placed relative to the mesh
        // center, so dir becomes the mouse ray in mesh coordinates.
        Vec3 mn = mc.m_82549_(invRxRy(vn, yaw, pitch));
        Vec3 mf = mc.m_82549_(invRxRy(vf, yaw, pitch));
        Vec3 dir = mf.m_82546_(mn);
        // A degenerate direction yields a Pick with cell -1 and a +z direction instead of null, so
        // callers still get an origin.
        if (dir.m_82556_() < 1e-10) {
            LOG.warn("[ArmorTest] pick zero dir view=({}, {}) yaw={} pitch={}", vx, vy, yawDeg, pitchDeg);
            return new Pick(-1, mn, new Vec3(0, 0, 1), null);
        }
        dir = dir.m_82541_();
        Vec3 eye = mn;
        LOG.info("[ArmorTest] pick mouse=({},{}) stage=({},{} {}x{}) view=({},{}) scale={} yaw={} pitch={} zoom={} eye=({},{},{}) dir=({},{},{}) cells={}",
                String.format("%.1f", mouseX), String.format("%.1f", mouseY),
                px, py, pw, ph,
                String.format("%.2f", vx), String.format("%.2f", vy),
                String.format("%.4f", scale),
                yawDeg, pitchDeg, zoom,
                String.format("%.2f", eye.f_82479_), String.format("%.2f", eye.f_82480_), String.format("%.2f", eye.f_82481_),
                String.format("%.3f", dir.f_82479_), String.format("%.3f", dir.f_82480_), String.format("%.3f", dir.f_82481_),
                mesh.count());
        // The ray is searched to span * 5 + 64 blocks, past the far side of the model.
        RayHit hit = firstHit(mesh, index, eye, dir, span * 5.0 + 64.0);
        if (hit == null) {
            // When the ray slips between cells, the nearest projected cell center within 22 pixels
            // of the mouse is taken instead.
            hit = nearestScreenHit(mesh, px, py, pw, ph, yawDeg, pitchDeg, zoom, mouseX, mouseY, 22.0);
            if (hit != null) {
                LOG.info("[ArmorTest] pick fallback nearest cell={} ({},{},{}) dPx={}",
                        hit.cellIndex, hit.x, hit.y, hit.z,
                        String.format("%.1f", hit.t));
            } else {
                LOG.warn("[ArmorTest] pick MISS ray+fallback indexSize={} bbox={}x{}x{}",
                        index.size(), mesh.sizeX, mesh.sizeY, mesh.sizeZ);
            }
        } else {
            LOG.info("[ArmorTest] pick HIT cell={} ({},{},{}) t={}", hit.cellIndex, hit.x, hit.y, hit.z, String.format("%.2f", hit.t));
        }
        // A complete miss still returns a Pick with cell -1, the unmodified eye and ray, and no
        // firstHit.
        if (hit == null) {
            return new Pick(-1, eye, dir, null);
        }
        // Aim is re-derived from the eye toward the hit cell's center, so the shot goes through
        // the middle of that cell rather than along the exact mouse ray.
        Vec3 hitVec = new Vec3(hit.x + 0.5, hit.y + 0.5, hit.z + 0.5);
        Vec3 toHit = hitVec.m_82546_(eye);
        if (toHit.m_82556_() < 1e-8) {
            toHit = dir;
        } else {
            toHit = toHit.m_82541_();
        }
        // The origin is pulled back from the cell center by at least 6 blocks, or 35% of the span
        // if larger; span 20 gives 7 blocks, so the march starts outside the struck cell.
        double backDist = Math.max(6.0, span * 0.35);
        eye = hitVec.m_82546_(toHit.m_82490_(backDist));
        return new Pick(hit.cellIndex, eye, toHit, hit);
    }

    /**
     * Inverse of applyRxRy: it undoes the pitch rotation about x first and then the yaw rotation
     * about y, with negated angles in reverse order, turning a view-space vector back into mesh
     * space.
     */
    private static Vec3 invRxRy(Vec3 view, float yawRad, float pitchRad) {
        double x = view.f_82479_, y = view.f_82480_, z = view.f_82481_;
        double cp = Math.cos(-pitchRad), sp = Math.sin(-pitchRad);
        double y1 = y * cp - z * sp;
        double z1 = y * sp + z * cp;
        double cy = Math.cos(-yawRad), sy = Math.sin(-yawRad);
        double x2 = x * cy + z1 * sy;
        double z2 = -x * sy + z1 * cy;
        return new Vec3(x2, y1, z2);
    }

    /**
     * Rotates a mesh-space offset about y by the yaw, then about x by the pitch, giving view-space
     * x and y that map straight to screen pixels.
     */
    private static Vec3 applyRxRy(Vec3 w, float yawRad, float pitchRad) {
        double x = w.f_82479_, y = w.f_82480_, z = w.f_82481_;
        double cy = Math.cos(yawRad), sy = Math.sin(yawRad);
        double x1 = x * cy + z * sy;
        double z1 = -x * sy + z * cy;
        double cp = Math.cos(pitchRad), sp = Math.sin(pitchRad);
        double y2 = y * cp - z1 * sp;
        double z2 = y * sp + z1 * cp;
        return new Vec3(x1, y2, z2);
    }

    /** Pick nearest occupied block by projecting cell centers to screen; the hit's t is the pixel distance. */
    private static RayHit nearestScreenHit(
            AiSchematicMesh mesh, int px, int py, int pw, int ph,
            float yawDeg, float pitchDeg, float zoom,
            double mouseX, double mouseY, double maxPx) {
        // Uses the same fit scale and stage center as pick, so projected centers land where pick's
        // ray would place them.
        float span = Math.max(mesh.sizeX, Math.max(mesh.sizeY, mesh.sizeZ));
        float scale = Math.min(pw, ph) / Math.max(8f, span * 1.15f) * Math.max(0.35f, zoom);
        float yaw = yawDeg * 0.017453292F;
        float pitch = pitchDeg * 0.017453292F;
        // Distances are compared squared; only cells closer than maxPx pixels can win, and if none
        // is, null is returned.
        double best = maxPx * maxPx;
        RayHit bestHit = null;
        int n = mesh.count();
        // Large meshes are sampled: every cell is tested up to 23999 cells, every second one at
        // 30000, which keeps the loop under 24000 projections.
        int step = Math.max(1, n / 12000);
        for (int i = 0; i < n; i += step) {
            double sx = mesh.x[i] + 0.5 - mesh.cx;
            double sy = mesh.y[i] + 0.5 - mesh.cy;
            double sz = mesh.z[i] + 0.5 - mesh.cz;
            Vec3 view = applyRxRy(new Vec3(sx, sy, sz), yaw, pitch);
            double screenX = px + pw * 0.5 + view.f_82479_ * scale;
            double screenY = py + ph * 0.55 - view.f_82480_ * scale;
            double ddx = screenX - mouseX;
            double ddy = screenY - mouseY;
            double d2 = ddx * ddx + ddy * ddy;
            if (d2 < best) {
                best = d2;
                int x = mesh.x[i], y = mesh.y[i], z = mesh.z[i];
                // No face was crossed, so the normal is fixed at +z.
                bestHit = new RayHit(i, x, y, z, new Vec3(x + 0.5, y + 0.5, z + 0.5), new Vec3(0, 0, 1), Math.sqrt(d2));
            }
        }
        return bestHit;
    }

    /**
     * cellIndex is -1 when nothing was picked, and firstHit is then null.
     */
    public record Pick(int cellIndex, Vec3 origin, Vec3 direction, RayHit firstHit) {}

    /**
     * normal is the face the ray entered through, pointing back toward the ray; t is the ray
     * distance at entry, or a pixel distance for a screen-fallback hit.
     */
    public record RayHit(int cellIndex, int x, int y, int z, Vec3 hitPos, Vec3 normal, double t) {}

    /** First occupied cell along direction starting at origin. */
    public static RayHit firstHit(AiSchematicMesh mesh, Map<Long, Integer> index, Vec3 origin, Vec3 dir, double maxDist) {
        List<RayHit> hits = march(mesh, index, origin, dir, maxDist, 1);
        return hits.isEmpty() ? null : hits.get(0);
    }

    /** Amanatides–Woo voxel DDA; collects up to maxHits occupied cells along the ray. */
    public static List<RayHit> march(AiSchematicMesh mesh, Map<Long, Integer> index, Vec3 origin, Vec3 dir, double maxDist, int maxHits) {
        List<RayHit> out = new ArrayList<>();
        // A near-zero direction cannot be stepped, so the empty list is returned.
        if (dir.m_82556_() < 1e-12) {
            return out;
        }
        dir = dir.m_82541_();
        // Traversal starts in the cell holding the floored origin; that cell may lie outside the
        // mesh box, and cells outside it are stepped through without lookup.
        int x = Mth.m_14107_(origin.f_82479_);
        int y = Mth.m_14107_(origin.f_82480_);
        int z = Mth.m_14107_(origin.f_82481_);
        int stepX = dir.f_82479_ > 0 ? 1 : (dir.f_82479_ < 0 ? -1 : 0);
        int stepY = dir.f_82480_ > 0 ? 1 : (dir.f_82480_ < 0 ? -1 : 0);
        int stepZ = dir.f_82481_ > 0 ? 1 : (dir.f_82481_ < 0 ? -1 : 0);
        // tDelta is the ray length to cross one whole cell on an axis, tMax the length to the
        // first boundary; origin x 2.3 with direction x 0.5 gives tDeltaX = 2 and tMaxX = (3 -
        // 2.3) * 2 = 1.4. Axes with zero direction get infinity and are never chosen.
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.f_82479_);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.f_82480_);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.f_82481_);
        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? (x + 1 - origin.f_82479_) : (origin.f_82479_ - x)) * tDeltaX);
        double tMaxY = stepY == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? (y + 1 - origin.f_82480_) : (origin.f_82480_ - y)) * tDeltaY);
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? (z + 1 - origin.f_82481_) : (origin.f_82481_ - z)) * tDeltaZ);
        double t = 0.0;
        // A hit in the origin cell has no entered face, so its normal is the reversed ray
        // direction.
        Vec3 lastNormal = new Vec3(-dir.f_82479_, -dir.f_82480_, -dir.f_82481_).m_82541_();
        // A unit ray crosses at most about 1.73 cell boundaries per block travelled, so this step
        // cap lies above what maxDist already allows.
        int guard = (int) (maxDist * 4.0) + 64;
        for (int i = 0; i < guard && t <= maxDist; i++) {
            // Each occupied in-box cell is recorded, with hitPos nudged 1e-4 past the entry point.
            if (x >= 0 && y >= 0 && z >= 0 && x < mesh.sizeX && y < mesh.sizeY && z < mesh.sizeZ) {
                Integer cell = index.get(pack(x, y, z));
                if (cell != null) {
                    Vec3 hitPos = origin.m_82549_(dir.m_82490_(t + 1.0e-4));
                    out.add(new RayHit(cell, x, y, z, hitPos, lastNormal, t));
                    if (out.size() >= maxHits) {
                        return out;
                    }
                }
            }
            // Advance along whichever axis reaches its next boundary first; on a tie with x, y or
            // z is taken. The new normal faces opposite the step, which is the face just entered.
            if (tMaxX < tMaxY) {
                if (tMaxX < tMaxZ) {
                    t = tMaxX;
                    tMaxX += tDeltaX;
                    x += stepX;
                    lastNormal = new Vec3(-stepX, 0, 0);
                } else {
                    t = tMaxZ;
                    tMaxZ += tDeltaZ;
                    z += stepZ;
                    lastNormal = new Vec3(0, 0, -stepZ);
                }
            } else {
                if (tMaxY < tMaxZ) {
                    t = tMaxY;
                    tMaxY += tDeltaY;
                    y += stepY;
                    lastNormal = new Vec3(0, -stepY, 0);
                } else {
                    t = tMaxZ;
                    tMaxZ += tDeltaZ;
                    z += stepZ;
                    lastNormal = new Vec3(0, 0, -stepZ);
                }
            }
        }
        return out;
    }

    /**
     * Scores each solid layer in path order with mass as the running state: a surface bounce
     * returns at once with a reflected path, a layer the impact cannot beat stops the shell,
     * first-layer armor failure shatters it, and otherwise it penetrates and loses mass.
     */
    public static ArmorTestResult simulate(
            AiSchematicMesh mesh,
            Map<Long, Integer> index,
            ArmorShellSpec shell,
            float charge,
            Vec3 origin,
            Vec3 direction) {
        // A null shell or empty mesh gives a MISS result carrying a reason string instead of
        // throwing.
        if (shell == null || mesh == null || mesh.isEmpty()) {
            return miss(shell, charge, origin, direction, "无网格");
        }
        // Charge is clamped to 0.5–32 and used directly as muzzle speed; the result still reports
        // the raw charge beside it.
        float muzzle = Mth.m_14036_(charge, 0.5f, 32f);
        Vec3 dir = direction.m_82541_();
        double span = Math.max(mesh.sizeX, Math.max(mesh.sizeY, mesh.sizeZ));
        List<RayHit> path = march(mesh, index, origin, dir, span * 3.0 + 48.0, MAX_LAYERS);
        if (path.isEmpty()) {
            LOG.warn("[ArmorTest] simulate miss: no cells along ray from ({},{},{}) dir ({},{},{})",
                    String.format("%.2f", origin.f_82479_), String.format("%.2f", origin.f_82480_), String.format("%.2f", origin.f_82481_),
                    String.format("%.3f", dir.f_82479_), String.format("%.3f", dir.f_82480_), String.format("%.3f", dir.f_82481_));
            return miss(shell, charge, origin, dir, "未命中船体");
        }
        LOG.info("[ArmorTest] simulate pathLayers={} shell={} charge={}", path.size(), shell.id(), charge);

        // Armor properties are queried against the client level and one fixed position for every
        // layer, so no value varies by cell position.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        BlockPos dummy = BlockPos.f_121853_;
        // Each layer's loss is subtracted from mass, and the loop ends once it falls to about
        // zero.
        float mass = shell.durabilityMass();
        List<ArmorTestResult.Layer> layers = new ArrayList<>();
        List<ArmorTestResult.BrokenCell> broken = new ArrayList<>();
        int penetrated = 0;
        ArmorTestResult.Outcome finalOut = ArmorTestResult.Outcome.MISS;
        float baBoom = 0f;
        // surface stays true until the first penetrated layer, so bounce, armor failure and
        // over-penetration are judged only on the first solid layer; skipped cells do not clear
        // it.
        boolean surface = true;
        RayHit lastPenHit = null;

        for (RayHit hit : path) {
            if (mass <= 1e-4f) {
                break;
            }
            // Palette ids are read as unsigned 16-bit values; ids beyond the palette are skipped.
            int pid = mesh.pid[hit.cellIndex] & 0xFFFF;
            if (pid >= mesh.palette.length) {
                continue;
            }
            BlockState shape = mesh.palette[pid];
            // Cells whose resolved state is null or fails the state test are skipped and not
            // counted as layers.
            BlockState armorState = resolveArmorState(mesh, pid, shape);
            if (armorState == null || armorState.m_60795_()) {
                continue;
            }
            BlockArmorPropertiesProvider props = BlockArmorPropertiesHandler.getProperties(armorState);
            double hardness = safeHardness(props, level, armorState, dummy);
            double toughness = safeToughness(props, level, armorState, dummy);
            Vec3 vel = dir.m_82490_(muzzle);
            Vec3 normal = hit.normal.m_82556_() < 1e-8 ? dir.m_82490_(-1) : hit.normal.m_82541_();
            // incidence is the cosine between flight and the inward face normal, floored at 0: 1
            // head-on, 0.5 at 60 degrees off the normal.
            double incidence = Math.max(0.0, vel.m_82541_().m_82526_(normal.m_82490_(-1)));
            double velMag = muzzle;
            // Mass 4, muzzle 11 and incidence 0.5 give bonus 2.0, incidentVel 5.5 and impact 4 *
            // 5.5 * 2 = 44, which beats a toughness of 10 (toughDelta -34).
            double bonus = MIN_VEL_BONUS + Math.max(0, (velMag - 1.0) * PEN_BONUS_SCALE);
            double incidentVel = velMag * incidence;
            double impact = mass * incidentVel * bonus;
            double toughDelta = toughness - impact;
            double hardDelta = hardness - shell.penetration();
            // forcePen uses the shell's full starting mass times penetration, ignoring angle and
            // mass already lost.
            boolean forcePen = shell.durabilityMass() * shell.penetration() > toughness;
            double deflection = shell.deflection();
            double bounceChance = 0.0;
            // A bounce is possible only when deflection is at least 0.01 and incidence does not
            // exceed it; deflection 0.6, incidence 0.3 and hardDelta 0 give max(0.33, 0.5) * 1 =
            // 0.5. The hardness factor is clamped to 0–1.6.
            if (!(deflection < 0.01) && !(incidence > deflection)) {
                bounceChance = Math.max(BASE_BOUNCE, 1.0 - incidence / deflection) * Math.min(Math.max(1.0 - hardDelta, 0.0), 1.6);
            }
            // Bouncing needs the first solid layer, a chance of at least 0.5 and no forcePen.
            boolean willBounce = surface && bounceChance >= 0.5 && !forcePen;
            // Penetration needs impact to reach toughness less 0.01.
            boolean mustPen = toughDelta < 0.01;
            // Armor fails only on a non-bouncing first layer whose hardness exceeds the shell's
            // penetration by more than the shell's toughness.
            boolean armorFail = surface && !willBounce && hardDelta > shell.toughness();
            float massBefore = mass;
            float massAfter = mass;
            ArmorTestResult.Outcome layerOut;

            if (willBounce) {
                layerOut = ArmorTestResult.Outcome.BOUNCE;
                // A bounce costs half the penetrating loss; incidentVel is floored at 1e-4, so a
                // grazing hit gives a huge reduction and mass clamps at zero.
                float reduce = ((float) Math.max(0.0, hardDelta) + 1.0f)
                        * (float) toughness / Math.max(1e-4f, (float) incidentVel);
                massAfter = Math.max(0.0f, mass - reduce * 0.5f);
                mass = massAfter;
                finalOut = layerOut;
                layers.add(layer(hit, armorState, hardness, toughness, incidence, impact, hardDelta,
                        massBefore, massAfter, layerOut, bounceChance, forcePen, 0f, armorFail));
                // Reflect the shell off the struck face to give the bounce trajectory.
                Vec3 bouncePt = hit.hitPos != null ? hit.hitPos : new Vec3(hit.x + 0.5, hit.y + 0.5, hit.z + 0.5);
                // Reflection is d - 2(d·n)n; a zero result falls back to the normal.
                double nd = dir.m_82526_(normal);
                Vec3 bounceDir = dir.m_82546_(normal.m_82490_(2.0 * nd));
                if (bounceDir.m_82556_() < 1e-8) bounceDir = normal;
                else bounceDir = bounceDir.m_82541_();
                // The bounce point is lifted 0.08 off the face, and the outgoing path runs max(10,
                // span * 0.55) blocks.
                bouncePt = bouncePt.m_82549_(normal.m_82490_(0.08));
                float fly = (float) Math.max(10.0, span * 0.55);
                String summary = buildSummary(shell, charge, muzzle, layers, finalOut, penetrated, mass, baBoom);
                // Returning here skips the blast step, so a bounce never adds blast cells.
                return new ArmorTestResult(shell, charge, muzzle, origin, dir, layers, broken, finalOut, mass, baBoom, penetrated, summary,
                        bouncePt, bounceDir, fly);
            }

            // Impact below toughness: the shell stops with all mass gone and overPen fixed at 2.0,
            // and this cell is marked broken.
            if (!mustPen) {
                layerOut = ArmorTestResult.Outcome.STOP;
                float overPen = 2.0f;
                massAfter = 0f;
                mass = 0f;
                finalOut = layerOut;
                layers.add(layer(hit, armorState, hardness, toughness, incidence, impact, hardDelta,
                        massBefore, massAfter, layerOut, bounceChance, forcePen, overPen, armorFail));
                // With no mass left, estimateBa gives max(2, explosivePower * 0.35) for an intact
                // explosive shell and 2.0 otherwise, so the blast step below always runs with
                // radius at least 1.
                baBoom = estimateBa(shell, 0f, overPen, armorFail);
                broken.add(new ArmorTestResult.BrokenCell(hit.cellIndex, hit.x, hit.y, hit.z, true));
                lastPenHit = hit;
                break;
            }

            layerOut = ArmorTestResult.Outcome.PENETRATE;
            // forcePen cuts the loss to 0.33 * toughness / incidentVel; otherwise toughness 10,
            // incidentVel 5.5 and hardDelta 0 take 10 / 5.5 ≈ 1.82 off a mass of 4.
            float reduce = forcePen
                    ? (0.33f * (float) toughness / Math.max(1e-4f, (float) incidentVel))
                    : ((float) Math.max(0.0, hardDelta) + 1.0f) * (float) toughness / Math.max(1e-4f, (float) incidentVel);
            massAfter = Math.max(0.0f, mass - reduce);
            mass = massAfter;
            penetrated++;
            lastPenHit = hit;
            broken.add(new ArmorTestResult.BrokenCell(hit.cellIndex, hit.x, hit.y, hit.z, false));

            float overPen = 0f;
            // Over-penetration applies only on the first layer when toughness is under 15% of
            // impact: a ratio of 0.1 gives 1.8, nearing 2.0 as toughness falls toward zero.
            if (surface) {
                float ratio = (float) (toughness / Math.max(1e-6, impact));
                overPen = ratio < 0.15f ? 2.0f - 2.0f * ratio : 0f;
            }
            // Armor failure ends the march as SHATTER; a shattered shell's explosive is ignored,
            // so the blast comes from overPen alone.
            if (armorFail) {
                finalOut = ArmorTestResult.Outcome.SHATTER;
                layers.add(layer(hit, armorState, hardness, toughness, incidence, impact, hardDelta,
                        massBefore, massAfter, layerOut, bounceChance, forcePen, overPen, true));
                baBoom = estimateBa(shell, massAfter, overPen, true);
                break;
            }
            finalOut = ArmorTestResult.Outcome.PENETRATE;
            layers.add(layer(hit, armorState, hardness, toughness, incidence, impact, hardDelta,
                    massBefore, massAfter, layerOut, bounceChance, forcePen, overPen, false));
            surface = false;
            // Draining the mass on a penetrated layer turns the outcome into STOP and skips the
            // remaining-mass blast.
            if (mass <= 1e-4f) {
                finalOut = ArmorTestResult.Outcome.STOP;
                baBoom = estimateBa(shell, 0f, overPen, false);
                break;
            }
        }

        // Every cell on the path was skipped, so nothing solid was struck.
        if (layers.isEmpty()) {
            return miss(shell, charge, origin, dir, "未命中实体方块");
        }
        // A shell that runs out of path or layers with mass left adds a blast from that mass:
        // explosivePower 4, remaining mass 2 and durabilityMass 4 give 4 * min(1.5, 0.35 + 0.5) =
        // 3.4.
        if (finalOut == ArmorTestResult.Outcome.PENETRATE && mass > 1e-4f) {
            baBoom = Math.max(baBoom, estimateBa(shell, mass, 0f, false));
        }
        if (baBoom > 0.15f && lastPenHit != null) {
            // Radius is round(baBoom * 0.65) clamped to 1–4 around the last penetrated or stopping
            // cell: 3.4 gives 2, and 2.0 gives 1.
            int rad = Mth.m_14045_(Math.round(baBoom * 0.65f), 1, 4);
            addExplosionBroken(mesh, index, broken, lastPenHit.x, lastPenHit.y, lastPenHit.z, rad, dir);
        }
        String summary = buildSummary(shell, charge, muzzle, layers, finalOut, penetrated, mass, baBoom);
        return new ArmorTestResult(shell, charge, muzzle, origin, dir, layers, broken, finalOut, mass, baBoom, penetrated, summary);
    }

    private static void addExplosionBroken(
            AiSchematicMesh mesh,
            Map<Long, Integer> index,
            List<ArmorTestResult.BrokenCell> broken,
            int cx, int cy, int cz, int rad,
            Vec3 dir) {
        // Cells the march already broke are pre-seeded so the blast never lists them twice.
        HashSet<Integer> seen = new HashSet<>();
        for (ArmorTestResult.BrokenCell b : broken) {
            seen.add(b.cellIndex());
        }
        // Per-axis sign of the flight direction, 0 on an axis the ray does not move along.
        int fx = (int) Math.round(Math.signum(dir.f_82479_));
        int fy = (int) Math.round(Math.signum(dir.f_82480_));
        int fz = (int) Math.round(Math.signum(dir.f_82481_));
        for (int dx = -rad; dx <= rad; dx++) {
            for (int dy = -rad; dy <= rad; dy++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    // Only offsets inside the sphere of radius rad are kept.
                    if (dx * dx + dy * dy + dz * dz > rad * rad) {
                        continue;
                    }
                    // Cells behind the impact along the flight direction only count within half the radius.
                    if (fx != 0 && dx * fx < 0 && Math.abs(dx) > rad / 2) {
                        continue;
                    }
                    if (fy != 0 && dy * fy < 0 && Math.abs(dy) > rad / 2) {
                        continue;
                    }
                    if (fz != 0 && dz * fz < 0 && Math.abs(dz) > rad / 2) {
                        continue;
                    }
                    int x = cx + dx;
                    int y = cy + dy;
                    int z = cz + dz;
                    // Only occupied cells are added; offsets outside the mesh find no index entry.
                    Integer cell = index.get(pack(x, y, z));
                    if (cell != null && seen.add(cell)) {
                        broken.add(new ArmorTestResult.BrokenCell(cell, x, y, z, true));
                    }
                }
            }
        }
    }

    /** Estimates the after-penetration blast strength. */
    private static float estimateBa(ArmorShellSpec shell, float remainMass, float overPen, boolean shattered) {
        // Intact explosive shells above 0.05 mass scale explosivePower by 0.35 plus their
        // remaining fraction of starting mass, capped at 1.5; with less mass they take the larger
        // of overPen and 35% of power; shattered or inert shells give only overPen, or 0 if it is
        // 0.01 or less.
        float boom = 0f;
        if (shell.hasExplosive() && !shattered) {
            if (remainMass > 0.05f) {
                boom = shell.explosivePower()
                        * Math.min(1.5f, 0.35f + remainMass / Math.max(0.1f, shell.durabilityMass()));
            } else if (overPen > 0.01f) {
                boom = Math.max(overPen, shell.explosivePower() * 0.35f);
            }
        } else if (overPen > 0.01f) {
            boom = overPen;
        }
        return boom;
    }

    private static String buildSummary(
            ArmorShellSpec shell, float charge, float muzzle,
            List<ArmorTestResult.Layer> layers,
            ArmorTestResult.Outcome finalOut, int penetrated, float remainMass, float baBoom) {
        // One line: shell name and charge, an outcome phrase, remaining mass only for PENETRATE
        // above 0.05, the blast value above 0.05, then the first layer's incidence angle and its
        // bounce chance above 5%.
        StringBuilder sb = new StringBuilder();
        sb.append(shell.displayName()).append(" @").append(String.format("%.1f", charge));
        sb.append(" → ");
        switch (finalOut) {
            case PENETRATE -> sb.append("击穿 ").append(penetrated).append(" 层");
            case STOP -> sb.append("未击穿（停在第 ").append(layers.size()).append(" 层）");
            case BOUNCE -> sb.append("倾向跳弹");
            case SHATTER -> sb.append("击穿后弹体碎裂");
            default -> sb.append("未命中");
        }
        if (remainMass > 0.05f && finalOut == ArmorTestResult.Outcome.PENETRATE) {
            sb.append(" · 剩余质量 ").append(String.format("%.2f", remainMass));
        }
        if (baBoom > 0.05f) {
            sb.append(" · 后效 ").append(String.format("%.1f", baBoom));
        }
        if (!layers.isEmpty()) {
            ArmorTestResult.Layer L0 = layers.get(0);
            sb.append(" · 入射 ").append(String.format("%.0f°", L0.incidenceDeg()));
            if (L0.bounceChance() > 0.05) {
                sb.append(" · 跳弹率 ").append(String.format("%.0f%%", L0.bounceChance() * 100.0));
            }
        }
        return sb.toString();
    }

    private static ArmorTestResult.Layer layer(
            RayHit hit, BlockState state,
            double hardness, double toughness, double incidence,
            double impact, double hardDelta,
            float massBefore, float massAfter,
            ArmorTestResult.Outcome outcome,
            double bounceChance, boolean forcePen, float overPen, boolean shatter) {
        // The stored angle is acos of the cosine clamped to 0–1, in degrees, so incidence 1 reads
        // 0° and 0.5 reads 60°.
        return new ArmorTestResult.Layer(
                hit.cellIndex, hit.x, hit.y, hit.z, state,
                label(state),
                hardness, toughness,
                Math.toDegrees(Math.acos(Mth.m_14008_(incidence, 0.0, 1.0))),
                impact, hardDelta,
                massBefore, massAfter, outcome,
                bounceChance, forcePen, overPen, shatter);
    }

    private static BlockState resolveArmorState(AiSchematicMesh mesh, int pid, BlockState shape) {
        // A non-null material for the palette id that passes the state test takes precedence over
        // the shape state.
        BlockState mat = mesh.materialAt(pid);
        if (mat != null && !mat.m_60795_()) {
            return mat;
        }
        return shape;
    }

    /**
     * A missing provider or any failure yields hardness 1.0.
     */
    private static double safeHardness(BlockArmorPropertiesProvider p, Level level, BlockState state, BlockPos pos) {
        try {
            if (p == null) return 1.0;
            return p.hardness(level, state, pos, true);
        } catch (Throwable t) {
            return 1.0;
        }
    }

    /**
     * Without a provider, or if it throws, toughness comes from the block reached through the
     * state, floored at 1.0, and is 1.0 if that also fails.
     */
    private static double safeToughness(BlockArmorPropertiesProvider p, Level level, BlockState state, BlockPos pos) {
        try {
            if (p == null) return Math.max(1.0, state.m_60734_().m_7325_());
            return p.toughness(level, state, pos, true);
        } catch (Throwable t) {
            try {
                return Math.max(1.0, state.m_60734_().m_7325_());
            } catch (Throwable ignored) {
                return 1.0;
            }
        }
    }

    private static String label(BlockState state) {
        try {
            // Returns the path part of the block's registry id, or "?" if the id is null or the
            // lookup throws.
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            return id == null ? "?" : id.m_135815_();
        } catch (Throwable t) {
            return "?";
        }
    }

    /**
     * Builds an empty MISS result: muzzle is the raw charge, mass is the shell's starting mass (0
     * without a shell), and a null origin or direction is replaced with a default.
     */
    private static ArmorTestResult miss(ArmorShellSpec shell, float charge, Vec3 o, Vec3 d, String why) {
        return new ArmorTestResult(shell, charge, charge, o == null ? Vec3.f_82478_ : o, d == null ? new Vec3(0, 0, 1) : d,
                List.of(), List.of(), ArmorTestResult.Outcome.MISS, shell == null ? 0f : shell.durabilityMass(), 0f, 0, why);
    }
}
