/*
 * Sorts a block state into a preview layer, a finer kind and an ARGB tint by matching its registry
 * namespace, registry path and block class name against substring rules. The classify result then
 * feeds the byte layer id the preview stores, how strongly the tint is mixed into a base colour,
 * and the x-ray and weakness checks, which add their own registry-path fallbacks. Separate helpers
 * test the lowercased registry path for gun tubes, barrels, breech seeds, mounts, thin roof
 * pieces, warm deck blocks and turret armor, several of them calling classify first to exclude
 * kinds. The class holds no state, so its static methods can be called in any order.
 */
package com.yourname.aipreview.blueprint;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 蓝图预览分层 + 标记块分级着色。
 * <p>
 * 按方块注册名 / 类名识别火炮、动力、驾驶、雷达等功能件，以及配重 / 易爆要害等弱点块。
 * 当预览为点精灵等稀疏表现时，仅对少量“功能件/火炮/配重”单独上色，
 * 避免整船变成高亮彩色方块。
 */
public final class BlueprintShipClassify {
    /**
     * Lies outside the layer ids 0 to 3 so a stored weakness block can be told apart from any
     * layer; Layer.of((byte) 64) falls to the default branch and yields STRUCTURE.
     */
    public static final int WEAKNESS_FLAG = 64;

    /** 预览分层，id 存入 byte。 */
    public enum Layer {
        /** 舰体结构 / 钢甲 / 甲板 */
        STRUCTURE((byte) 0),
        /** 动力：蒸汽机、燃烧室、发动机、推进器 */
        POWER((byte) 1),
        /** 武器：火炮、炮座、炮控 */
        WEAPON((byte) 2),
        /** 其它功能：驾驶位、雷达、天线、容器 */
        FUNC((byte) 3);

        /**
         * Small fixed id so a layer fits in one byte of preview storage; Layer.of reverses it.
         */
        public final byte id;

        Layer(byte id) {
            this.id = id;
        }

        /**
         * Only 1, 2 and 3 map to a non-structure layer; every other byte, including 0, negative
         * values and WEAKNESS_FLAG, decodes as STRUCTURE.
         */
        public static Layer of(byte b) {
            return switch (b) {
                case 1 -> POWER;
                case 2 -> WEAPON;
                case 3 -> FUNC;
                default -> STRUCTURE;
            };
        }
    }

    /** 用于预览着色与炮口姿态判定的细分类型。 */
    public enum Kind {
        /**
         * Paired with tint 0 for null input, for states rejected by the first check in classify,
         * and for any block no rule recognises.
         */
        NONE,
        CANNON_MOUNT, FIXED_MOUNT,
        STEEL_BARREL, CAST_IRON_BARREL, BRONZE_BARREL, OTHER_BARREL,
        AUTOCANNON, TWIN_AUTOCANNON, HEAVY_AUTOCANNON,
        TORPEDO_TUBE, CBC_OTHER, CBCMS_OTHER, CBCAT_OTHER,
        HELM, RADAR, HELM_PROXY_PRIMARY, HELM_PROXY_ECONOMY, HELM_PROXY_STANDARD,
        HELM_PROXY_ENHANCED,
        HELM_PROXY_HEAVY, HELM_PROXY_ULTRA, HELM_PROXY_OTHER,
        CANNON_CTRL, AUTO_CANNON_CTRL, CANNON_PROXY_PRIMARY, CANNON_PROXY_ECONOMY,
        CANNON_PROXY_STANDARD, CANNON_PROXY_OTHER,
        BLAZE_BURNER, STEAM_ENGINE, FLUID_TANK, STOCK_CONTAINER,
                RUDDER,
        /** 其它动力 / 推进器 / 伺服 */
        POWER_OTHER,
        /** 配重——弱点 */
        COUNTERWEIGHT,
        /** 易爆区域——弱点 */
        FLAMMABLE_CRITICAL,
    }

    /** 分类结果：分层 + 细类型 + 整方块着色 (ARGB，0 为不着色)。 */
    public record Classified(Layer layer, Kind kind, int tintArgb) {}

    /**
     * Not instantiable; every entry point is static.
     */
    private BlueprintShipClassify() {}

    /** 按注册名 / 方块类名的宽松分类。 */
    public static Classified classify(BlockState state) {
        // Null input and states rejected by this check come back as untinted structure, so callers
        // never have to null-check the result.
        if (state == null || state.m_60795_()) return new Classified(Layer.STRUCTURE, Kind.NONE, 0);
        Block block = state.m_60734_();
        // When no registry id is found, mod and path stay empty, so only the class-name tests
        // below can still match.
        ResourceLocation rl = BuiltInRegistries.f_256975_.m_7981_(block);
        String mod = rl == null ? "" : rl.m_135827_();
        String path = rl == null ? "" : rl.m_135815_();
        String full = mod + ":" + path;
        // The fully qualified class name is a second key, so blocks whose registry ids differ from
        // the listed ones can still be caught by their class.
        String cn = block.getClass().getName();

        // ---- 火炮基座 ----
        if (eq(full, "createbigcannons:cannon_mount") ||
            eq(full, "createbigcannons:cannon_mount_extension") ||
            eq(full, "cbcmodernwarfare:compact_mount") ||
            cn.contains("CannonMount") && !cn.contains("FixedCannonMount")) {
            // Reached for the three listed mount ids, or when the class name contains CannonMount
            // but not FixedCannonMount; since && binds tighter than ||, the exclusion applies only
            // to the class-name test, leaving fixed mounts for the next check.
            return tint(Layer.WEAPON, Kind.CANNON_MOUNT, 0xFFD4522A);
        }
        if (eq(full, "createbigcannons:fixed_cannon_mount")
                || cn.contains("FixedCannonMount")) {
            return tint(Layer.WEAPON, Kind.FIXED_MOUNT, 0xFFC43E1A);
        }

        // Every block in this namespace, or with a matching class name, returns a weapon kind here
        // and never reaches the later sections; for example a path containing vert_twin gives
        // TWIN_AUTOCANNON.
        if (mod.equals("cbc_at") || cn.contains("dsvv.cbcat") || cn.contains("cbcat.cannon")) {
            if (path.contains("twin_autocannon") || path.contains("vert_twin"))
                return tint(Layer.WEAPON, Kind.TWIN_AUTOCANNON, 0xFFE07040);
            if (path.contains("heavy_autocannon"))
                return tint(Layer.WEAPON, Kind.HEAVY_AUTOCANNON, 0xFFCC5A28);
            // Barrel paths and other parts share the kind CBCAT_OTHER and differ only in tint.
            if (path.contains("rifled_barrel") || path.contains("_barrel"))
                return tint(Layer.WEAPON, Kind.CBCAT_OTHER, 0xFFB84820);
            return tint(Layer.WEAPON, Kind.CBCAT_OTHER, 0xFFA04028);
        }

        // Inside this namespace only gun-assembly blocks, judged by path or class name, become
        // weapons; everything else returns at the fallback below.
        if (mod.equals("cbcmoreshells") || cn.contains("cbcmoreshells.cannons")) {
            if (isCbcmsGunAssembly(path) || isCbcmsGunClass(cn)) {
                // Torpedo is tested before rack, and both before the barrel-material split, so a
                // torpedo chamber is never treated as a barrel material.
                if (path.contains("torpedo") || cn.contains("TorpedoTube"))
                    return tint(Layer.WEAPON, Kind.TORPEDO_TUBE, 0xFF3A7A9A);
                if (path.contains("projectile_rack") || cn.contains("ProjectileRack"))
                    return tint(Layer.WEAPON, Kind.CBCMS_OTHER, 0xFF9A5830);
                return barrelKind(path, Layer.WEAPON);
            }
            // Returning here means a block in this namespace never reaches the counterweight or
            // flammable checks further down; xrayKind and isWeaknessBlock re-test the path to
            // cover that case.
            return new Classified(Layer.STRUCTURE, Kind.NONE, 0);
        }

        // Every block in this namespace is a weapon; compact_mount has already returned as
        // CANNON_MOUNT above.
        if (mod.equals("cbcmodernwarfare")) {
            if (path.contains("torpedo"))
                return tint(Layer.WEAPON, Kind.TORPEDO_TUBE, 0xFF3A7A9A);
            if (path.contains("rotarycannon") || path.contains("mediumcannon") || path.contains("barrel"))
                return barrelKind(path, Layer.WEAPON);
            return tint(Layer.WEAPON, Kind.CBC_OTHER, 0xFF9A5830);
        }

        // Unlike the branches above, a path in this namespace that matches none of these tests
        // falls through to the later sections, such as the counterweight check.
        if (mod.equals("createbigcannons")) {
            // Checked first so a path like autocannon_barrel becomes AUTOCANNON rather than a
            // barrel material.
            if (path.contains("autocannon"))
                return tint(Layer.WEAPON, Kind.AUTOCANNON, 0xFFD07038);
            if (path.contains("cannon_barrel") || (path.contains("built_up") && path.contains("barrel")))
                return barrelKind(path, Layer.WEAPON);
            // Chambers, breeches and built-up sections share barrel colouring; for example
            // steel_cannon_chamber goes to barrelKind, which finds steel and returns STEEL_BARREL
            // with 0xFF8A9AA8.
            if (path.contains("cannon_chamber") || path.contains("breech") ||
                    path.contains("cannon_end") || path.contains("cannon_layer") ||
                    path.contains("built_up_cannon"))
                return barrelKind(path, Layer.WEAPON);
            // Catch-all for remaining cannon parts, so yaw controllers, loaders and carriages
            // become CBC_OTHER weapons; isGunTubeBlock later removes them again by path.
            if (path.contains("cannon") || path.contains("yaw_controller") ||
                    path.contains("loader") || path.contains("carriage"))
                return tint(Layer.WEAPON, Kind.CBC_OTHER, 0xFF8A5030);
        }

        // ---- Create 燃烧室 / 蒸汽机 / 流体储罐 ----
        if (mod.equals("create")) {
            // Matches the plain and lit burner ids and any id ending in _blaze_burner.
            if (path.equals("blaze_burner") || path.equals("lit_blaze_burner") ||
                    path.endsWith("_blaze_burner")) {
                return tint(Layer.POWER, Kind.BLAZE_BURNER, 0xFFFF6A20);
            }
            if (path.equals("steam_engine")) {
                return tint(Layer.POWER, Kind.STEAM_ENGINE, 0xFFE8C040);
            }
            // The prefix test also covers any id that begins with fluid_tank.
            if (path.equals("fluid_tank") || path.startsWith("fluid_tank")) {
                return tint(Layer.POWER, Kind.FLUID_TANK, 0xFF40A0E8);
            }
        }

        // ---- 弱点 / 特殊 ----
        if (path.equals("counterweight") || path.contains("counterweight"))
            return tint(Layer.STRUCTURE, Kind.COUNTERWEIGHT, 0xFFFF2040);
        // These two tests run for any namespace whose branch above did not return, and
        // counterweight is tested first, so a path containing both words becomes COUNTERWEIGHT.
        if (path.equals("flammable_critical_area") || path.contains("flammable_critical"))
            return tint(Layer.STRUCTURE, Kind.FLAMMABLE_CRITICAL, 0xFFFF1040);

        // ---- taov_core ----
        if (mod.equals("taov_core")) {
            // Helm detection accepts either the exact ids or the class name, so a differently
            // named helm block with a matching class still counts.
            if (path.equals("player_helm") || path.equals("ai_helm") || path.equals("naval_navigator") ||
                    cn.contains("PlayerHelm") || cn.contains("AIHelm")) {
                return tint(Layer.FUNC, Kind.HELM, 0xFF00E8A8);
            }
            if (path.equals("radar") || path.equals("antenna") || path.equals("master_goggle")) {
                return tint(Layer.FUNC, Kind.RADAR, 0xFF40C8FF);
            }
            if (path.equals("ship_stock_container")) {
                return tint(Layer.FUNC, Kind.STOCK_CONTAINER, 0xFFC8A878);
            }
            // The kinetic-portal tests come before the controller tests; the later controller test
            // also excludes kinetic, so a portal is never coloured as a plain controller.
            if (path.contains("helm_kinetic_portal")) {
                return helmProxy(path);
            }
            if (path.contains("cannon_controller_kinetic_portal")) {
                return cannonProxy(path);
            }
            // Must come before the generic controller test, because auto_player_cannon_controller
            // also contains cannon_controller and would otherwise become CANNON_CTRL.
            if (path.equals("auto_player_cannon_controller")) {
                return tint(Layer.WEAPON, Kind.AUTO_CANNON_CTRL, 0xFFE07040);
            }
            if (path.equals("player_cannon_controller") || path.equals("ai_big_cannon_controller") ||
                    path.equals("experimental_big_cannon_controller") ||
                    (path.contains("cannon_controller") && !path.contains("kinetic"))) {
                return tint(Layer.WEAPON, Kind.CANNON_CTRL, 0xFFD4522A);
            }
            // Paths such as ai_big_cannon_controller have already returned as CANNON_CTRL above,
            // so this catches the other AI and schematic cannon blocks.
            if (path.contains("ai_big_cannon") || path.contains("ai_autocannon") ||
                    path.contains("schematic_cannon")) {
                return tint(Layer.WEAPON, Kind.CBC_OTHER, 0xFFA05038);
            }
        }

        // ---- VSControlCraft ----
        if (mod.equals("vscontrolcraft")) {
            // Control surfaces are tested before actuators, so a path containing both rudder and
            // motor counts as RUDDER in the structure layer.
            if (path.equals("jet_rudder") || path.equals("pivot") ||
                    path.contains("rudder") || path.contains("flap") || path.contains("wing")) {
                return tint(Layer.STRUCTURE, Kind.RUDDER, 0xFF3A6A58);
            }
            if (path.contains("kinetic_proxy") || path.contains("propeller") ||
                    path.contains("motor") || path.contains("servo") ||
                    path.contains("slider") || path.contains("joint")) {
                return tint(Layer.POWER, Kind.POWER_OTHER, 0xFFC9A227);
            }
        }

        // ---- valkyrien_warium ----
        if (mod.equals("valkyrien_warium")) {
            // Radar wins over the power words when a path contains both.
            if (path.contains("radar"))
                return tint(Layer.FUNC, Kind.RADAR, 0xFF3A8CC8);
            if (path.contains("propeller") || path.contains("rotor") || path.contains("engine"))
                return tint(Layer.POWER, Kind.POWER_OTHER, 0xFFC9A227);
        }

        // ---- RadarAddon ----
        if (mod.equals("radaraddon")) {
            // Sensor words are tested before power, weapon and helm words, so a path containing
            // both radar and rack is a RADAR.
            if (path.contains("radar") || path.contains("sonar") || path.contains("esm") ||
                    path.contains("missile_warning") || path.contains("designator") ||
                    path.contains("periscope")) {
                return tint(Layer.FUNC, Kind.RADAR, 0xFF3A8CC8);
            }
            if (path.contains("thruster") || path.contains("tank") || path.contains("engine")) {
                return tint(Layer.POWER, Kind.POWER_OTHER, 0xFFC9A227);
            }
            if (path.contains("rack") || path.contains("warhead") || path.contains("munition") ||
                    path.contains("magazine") || path.contains("weapon")) {
                return tint(Layer.WEAPON, Kind.CBC_OTHER, 0xFFB05030);
            }
            if (path.equals("submarine_helm")) {
                return tint(Layer.FUNC, Kind.HELM, 0xFF00E8A8);
            }
            // Unlike the taov_core branch, portals here skip helmProxy and all become
            // HELM_PROXY_OTHER.
            if (path.contains("helm_kinetic_portal")) {
                return tint(Layer.POWER, Kind.HELM_PROXY_OTHER, 0xFFFFC020);
            }
        }

        // Unrecognised blocks, including unmatched paths in createbigcannons, end here untinted.
        return new Classified(Layer.STRUCTURE, Kind.NONE, 0);
    }

    /** 预览存储用的层 id：弱点块返回 WEAKNESS_FLAG，稀疏标记返回所属层，其余归入结构层。 */
    public static byte previewLayerId(Classified cl) {
        // Null input stores the structure id 0.
        if (cl == null) return Layer.STRUCTURE.id;
        // Weakness kinds are also sparse markers with layer STRUCTURE, so this check must come
        // first; otherwise a counterweight would store 0 instead of 64.
        if (isWeaknessMarker(cl.kind())) return WEAKNESS_FLAG;
        // Sparse markers keep their own layer id; every other kind collapses to structure so the
        // preview stays mostly uncoloured.
        if (isSparseMarker(cl.kind())) return cl.layer().id;
        return Layer.STRUCTURE.id;
    }

    /** 配重 / 易爆要害。 */
    public static boolean isWeaknessMarker(Kind kind) {
        return kind == Kind.COUNTERWEIGHT || kind == Kind.FLAMMABLE_CRITICAL;
    }

    // =========================================================================
    // X 透视标记识别：配重 / 易爆区域 / 火炮底座。
    // =========================================================================

    public enum XrayKind { NONE, COUNTERWEIGHT, FLAMMABLE, CANNON_MOUNT }

    /** 判定该方块是否透视标记，及类型。 */
    public static XrayKind xrayKind(BlockState state) {
        // Null input and states rejected by this check are never markers.
        if (state == null || state.m_60795_()) return XrayKind.NONE;
        try {
            // The kind from classify decides first; the registry lookups below only run when
            // classify did not name a marker kind.
            Classified cl = classify(state);
            if (cl.kind() == Kind.COUNTERWEIGHT) return XrayKind.COUNTERWEIGHT;
            if (cl.kind() == Kind.FLAMMABLE_CRITICAL) return XrayKind.FLAMMABLE;
            if (cl.kind() == Kind.CANNON_MOUNT || cl.kind() == Kind.FIXED_MOUNT)
                return XrayKind.CANNON_MOUNT;
            // Fallback on the lowercased path catches markers that classify returned early for,
            // such as a counterweight in the cbcmoreshells namespace, which classify leaves as
            // structure.
            ResourceLocation rl = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            if (rl == null) return XrayKind.NONE;
            String ns = rl.m_135827_();
            String p = rl.m_135815_().toLowerCase(Locale.ROOT);
            if (p.contains("counterweight")) return XrayKind.COUNTERWEIGHT;
            if (p.contains("flammable_critical")) return XrayKind.FLAMMABLE;
            // Mount fallback is limited to the two cannon namespaces; for example a
            // createbigcannons id containing cannon_mount but not listed above would classify as
            // CBC_OTHER, yet here still counts as a mount.
            if (("createbigcannons".equals(ns) || "cbcmodernwarfare".equals(ns))
                    && (p.equals("cannon_mount") || p.equals("cannon_mount_extension")
                    || p.equals("fixed_cannon_mount") || p.equals("compact_mount")
                    || p.contains("cannon_mount")))
                return XrayKind.CANNON_MOUNT;
            return XrayKind.NONE;
        } catch (Throwable ignored) {
            return XrayKind.NONE;
        }
    }

    /** 便捷判：是否任一穿透标记（配重、易爆区域或火炮底座）。 */
    public static boolean isXrayMarker(BlockState state) {
        return xrayKind(state) != XrayKind.NONE;
    }

    /**
     * 判定是否弱点块（配重 / 易爆区域）。
     * <p>不含火炮底座；{@link #classify} 未识别时按注册路径兜底。
     */
    public static boolean isWeaknessBlock(BlockState state) {
        // Cannon mounts are not weaknesses here, unlike xrayKind, which also reports them.
        if (state == null || state.m_60795_()) return false;
        try {
            if (isWeaknessMarker(classify(state).kind())) return true;
            ResourceLocation rl = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
            if (rl == null) return false;
            // Empty or missing paths are rejected before lowercasing; the equality tests are also
            // covered by the contains tests that follow.
            String p = rl.m_135815_();
            if (p == null || p.isEmpty()) return false;
            String low = p.toLowerCase(Locale.ROOT);
            return low.equals("counterweight") || low.equals("flammable_critical_area")
                    || low.contains("counterweight") || low.contains("flammable_critical");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 以默认强度 0.55 把 tint 融合进原色；结果 alpha 固定为不透明。 */
    public static int blendTint(int baseArgb, int tintArgb) {
        // Uses strength 0.55, the same weight previewColor gives structure-layer kinds.
        return blendTint(baseArgb, tintArgb, 0.55f);
    }

    /** 按给定强度 strength 融合 tint 到 baseArgb。strength 越大越贴近 tint 色。 */
    public static int blendTint(int baseArgb, int tintArgb, float strength) {
        // A zero tint returns the base unchanged, keeping its alpha; any other tint forces full
        // alpha and ignores the tint's own alpha.
        if (tintArgb == 0) return baseArgb;
        // Strength is clamped to 0 through 1, so out-of-range values act as pure base or pure
        // tint.
        float f = Math.max(0f, Math.min(1f, strength));
        int br = (baseArgb >> 16) & 0xFF, bg = (baseArgb >> 8) & 0xFF, bb = baseArgb & 0xFF;
        int tr = (tintArgb >> 16) & 0xFF, tg = (tintArgb >> 8) & 0xFF, tb = tintArgb & 0xFF;
        // Linear mix per channel, truncated toward zero; for example black base with tint
        // 0xFFFF2040 at 0.55 gives r 140, g 17, b 35, that is 0xFF8C1123.
        int r = (int) (br * (1f - f) + tr * f);
        int g = (int) (bg * (1f - f) + tg * f);
        int b = (int) (bb * (1f - f) + tb * f);
        // With strength clamped, each mixed channel already stays within 0 to 255; clamp only
        // keeps the packed result within its byte lanes.
        return 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    /**
     * 根据方块分层 / 类型，决定把 {@link #classify} 的着色混入原色多少（0=纯原色，1=纯 tint）。
     * 驾驶位 / 雷达：最高混入，强调功能件；火炮座 / 炮控、蒸汽机 / 仓储：中等；其余按分层，避免五颜六色。
     */
    public static int previewColor(int baseArgb, Classified cl) {
        // Untinted results, and null, leave the base colour as is.
        if (cl == null || cl.tintArgb() == 0) return baseArgb;
        float f = switch (cl.kind()) {
            case HELM, RADAR -> 0.92f;
            case HELM_PROXY_PRIMARY, HELM_PROXY_ECONOMY, HELM_PROXY_STANDARD,
                    HELM_PROXY_ENHANCED, HELM_PROXY_HEAVY, HELM_PROXY_ULTRA,
                    HELM_PROXY_OTHER -> 0.88f;
            case CANNON_MOUNT, FIXED_MOUNT, CANNON_CTRL, AUTO_CANNON_CTRL,
                    CANNON_PROXY_PRIMARY, CANNON_PROXY_ECONOMY, CANNON_PROXY_STANDARD,
                    CANNON_PROXY_OTHER -> 0.75f;
            case BLAZE_BURNER, STEAM_ENGINE, FLUID_TANK -> 0.8f;
            case STOCK_CONTAINER -> 0.7f;
            // Kinds without their own case fall back to their layer: barrels and other weapons
            // 0.6, POWER_OTHER 0.75, FUNC 0.8, and structure kinds such as RUDDER, COUNTERWEIGHT
            // and FLAMMABLE_CRITICAL 0.55.
            default -> cl.layer() == Layer.WEAPON ? 0.6f
                    : cl.layer() == Layer.POWER ? 0.75f
                    : cl.layer() == Layer.FUNC ? 0.8f : 0.55f;
        };
        return blendTint(baseArgb, cl.tintArgb(), f);
    }

    /** 适合少量点云/散点预览的高优先级标记。 */
    public static boolean isSparseMarker(Kind kind) {
        // Every kind is listed except NONE, RUDDER and POWER_OTHER, so only those three return
        // false.
        return switch (kind) {
            case HELM, RADAR,
                 HELM_PROXY_PRIMARY, HELM_PROXY_ECONOMY, HELM_PROXY_STANDARD,
                 HELM_PROXY_ENHANCED,
                 HELM_PROXY_HEAVY, HELM_PROXY_ULTRA, HELM_PROXY_OTHER,
                 CANNON_MOUNT, FIXED_MOUNT, CANNON_CTRL, AUTO_CANNON_CTRL,
                 CANNON_PROXY_PRIMARY, CANNON_PROXY_ECONOMY, CANNON_PROXY_STANDARD,
                 CANNON_PROXY_OTHER,
                 BLAZE_BURNER, STEAM_ENGINE, FLUID_TANK, STOCK_CONTAINER,
                 STEEL_BARREL, CAST_IRON_BARREL, BRONZE_BARREL, OTHER_BARREL,
                 AUTOCANNON, TWIN_AUTOCANNON, HEAVY_AUTOCANNON,
                 TORPEDO_TUBE, CBC_OTHER, CBCMS_OTHER, CBCAT_OTHER,
                 COUNTERWEIGHT, FLAMMABLE_CRITICAL -> true;
            default -> false;
        };
    }

    /** FUNC / POWER 层可穿透预览遮挡。 */
    public static boolean piercesPreview(Layer layer) {
        // STRUCTURE and WEAPON layers do not pierce.
        return layer == Layer.FUNC || layer == Layer.POWER;
    }

    // ---- 整舰 tint 辅助 ----

    /** 火炮 / 炮控 Kind → 整方块着色；其余返回默认色。 */
    public static int tintArgbOf(Kind kind) {
        // This table is separate from the tints classify assigns; null gets the same colour as the
        // CBC_OTHER group, and non-weapon kinds get the default.
        if (kind == null) return 0xFFB05030;
        return switch (kind) {
            case CANNON_MOUNT, FIXED_MOUNT -> 0xFFD4522A;
            case CANNON_CTRL, AUTO_CANNON_CTRL -> 0xFFE07040;
            case STEEL_BARREL -> 0xFF8A9AA8;
            case CAST_IRON_BARREL -> 0xFF6A6058;
            case BRONZE_BARREL -> 0xFFC88838;
            case OTHER_BARREL -> 0xFF9A8070;
            case AUTOCANNON, TWIN_AUTOCANNON, HEAVY_AUTOCANNON -> 0xFFD07038;
            case TORPEDO_TUBE -> 0xFF3A7A9A;
            case CBC_OTHER, CBCMS_OTHER, CBCAT_OTHER -> 0xFFB05030;
            default -> 0xFFB84828;
        };
    }

    // ---- 炮口 / 炮塔类型细分 ----

    public static boolean isGunBarrelBlock(BlockState state) {
        // Requires a gun tube, then removes chamber, breech, end and charger sections, leaving
        // barrel-like parts; for example steel_cannon_chamber is a tube but not a barrel, while
        // torpedo_tube passes.
        if (state == null || state.m_60795_() || !isGunTubeBlock(state)) return false;
        String path = pathOf(state);
        if (path.contains("chamber") || path.contains("breech") || path.contains("cannon_end")
                || path.contains("charger")) {
            return false;
        }
        return path.contains("barrel") || path.contains("built_up")
                || path.contains("torpedo_tube") || path.contains("autocannon");
    }

    /** 枪管 / 身管 / 加农尾段 / 自动炮身管（参与炮口方向判定的方块）。 */
    public static boolean isGunTubeBlock(BlockState state) {
        // Controllers, mounts and proxies are removed by kind first; then path words remove
        // loaders, carriages, yaw controllers, recoil parts, fuzes and shells, which classify may
        // have tagged as CBC_OTHER.
        if (state == null || state.m_60795_()) return false;
        Classified cl = classify(state);
        Kind k = cl.kind();
        if (k == Kind.CANNON_MOUNT || k == Kind.FIXED_MOUNT) return false;
        if (k == Kind.CANNON_CTRL || k == Kind.AUTO_CANNON_CTRL) return false;
        if (k == Kind.CANNON_PROXY_PRIMARY || k == Kind.CANNON_PROXY_ECONOMY
                || k == Kind.CANNON_PROXY_STANDARD || k == Kind.CANNON_PROXY_OTHER) {
            return false;
        }
        String path = pathOf(state);
        if (path.contains("yaw") || path.contains("mount") || path.contains("loader")
                || path.contains("carriage") || path.contains("recoil")
                || path.contains("fuze") || path.contains("shell")
                || (path.contains("projectile") && !path.contains("rack"))) {
            return false;
        }
        return switch (k) {
            case STEEL_BARREL, CAST_IRON_BARREL, BRONZE_BARREL, OTHER_BARREL,
                 AUTOCANNON, TWIN_AUTOCANNON, HEAVY_AUTOCANNON,
                 TORPEDO_TUBE, CBC_OTHER, CBCMS_OTHER, CBCAT_OTHER -> true;
            // Blocks of other kinds, including NONE, still count when the path names a barrel,
            // chamber, breech, end, built-up section or torpedo tube.
            default -> path.contains("barrel") || path.contains("chamber")
                    || path.contains("breech") || path.contains("cannon_end")
                    || path.contains("built_up") || path.contains("torpedo_tube");
        };
    }

    /** 炮口速查：尾段 / 枪膛（启发式）。 */
    public static boolean isGunSeedBlock(BlockState state) {
        // Only gun tubes can be seeds; the path must then name a breech or cannon end, or end in
        // _end within a cannon or barrel path.
        if (!isGunTubeBlock(state)) return false;
        String path = pathOf(state);
        return path.contains("breech") || path.contains("cannon_end")
                || (path.endsWith("_end") && (path.contains("cannon") || path.contains("barrel")))
                || path.contains("quickfiring") || path.contains("sliding_breech");
    }

    // ---- 机体材质 ----

    /** 薄板 / 地毯等屋顶件。 */
    public static boolean isThinRoofBlock(BlockState state) {
        // Pure path substring test that ignores namespace and classification.
        if (state == null || state.m_60795_()) return false;
        String path = pathOf(state);
        return path.contains("slab") || path.contains("carpet")
                || path.contains("pressure_plate")
                || path.contains("copycat_layer") || path.contains("copycat_half")
                || path.contains("copycat_slice") || path.contains("copycat_panel")
                || path.contains("copycat_byte") || path.contains("copycat_board")
                || path.contains("stacked_half_layer") || path.contains("vertical_slice")
                || path.contains("vertical_half");
    }

    /** 甲板暖色：橙色板材 / 混凝土 / 羊毛 / 陶瓦、棕色 locometal、木板与原木。 */
    public static boolean isDeckWarmBlock(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        return isDeckWarmPath(pathOf(state));
    }

    /**
     * Expects a lowercased path such as pathOf returns; null or empty is never warm. Any stripped
     * block and any plank counts, but birch only with wood or log.
     */
    public static boolean isDeckWarmPath(String path) {
        if (path == null || path.isEmpty()) return false;
        if (path.contains("sheetmetal_colored_orange")
                || (path.contains("sheetmetal") && path.contains("orange"))) return true;
        if (path.contains("orange_concrete") || path.contains("orange_wool")
                || path.contains("orange_terracotta")) return true;
        if (path.contains("brown_") && path.contains("locometal")) return true;
        return path.contains("plank") || path.contains("stripped")
                || (path.contains("birch") && (path.contains("wood") || path.contains("log")));
    }

    /** 炮塔装甲材质：locometal、铆钉板、薄钢板、copycat、金属脚手架及部分石材 / 金属块。 */
    public static boolean isTurretArmorBlock(BlockState state) {
        // Exclusion order matters: gun tubes and mounts first, then warm deck blocks, so brown
        // locometal is deck rather than armor even though it contains locometal.
        if (state == null || state.m_60795_()) return false;
        if (isGunTubeBlock(state) || isGunMountBlock(state)) return false;
        if (isDeckWarmBlock(state)) return false;
        String path = pathOf(state);
        // A missing id leaves mod empty, so only the path tests can match.
        var id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        String mod = id == null ? "" : id.m_135827_();
        if (path.contains("locometal") || path.contains("riveted") || path.contains("boilershaft")) return true;
        if (path.contains("sheetmetal") || path.contains("sheet_metal")) return true;
        // Any copycat id counts here, whatever its namespace.
        if (mod.equals("copycats") || path.startsWith("copycat_") || path.contains("copycat")) return true;
        if (mod.equals("create") && path.contains("copycat")) return true;
        if (path.contains("scaffolding") && (path.contains("alu") || path.contains("steel"))) return true;
        // Stone and metal blocks count only in shaped or polished forms; for example
        // polished_andesite and iron_block pass, while plain andesite returns false at the shape
        // test.
        if (path.contains("andesite") || path.contains("stone_brick") || path.contains("deepslate_brick")
                || path.contains("polished_deepslate") || path.contains("iron_block")
                || (path.contains("copper") && path.contains("block"))) {
            // 矿石类方块（非楼梯 / 墙 / 台阶）不算装甲
            if (!path.contains("stair") && !path.contains("wall") && !path.contains("slab")
                    && path.contains("ore")) return false;
            return path.contains("stair") || path.contains("wall") || path.endsWith("_block")
                    || path.contains("bricks") || path.contains("polished");
        }
        return false;
    }

    /** 炮架 / 回转件 / 装填机等火炮底座类方块。 */
    public static boolean isGunMountBlock(BlockState state) {
        // Mount kinds from classify count directly; the path tests also cover yaw controllers,
        // carriages, recoil springs and cannon loaders, which classify tags as CBC_OTHER.
        if (state == null || state.m_60795_()) return false;
        Classified cl = classify(state);
        if (cl.kind() == Kind.CANNON_MOUNT || cl.kind() == Kind.FIXED_MOUNT) return true;
        String path = pathOf(state);
        var id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        String mod = id == null ? "" : id.m_135827_();
        return path.contains("yaw_controller") || path.contains("cannon_mount")
                || path.contains("fixed_cannon_mount") || path.contains("compact_mount")
                || path.contains("mount_extension")
                || (path.contains("loader") && (path.contains("cannon") || mod.equals("createbigcannons")))
                || path.contains("cannon_carriage")
                || path.equals("carriage") || path.contains("recoil_spring");
    }

    /**
     * Returns the lowercased registry path, or empty when no id is found; classify compares the
     * path without lowercasing.
     */
    private static String pathOf(BlockState state) {
        var id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return id == null ? "" : id.m_135815_().toLowerCase(Locale.ROOT);
    }

    // ---- 内部构造 ----

    private static Classified tint(Layer layer, Kind kind, int argb) {
        return new Classified(layer, kind, argb);
    }

    private static boolean eq(String a, String b) { return a.equals(b); }

    /**
     * Limits a channel to 0 through 255.
     */
    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    /**
     * Order matters: nether and tough steel are tested before the generic steel test, so
     * nethersteel_cannon_barrel gets 0xFF6A3038 rather than the plain steel colour; every caller
     * passes Layer.WEAPON.
     */
    private static Classified barrelKind(String path, Layer layer) {
        if (path.contains("nether_steel") || path.contains("nethersteel"))
            return tint(layer, Kind.STEEL_BARREL, 0xFF6A3038);
        if (path.contains("tough_steel"))
            return tint(layer, Kind.STEEL_BARREL, 0xFF7A8A98);
        if (path.contains("military_slate") || path.contains("slate_alloy"))
            return tint(layer, Kind.OTHER_BARREL, 0xFF6A7080);
        if (path.contains("rosequartz"))
            return tint(layer, Kind.BRONZE_BARREL, 0xFFC87890);
        if (path.contains("cast_iron"))
            return tint(layer, Kind.CAST_IRON_BARREL, 0xFF6A6058);
        if (path.contains("bronze") || path.contains("brass"))
            return tint(layer, Kind.BRONZE_BARREL, 0xFFB88840);
        if (path.contains("steel"))
            return tint(layer, Kind.STEEL_BARREL, 0xFF8A9AA8);
        return tint(layer, Kind.OTHER_BARREL, 0xFF7A7068);
    }

    /** CBCMoreShells：按路径判定炮身组件，排除弹药类方块。 */
    private static boolean isCbcmsGunAssembly(String path) {
        // Ammunition words reject a path unless it also names a barrel, chamber, breech, charger
        // or torpedo tube; for example he_shell returns false at once.
        if (path == null || path.isEmpty()) return false;
        if (path.contains("shell") || path.contains("shot") || path.contains("bomb")
                || path.contains("rocket") || path.contains("warhead") || path.contains("munition")) {
            if (!path.contains("barrel") && !path.contains("chamber") && !path.contains("breech")
                    && !path.contains("charger") && !path.contains("torpedo_tube")) return false;
        }
        if (path.contains("cannon_barrel") || path.endsWith("_barrel")
                || path.contains("_barrel_")) return true;
        // A bare chamber counts only alongside cannon, torpedo or rack, so a path like
        // bomb_chamber passes the ammunition filter but still returns false.
        if (path.contains("cannon_chamber") || path.contains("chamber_shielded")
                || (path.contains("chamber")
                && (path.contains("cannon") || path.contains("torpedo") || path.contains("rack")))) return true;
        if (path.contains("quickfiring_breech") || path.contains("magazine_breech")
                || path.contains("sliding_breech") || path.endsWith("_breech")) return true;
        if (path.contains("cannon_charger") || (path.endsWith("_charger") && path.contains("cannon"))) return true;
        if (path.contains("torpedo_tube") || path.contains("projectile_rack")) return true;
        return false;
    }

    /**
     * Class-name markers let guns with unlisted registry paths still count as assemblies.
     */
    private static boolean isCbcmsGunClass(String cn) {
        if (cn == null || cn.isEmpty()) return false;
        return cn.contains("DualCannon") || cn.contains("SolidDualCannon")
                || cn.contains("TorpedoTube") || cn.contains("ProjectileRack")
                || cn.contains("NethersteelQuickfiring") || cn.contains("NethersteelSliding");
    }

    /**
     * Prefix order sets the tier and every result is in the power layer; for example
     * heavy_helm_kinetic_portal gives HELM_PROXY_HEAVY with 0xFFFFB010, and unprefixed portals
     * other than the player one become HELM_PROXY_OTHER.
     */
    private static Classified helmProxy(String path) {
        if (path.startsWith("primary_")) return tint(Layer.POWER, Kind.HELM_PROXY_PRIMARY, 0xFFFFE060);
        if (path.startsWith("economy_")) return tint(Layer.POWER, Kind.HELM_PROXY_ECONOMY, 0xFFFFD040);
        if (path.startsWith("enhanced_")) return tint(Layer.POWER, Kind.HELM_PROXY_ENHANCED, 0xFFFFC028);
        if (path.startsWith("heavy_")) return tint(Layer.POWER, Kind.HELM_PROXY_HEAVY, 0xFFFFB010);
        if (path.startsWith("ultra_") || path.startsWith("ultimate_")) return tint(Layer.POWER, Kind.HELM_PROXY_ULTRA, 0xFFFF9800);
        if (path.equals("player_helm_kinetic_portal") || path.contains("player_helm_kinetic_portal"))
            return tint(Layer.POWER, Kind.HELM_PROXY_STANDARD, 0xFFFFD030);
        return tint(Layer.POWER, Kind.HELM_PROXY_OTHER, 0xFFFFC020);
    }

    /**
     * Only the primary and economy prefixes and the player portal get their own kind; any other
     * cannon portal becomes CANNON_PROXY_OTHER, all in the weapon layer.
     */
    private static Classified cannonProxy(String path) {
        if (path.startsWith("primary_")) return tint(Layer.WEAPON, Kind.CANNON_PROXY_PRIMARY, 0xFFFF8040);
        if (path.startsWith("economy_")) return tint(Layer.WEAPON, Kind.CANNON_PROXY_ECONOMY, 0xFFE86830);
        if (path.equals("player_cannon_controller_kinetic_portal") ||
                path.endsWith("player_cannon_controller_kinetic_portal")) {
            return tint(Layer.WEAPON, Kind.CANNON_PROXY_STANDARD, 0xFFD4522A);
        }
        return tint(Layer.WEAPON, Kind.CANNON_PROXY_OTHER, 0xFFC84828);
    }
}
