/*
 * Captures a Valkyrien Skies ship as an in-memory AircraftBlueprint. The ship is chosen by the
 * name or numeric id a player types, and no file is read or written. captureByName checks its
 * input, asks findShip for a candidate, then hands it to capture. capture copies the block states
 * in the ship's shipyard box into blueprint entries, with coordinates measured from the box
 * minimum. All ship data comes through VsShipAccess, so ships are plain Objects here, and failures
 * come back as a Result with an error message rather than as exceptions.
 */
package com.yourname.aipreview.schematic;

import com.yourname.aipreview.AiPreviewMod;
import com.yourname.aipreview.blueprint.AircraftBlueprint;
import com.yourname.aipreview.vs.VsShipAccess;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 按 VS 船名/ID 从船坞捕获实时蓝图（不解析 .nbt 文件）。
 */
public final class LiveShipPreview {

    private LiveShipPreview() {}

    /**
     * Either bp is set and error is null, or bp is null and error holds a message; fail() builds
     * the second kind with slug "" and shipId -1.
     */
    public record Result(AircraftBlueprint bp, String slug, long shipId, String error) {
        public boolean ok() {
            return bp != null && error == null;
        }
    }

    /** 单次截图的方块上限，超出即截断。 */
    public static final int MAX_BLOCKS = 500000;

    /** 附近优先的查找距离（方块）。 */
    public static final double NEAR_RANGE = 256.0;

    /** 按船名查找并截图；不写文件。 */
    public static Result captureByName(ServerPlayer player, String query) {
        if (player == null) return fail("无玩家");
        // A null query is treated like an empty one, so both get the same prompt.
        String q = query == null ? "" : query.trim();
        if (q.isEmpty()) return fail("请输入 VS 船名");
        if (!VsShipAccess.isPresent()) return fail("未检测到 VS2");

        Object ship = findShip(player, q);
        if (ship == null) return fail("未找到船: " + q);
        String slug = VsShipAccess.getShipSlug(ship);
        // VsShipAccess returns "" when a ship has neither a slug nor a positive id; the typed
        // query then names the blueprint.
        if (slug == null || slug.isBlank()) slug = q;
        long id = VsShipAccess.getShipId(ship);

        try {
            AircraftBlueprint bp = capture(player.m_284548_(), ship, slug);
            if (bp == null) return fail("捕获失败（空船或过大）");
            return new Result(bp, slug, id, null);
        } catch (Exception e) {
            AiPreviewMod.LOGGER.warn("[LiveShip] capture {}: {}", slug, e.toString());
            return fail("捕获异常: " + e.getClass().getSimpleName());
        }
    }

    private static Result fail(String msg) {
        return new Result(null, "", -1L, msg);
    }

    /**
     * 查找船：先附近（{@link #NEAR_RANGE} 内，得分优先距离次之），再全维度。
     */
    public static Object findShip(ServerPlayer player, String query) {
        String q = query.trim();
        String qn = normalize(q);
        Long wantId = null;
        // A query like "#42" or "42" also matches ship id 42; non-numeric text leaves wantId null,
        // so only name matching applies.
        try { wantId = Long.parseLong(q.replace("#", "").trim()); } catch (NumberFormatException ignored) {}

        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_20182_();

        // 脚下/站立处的船优先
        Object under = VsShipAccess.getShipManagingPos(level,
                BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.1, player.m_20189_()));
        if (under == null) {
            under = VsShipAccess.getShipManagingPos(level, BlockPos.m_274446_(player.m_20182_()));
        }
        // The ship found at the player's position is returned only if it also matches the query;
        // otherwise the normal scan continues.
        if (under != null && matches(under, qn, wantId)) return under;

        // 同维度：附近（按得分 + 距离）
        Object bestNear = null; double bestNearDist = Double.MAX_VALUE; int bestNearScore = Integer.MAX_VALUE;
        // 同维度：远处候选（备用）
        Object bestFar = null; double bestFarDist = Double.MAX_VALUE; int bestFarScore = Integer.MAX_VALUE;

        for (Object ship : VsShipAccess.getAllShips(level)) {
            if (!matches(ship, qn, wantId)) continue;
            int score = matchScore(ship, qn, wantId);
            double dist = distTo(eye, ship);
            // Ships within NEAR_RANGE always beat farther ones, even with a worse score: a near
            // ship scoring 25 at 100 blocks wins over a far ship scoring 0 at 300 blocks. Within
            // each group the lower score wins and distance breaks ties.
            if (dist <= NEAR_RANGE) {
                if (score < bestNearScore || (score == bestNearScore && dist < bestNearDist)) {
                    bestNearScore = score; bestNearDist = dist; bestNear = ship;
                }
            } else if (score < bestFarScore || (score == bestFarScore && dist < bestFarDist)) {
                bestFarScore = score; bestFarDist = dist; bestFar = ship;
            }
        }
        if (bestNear != null) return bestNear;
        if (bestFar != null) return bestFar;

        // 其它维度兜底
        if (player.f_8924_ == null) return null;
        // Other dimensions are searched in the order m_129785_ yields them, and the first one
        // holding a qualifying ship ends the search. There, only scores of 10 or less qualify,
        // which means an exact id, an exact name or a name ending with the query; substring hits
        // scoring 20 or more are ignored.
        for (ServerLevel dim : player.f_8924_.m_129785_()) {
            if (dim == level) continue;
            Object best = null; int bestScore = Integer.MAX_VALUE;
            for (Object ship : VsShipAccess.getAllShips(dim)) {
                if (!matches(ship, qn, wantId)) continue;
                int s = matchScore(ship, qn, wantId);
                if (s <= 10 && s < bestScore) { bestScore = s; best = ship; }
            }
            if (best != null) return best;
        }
        return null;
    }

    private static boolean matches(Object ship, String qn, Long wantId) {
        long id = VsShipAccess.getShipId(ship);
        if (wantId != null && id == wantId) return true;
        String slug = VsShipAccess.getShipSlug(ship);
        String sn = normalize(slug);
        // Matching works on normalized text, so "Sky Whale" and "sky_whale" compare equal; an
        // empty normalized query can match by id only.
        return !qn.isEmpty() && (sn.equals(qn) || sn.contains(qn) || sn.endsWith(qn));
    }

    /** 越小越好：0 精确 id 或全名，5 名字以查询结尾，20+ 子串。 */
    private static int matchScore(Object ship, String qn, Long wantId) {
        long id = VsShipAccess.getShipId(ship);
        if (wantId != null && id == wantId) return 0;
        String sn = normalize(VsShipAccess.getShipSlug(ship));
        if (sn.equals(qn)) return 0;
        if (sn.endsWith(qn)) return 5;
        // Shorter slugs around the substring rank better: query "mk2" in "mk2_scout" (normalized
        // "mk2scout") scores 20 + (8 - 3) = 25, while "falcon_mk2" ends with it and scores 5.
        if (sn.contains(qn)) return 20 + (sn.length() - qn.length());
        return 999;
    }

    private static double distTo(Vec3 eye, Object ship) {
        Vec3 p = VsShipAccess.getShipPos(ship);
        // A ship with no known position counts as infinitely far, so findShip files it with the
        // far candidates.
        if (p == null) return Double.MAX_VALUE;
        return eye.m_82554_(p);
    }

    /**
     * Drops spaces, underscores and hyphens and lowercases the rest, so "My Ship-2" becomes
     * "myship2"; null gives "".
     */
    static String normalize(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '_' || c == '-') continue;
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /** 从船坞区域逐方块截图为蓝图。 */
    public static AircraftBlueprint capture(ServerLevel worldLevel, Object ship, String name) {
        if (ship == null) return null;

        AABB yard = VsShipAccess.getShipyardAABB(ship);
        if (yard == null) return null;

        ServerLevel yardLevel = VsShipAccess.resolveShipyardLevel(ship, worldLevel);
        if (yardLevel == null) yardLevel = worldLevel;

        // Bounds are widened to whole blocks, with minimums floored and maximums ceiled; the loops
        // below treat the maximums as exclusive.
        int minX = (int) Math.floor(yard.f_82288_);
        int minY = (int) Math.floor(yard.f_82289_);
        int minZ = (int) Math.floor(yard.f_82290_);
        int maxX = (int) Math.ceil(yard.f_82291_);
        int maxY = (int) Math.ceil(yard.f_82292_);
        int maxZ = (int) Math.ceil(yard.f_82293_);

        // The last chunk uses max - 1 because max is exclusive, and the arithmetic shift floors
        // negatives, so minX -1 gives chunk -1. With minX 0 and maxX 32 the range is chunks 0 and
        // 1, and each one is passed to yardLevel.m_6325_ before any block is read.
        int minCx = minX >> 4, maxCx = (maxX - 1) >> 4;
        int minCz = minZ >> 4, maxCz = (maxZ - 1) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                yardLevel.m_6325_(cx, cz);
            }
        }

        String shipName = (name == null || name.isBlank()) ? "live_ship" : name;
        // The UUID is name-based, so capturing the same name and ship id again yields the same
        // UUID.
        AircraftBlueprint bp = new AircraftBlueprint(
                UUID.nameUUIDFromBytes(("live:" + shipName + ":" + VsShipAccess.getShipId(ship)).getBytes()),
                shipName);
        // Each size is clamped to at least 1, even for a flat box.
        bp.sizeX = Math.max(1, maxX - minX);
        bp.sizeY = Math.max(1, maxY - minY);
        bp.sizeZ = Math.max(1, maxZ - minZ);

        outer:
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = yardLevel.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    // The limit is checked before adding, so the blueprint holds at most
                    // MAX_BLOCKS entries and the warning is logged once.
                    if (bp.blocks.size() >= MAX_BLOCKS) {
                        AiPreviewMod.LOGGER.warn("[LiveShip] truncated at {} blocks: {}",
                                MAX_BLOCKS, shipName);
                        break outer;
                    }

                    BlockEntity be = yardLevel.m_7702_(pos);
                    CompoundTag beTag = null;
                    // Only block entities chosen by needsPreviewBe keep tag data; all others are
                    // stored as state alone. If reading the tag throws, beTag stays null; if only
                    // the type lookup throws, the tag is kept without its "id" entry.
                    if (be != null && needsPreviewBe(state, be)) {
                        try {
                            beTag = be.m_187482_();
                            ResourceLocation typeKey = BuiltInRegistries.f_257049_.m_7981_(be.m_58903_());
                            if (typeKey != null) beTag.m_128359_("id", typeKey.toString());
                        } catch (Exception ignored) {}
                    }
                    // Positions are stored relative to the box minimum, so the lowest corner is
                    // 0,0,0.
                    bp.blocks.add(new AircraftBlueprint.BlockEntry(
                            x - minX, y - minY, z - minZ, state, beTag));
                }
                if (bp.blocks.size() >= MAX_BLOCKS) break outer;
            }
        }

        // A box where every position was skipped returns null, which captureByName reports as an
        // empty or oversized ship.
        if (bp.blocks.isEmpty()) return null;
        // blockCount matches the final list size, including a truncated one.
        bp.blockCount = bp.blocks.size();
        bp.rebuildPreview();
        return bp;
    }

    /** 仅复制预览需要的 BE（copycat 类方块或材质类 BE）。 */
    private static boolean needsPreviewBe(BlockState state, BlockEntity be) {
        // Substring tests decide: a block path containing copycat or copyfox qualifies, as does a
        // block entity type id containing copycat, copyfox or material.
        if (state == null || be == null) return false;
        String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        if (path.contains("copycat") || path.contains("copyfox") || path.contains("copycats")) return true;
        ResourceLocation typeKey = BuiltInRegistries.f_257049_.m_7981_(be.m_58903_());
        if (typeKey == null) return false;
        String tid = typeKey.toString().toLowerCase(Locale.ROOT);
        return tid.contains("copycat") || tid.contains("copyfox") || tid.contains("material");
    }

    /** 实时船蓝图的 key（带 live: 前缀）。 */
    public static String liveKey(String slug) {
        // A null slug yields "live:?"; otherwise the slug is trimmed, so " Falcon " gives
        // "live:Falcon".
        String s = slug == null ? "?" : slug.trim();
        return "live:" + s;
    }

    public static boolean isLiveKey(String key) {
        // The prefix check ignores case, so "LIVE:x" also counts.
        return key != null && key.toLowerCase(Locale.ROOT).startsWith("live:");
    }
}
