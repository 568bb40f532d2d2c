/*
 * Builds preview snapshots of saved schematics or live ships for a player and sends them over
 * AiPreviewNetwork, as an open packet from openGui or a sync packet from select and selectKey.
 * resolveSnapshot decides what a query means: blank or live keys and known saved keys first, then
 * a live capture by name, then fuzzy matching of saved keys through resolveKey. buildSnapshot
 * loads a saved blueprint through loadCached, which keeps one CacheEntry per key in the shared
 * CACHE, checked against the file's modification time. fillFromBlueprint then copies sizes,
 * scores, text and preview arrays into the snapshot. clearCache empties that cache so every key is
 * re-read from disk.
 */
package com.yourname.aipreview.schematic;

import com.yourname.aipreview.AiPreviewMod;
import com.yourname.aipreview.blueprint.AircraftBlueprint;
import com.yourname.aipreview.blueprint.BlueprintShipAnalysis;
import com.yourname.aipreview.network.AiPreviewNetwork;
import com.yourname.aipreview.network.AiSchematicOpenPacket;
import com.yourname.aipreview.network.AiSchematicSyncPacket;
import com.yourname.aipreview.util.WeightFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class AiSchematicPreviewOps {

    /**
     * Parsed result for one schematic file, stored with the modification time in milliseconds it
     * was read at; loadCached reuses it only while the file's current time equals mtime and bp is
     * non-null.
     */
    private record CacheEntry(
        long mtime,
        AircraftBlueprint bp,
        double massKg,
        BlueprintShipAnalysis analysis,
        AiSchematicDeviceStats devices
    ) {}

    /**
     * A ConcurrentHashMap, so concurrent get and put from several threads need no extra locking;
     * entries are keyed by the exact listed key that buildSnapshot passes in.
     */
    private static final Map<String, CacheEntry> CACHE = new ConcurrentHashMap<>();

    private AiSchematicPreviewOps() {}

    public static void openGui(ServerPlayer player) {
        // A null preference makes resolveSnapshot fall through to buildSnapshot(null), which
        // selects the first listed key.
        openGui(player, null);
    }

    public static void openGui(ServerPlayer player, String preferKey) {
        if (player == null) return;
        AiSchematicPreviewSnapshot snap = resolveSnapshot(player, preferKey);
        AiPreviewNetwork.INSTANCE.send(
            PacketDistributor.PLAYER.with(() -> player),
            new AiSchematicOpenPacket(snap)
        );
    }

    public static void select(ServerPlayer player, int index) {
        if (player == null) return;
        List<String> keys = AiSchematicIO.listKeys();
        if (keys.isEmpty()) {
            // Even with no schematics a snapshot is sent, so the client receives the
            // empty-directory error and info line from buildSnapshot.
            AiSchematicPreviewSnapshot empty = buildSnapshot(null);
            AiPreviewNetwork.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new AiSchematicSyncPacket(empty)
            );
            return;
        }
        // floorMod wraps negative and out-of-range indices so stepping past either end cycles:
        // with 5 keys, index -1 selects 4 and index 5 selects 0.
        int i = Math.floorMod(index, keys.size());
        AiSchematicPreviewSnapshot snap = buildSnapshot(keys.get(i));
        AiPreviewNetwork.INSTANCE.send(
            PacketDistributor.PLAYER.with(() -> player),
            new AiSchematicSyncPacket(snap)
        );
    }

    public static void selectKey(ServerPlayer player, String key) {
        if (player == null) return;
        AiSchematicPreviewSnapshot snap = resolveSnapshot(player, key);
        AiPreviewNetwork.INSTANCE.send(
            PacketDistributor.PLAYER.with(() -> player),
            new AiSchematicSyncPacket(snap)
        );
    }

    /**
     * The order matters: a null, blank or live query never reaches fuzzy matching, a known saved
     * key wins over a live ship of the same name, and only unknown names try a live capture before
     * resolveKey.
     */
    private static AiSchematicPreviewSnapshot resolveSnapshot(ServerPlayer player, String query) {
        if (query == null || query.isBlank() || LiveShipPreview.isLiveKey(query)) {
            if (query != null && LiveShipPreview.isLiveKey(query)) {
                // Drops the "live:" prefix to get the ship name; if the capture fails, the
                // snapshot shows the first saved schematic with the capture error, or a generic
                // failure text, in error.
                String slug = query.substring("live:".length()).trim();
                LiveShipPreview.Result live = LiveShipPreview.captureByName(player, slug);
                if (live.ok()) return buildLiveSnapshot(live);
                AiSchematicPreviewSnapshot snap = buildSnapshot(null);
                snap.error = live.error() != null ? live.error() : "实船刷新失败";
                return snap;
            }
            return buildSnapshot(query);
        }
        // Matching is case-insensitive here and in buildSnapshot, so a query "Foo" selects a
        // listed key "foo".
        if (isKnownKey(query.trim())) return buildSnapshot(query.trim());

        LiveShipPreview.Result live = LiveShipPreview.captureByName(player, query);
        if (live.ok()) return buildLiveSnapshot(live);

        // resolveKey hands back the query itself when nothing matches, and buildSnapshot then
        // falls back to the first key, so isKnownKey decides whether an error is attached; the
        // live capture's error is preferred over the not-found message.
        String resolved = resolveKey(query);
        AiSchematicPreviewSnapshot snap = buildSnapshot(resolved);
        if (!isKnownKey(resolved)) {
            snap.error = live.error() != null ? live.error() : "未找到: " + query.trim();
        }
        return snap;
    }

    /**
     * Lists the saved keys and puts the live key first unless it is already listed, then fills
     * from the captured blueprint with empty device stats and NaN mass, so the analysis weight is
     * kept.
     */
    private static AiSchematicPreviewSnapshot buildLiveSnapshot(LiveShipPreview.Result live) {
        AiSchematicPreviewSnapshot snap = new AiSchematicPreviewSnapshot();
        List<String> keys = AiSchematicIO.listKeys();
        snap.keys.addAll(keys);
        String liveKey = LiveShipPreview.liveKey(live.slug());
        if (!snap.keys.contains(liveKey)) {
            snap.keys.add(0, liveKey);
            snap.selectedIndex = 0;
        } else {
            snap.selectedIndex = snap.keys.indexOf(liveKey);
        }
        snap.selectedKey = liveKey;
        snap.displayName = live.slug() + " (实船)";
        fillFromBlueprint(snap, live.bp(), AiSchematicDeviceStats.empty(), Double.NaN);
        // Appended after fillFromBlueprint, because that call rebuilds infoLine and would
        // overwrite anything set earlier.
        snap.infoLine = (snap.infoLine == null ? "" : snap.infoLine) + " · VS#" + live.shipId();
        return snap;
    }

    private static boolean isKnownKey(String key) {
        if (key == null || key.isBlank()) return false;
        // Any live key counts as known without checking that the ship exists.
        if (LiveShipPreview.isLiveKey(key)) return true;
        for (String k : AiSchematicIO.listKeys()) {
            if (k.equalsIgnoreCase(key)) return true;
        }
        return false;
    }

    /** 用 key 与 displayName 模糊匹配船名（忽略大小写与空格 / _ / - 差异）。 */
    private static String resolveKey(String query) {
        // Tries exact, then case-insensitive, then normalized matches; an equal normalized key or
        // display name returns at once, otherwise the substring hit with the lowest score wins and
        // ties keep the earlier key. The score is the shorter normalized length, lowered by 1000
        // when the key ends with the query. If display names normalize like their keys, query
        // "bis" gives "alpha-bis" (8 chars) a score of -992, beating "bismarck" at 8. A query made
        // only of spaces, underscores or hyphens normalizes to empty and hits every key, so the
        // shortest wins.
        List<String> keys = AiSchematicIO.listKeys();
        if (keys.isEmpty() || query == null || query.isBlank()) return query;
        String q = query.trim();
        for (String k : keys) {
            if (k.equals(q)) return k;
        }
        for (String k : keys) {
            if (k.equalsIgnoreCase(q)) return k;
        }
        String qn = normalizeToken(q);
        String best = null;
        int bestScore = Integer.MAX_VALUE;
        for (String k : keys) {
            String dn = AiSchematicIO.displayName(k);
            String kn = normalizeToken(k);
            String dnn = normalizeToken(dn);
            if (kn.equals(qn) || dnn.equals(qn)) return k;
            boolean hit = kn.contains(qn) || dnn.contains(qn)
                || kn.endsWith(qn) || dnn.endsWith(qn);
            if (hit) {
                int score = Math.min(dnn.isEmpty() ? kn.length() : dnn.length(), kn.length());
                if (dnn.equals(qn) || kn.endsWith("-" + qn) || kn.endsWith(qn)) score -= 1000;
                if (score < bestScore) {
                    bestScore = score;
                    best = k;
                }
            }
        }
        // With no hit the trimmed query is returned, which isKnownKey then rejects.
        return best != null ? best : q;
    }

    /**
     * Lowercases each character and drops spaces, underscores and hyphens, so "Big_Ship-2" becomes
     * "bigship2"; null gives an empty string.
     */
    static String normalizeToken(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '_' || c == '-') continue;
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * The next loadCached of every key re-reads its file even when the modification time is
     * unchanged.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * An unknown or null preferKey selects index 0. Load failures and exceptions go into error
     * while the key list, selection and display name stay filled, so the client still shows which
     * entry failed.
     */
    private static AiSchematicPreviewSnapshot buildSnapshot(String preferKey) {
        AiSchematicPreviewSnapshot snap = new AiSchematicPreviewSnapshot();
        List<String> keys = AiSchematicIO.listKeys();
        snap.keys.addAll(keys);
        // Sizes, scores and previews keep their blank defaults; only the error, a placeholder name
        // and the directory path are set.
        if (keys.isEmpty()) {
            snap.error = "未找到 ai_schematics/*.nbt（也可输入 VS 船名生成实船预览）";
            snap.displayName = "无蓝图";
            snap.infoLine = "目录: " + AiSchematicIO.resolveDir();
            return snap;
        }
        int idx = 0;
        if (preferKey != null && !preferKey.isBlank()) {
            String want = preferKey.trim();
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i).equalsIgnoreCase(want)) { idx = i; break; }
            }
        }
        snap.selectedIndex = idx;
        String key = keys.get(idx);
        snap.selectedKey = key;
        snap.displayName = AiSchematicIO.displayName(key);
        try {
            CacheEntry entry = loadCached(key);
            if (entry == null || entry.bp() == null) {
                snap.error = "解析失败";
                return snap;
            }
            AircraftBlueprint bp = entry.bp();
            // Rebuilds when either image is missing or the wrong length; this changes the cached
            // blueprint itself, so later cache hits reuse the rebuilt preview.
            if (!hasValidPreviewRgb(bp)) bp.rebuildPreview();
            AiSchematicDeviceStats devices = entry.devices() == null ? AiSchematicDeviceStats.empty() : entry.devices();
            fillFromBlueprint(snap, bp, devices, entry.massKg());
            BlueprintShipAnalysis an = entry.analysis();
            if (an != null) {
                // fillFromBlueprint runs its own analysis; the cached analysis only supplies
                // summary or detail when that run left them empty.
                if (snap.summary == null || snap.summary.isEmpty()) snap.summary = an.summary == null ? "" : an.summary;
                if (snap.detail == null || snap.detail.isEmpty()) snap.detail = an.detail == null ? "" : an.detail;
            }
        } catch (Exception e) {
            AiPreviewMod.LOGGER.warn("[AiSchematic] preview {}: {}", key, e.toString());
            snap.error = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        return snap;
    }

    private static void fillFromBlueprint(
        AiSchematicPreviewSnapshot snap,
        AircraftBlueprint bp,
        AiSchematicDeviceStats devices,
        double massKg
    ) {
        if (bp == null || snap == null) return;
        BlueprintShipAnalysis an = BlueprintShipAnalysis.analyze(bp);
        AiSchematicDeviceStats dev = devices == null ? AiSchematicDeviceStats.empty() : devices;
        snap.sizeX = bp.sizeX;
        snap.sizeY = bp.sizeY;
        snap.sizeZ = bp.sizeZ;
        snap.blockCount = bp.blockCount;
        snap.summary = an.summary == null ? "" : an.summary;
        snap.detail = an.detail == null ? "" : an.detail;
        snap.weightTons = an.weightTons;
        int cruiseKn = dev.cruiseKnots();
        snap.speedKn = cruiseKn > 0 ? cruiseKn : an.speedKn;
        // A positive, non-NaN mass replaces the analysis weight with rounded tonnes of at least 1:
        // 2400 kg gives 2, and 300 kg gives 1 rather than 0.
        if (!Double.isNaN(massKg) && massKg > 0) {
            snap.weightTons = Math.max(1, (int) Math.round(massKg / 1000.0));
        }
        // Scores take the final weight, so they must come after the mass override.
        var scores = dev.score(snap.weightTons);
        snap.fireScore = scores.fire();
        snap.survivabilityScore = scores.survivability();
        snap.mobilityScore = scores.mobility();
        snap.counterweights = dev.counterweights;
        snap.flammableAreas = dev.flammableAreas;
        snap.cannonControllers = dev.cannonSaveloads.size();
        snap.infoLine = bp.sizeX + "×" + bp.sizeY + "×" + bp.sizeZ
            + " · " + bp.blockCount + "块"
            + (snap.weightTons > 0 ? " · " + WeightFormat.formatTons(snap.weightTons) : "")
            + (snap.speedKn > 0 ? " · ~" + snap.speedKn + "节" : "")
            + " · 火" + snap.fireScore + "/存" + snap.survivabilityScore + "/机" + snap.mobilityScore;
        // Each copy is a new array of the fixed size, so the snapshot never shares arrays with the
        // cached blueprint.
        snap.topRgb = copyRgb(bp.previewTopRgb);
        snap.sideRgb = copyRgb(bp.previewSideRgb);
        snap.topElev = copyMap(bp.previewTopElev);
        snap.topLayer = copyLayer(bp.previewTopLayer);
        snap.topGunId = copyLayer(bp.previewTopGunId);
        snap.mesh3d = AiSchematicMesh.fromBlueprint(bp);
    }

    private static CacheEntry loadCached(String key) {
        Path path = AiSchematicIO.pathOf(key);
        // No entry here is reported by buildSnapshot as a parse failure.
        if (path == null || !Files.isRegularFile(path)) return null;
        long mtime;
        try {
            mtime = Files.getLastModifiedTime(path).toMillis();
        } catch (Exception e) {
            // An unreadable modification time is treated as 0 and compared like any other value.
            mtime = 0L;
        }
        CacheEntry hit = CACHE.get(key);
        if (hit != null && hit.mtime() == mtime && hit.bp() != null) {
            return hit;
        }
        AiSchematicIO.Loaded loaded = AiSchematicIO.load(key);
        // Failed loads are logged and not cached, so the next call reads the file again.
        if (!loaded.ok()) {
            AiPreviewMod.LOGGER.warn("[AiSchematic] {}: {}", key, loaded.error());
            return null;
        }
        BlueprintShipAnalysis analysis = BlueprintShipAnalysis.analyze(loaded.blueprint());
        CacheEntry entry = new CacheEntry(mtime, loaded.blueprint(), loaded.massKg(), analysis, loaded.devices());
        CACHE.put(key, entry);
        return entry;
    }

    /**
     * Both images must exist with exactly PREVIEW_RGB_BYTES bytes; otherwise buildSnapshot
     * rebuilds the preview.
     */
    private static boolean hasValidPreviewRgb(AircraftBlueprint bp) {
        return bp != null
            && bp.previewTopRgb != null
            && bp.previewTopRgb.length == AiSchematicPreviewSnapshot.PREVIEW_RGB_BYTES
            && bp.previewSideRgb != null
            && bp.previewSideRgb.length == AiSchematicPreviewSnapshot.PREVIEW_RGB_BYTES;
    }

    private static byte[] copyRgb(byte[] src) {
        if (src == null || src.length != AiSchematicPreviewSnapshot.PREVIEW_RGB_BYTES) {
            return new byte[AiSchematicPreviewSnapshot.PREVIEW_RGB_BYTES];
        }
        return Arrays.copyOf(src, src.length);
    }

    private static byte[] copyMap(byte[] src) {
        byte[] out = new byte[AiSchematicPreviewSnapshot.PREVIEW_MAP_BYTES];
        // The elevation map defaults to -1 in every byte, like the snapshot's own blank; a source
        // of any other length is ignored, not partly copied.
        Arrays.fill(out, (byte) -1);
        if (src != null && src.length == AiSchematicPreviewSnapshot.PREVIEW_MAP_BYTES) {
            System.arraycopy(src, 0, out, 0, src.length);
        }
        return out;
    }

    private static byte[] copyLayer(byte[] src) {
        byte[] out = new byte[AiSchematicPreviewSnapshot.PREVIEW_MAP_BYTES];
        if (src != null && src.length == AiSchematicPreviewSnapshot.PREVIEW_MAP_BYTES) {
            System.arraycopy(src, 0, out, 0, src.length);
        }
        return out;
    }
}
