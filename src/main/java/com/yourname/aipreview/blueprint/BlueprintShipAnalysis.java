/*
 * Walks a blueprint's block entries and then any companion parts' blocks. It sorts each usable
 * block into weapon, helm, proxy-tier, fire-control and utility counters, then derives a weight
 * and a heuristic speed from those totals. analyze fills a private Builder, and the constructor
 * freezes it into final fields and renders three strings from them: a one-line summary, a
 * multi-line detail and a listing draft capped at 140 characters. Classification first asks
 * BlueprintShipClassify for a known kind and only falls back to registry-path matching when that
 * yields no counted kind.
 */
package com.yourname.aipreview.blueprint;

import com.yourname.aipreview.util.WeightFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 从蓝图静态分析：武装清单、尺寸方块数、重量与理论航速。
 * 航速为启发式估算。
 */
public final class BlueprintShipAnalysis {
    /**
     * Counts blocks classified as CANNON_MOUNT or FIXED_MOUNT; the cannon, autocannon and torpedo
     * counters below come from registry-path matching instead.
     */
    public final int mounts;
    public final int steelCannons;
    public final int castIronCannons;
    public final int bronzeCannons;
    public final int autocannons;
    public final int twinAutocannons;
    public final int heavyAutocannons;
    public final int torpedoTubes;
    public final int helms;
    public final int radars;

    /**
     * Helm-proxy counts per tier; their sum gates the speed estimate, and each tier carries its
     * own stress weight in estimateKnots.
     */
    public final int proxyPrimary;
    public final int proxyEconomy;
    public final int proxyStandard;
    public final int proxyEnhanced;
    public final int proxyHeavy;
    public final int proxyUltra;
    public final int proxyOther;

    public final int blazeBurners;
    public final int steamEngines;
    public final int fluidTanks;
    public final int stockContainers;

    /**
     * Fire-control blocks; these and the cannonProxy tiers below only appear in the text and feed
     * neither weight nor speed.
     */
    public final int cannonCtrls;
    public final int autoCannonCtrls;
    public final int cannonProxyPrimary;
    public final int cannonProxyEconomy;
    public final int cannonProxyStandard;
    public final int cannonProxyOther;

    /**
     * Weight is 1.2 tons per block, rounded, and at least 1 after analyze of a non-null blueprint,
     * so 500 blocks give 600. It stays 0 for empty() or a null blueprint, which removes every
     * weight segment from the text.
     */
    public final int weightTons;
    /**
     * Whole knots from estimateKnots; 0 when there is no helm or no proxy, and 0 suppresses all
     * speed text.
     */
    public final int speedKn;
    public final String summary;
    public final String detail;
    /**
     * Dimensions, block count, weight and speed followed by the summary minus its weight and speed
     * parts, cut to 138 characters when longer than 140.
     */
    public final String listingDraft;
    /**
     * Weapons without a dedicated counter, keyed by shortened name in first-seen order, read-only.
     */
    public final Map<String, Integer> namedWeapons;

    /**
     * namedWeapons must be assigned before buildSummary, and summary before buildDraft, because
     * each of those reads the earlier field; dimensions and block count are only passed as
     * arguments and are not kept.
     */
    private BlueprintShipAnalysis(Builder b) {
        this.mounts = b.mounts;
        this.steelCannons = b.steelCannons;
        this.castIronCannons = b.castIronCannons;
        this.bronzeCannons = b.bronzeCannons;
        this.autocannons = b.autocannons;
        this.twinAutocannons = b.twinAutocannons;
        this.heavyAutocannons = b.heavyAutocannons;
        this.torpedoTubes = b.torpedoTubes;
        this.helms = b.helms;
        this.radars = b.radars;
        this.proxyPrimary = b.proxyPrimary;
        this.proxyEconomy = b.proxyEconomy;
        this.proxyStandard = b.proxyStandard;
        this.proxyEnhanced = b.proxyEnhanced;
        this.proxyHeavy = b.proxyHeavy;
        this.proxyUltra = b.proxyUltra;
        this.proxyOther = b.proxyOther;
        this.blazeBurners = b.blazeBurners;
        this.steamEngines = b.steamEngines;
        this.fluidTanks = b.fluidTanks;
        this.stockContainers = b.stockContainers;
        this.cannonCtrls = b.cannonCtrls;
        this.autoCannonCtrls = b.autoCannonCtrls;
        this.cannonProxyPrimary = b.cannonProxyPrimary;
        this.cannonProxyEconomy = b.cannonProxyEconomy;
        this.cannonProxyStandard = b.cannonProxyStandard;
        this.cannonProxyOther = b.cannonProxyOther;
        this.weightTons = b.weightTons;
        this.speedKn = b.speedKn;
        // Copied into a fresh LinkedHashMap so iteration keeps the first-seen order and later
        // builder changes cannot show through.
        this.namedWeapons = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(b.named));
        this.summary = buildSummary();
        this.detail = buildDetail(b.sx, b.sy, b.sz, b.blocks);
        this.listingDraft = buildDraft(b.sx, b.sy, b.sz, b.blocks);
    }

    /**
     * A null blueprint yields all-zero counts and three empty strings. The block count is the
     * larger of the stored count and the entry list size, so a zero or stale blockCount cannot
     * shrink the weight.
     */
    public static BlueprintShipAnalysis analyze(AircraftBlueprint bp) {
        Builder b = new Builder();
        if (bp == null) {
            return new BlueprintShipAnalysis(b);
        }
        b.sx = bp.sizeX;
        b.sy = bp.sizeY;
        b.sz = bp.sizeZ;
        b.blocks = Math.max(bp.blockCount, bp.blocks.size());

        for (AircraftBlueprint.BlockEntry e : bp.blocks) {
            BlockState st = e.state();
            // Null states and states for which m_60795_ is true are not counted.
            if (st == null || st.m_60795_()) continue;
            classifyBlock(st, b);
        }
        // Companion-part blocks add to the type counters but not to blocks, so they change speed
        // only through the proxy and helm counts, never through weight.
        if (bp.companions != null) {
            for (BlueprintControlCraft.CompanionPart p : bp.companions) {
                if (p == null || p.blocks == null) continue;
                for (AircraftBlueprint.BlockEntry e : p.blocks) {
                    BlockState st = e.state();
                    if (st == null || st.m_60795_()) continue;
                    classifyBlock(st, b);
                }
            }
        }

        // Weight must be set before estimateKnots runs because the speed formula divides by
        // b.weightTons.
        b.weightTons = Math.max(1, (int) Math.round(b.blocks * 1.2));
        b.speedKn = estimateKnots(b);
        return new BlueprintShipAnalysis(b);
    }

    public static BlueprintShipAnalysis empty() {
        return new BlueprintShipAnalysis(new Builder());
    }

    /**
     * Counts one block into the builder. Kinds reported by BlueprintShipClassify win and return at
     * once; anything else is tested by path in the order cannon breech, autocannon breech, torpedo
     * tube, then a weapon-family head. A block with no registry id gets empty mod and path strings
     * and can then only be counted through the classifier.
     */
    private static void classifyBlock(BlockState state, Builder b) {
        Block block = state.m_60734_();
        ResourceLocation rl = BuiltInRegistries.f_256975_.m_7981_(block);
        String mod = rl == null ? "" : rl.m_135827_();
        String path = rl == null ? "" : rl.m_135815_();
        boolean incomplete = path.startsWith("incomplete_");

        BlueprintShipClassify.Classified cl = BlueprintShipClassify.classify(state);
        switch (cl.kind()) {
            case HELM -> {
                b.helms++;
                return;
            }
            case RADAR -> {
                b.radars++;
                return;
            }
            case HELM_PROXY_PRIMARY -> {
                b.proxyPrimary++;
                return;
            }
            case HELM_PROXY_ECONOMY -> {
                b.proxyEconomy++;
                return;
            }
            case HELM_PROXY_STANDARD -> {
                b.proxyStandard++;
                return;
            }
            case HELM_PROXY_ENHANCED -> {
                b.proxyEnhanced++;
                return;
            }
            case HELM_PROXY_HEAVY -> {
                b.proxyHeavy++;
                return;
            }
            case HELM_PROXY_ULTRA -> {
                b.proxyUltra++;
                return;
            }
            case HELM_PROXY_OTHER -> {
                b.proxyOther++;
                return;
            }
            case BLAZE_BURNER -> {
                b.blazeBurners++;
                return;
            }
            case STEAM_ENGINE -> {
                b.steamEngines++;
                return;
            }
            case FLUID_TANK -> {
                b.fluidTanks++;
                return;
            }
            case STOCK_CONTAINER -> {
                b.stockContainers++;
                return;
            }
            case CANNON_CTRL -> {
                b.cannonCtrls++;
                return;
            }
            case AUTO_CANNON_CTRL -> {
                b.autoCannonCtrls++;
                return;
            }
            case CANNON_PROXY_PRIMARY -> {
                b.cannonProxyPrimary++;
                return;
            }
            case CANNON_PROXY_ECONOMY -> {
                b.cannonProxyEconomy++;
                return;
            }
            case CANNON_PROXY_STANDARD -> {
                b.cannonProxyStandard++;
                return;
            }
            case CANNON_PROXY_OTHER -> {
                b.cannonProxyOther++;
                return;
            }
            case CANNON_MOUNT, FIXED_MOUNT -> {
                b.mounts++;
                return;
            }
            default -> {}
        }

        // Paths starting with incomplete_ are dropped only here, after the classifier, so a
        // classified kind is still counted even with that prefix.
        if (incomplete) {
            return;
        }

        if (isCannonBreech(path)) {
            // Steel-like materials are tested first, so a path naming both steel and bronze counts
            // as steel; a breech of an unrecognised material goes into namedWeapons under its
            // name.
            if (path.contains("steel") || path.contains("nethersteel") || path.contains("nether_steel")
                || path.contains("tough_steel") || path.contains("slate_alloy") || path.contains("military_slate")) {
                b.steelCannons++;
            } else if (path.contains("cast_iron")) {
                b.castIronCannons++;
            } else if (path.contains("bronze") || path.contains("brass") || path.contains("rosequartz")) {
                b.bronzeCannons++;
            } else {
                addNamed(b, block, 1);
            }
            return;
        }

        if (isAutocannonBreech(path)) {
            // Heavy and twin variants are told apart only for cbc_at or twin paths:
            // heavy_autocannon_breech from another mod counts as a plain autocannon, while a heavy
            // twin path counts as heavy because heavy is tested before twin.
            if (mod.equals("cbc_at") || path.contains("twin")) {
                if (path.contains("heavy")) {
                    b.heavyAutocannons++;
                } else if (path.contains("twin")) {
                    b.twinAutocannons++;
                } else {
                    b.autocannons++;
                }
            } else {
                b.autocannons++;
            }
            return;
        }

        // Needs a torpedo_tube or torpedo_breech name plus a breech, _tube ending or launcher
        // marker, so torpedo_tube_segment fails the second test and is not counted here.
        if ((path.contains("torpedo_tube") || path.contains("torpedo_breech"))
            && (path.contains("breech") || path.endsWith("_tube") || path.contains("launcher"))) {
            b.torpedoTubes++;
            return;
        }

        // Remaining blocks from the listed weapon mods count by name only when their path looks
        // like a gun head, which keeps barrels and ammunition out.
        if (isWeaponFamily(mod) && looksLikeAssemblyHead(path)) {
            addNamed(b, block, 1);
        }
    }

    private static boolean isWeaponFamily(String mod) {
        return mod.equals("createbigcannons") || mod.equals("cbcmoreshells")
            || mod.equals("cbc_at") || mod.equals("cbcmodernwarfare") || mod.equals("taov_core");
    }

    /**
     * Autocannon paths are rejected first so they reach isAutocannonBreech, and mould paths so
     * casting blocks are skipped; then a breech-type name or a cannon_end terminus marks a cannon.
     */
    private static boolean isCannonBreech(String path) {
        if (path.contains("autocannon")) {
            return false;
        }
        if (path.contains("mould") || path.contains("cast_mould")) {
            return false;
        }
        if (path.contains("sliding_breech") || path.contains("screw_breech")
            || path.contains("quickfiring_breech") || path.contains("magazine_breech")) {
            return true;
        }
        if (path.endsWith("_cannon_end") || path.equals("cannon_end") || path.equals("log_cannon_end")) {
            return true;
        }
        return false;
    }

    /**
     * Any non-mould path containing both autocannon and breech matches, which already includes
     * autocannon_breech.
     */
    private static boolean isAutocannonBreech(String path) {
        if (path.contains("mould")) {
            return false;
        }
        return path.contains("autocannon_breech")
            || (path.contains("autocannon") && path.contains("breech"));
    }

    private static boolean looksLikeAssemblyHead(String path) {
        // Barrel, recoil, ammunition and mount pieces are excluded first, so a multi-block gun is
        // counted once at its head.
        if (path.contains("barrel") || path.contains("chamber") || path.contains("layer")
            || path.contains("tube_segment") || path.contains("loader") || path.contains("carriage")
            || path.contains("yaw_controller") || path.contains("mount") || path.contains("mould")
            || path.contains("shell") || path.contains("projectile") || path.contains("fuze")
            || path.contains("propellant") || path.contains("wadding") || path.contains("powder")
            || path.contains("recoil") || path.contains("ammo")) {
            return false;
        }
        // && binds tighter than ||, so the built_up exclusion applies only to the bare cannon
        // test; a built_up path that contains breech or gun still matches.
        return path.contains("breech") || path.contains("cannon_end")
            || path.contains("controller") || path.contains("launcher")
            || path.contains("turret") || path.contains("gun")
            || path.contains("cannon") && !path.contains("built_up");
    }

    /**
     * Uses the block's name text, falling back to the registry path or 未知武装 when blank, removes 方块
     * and shortens names over 14 characters to 13 plus an ellipsis. Equal names merge, so two
     * blocks with the same name give one entry with count 2.
     */
    private static void addNamed(Builder b, Block block, int count) {
        String name = block.m_49954_().getString();
        if (name == null || name.isBlank()) {
            ResourceLocation rl = BuiltInRegistries.f_256975_.m_7981_(block);
            name = rl == null ? "未知武装" : rl.m_135815_();
        }
        name = name.replace("方块", "").trim();
        if (name.length() > 14) {
            name = name.substring(0, 13) + "…";
        }
        b.named.merge(name, count, Integer::sum);
    }

    /**
     * Returns 0 unless there is at least one helm and one proxy. Otherwise stress is summed per
     * tier, multiplied by a fixed 160 rpm, halved, raised to 0.8, divided by the weight with an
     * 800-ton floor, scaled by 9.1 and offset by 3. One primary proxy gives stress 2048, power
     * 327680, 163840^0.8 ≈ 14844, /800 ≈ 18.6, ×9.1 + 3 ≈ 172, clamped to 26.
     */
    private static int estimateKnots(Builder b) {
        int props = b.proxyPrimary + b.proxyEconomy + b.proxyStandard + b.proxyEnhanced
            + b.proxyHeavy + b.proxyUltra + b.proxyOther;
        if (props <= 0 || b.helms <= 0) {
            return 0;
        }
        // 各档动力代理按固定应力值折算功率（启发式）
        double stress = b.proxyPrimary * 2048 + b.proxyEconomy * 4096
            + b.proxyStandard * 8192 + b.proxyEnhanced * 12288 + b.proxyHeavy * 16384
            + b.proxyUltra * 24576 + b.proxyOther * 6144;
        double speedRpm = 160.0;
        double power = Math.abs(stress * speedRpm);
        if (power < 4096) {
            power = 4096;
        }
        double massTons = Math.max(b.weightTons, 800);
        double raw = Math.pow(power / 2.0, 0.8) / massTons;
        double kn = 9.1 * raw + 3.0;
        // A span over 64 blocks on any axis scales speed down in proportion, so a 128-block span
        // halves the value before the clamp.
        double span = Math.max(b.sx, Math.max(b.sy, b.sz));
        if (span > 64) {
            kn *= 64.0 / span;
        }
        // The result is clamped to 1..26 knots, so any estimate that passes the helm and proxy
        // check is at least 1.
        if (kn > 26) {
            kn = 26;
        }
        if (kn < 1) {
            kn = 1;
        }
        return (int) Math.round(kn);
    }

    /**
     * Space-separated label+count tokens in a fixed order, zeros skipped, ending with weight and
     * speed. buildDraft strips those last two by pattern, so their wording here and the regexes
     * there must change together.
     */
    private String buildSummary() {
        StringBuilder sb = new StringBuilder();
        append(sb, "火炮底座", mounts);
        append(sb, "钢炮", steelCannons);
        append(sb, "铸铁炮", castIronCannons);
        append(sb, "青铜炮", bronzeCannons);
        append(sb, "机炮", autocannons);
        append(sb, "双联机炮", twinAutocannons);
        append(sb, "重机炮", heavyAutocannons);
        append(sb, "鱼雷管", torpedoTubes);
        for (Map.Entry<String, Integer> e : namedWeapons.entrySet()) {
            append(sb, e.getKey(), e.getValue());
        }
        append(sb, "战舰船舵", helms);
        appendProxy(sb);
        append(sb, "火控", cannonCtrls);
        append(sb, "自动火控", autoCannonCtrls);
        appendCannonProxy(sb);
        append(sb, "烈焰人", blazeBurners);
        append(sb, "蒸汽机", steamEngines);
        append(sb, "水箱", fluidTanks);
        append(sb, "库存箱", stockContainers);
        append(sb, "雷达", radars);
        if (weightTons > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append("重").append(formatTons(weightTons));
        }
        if (speedKn > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append("速约").append(speedKn).append("节");
        }
        return sb.toString();
    }

    /**
     * One line per non-empty item, joined with newlines: dimensions and block count (dimensions
     * only when all three are positive), weight and speed, weapons, helm and proxies, fire
     * control, then utility blocks. A helm without a speed estimate gets a dash placeholder
     * instead of a knot value.
     */
    private String buildDetail(int sx, int sy, int sz, int blocks) {
        List<String> lines = new ArrayList<>();
        if (sx > 0 && sy > 0 && sz > 0) {
            lines.add(sx + "×" + sy + "×" + sz + (blocks > 0 ? " · " + blocks + "块" : ""));
        } else if (blocks > 0) {
            lines.add(blocks + "块");
        }

        StringBuilder phys = new StringBuilder();
        if (weightTons > 0) {
            phys.append("重量 ").append(formatTons(weightTons));
        }
        if (speedKn > 0) {
            if (phys.length() > 0) phys.append("  ·  ");
            phys.append("航速约 ").append(speedKn).append("节");
        } else if (helms > 0) {
            if (phys.length() > 0) phys.append("  ·  ");
            phys.append("航速 —（无动力代理）");
        }
        if (phys.length() > 0) {
            lines.add(phys.toString());
        }

        addLine(lines, "火炮底座", mounts);
        addLine(lines, "钢制大炮", steelCannons);
        addLine(lines, "铸铁大炮", castIronCannons);
        addLine(lines, "青铜大炮", bronzeCannons);
        addLine(lines, "机炮", autocannons);
        addLine(lines, "双联机炮", twinAutocannons);
        addLine(lines, "重机炮", heavyAutocannons);
        addLine(lines, "鱼雷管", torpedoTubes);
        for (Map.Entry<String, Integer> e : namedWeapons.entrySet()) {
            addLine(lines, e.getKey(), e.getValue());
        }

        if (helms > 0 || proxyTotal() > 0) {
            StringBuilder helm = new StringBuilder();
            if (helms > 0) {
                helm.append("战舰船舵 ").append(helms);
            }
            int pt = proxyTotal();
            if (pt > 0) {
                if (helm.length() > 0) helm.append("  ·  ");
                // With one tier the label already carries the count, e.g. 3级动力代理 2; with several,
                // the total is followed by the per-tier list, e.g. 动力代理 3（1级动力代理 1 3级动力代理 2）.
                if (proxyTiersUsed() == 1) {
                    helm.append(proxyLabel());
                } else {
                    helm.append("动力代理 ").append(pt);
                    String split = proxyLabel();
                    if (!split.isEmpty()) {
                        helm.append("（").append(split).append("）");
                    }
                }
            }
            lines.add(helm.toString());
        }

        addLine(lines, "火控", cannonCtrls);
        addLine(lines, "自动火控", autoCannonCtrls);
        int cpt = cannonProxyTotal();
        if (cpt > 0) {
            if (cannonProxyTiersUsed() == 1) {
                lines.add(cannonProxyLabel());
            } else {
                lines.add("火控动能接口 " + cpt + "（" + cannonProxyLabel() + "）");
            }
        }
        addLine(lines, "烈焰燃烧室", blazeBurners);
        addLine(lines, "蒸汽引擎", steamEngines);
        addLine(lines, "流体储罐", fluidTanks);
        addLine(lines, "舰船库存箱", stockContainers);
        addLine(lines, "雷达", radars);

        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (out.length() > 0) out.append('\n');
            out.append(line);
        }
        return out.toString();
    }

    private int proxyTotal() {
        return proxyPrimary + proxyEconomy + proxyStandard + proxyEnhanced
            + proxyHeavy + proxyUltra + proxyOther;
    }

    /**
     * Number of proxy tiers with a nonzero count, 0..7; the renderers use exactly 1 versus more to
     * choose between a single label and a split form.
     */
    private int proxyTiersUsed() {
        int n = 0;
        if (proxyPrimary > 0) n++;
        if (proxyEconomy > 0) n++;
        if (proxyStandard > 0) n++;
        if (proxyEnhanced > 0) n++;
        if (proxyHeavy > 0) n++;
        if (proxyUltra > 0) n++;
        if (proxyOther > 0) n++;
        return n;
    }

    private String proxyLabel() {
        StringBuilder proxy = new StringBuilder();
        tier(proxy, "1级动力代理", proxyPrimary);
        tier(proxy, "2级动力代理", proxyEconomy);
        tier(proxy, "3级动力代理", proxyStandard);
        tier(proxy, "4级动力代理", proxyEnhanced);
        tier(proxy, "5级动力代理", proxyHeavy);
        tier(proxy, "超动力代理", proxyUltra);
        tier(proxy, "动力代理", proxyOther);
        return proxy.toString();
    }

    /**
     * Compact summary form: one tier prints its label with spaces removed, e.g. 3级动力代理2; several
     * print the total then a colon-and-slash tier list, so primary 1 plus standard 2 gives
     * 动力代理3:11/32.
     */
    private void appendProxy(StringBuilder sb) {
        int pt = proxyTotal();
        if (pt <= 0) return;
        if (sb.length() > 0) sb.append(' ');
        if (proxyTiersUsed() == 1) {
            sb.append(proxyLabel().replace(" ", ""));
            return;
        }
        sb.append("动力代理").append(pt);
        boolean first = true;
        first = compactTier(sb, first, "1", proxyPrimary);
        first = compactTier(sb, first, "2", proxyEconomy);
        first = compactTier(sb, first, "3", proxyStandard);
        first = compactTier(sb, first, "4", proxyEnhanced);
        first = compactTier(sb, first, "5", proxyHeavy);
        first = compactTier(sb, first, "超", proxyUltra);
        compactTier(sb, first, "+", proxyOther);
    }

    /**
     * Returns false once something is written, so the first nonzero tier gets the colon and each
     * later one a slash.
     */
    private static boolean compactTier(StringBuilder sb, boolean first, String name, int count) {
        if (count <= 0) return first;
        sb.append(first ? ':' : '/').append(name).append(count);
        return false;
    }

    private static void tier(StringBuilder sb, String name, int count) {
        if (count <= 0) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(name).append(' ').append(count);
    }

    /**
     * Label and count separated by two spaces; a zero or negative count adds no line.
     */
    private static void addLine(List<String> lines, String label, int count) {
        if (count <= 0) return;
        lines.add(label + "  " + count);
    }

    /**
     * Label and count with no separator, e.g. 钢炮2, with tokens split by single spaces.
     */
    private static void append(StringBuilder sb, String label, int count) {
        if (count <= 0) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(label).append(count);
    }

    private static String formatTons(int tons) {
        return WeightFormat.formatTons(tons);
    }

    /**
     * Built from the final fields plus the already-built summary, so it must run after summary is
     * assigned.
     */
    private String buildDraft(int sx, int sy, int sz, int blocks) {
        StringBuilder sb = new StringBuilder();
        if (sx > 0 && sy > 0 && sz > 0) {
            sb.append(sx).append('×').append(sy).append('×').append(sz);
        }
        if (blocks > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(blocks).append("块");
        }
        if (weightTons > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(formatTons(weightTons));
        }
        if (speedKn > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append('≈').append(speedKn).append("节");
        }
        String sum = summary;
        if (sum != null && !sum.isEmpty()) {
            // Removes 重 with a digit-led token, a space and one more token, then 速约N节 and 速≈Nkn,
            // because the draft already starts with weight and speed.
            String stripped = sum
                .replaceAll("重\\d\\S* \\S+", "")
                .replaceAll("速约\\d+节", "")
                .replaceAll("速≈\\d+kn", "")
                .trim();
            if (!stripped.isEmpty()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(stripped);
            }
        }
        // Over 140 characters the draft is cut to 137 plus an ellipsis.
        if (sb.length() > 140) {
            return sb.substring(0, 137) + "…";
        }
        return sb.toString();
    }

    private static boolean eq(String a, String b) {
        return a.equals(b);
    }

    /**
     * Unlike appendProxy, several tiers print only 火控接口 and the total, without a per-tier split.
     */
    private void appendCannonProxy(StringBuilder sb) {
        int n = cannonProxyTotal();
        if (n <= 0) return;
        if (sb.length() > 0) sb.append(' ');
        if (cannonProxyTiersUsed() == 1) {
            sb.append(cannonProxyLabel().replace(" ", ""));
            return;
        }
        sb.append("火控接口").append(n);
    }

    private int cannonProxyTotal() {
        return cannonProxyPrimary + cannonProxyEconomy + cannonProxyStandard + cannonProxyOther;
    }

    private int cannonProxyTiersUsed() {
        int n = 0;
        if (cannonProxyPrimary > 0) n++;
        if (cannonProxyEconomy > 0) n++;
        if (cannonProxyStandard > 0) n++;
        if (cannonProxyOther > 0) n++;
        return n;
    }

    private String cannonProxyLabel() {
        StringBuilder sb = new StringBuilder();
        tier(sb, "1级火控接口", cannonProxyPrimary);
        tier(sb, "2级火控接口", cannonProxyEconomy);
        tier(sb, "3级火控接口", cannonProxyStandard);
        tier(sb, "火控接口", cannonProxyOther);
        return sb.toString();
    }

    /**
     * Mutable accumulator that analyze fills before the constructor copies it; sx, sy, sz and
     * blocks feed only the text builders and the span check in estimateKnots.
     */
    private static final class Builder {
        int mounts, steelCannons, castIronCannons, bronzeCannons;
        int autocannons, twinAutocannons, heavyAutocannons, torpedoTubes;
        int helms, radars;
        int proxyPrimary, proxyEconomy, proxyStandard, proxyEnhanced, proxyHeavy, proxyUltra, proxyOther;
        int blazeBurners, steamEngines, fluidTanks, stockContainers;
        int cannonCtrls, autoCannonCtrls;
        int cannonProxyPrimary, cannonProxyEconomy, cannonProxyStandard, cannonProxyOther;
        int weightTons, speedKn;
        int sx, sy, sz, blocks;
        final Map<String, Integer> named = new LinkedHashMap<>();
    }
}
