/*
 * Draws a schematic mesh as a 3D block view inside a GUI rectangle, then paints X-ray,
 * custom-match and armour-test marks over it. render first calls ensureCache, which keeps the
 * mesh's exposed cells and its per-palette colours and X-ray kinds in static fields. Those fields
 * are rebuilt only when a different mesh object arrives or invalidateCache clears them. A View,
 * built on every call, turns centred cell coordinates into screen points and depths. Exposed cells
 * are sorted by depth and painted as shaded squares, overlays go on top, and armour-test paths are
 * drawn through dots.
 */
package com.yourname.aipreview.client.screen;

import com.yourname.aipreview.blueprint.BlueprintShipClassify;
import com.yourname.aipreview.client.BlockNbtMatcher;
import com.yourname.aipreview.client.armortest.ArmorTestController;
import com.yourname.aipreview.client.armortest.ArmorTestEngine;
import com.yourname.aipreview.client.armortest.ArmorTestResult;
import com.yourname.aipreview.schematic.AiSchematicMesh;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

/**
 * 预览界面的 3D 视图：把 mesh 外表面的格子按深度从远到近画成方块。
 *
 * <p>投影与 {@link ArmorTestEngine#pick} 一致（缩放、中心在宽 1/2 高 55%、先绕 Y 转 yaw 再绕 X 转
 * pitch，屏幕 y 向上），所以点击落在画在鼠标下的格子上。</p>
 */
public final class SchematicGui3dRenderer {
    /**
     * All mark colours are opaque ARGB; each overlay colour is painted at full strength, with no
     * depth shading.
     */
    private static final int MARK_COUNTERWEIGHT = 0xFFFF3040;
    private static final int MARK_FLAMMABLE = 0xFFFF9A20;
    private static final int MARK_MOUNT = 0xFFFFE040;
    private static final int MARK_CUSTOM = 0xFF40E8E0;
    private static final int SHELL_LAYER = 0xFFE8C070;
    private static final int SHELL_PATH = 0xFFFFF4D0;
    private static final int BROKEN = 0xFF2A1A1A;
    private static final int BOUNCE = 0xFF80C0FF;

    // Kept per mesh until invalidateCache() or another mesh arrives.
    private static AiSchematicMesh cachedMesh;
    /**
     * Indices into the mesh arrays of cells with at least one free face, in mesh order; only these
     * are depth-sorted and shaded.
     */
    private static int[] outerCells;
    /**
     * Opaque colour per palette entry, indexed by the masked pid of a cell.
     */
    private static int[] paletteRgb;
    private static BlueprintShipClassify.XrayKind[] paletteXray;

    private SchematicGui3dRenderer() {}

    /**
     * Clears all four cache fields together. ensureCache tests both cachedMesh and outerCells, so
     * the next render rebuilds everything, even for the same mesh object.
     */
    public static void invalidateCache() {
        cachedMesh = null;
        outerCells = null;
        paletteRgb = null;
        paletteXray = null;
    }

    /** Cells whose shape or material matches. */
    public static int countCustomMatches(AiSchematicMesh mesh, BlockNbtMatcher matcher) {
        // A null or empty mesh, or a null matcher, counts as 0 matches.
        if (mesh == null || mesh.isEmpty() || matcher == null) return 0;
        // The matcher runs once per palette entry, not once per cell. Cells then only look up
        // their entry.
        boolean[] hit = paletteMatches(mesh, matcher);
        int n = 0;
        for (int i = 0; i < mesh.count(); i++) {
            // Masking pid with 0xFFFF reads it as an unsigned 16-bit palette index in 0..65535.
            if (hit[mesh.pid[i] & 0xFFFF]) n++;
        }
        return n;
    }

    public static void render(GuiGraphics g, AiSchematicMesh mesh, int x, int y, int w, int h,
                              float yawDeg, float pitchDeg, float zoom, boolean xray,
                              ArmorTestController armorOrNull, BlockNbtMatcher customOrNull) {
        // Nothing is drawn for a null or empty mesh, and the cache is left as it was.
        if (mesh == null || mesh.isEmpty()) return;
        ensureCache(mesh);
        View v = new View(mesh, x, y, w, h, yawDeg, pitchDeg, zoom);

        // Only exposed cells take part in the depth sort. A solid 10×10×10 box has 1000 cells, but
        // only 488 reach this loop, because its 8×8×8 core is hidden.
        int n = outerCells.length;
        double[] depth = new double[n];
        Integer[] order = new Integer[n];
        for (int k = 0; k < n; k++) {
            int i = outerCells[k];
            // Cell centres are offset by 0.5 and shifted by the mesh centre, so the view rotates
            // about the mesh centre. The same conversion is used in cell().
            depth[k] = v.depth(mesh.x[i] + 0.5 - mesh.cx, mesh.y[i] + 0.5 - mesh.cy, mesh.z[i] + 0.5 - mesh.cz);
            order[k] = k;
        }
        // The eye looks from +depth, so the farthest cells are drawn first.
        Arrays.sort(order, (a, b) -> Double.compare(depth[a], depth[b]));
        // Example: span 20 gives reach 17.4. The floor of 1.0 keeps the divisor in the shade
        // formula above zero for tiny meshes.
        double reach = Math.max(1.0, v.span * 0.87);
        for (int k : order) {
            int i = outerCells[k];
            // Shade runs from 0.55 at depth -reach up to 1.0 at depth +reach, so nearer cells are
            // brighter. With reach 17.4, depth 0 gives 0.55 + 0.45 × 0.5 = 0.775. Depths outside
            // ±reach are clamped.
            float shade = (float) (0.55 + 0.45 * Math.max(0.0, Math.min(1.0, (depth[k] + reach) / (2 * reach))));
            cell(g, v, mesh, i, scale(paletteRgb[mesh.pid[i] & 0xFFFF], shade));
        }

        // X-ray marks and custom matches show through the hull, so every cell is tested.
        boolean[] custom = customOrNull == null ? null : paletteMatches(mesh, customOrNull);
        if (xray || custom != null) {
            for (int i = 0; i < mesh.count(); i++) {
                int p = mesh.pid[i] & 0xFFFF;
                // A custom match takes precedence over the X-ray kind of the same cell. X-ray
                // kinds without a mark colour (the default branch, 0) are skipped.
                if (custom != null && custom[p]) {
                    cell(g, v, mesh, i, MARK_CUSTOM);
                } else if (xray) {
                    int col = switch (paletteXray[p]) {
                        case COUNTERWEIGHT -> MARK_COUNTERWEIGHT;
                        case FLAMMABLE -> MARK_FLAMMABLE;
                        case CANNON_MOUNT -> MARK_MOUNT;
                        default -> 0;
                    };
                    if (col != 0) cell(g, v, mesh, i, col);
                }
            }
        }

        // Without a controller or a result, the armour overlay is skipped entirely.
        ArmorTestResult r = armorOrNull == null ? null : armorOrNull.result;
        if (r == null) return;
        // Only the first highlightedLayerCount layers are painted. The path is drawn from origin
        // to the centre of the last painted layer, so a count of 0 leaves end at origin and draws
        // a single dot.
        int lit = armorOrNull.highlightedLayerCount();
        Vec3 end = r.origin;
        for (int k = 0; k < lit; k++) {
            ArmorTestResult.Layer layer = r.layers.get(k);
            cell(g, v, mesh, layer.cellIndex(), SHELL_LAYER);
            end = new Vec3(layer.x() + 0.5, layer.y() + 0.5, layer.z() + 0.5);
        }
        dots(g, v, mesh, r.origin, end, SHELL_PATH);
        // Broken cells are drawn after the shell layers, so a cell that is both layer and broken
        // shows as broken.
        if (armorOrNull.showBroken()) {
            for (ArmorTestResult.BrokenCell b : r.broken) cell(g, v, mesh, b.cellIndex(), BROKEN);
        }
        if (r.hasBounceTrail()) {
            // The bounce trail starts at bouncePoint and is derived from bounceDirection and
            // bounceFlyDist. It is drawn only when the result reports one.
            dots(g, v, mesh, r.bouncePoint, r.bouncePoint.m_82549_(r.bounceDirection.m_82490_(r.bounceFlyDist)), BOUNCE);
        }
    }

    private static void ensureCache(AiSchematicMesh mesh) {
        // The cache is keyed on object identity. An equal but different mesh object rebuilds it,
        // and the same object reuses it.
        if (mesh == cachedMesh && outerCells != null) return;
        int n = mesh.count();
        // Sized at twice the cell count, with a floor of 16, to keep rehashing down while the set
        // fills.
        Set<Long> occupied = new HashSet<>(Math.max(16, n * 2));
        for (int i = 0; i < n; i++) occupied.add(ArmorTestEngine.pack(mesh.x[i], mesh.y[i], mesh.z[i]));
        int[] outer = new int[n];
        int m = 0;
        for (int i = 0; i < n; i++) {
            int cx = mesh.x[i], cy = mesh.y[i], cz = mesh.z[i];
            // A cell with all six neighbours occupied can never be seen.
            if (!occupied.contains(ArmorTestEngine.pack(cx + 1, cy, cz)) || !occupied.contains(ArmorTestEngine.pack(cx - 1, cy, cz))
                    || !occupied.contains(ArmorTestEngine.pack(cx, cy + 1, cz)) || !occupied.contains(ArmorTestEngine.pack(cx, cy - 1, cz))
                    || !occupied.contains(ArmorTestEngine.pack(cx, cy, cz + 1)) || !occupied.contains(ArmorTestEngine.pack(cx, cy, cz - 1))) {
                // Cells on the mesh boundary always pass this test, because the neighbour beyond
                // the edge is never in the set.
                outer[m++] = i;
            }
        }
        // Colours and X-ray kinds are worked out once per palette entry, not once per cell. Many
        // cells share an entry.
        int pn = mesh.palette.length;
        int[] rgb = new int[pn];
        BlueprintShipClassify.XrayKind[] kinds = new BlueprintShipClassify.XrayKind[pn];
        for (int p = 0; p < pn; p++) {
            BlockState mat = mesh.materialAt(p);
            // The material state at that palette entry is preferred for the colour. The palette
            // state is used when materialAt returns null.
            rgb[p] = mapRgb(mat != null ? mat : mesh.palette[p]);
            kinds[p] = BlueprintShipClassify.xrayKind(mesh.palette[p]);
        }
        // The fields are assigned only after everything is built, so an exception above leaves the
        // old cache in place.
        cachedMesh = mesh;
        // Trims outer to the m cells actually found.
        outerCells = Arrays.copyOf(outer, m);
        paletteRgb = rgb;
        paletteXray = kinds;
    }

    private static boolean[] paletteMatches(AiSchematicMesh mesh, BlockNbtMatcher matcher) {
        boolean[] hit = new boolean[mesh.palette.length];
        // Each palette entry gets one result, from both its block state and its material map.
        for (int p = 0; p < hit.length; p++) hit[p] = matcher.matchesAny(mesh.palette[p], mesh.materialMapAt(p));
        return hit;
    }

    private static int mapRgb(BlockState state) {
        MapColor mc;
        try {
            // Uses an empty getter and a fixed position, with no real level.
            mc = state == null ? null : state.m_284242_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
        } catch (Throwable t) {
            mc = null;
        }
        // Blocks without a map colour, or whose lookup needs a real level, are drawn gray.
        return mc == null || mc == MapColor.f_283808_ ? 0xFF7A7A7A : 0xFF000000 | mc.f_283871_;
    }

    private static int scale(int argb, float mul) {
        // Each channel is multiplied and truncated, then capped at 255. Example: 0x7A (122) ×
        // 0.775 gives 94. Alpha is always set to FF, whatever the input's alpha was.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * mul));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * mul));
        int b = Math.min(255, (int) ((argb & 0xFF) * mul));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static void cell(GuiGraphics g, View v, AiSchematicMesh mesh, int i, int argb) {
        // Indices from armour-test results that fall outside the mesh are skipped rather than
        // failing.
        if (i < 0 || i >= mesh.count()) return;
        double[] s = v.screen(mesh.x[i] + 0.5 - mesh.cx, mesh.y[i] + 0.5 - mesh.cy, mesh.z[i] + 0.5 - mesh.cz);
        // The square is cellPx wide and centred on the projected cell centre; flooring keeps odd
        // sizes aligned the same way on both axes.
        int x0 = (int) Math.floor(s[0] - v.cellPx / 2.0);
        int y0 = (int) Math.floor(s[1] - v.cellPx / 2.0);
        g.m_280509_(x0, y0, x0 + v.cellPx, y0 + v.cellPx, argb);
    }

    /** A dotted line between two points in mesh cell coordinates. */
    private static void dots(GuiGraphics g, View v, AiSchematicMesh mesh, Vec3 from, Vec3 to, int argb) {
        // A null end point draws nothing.
        if (from == null || to == null) return;
        // No 0.5 offset is added here, because the points are already given in cell coordinates
        // rather than as cell corners.
        double[] a = v.screen(from.f_82479_ - mesh.cx, from.f_82480_ - mesh.cy, from.f_82481_ - mesh.cz);
        double[] b = v.screen(to.f_82479_ - mesh.cx, to.f_82480_ - mesh.cy, to.f_82481_ - mesh.cz);
        // Dots are spaced about 3 pixels apart, with at least 1 step and at most 2000. Example: a
        // 30-pixel line gives 10 steps and 11 dots, counting both ends.
        int steps = (int) Math.min(2000, Math.max(1, Math.hypot(b[0] - a[0], b[1] - a[1]) / 3));
        for (int k = 0; k <= steps; k++) {
            int px = (int) (a[0] + (b[0] - a[0]) * k / steps);
            int py = (int) (a[1] + (b[1] - a[1]) * k / steps);
            // Each dot covers 2×2 pixels around its point.
            g.m_280509_(px - 1, py - 1, px + 1, py + 1, argb);
        }
    }

    /** The projection ArmorTestEngine.pick assumes. */
    private static final class View {
        /**
         * The largest mesh dimension in cells. It sets the fit scale and the shading reach.
         */
        final float span;
        final double scale;
        final double centreX;
        final double centreY;
        final double cosYaw, sinYaw, cosPitch, sinPitch;
        final int cellPx;

        View(AiSchematicMesh mesh, int x, int y, int w, int h, float yawDeg, float pitchDeg, float zoom) {
            // Example: a 12×8×20 mesh gives span 20.
            span = Math.max(mesh.sizeX, Math.max(mesh.sizeY, mesh.sizeZ));
            // Fits span × 1.15 cells into the shorter side of the rectangle, using at least 8
            // cells for small meshes. Zoom is floored at 0.35. Example: 400×300 with span 20 and
            // zoom 1 gives 300 / 23 ≈ 13.04 pixels per cell.
            scale = Math.min(w, h) / Math.max(8f, span * 1.15f) * Math.max(0.35f, zoom);
            centreX = x + w * 0.5;
            // The centre sits at 55% of the height rather than half, which places the model
            // slightly below the middle.
            centreY = y + h * 0.55;
            // 0.017453292 is π/180, converting degrees to radians.
            float yaw = yawDeg * 0.017453292F;
            float pitch = pitchDeg * 0.017453292F;
            cosYaw = Math.cos(yaw);
            sinYaw = Math.sin(yaw);
            cosPitch = Math.cos(pitch);
            sinPitch = Math.sin(pitch);
            // Squares are 1.2 times the cell pitch, so neighbouring cells overlap and leave no
            // gaps. 13.04 × 1.2 = 15.65 rounds up to 16. The minimum is 1 pixel.
            cellPx = Math.max(1, (int) Math.ceil(scale * 1.2));
        }

        double[] screen(double x, double y, double z) {
            // Yaw rotates about Y first. Pitch then tilts the rotated y and z; screen y is
            // subtracted because screen y grows downwards.
            double z1 = -x * sinYaw + z * cosYaw;
            double y2 = y * cosPitch - z1 * sinPitch;
            return new double[]{centreX + (x * cosYaw + z * sinYaw) * scale, centreY - y2 * scale};
        }

        double depth(double x, double y, double z) {
            double z1 = -x * sinYaw + z * cosYaw;
            // This is the rotated z after pitch. With yaw 0 and pitch 0 it is just z, so cells
            // with larger z are drawn later and appear in front.
            return y * sinPitch + z1 * cosPitch;
        }
    }
}
