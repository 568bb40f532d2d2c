/*
 * Carries one preview state from server to client: the key list and selection, text lines, integer
 * stats, five fixed-size byte images and a 3D mesh. write and read must handle the fields in the
 * same order. The byte arrays pass through writeCompressed and readCompressed, which deflate them
 * and fall back to blanks of the expected size on a wrong length or bad data. copy gives an
 * instance with its own byte arrays but the same mesh.
 */
package com.yourname.aipreview.schematic;

import com.yourname.aipreview.blueprint.AircraftBlueprint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.network.FriendlyByteBuf;

/** 服务端 → 客户端预览快照（仅重数据压缩传输）。 */
public final class AiSchematicPreviewSnapshot {

    /**
     * AircraftBlueprint's 128 × 96 RGB565 preview, 24576 bytes. Both preview images must be exactly
     * this long, or they are replaced by blanks.
     */
    public static final int PREVIEW_RGB_BYTES = AircraftBlueprint.PREVIEW_RGB_BYTES;
    /**
     * Length of the elevation, layer and gun-id maps; arrays of any other length are replaced by
     * blanks when copied or sent.
     */
    public static final int PREVIEW_MAP_BYTES = AircraftBlueprint.PREVIEW_MAP_BYTES;

    /**
     * Final, so callers fill it with addAll rather than replacing it.
     */
    public final List<String> keys = new ArrayList<>();
    public int selectedIndex;
    public String selectedKey = "";
    public String displayName = "";
    public String summary = "";
    public String detail = "";
    public String infoLine = "";
    public String error = "";

    public int sizeX;
    public int sizeY;
    public int sizeZ;
    public int blockCount;
    public int weightTons;
    /** 航速（节）；优先取设备巡航节数。 */
    public int speedKn;
    public int fireScore;
    public int survivabilityScore;
    public int mobilityScore;
    public int counterweights;
    public int flammableAreas;
    public int cannonControllers;

    /**
     * Defaults match the ops class's blanks: RGB, layer and gun-id arrays zeroed, elevation filled
     * with -1.
     */
    public byte[] topRgb = emptyRgb();
    public byte[] sideRgb = emptyRgb();
    public byte[] topElev = emptyMap();
    public byte[] topLayer = emptyMapZero();
    public byte[] topGunId = emptyMapZero();

    /** 3D 预览 mesh；旧协议/空数据时为 {@link AiSchematicMesh#empty()} */
    public AiSchematicMesh mesh3d = AiSchematicMesh.empty();

    private static byte[] emptyRgb() {
        return new byte[PREVIEW_RGB_BYTES];
    }

    private static byte[] emptyMap() {
        byte[] b = new byte[PREVIEW_MAP_BYTES];
        Arrays.fill(b, (byte) -1);
        return b;
    }

    private static byte[] emptyMapZero() {
        return new byte[PREVIEW_MAP_BYTES];
    }

    /**
     * Null strings are sent as empty, counts are floored at 0 and scores clamped to 0..100; each
     * string write passes the same number as the matching read.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(keys.size());
        for (String k : keys) buf.m_130072_(k == null ? "" : k, 96);
        buf.m_130130_(selectedIndex);
        buf.m_130072_(selectedKey == null ? "" : selectedKey, 96);
        buf.m_130072_(displayName == null ? "" : displayName, 64);
        buf.m_130072_(summary == null ? "" : summary, 512);
        buf.m_130072_(detail == null ? "" : detail, 2000);
        buf.m_130072_(infoLine == null ? "" : infoLine, 256);
        buf.m_130072_(error == null ? "" : error, 200);
        buf.m_130130_(Math.max(0, sizeX));
        buf.m_130130_(Math.max(0, sizeY));
        buf.m_130130_(Math.max(0, sizeZ));
        buf.m_130130_(Math.max(0, blockCount));
        buf.m_130130_(Math.max(0, weightTons));
        buf.m_130130_(Math.max(0, speedKn));
        buf.m_130130_(Math.max(0, Math.min(100, fireScore)));
        buf.m_130130_(Math.max(0, Math.min(100, survivabilityScore)));
        buf.m_130130_(Math.max(0, Math.min(100, mobilityScore)));
        buf.m_130130_(Math.max(0, counterweights));
        buf.m_130130_(Math.max(0, flammableAreas));
        buf.m_130130_(Math.max(0, cannonControllers));
        writeCompressed(buf, topRgb, PREVIEW_RGB_BYTES);
        writeCompressed(buf, sideRgb, PREVIEW_RGB_BYTES);
        writeCompressed(buf, topElev, PREVIEW_MAP_BYTES);
        writeCompressed(buf, topLayer, PREVIEW_MAP_BYTES);
        writeCompressed(buf, topGunId, PREVIEW_MAP_BYTES);
        // The mesh goes last, because read only parses it when bytes remain.
        if (mesh3d == null) AiSchematicMesh.empty().write(buf);
        else mesh3d.write(buf);
    }

    public static AiSchematicPreviewSnapshot read(FriendlyByteBuf buf) {
        AiSchematicPreviewSnapshot s = new AiSchematicPreviewSnapshot();
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) s.keys.add(buf.m_130136_(96));
        s.selectedIndex = buf.m_130242_();
        s.selectedKey = buf.m_130136_(96);
        s.displayName = buf.m_130136_(64);
        s.summary = buf.m_130136_(512);
        s.detail = buf.m_130136_(2000);
        s.infoLine = buf.m_130136_(256);
        s.error = buf.m_130136_(200);
        s.sizeX = buf.m_130242_();
        s.sizeY = buf.m_130242_();
        s.sizeZ = buf.m_130242_();
        s.blockCount = buf.m_130242_();
        s.weightTons = buf.m_130242_();
        s.speedKn = buf.m_130242_();
        // Scores are clamped again on receipt and the three counts floored at 0; sizes, block
        // count, weight and speed are kept as sent.
        s.fireScore = clampScore(buf.m_130242_());
        s.survivabilityScore = clampScore(buf.m_130242_());
        s.mobilityScore = clampScore(buf.m_130242_());
        s.counterweights = Math.max(0, buf.m_130242_());
        s.flammableAreas = Math.max(0, buf.m_130242_());
        s.cannonControllers = Math.max(0, buf.m_130242_());
        s.topRgb = readCompressed(buf, PREVIEW_RGB_BYTES);
        s.sideRgb = readCompressed(buf, PREVIEW_RGB_BYTES);
        s.topElev = readCompressed(buf, PREVIEW_MAP_BYTES);
        s.topLayer = readCompressed(buf, PREVIEW_MAP_BYTES);
        s.topGunId = readCompressed(buf, PREVIEW_MAP_BYTES);
        // With no bytes left, or a failing mesh parse, the mesh is left empty instead of failing
        // the whole read.
        if (buf.isReadable()) {
            try {
                s.mesh3d = AiSchematicMesh.read(buf);
            } catch (Exception e) {
                s.mesh3d = AiSchematicMesh.empty();
            }
        } else {
            s.mesh3d = AiSchematicMesh.empty();
        }
        return s;
    }

    private static int clampScore(int v) {
        return Math.max(0, Math.min(100, v));
    }

    /**
     * Wrong-length or null data is swapped for a blank of the expected size (all -1 for the map
     * length, zeros for RGB), so the receiver can always inflate to expectLen; the compressed
     * length is written before the bytes.
     */
    private static void writeCompressed(FriendlyByteBuf buf, byte[] raw, int expectLen) {
        byte[] data;
        if (raw == null || raw.length != expectLen) {
            data = expectLen == PREVIEW_MAP_BYTES ? emptyMap() : emptyRgb();
        } else {
            data = raw;
        }
        Deflater def = new Deflater(Deflater.BEST_SPEED);
        def.setInput(data);
        def.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(4096, data.length / 2 + 64));
        byte[] chunk = new byte[1024];
        // The deflater is drained in 1024-byte chunks until it finishes, stopping early if a call
        // yields nothing.
        while (!def.finished()) {
            int n = def.deflate(chunk);
            if (n <= 0) break;
            bos.write(chunk, 0, n);
        }
        def.end();
        byte[] packed = bos.toByteArray();
        buf.m_130130_(packed.length);
        buf.writeBytes(packed);
    }

    private static byte[] readCompressed(FriendlyByteBuf buf, int expectLen) {
        int len = buf.m_130242_();
        // A negative length, or one above expectLen + 2048, gives a blank without allocating.
        if (len < 0 || len > expectLen + 2048) {
            return expectLen == PREVIEW_MAP_BYTES ? emptyMap() : emptyRgb();
        }
        byte[] packed = new byte[len];
        buf.readBytes(packed);
        try {
            Inflater inf = new Inflater();
            inf.setInput(packed);
            byte[] out = new byte[expectLen];
            // Inflates in one call into a buffer of expectLen; any other count of output bytes, or
            // an exception, gives a blank of that size.
            int n = inf.inflate(out);
            inf.end();
            if (n != expectLen) return expectLen == PREVIEW_MAP_BYTES ? emptyMap() : emptyRgb();
            return out;
        } catch (Exception e) {
            return expectLen == PREVIEW_MAP_BYTES ? emptyMap() : emptyRgb();
        }
    }

    /**
     * Strings are immutable and shared; byte arrays are copied, with null becoming a blank, so
     * changing the copy's arrays leaves this instance alone, but mesh3d is the same object.
     */
    public AiSchematicPreviewSnapshot copy() {
        AiSchematicPreviewSnapshot s = new AiSchematicPreviewSnapshot();
        s.keys.addAll(keys);
        s.selectedIndex = selectedIndex;
        s.selectedKey = selectedKey;
        s.displayName = displayName;
        s.summary = summary;
        s.detail = detail;
        s.infoLine = infoLine;
        s.error = error;
        s.sizeX = sizeX;
        s.sizeY = sizeY;
        s.sizeZ = sizeZ;
        s.blockCount = blockCount;
        s.weightTons = weightTons;
        s.speedKn = speedKn;
        s.fireScore = fireScore;
        s.survivabilityScore = survivabilityScore;
        s.mobilityScore = mobilityScore;
        s.counterweights = counterweights;
        s.flammableAreas = flammableAreas;
        s.cannonControllers = cannonControllers;
        s.topRgb = topRgb == null ? emptyRgb() : Arrays.copyOf(topRgb, topRgb.length);
        s.sideRgb = sideRgb == null ? emptyRgb() : Arrays.copyOf(sideRgb, sideRgb.length);
        s.topElev = topElev == null ? emptyMap() : Arrays.copyOf(topElev, topElev.length);
        s.topLayer = topLayer == null ? emptyMapZero() : Arrays.copyOf(topLayer, topLayer.length);
        s.topGunId = topGunId == null ? emptyMapZero() : Arrays.copyOf(topGunId, topGunId.length);
        s.mesh3d = mesh3d;
        return s;
    }
}
