/*
 * Converts an aircraft blueprint into a compact, palette-indexed cell mesh and moves it over the
 * network. fromBlueprint turns each block entry by the blueprint's nose direction, keeps one cell
 * per integer position, and passes the cells to buildMesh, which shifts them to local coordinates
 * and builds the palette. write encodes the palette, cells, weak bitmask, bounds and centroid into
 * one buffer and deflates it; read parses the same fields in the same order, so the two must
 * change together. Any count outside its limit, or any parse failure, makes read return empty()
 * instead of a partial mesh.
 */
package com.yourname.aipreview.schematic;

import com.yourname.aipreview.blueprint.AircraftBlueprint;
import com.yourname.aipreview.blueprint.BlueprintShipClassify;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Compact exterior mesh for the remote schematic screen.
 *
 * The cells are stored in a dense palette-index array with local 0-based
 * coordinates, plus a per-cell weakness flag, and the whole payload is
 * deflated before it is sent over the network.
 */
public final class AiSchematicMesh {
    /** Hard cap on the number of cells accepted when decoding. */
    public static final int MAX_BLOCKS = 500_000;

    /** Palette index -> shape BlockState. */
    public final BlockState[] palette;
    /** Palette index -> composite material facings (slot -> representative state, no AIR). */
    public final Map<String, BlockState>[] materialMaps;
    /** Local +X/+Y/+Z coordinates, 0-based relative to the bounding box minimum. */
    public final short[] x, y, z;
    /** Palette index per cell, 0-based. */
    public final short[] pid;
    /**
     * Per-cell "cannon/controller" bit, used by the screen to highlight weaknesses.
     */
    public final boolean[] weak;

    /**
     * Bounding-box extents in cells, each at least 1; cx/cy/cz is the mean local cell position
     * plus 0.5, the average of the cell centres.
     */
    public final int sizeX, sizeY, sizeZ;
    public final float cx, cy, cz;

    /**
     * Arrays are stored as given, not copied, so callers must not change them afterwards; only
     * materialMaps and weak are replaced when they are missing or the wrong size.
     */
    public AiSchematicMesh(BlockState[] palette,
                           Map<String, BlockState>[] materialMaps,
                           short[] x, short[] y, short[] z, short[] pid,
                           boolean[] weak,
                           int sizeX, int sizeY, int sizeZ,
                           float cx, float cy, float cz) {
        this.palette = palette;
        int n = palette == null ? 0 : palette.length;
        if (materialMaps == null) {
            // A null materialMaps becomes one empty map per palette entry, so materialMapAt never
            // meets a short array for a valid index.
            this.materialMaps = new Map[n];
            for (int i = 0; i < n; i++) this.materialMaps[i] = Collections.emptyMap();
        } else {
            this.materialMaps = materialMaps;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.pid = pid;
        int cn = x == null ? 0 : x.length;
        // The weak array always ends up the same length as x; e.g. 10 cells with an 8-entry weak
        // array gives a new 10-entry array whose last two entries are false.
        if (weak == null || weak.length != cn) {
            this.weak = new boolean[cn];
            if (weak != null) System.arraycopy(weak, 0, this.weak, 0, Math.min(weak.length, cn));
        } else {
            this.weak = weak;
        }
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
    }

    /** True when cell {@code cellIndex} contains a vulnerable cannon/controller block. */
    public boolean isWeak(int cellIndex) {
        // Out-of-range indices return false instead of throwing.
        return weak != null && cellIndex >= 0 && cellIndex < weak.length && weak[cellIndex];
    }

    public int count() { return x == null ? 0 : x.length; }

    /**
     * An empty mesh is written as a single false flag, with no payload.
     */
    public boolean isEmpty() { return count() == 0 || palette == null || palette.length == 0; }

    /**
     * Never returns null: a bad index or a null slot both give the shared empty map.
     */
    public Map<String, BlockState> materialMapAt(int paletteIndex) {
        if (materialMaps == null || paletteIndex < 0 || paletteIndex >= materialMaps.length) {
            return Collections.emptyMap();
        }
        Map<String, BlockState> m = materialMaps[paletteIndex];
        return m == null ? Collections.emptyMap() : m;
    }

    /**
     * Prefers the "material" key unless that state is m_60795_, then the first other value that is
     * not m_60795_, in map iteration order; null when none qualifies.
     */
    public BlockState materialAt(int paletteIndex) {
        Map<String, BlockState> m = materialMapAt(paletteIndex);
        if (m.isEmpty()) return null;
        BlockState primary = m.get("material");
        if (primary != null && !primary.m_60795_()) return primary;
        for (BlockState st : m.values()) {
            if (st != null && !st.m_60795_()) return st;
        }
        return null;
    }

    /**
     * Each entry is oriented with orient and its state rotated with the matching Rotation from the
     * same nose, so positions and block facings stay consistent.
     */
    public static AiSchematicMesh fromBlueprint(AircraftBlueprint bp) {
        if (bp == null || bp.blocks.isEmpty()) return empty();

        Direction nose = bp.nose == null ? Direction.SOUTH : bp.nose;
        Rotation yawRot = noseToRotation(nose);

        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        List<Cell> cells = new ArrayList<>(bp.blocks.size());
        // Maps a packed oriented position to its index in cells, so a repeated position overwrites
        // in place instead of adding a cell.
        Map<Long, Integer> at = new HashMap<>(Math.max(16, bp.blocks.size() * 2));

        for (AircraftBlueprint.BlockEntry e : bp.blocks) {
            // Null and m_60795_ states are dropped before they reach the palette or the bounds.
            if (e.state() == null || e.state().m_60795_()) continue;
            int[] o = orient(e.x(), e.y(), e.z(), nose);
            long key = pack(o[0], o[1], o[2]);
            BlockState shape = safeRotate(e.state(), yawRot);
            Map<String, BlockState> mats = rotateMaterials(resolveMaterials(e), yawRot);
            Integer old = at.get(key);
            boolean weak = isWeakCell(shape, mats);
            if (old != null) {
                // Same integer cell seen again: the later entry replaces the earlier one,
                // while the weak flag stays set if either entry was weak.
                Cell prev = cells.get(old);
                cells.set(old, new Cell(o[0], o[1], o[2], shape, mats, prev.weak() || weak));
            } else {
                at.put(key, cells.size());
                cells.add(new Cell(o[0], o[1], o[2], shape, mats, weak));
                // Bounds only need updating on a first sighting, because a repeat has the same
                // coordinates.
                if (o[0] < minX) minX = o[0];
                if (o[1] < minY) minY = o[1];
                if (o[2] < minZ) minZ = o[2];
                if (o[0] > maxX) maxX = o[0];
                if (o[1] > maxY) maxY = o[1];
                if (o[2] > maxZ) maxZ = o[2];
            }
        }

        // Every entry may be skipped, e.g. a blueprint holding only m_60795_ states, which also
        // yields the empty mesh.
        if (cells.isEmpty()) return empty();
        return buildMesh(cells, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * A cell counts as weak when its shape or any of its material states is classified as a
     * weakness block.
     */
    private static boolean isWeakCell(BlockState shape, Map<String, BlockState> mats) {
        if (BlueprintShipClassify.isWeaknessBlock(shape)) return true;
        if (mats == null || mats.isEmpty()) return false;
        for (BlockState m : mats.values()) {
            if (BlueprintShipClassify.isWeaknessBlock(m)) return true;
        }
        return false;
    }

    /**
     * Palette indices are given in first-seen order, and two cells share an index only when both
     * shape and the whole material map are equal.
     */
    private static AiSchematicMesh buildMesh(List<Cell> keep,
                                             int minX, int minY, int minZ,
                                             int maxX, int maxY, int maxZ) {
        Map<PalKey, Integer> palIndex = new HashMap<>();
        List<BlockState> shapes = new ArrayList<>();
        List<Map<String, BlockState>> mats = new ArrayList<>();

        int n = keep.size();
        short[] xs = new short[n], ys = new short[n], zs = new short[n], pids = new short[n];
        boolean[] weaks = new boolean[n];
        long sumX = 0, sumY = 0, sumZ = 0;

        for (int i = 0; i < n; i++) {
            Cell c = keep.get(i);
            // Subtracting the minimum makes every local coordinate 0 or more; e.g. minX = -3 turns
            // x = -3 into 0 and x = 4 into 7.
            int rx = c.x - minX;
            int ry = c.y - minY;
            int rz = c.z - minZ;
            xs[i] = (short) rx;
            ys[i] = (short) ry;
            zs[i] = (short) rz;
            weaks[i] = c.weak();

            Map<String, BlockState> mm = c.materials == null ? Collections.emptyMap() : c.materials;
            PalKey pk = new PalKey(c.shape, mm);
            Integer pi = palIndex.get(pk);
            if (pi == null) {
                pi = shapes.size();
                palIndex.put(pk, pi);
                shapes.add(c.shape);
                mats.add(mm);
            }
            // Only the low 16 bits are stored; write and read mask with 0xFFFF, so indices are
            // treated as unsigned.
            pids[i] = (short) (pi & 0xFFFF);

            sumX += rx;
            sumY += ry;
            sumZ += rz;
        }

        // Inclusive extent; with minX = -3 and maxX = 4, sx = 8.
        int sx = Math.max(1, maxX - minX + 1);
        int sy = Math.max(1, maxY - minY + 1);
        int sz = Math.max(1, maxZ - minZ + 1);
        // For cells at local x 0, 1 and 2, sumX = 3, so cx = 3 / 3 + 0.5 = 1.5, the centre of the
        // middle cell.
        float cx = n == 0 ? 0.5f : (float) sumX / n + 0.5f;
        float cy = n == 0 ? 0.5f : (float) sumY / n + 0.5f;
        float cz = n == 0 ? 0.5f : (float) sumZ / n + 0.5f;

        return new AiSchematicMesh(
                shapes.toArray(new BlockState[0]),
                mats.toArray(new Map[0]),
                xs, ys, zs, pids, weaks,
                sx, sy, sz, cx, cy, cz
        );
    }

    /**
     * Uses the same unit bounds and 0.5 centroid that buildMesh would produce for zero cells.
     */
    public static AiSchematicMesh empty() {
        return new AiSchematicMesh(
                new BlockState[0], new Map[0],
                new short[0], new short[0], new short[0],
                new short[0], new boolean[0],
                1, 1, 1, 0.5f, 0.5f, 0.5f
        );
    }

    /**
     * Payload order: palette count, then each palette state tag with its material count and
     * key/state pairs; cell count, then three shorts and a palette index per cell; bitmask length
     * and bytes; three sizes; three floats. The outer buffer carries the flag, the plain length,
     * the packed length and the packed bytes.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(!isEmpty());
        if (isEmpty()) return;

        FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.buffer());
        raw.m_130130_(palette.length);
        for (int i = 0; i < palette.length; i++) {
            BlockState st = palette[i];
            // A null palette or material state is written as the f_50069_ default state, so read
            // always finds a tag in that slot.
            raw.m_130079_(NbtUtils.m_129202_(st == null ? Blocks.f_50069_.m_49966_() : st));
            Map<String, BlockState> mm = materialMapAt(i);
            raw.m_130130_(mm.size());
            for (Map.Entry<String, BlockState> e : mm.entrySet()) {
                // The 64-character key limit matches the limit read uses, and a null key is
                // written as an empty string.
                raw.m_130072_(e.getKey() == null ? "" : e.getKey(), 64);
                raw.m_130079_(NbtUtils.m_129202_(e.getValue() == null ? Blocks.f_50069_.m_49966_() : e.getValue()));
            }
        }

        raw.m_130130_(x.length);
        for (int i = 0; i < x.length; i++) {
            raw.writeShort(x[i]);
            raw.writeShort(y[i]);
            raw.writeShort(z[i]);
            raw.m_130130_(pid[i] & 0xFFFF);
        }

        // Per-cell weak bitmask (1 bit per cell, packed LSB-first into bytes).
        int bytes = (x.length + 7) >> 3;
        byte[] bits = new byte[bytes];
        for (int i = 0; i < x.length; i++) {
            if (isWeak(i)) bits[i >> 3] |= (byte) (1 << (i & 7));
        }
        raw.m_130130_(bytes);
        raw.writeBytes(bits);

        raw.m_130130_(sizeX);
        raw.m_130130_(sizeY);
        raw.m_130130_(sizeZ);
        raw.writeFloat(cx);
        raw.writeFloat(cy);
        raw.writeFloat(cz);

        // The plain length is sent first so inflate can allocate an exact-size output array and
        // check that it was filled.
        byte[] plain = new byte[raw.readableBytes()];
        raw.readBytes(plain);
        byte[] packed = deflate(plain);
        buf.m_130130_(plain.length);
        buf.m_130130_(packed.length);
        buf.writeBytes(packed);
    }

    public static AiSchematicMesh read(FriendlyByteBuf buf) {
        if (!buf.readBoolean()) return empty();
        int plainLen = buf.m_130242_();
        int packedLen = buf.m_130242_();
        // Both lengths are limited before any allocation, so a corrupt header cannot request huge
        // arrays.
        if (plainLen < 0 || plainLen > 64_000_000 || packedLen < 0 || packedLen > 32_000_000) {
            return empty();
        }
        byte[] packed = new byte[packedLen];
        buf.readBytes(packed);
        // Null means the data did not inflate to exactly plainLen bytes.
        byte[] plain = inflate(packed, plainLen);
        if (plain == null) return empty();
        FriendlyByteBuf raw = new FriendlyByteBuf(Unpooled.wrappedBuffer(plain));
        try {
            int pn = raw.m_130242_();
            // The palette is limited to 4096 entries, well inside the unsigned 16-bit index range.
            if (pn < 0 || pn > 4096) return empty();
            BlockState[] pal = new BlockState[pn];
            @SuppressWarnings("unchecked")
            Map<String, BlockState>[] mats = new Map[pn];
            for (int i = 0; i < pn; i++) {
                pal[i] = readState(raw.m_130260_());
                int mc = raw.m_130242_();
                // All mc pairs are read even when some are dropped, which keeps the stream aligned
                // for the next palette entry.
                if (mc < 0 || mc > 64) return empty();
                if (mc == 0) {
                    mats[i] = Collections.emptyMap();
                } else {
                    Map<String, BlockState> mm = new LinkedHashMap<>(mc * 2);
                    for (int j = 0; j < mc; j++) {
                        String key = raw.m_130136_(64);
                        BlockState mat = readState(raw.m_130260_());
                        // Entries with an empty key or an m_60795_ state are discarded, so a map
                        // may come back smaller than it was sent.
                        if (key != null && !key.isEmpty() && mat != null && !mat.m_60795_()) {
                            mm.put(key, mat);
                        }
                    }
                    mats[i] = mm.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(mm);
                }
            }

            int n = raw.m_130242_();
            // The cell count is limited to MAX_BLOCKS before the four per-cell arrays are
            // allocated.
            if (n < 0 || n > MAX_BLOCKS) return empty();
            short[] xs = new short[n];
            short[] ys = new short[n];
            short[] zs = new short[n];
            short[] pids = new short[n];
            for (int i = 0; i < n; i++) {
                xs[i] = raw.readShort();
                ys[i] = raw.readShort();
                zs[i] = raw.readShort();
                int p = raw.m_130242_();
                // Out-of-range indices are clamped into the palette; e.g. pn = 3 and p = 7 gives
                // 2, and a negative p gives 0.
                pids[i] = (short) Math.max(0, Math.min(pn - 1, p));
            }

            boolean[] weaks = new boolean[n];
            int bytes = raw.m_130242_();
            // Accepts up to 64 bytes beyond what n cells need; cells past the end of a short mask
            // stay false.
            if (bytes < 0 || bytes > ((n + 7) >> 3) + 64) return empty();
            byte[] bits = new byte[Math.max(0, bytes)];
            if (bytes > 0) raw.readBytes(bits);
            for (int i = 0; i < n; i++) {
                if ((i >> 3) < bits.length) {
                    weaks[i] = (bits[i >> 3] & (1 << (i & 7))) != 0;
                }
            }
            boolean any = false;
            for (boolean w : weaks) {
                if (w) { any = true; break; }
            }
            // When no bit is set, weakness is reclassified from the palette shape and materials,
            // so a mesh sent with an all-zero mask can still show weak cells on this side.
            if (!any && n > 0) {
                // No weak bits transmitted: derive them from the palette instead.
                for (int i = 0; i < n; i++) {
                    int p = pids[i] & 0xFFFF;
                    if (p < pal.length) {
                        weaks[i] = BlueprintShipClassify.isWeaknessBlock(pal[p]);
                        if (!weaks[i] && mats != null && p < mats.length && mats[p] != null) {
                            for (BlockState m : mats[p].values()) {
                                if (BlueprintShipClassify.isWeaknessBlock(m)) { weaks[i] = true; break; }
                            }
                        }
                    }
                }
            }

            // Sizes are clamped to at least 1, as buildMesh guarantees on the sending side.
            int sx = Math.max(1, raw.m_130242_());
            int sy = Math.max(1, raw.m_130242_());
            int sz = Math.max(1, raw.m_130242_());
            float cx = raw.readFloat();
            float cy = raw.readFloat();
            float cz = raw.readFloat();

            return new AiSchematicMesh(pal, mats, xs, ys, zs, pids, weaks, sx, sy, sz, cx, cy, cz);
        } catch (Exception ignored) {
            return empty();
        }
    }

    /**
     * A null tag, a parse exception or an m_60795_ result all fall back to the f_50069_ default
     * state, so palette entries are never null after read.
     */
    private static BlockState readState(CompoundTag tag) {
        BlockState st = Blocks.f_50069_.m_49966_();
        if (tag == null) return st;
        try {
            st = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag);
            if (st == null || st.m_60795_()) {
                st = Blocks.f_50069_.m_49966_();
            }
        } catch (Exception ignored) {
            st = Blocks.f_50069_.m_49966_();
        }
        return st;
    }

    /**
     * Compresses at BEST_SPEED in 4 KiB chunks until the deflater reports finished, then ends it
     * to release its native resources.
     */
    private static byte[] deflate(byte[] data) {
        java.util.zip.Deflater def = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_SPEED);
        def.setInput(data);
        def.finish();
        // A starting capacity guess of about half the input, capped at 64 KiB; the stream grows as
        // needed.
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(Math.min(65536, data.length / 2 + 64));
        byte[] chunk = new byte[4096];
        while (!def.finished()) {
            int n = def.deflate(chunk);
            if (n <= 0) break;
            bos.write(chunk, 0, n);
        }
        def.end();
        return bos.toByteArray();
    }

    /**
     * Decompresses in one call into an array of exactly expectLen bytes; a length mismatch or any
     * exception returns null.
     */
    private static byte[] inflate(byte[] packed, int expectLen) {
        try {
            java.util.zip.Inflater inf = new java.util.zip.Inflater();
            inf.setInput(packed);
            byte[] out = new byte[expectLen];
            int n = inf.inflate(out);
            inf.end();
            return n == expectLen ? out : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One oriented cell in world-aligned integer coordinates, before they are shifted to local
     * coordinates.
     */
    private record Cell(int x, int y, int z, BlockState shape, Map<String, BlockState> materials, boolean weak) {}

    /**
     * Equality and hash cover the shape and the full material map by content, so equal maps from
     * different cells share one palette entry.
     */
    private record PalKey(BlockState shape, Map<String, BlockState> materials) {
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PalKey k)) return false;
            return Objects.equals(shape, k.shape) && Objects.equals(materials, k.materials);
        }
        @Override public int hashCode() { return Objects.hash(shape, materials); }
    }

    /**
     * Materials are read only for blocks whose registry namespace is "copycats" or whose path
     * contains "copycat". The multi-slot "previewMaterials" compound of string entries is used
     * first; otherwise the single "previewMaterial" string is stored under the key "material".
     */
    private static Map<String, BlockState> resolveMaterials(AircraftBlueprint.BlockEntry e) {
        if (e.state() == null || e.state().m_60795_() || e.beTag() == null) return Collections.emptyMap();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(e.state().m_60734_());
        if (id == null) return Collections.emptyMap();
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        boolean copycat = id.m_135827_().equals("copycats") || path.contains("copycat");
        if (!copycat) return Collections.emptyMap();

        Map<String, BlockState> out = new LinkedHashMap<>();
        if (e.beTag().m_128425_("previewMaterials", 10)) {
            CompoundTag multi = e.beTag().m_128469_("previewMaterials");
            for (String key : multi.m_128431_()) {
                // Non-string entries are skipped, as are names that lookupBlock cannot resolve.
                if (!multi.m_128425_(key, 8)) continue;
                BlockState st = lookupBlock(multi.m_128461_(key));
                if (st != null) out.put(key, st);
            }
        }
        if (out.isEmpty() && e.beTag().m_128425_("previewMaterial", 8)) {
            BlockState st = lookupBlock(e.beTag().m_128461_("previewMaterial"));
            if (st != null) out.put("material", st);
        }
        return out.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(out);
    }

    /**
     * Keeps the key order and rotates each state; with Rotation.NONE the source map is returned as
     * it is.
     */
    private static Map<String, BlockState> rotateMaterials(Map<String, BlockState> src, Rotation rot) {
        if (src == null || src.isEmpty()) return Collections.emptyMap();
        if (rot == Rotation.NONE) return src;
        Map<String, BlockState> out = new LinkedHashMap<>(src.size() * 2);
        for (Map.Entry<String, BlockState> e : src.entrySet()) {
            out.put(e.getKey(), safeRotate(e.getValue(), rot));
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * Any failure in parsing or lookup returns null, as does a default state that is m_60795_, so
     * callers only need to check for null.
     */
    private static BlockState lookupBlock(String name) {
        if (name == null || name.isEmpty()) return null;
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(name);
            if (rl == null) return null;
            Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
            BlockState st = b.m_49966_();
            return (st == null || st.m_60795_()) ? null : st;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * If rotation throws, the unrotated state is kept rather than dropping the cell.
     */
    private static BlockState safeRotate(BlockState state, Rotation rot) {
        if (state == null || rot == Rotation.NONE) return state;
        try {
            return state.m_60717_(rot);
        } catch (Throwable t) {
            return state;
        }
    }

    /**
     * Chooses the block rotation that goes with the coordinate mapping in orient for the same
     * nose; EAST and any unlisted direction mean no rotation, and null is treated as SOUTH.
     */
    private static Rotation noseToRotation(Direction nose) {
        switch (nose == null ? Direction.SOUTH : nose) {
            case WEST:
                return Rotation.CLOCKWISE_180;
            case NORTH:
                return Rotation.CLOCKWISE_90;
            case SOUTH:
                return Rotation.COUNTERCLOCKWISE_90;
            case EAST:
            default:
                return Rotation.NONE;
        }
    }

    /**
     * x and z keep their low 22 bits and y its low 20 bits, in separate bit ranges; a negative
     * value keeps its two's-complement low bits, e.g. x = -1 becomes 0x3FFFFF.
     */
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (y & 0xFFFFF) << 22) | (z & 0x3FFFFF);
    }

    /**
     * Turns blueprint coordinates about the Y axis so that the nose direction maps to the EAST
     * identity case; e.g. nose SOUTH takes (2, 5, 7) to (7, 5, -2).
     */
    private static int[] orient(int x, int y, int z, Direction nose) {
        switch (nose == null ? Direction.SOUTH : nose) {
            case NORTH: return new int[]{-z,  y,  x};
            case WEST:  return new int[]{-x,  y, -z};
            case SOUTH: return new int[]{ z,  y, -x};
            case EAST: default: return new int[]{ x,  y,  z};
        }
    }
}
