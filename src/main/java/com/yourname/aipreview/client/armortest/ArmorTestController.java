/*
 * Holds the armor-test tool's UI state (selected shell, charge, list scroll) together with the
 * latest shot result and its playback progress. fireAt refreshes the per-mesh cell index through
 * ensureIndex and casts a ray from the mouse. It then stores either a miss result or the engine's
 * simulation, and restarts playback. tickAnim moves anim toward 1, and highlightedLayerCount and
 * showBroken read that progress to reveal layers and breakage step by step. Switching to a
 * different mesh clears the previous shot.
 */
package com.yourname.aipreview.client.armortest;

import com.yourname.aipreview.schematic.AiSchematicMesh;

import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** 装甲测试工具状态与动画。 */
public final class ArmorTestController {

    public boolean enabled;
    /** 弱点透视开关。 */
    public boolean xrayEnabled = true;
    public boolean shellListOpen;
    public int shellListScroll;
    public int shellIndex;
    public float charge = 8f;

    public ArmorTestResult result;
    /** 0..1 飞行与破坏表现进度。 */
    public float anim;
    public boolean animPlaying;

    private AiSchematicMesh meshRef;
    private Map<Long, Integer> index;

    public ArmorShellSpec shell() {
        return ArmorShellCatalog.byIndex(shellIndex);
    }

    public void nextShell(int delta) {
        shellIndex = Math.floorMod(shellIndex + delta, ArmorShellCatalog.all().size());
    }

    /** 按列表下标选中弹种。 */
    public void selectShell(int index) {
        if (ArmorShellCatalog.all().isEmpty()) return;
        shellIndex = Math.floorMod(index, ArmorShellCatalog.all().size());
    }

    public void adjustCharge(float delta) {
        // Keeps charge between 1 and 24 inclusive.
        charge = Mth.m_14036_(charge + delta, 1f, 24f);
    }

    public void ensureIndex(AiSchematicMesh mesh) {
        if (mesh == null || mesh.isEmpty()) {
            meshRef = null;
            index = null;
            return;
        }
        // This is a reference comparison: the index is rebuilt and the old shot cleared only when
        // a different mesh object arrives.
        if (mesh != meshRef) {
            meshRef = mesh;
            index = ArmorTestEngine.buildIndex(mesh);
            clearShot();
        }
    }

    public void clearShot() {
        result = null;
        anim = 0f;
        animPlaying = false;
    }

    /** 从鼠标点射线并开火。 */
    public void fireAt(AiSchematicMesh mesh, int canvasX, int canvasY, int canvasW, int canvasH,
                       float yaw, float pitch, float zoom, double mouseX, double mouseY) {
        ensureIndex(mesh);
        if (index == null) {
            return;
        }
        ArmorTestEngine.Pick pick = ArmorTestEngine.pick(mesh, index, canvasX, canvasY, canvasW, canvasH,
                yaw, pitch, zoom, mouseX, mouseY);
        if (pick == null || pick.cellIndex() < 0) {
            // A miss still produces a result, so the panel and the animation have something to
            // show. Without a pick, the ray starts at the zero vector and heads along +Z. Charge
            // is passed as both the charge and the muzzle speed, and the remaining mass is the
            // shell's full durability mass.
            result = new ArmorTestResult(shell(), charge, charge, pick == null ? Vec3.f_82478_ : pick.origin(),
                    pick == null ? new Vec3(0, 0, 1) : pick.direction(), List.of(), List.of(),
                    ArmorTestResult.Outcome.MISS, shell().durabilityMass(), 0f, 0, "未命中船体");
            anim = 0f;
            animPlaying = true;
            return;
        }
        result = ArmorTestEngine.simulate(mesh, index, shell(), charge, pick.origin(), pick.direction());
        anim = 0f;
        animPlaying = true;
    }

    public void tickAnim(float dt) {
        if (!animPlaying || result == null) {
            return;
        }
        // dt is added as-is, so playback ends once the accumulated dt reaches 1. The min keeps
        // anim from overshooting 1.
        anim = Math.min(1f, anim + dt);
        if (anim >= 1f) {
            animPlaying = false;
        }
    }

    public float shellProgress() {
        return anim;
    }

    public int highlightedLayerCount() {
        if (result == null || result.layers == null || result.layers.isEmpty()) {
            return 0;
        }
        int n = result.layers.size();
        // Once playback has finished, every layer counts as highlighted.
        if (!animPlaying && anim >= 1f) {
            return n;
        }
        // Scaling by n + 0.999 spreads the layers evenly over the progress. With 3 layers, anim
        // 0.5 gives floor(1.9995) = 1, anim 0.75 gives 2, and anim 1 gives 3. The clamp keeps the
        // count within 0..n.
        return Mth.m_14045_((int) Math.floor(anim * (n + 0.999f)), 0, n);
    }

    public boolean showBroken() {
        // Broken cells appear once progress passes 0.45, partway through the animation.
        return result != null && shellProgress() >= 0.45f;
    }
}
