/*
 * Holds one captured build and converts it to and from NBT: blocks with their states and optional
 * block-entity tags, entities, companion parts, notes, an optional wire network, and capture and
 * source positions. save/load carry everything, while saveMeta/loadMeta carry only size, nose and
 * the preview grids. rebuildPreview turns the blocks so the nose points along +X and classifies
 * each one. It then paints the top, side, end and back silhouette masks, the RGB565 colour grids,
 * and the per-cell elevation, layer and gun maps. renderTrueSection draws cross-sections the same
 * way on demand. The preview arrays are shared fields that readPreview, rebuildPreview and
 * ensurePreview replace wholesale.
 */
package com.yourname.aipreview.blueprint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Aircraft / hull blueprint: block, entity and preview data stored as NBT.
 */
public final class AircraftBlueprint {

    /** Orthographic preview size (pixels). */
    public static final int PREVIEW_W = 128;
    /**
     * Every preview grid is row-major with PREVIEW_W columns: cell (col, row) sits at index row *
     * 128 + col, so (10, 1) is cell 138.
     */
    public static final int PREVIEW_H = 96;
    public static final int PREVIEW_BITS = PREVIEW_W * PREVIEW_H;
    /**
     * Rounds up to whole bytes: 128 × 96 = 12288 bits, and (12288 + 7) / 8 = 1536 bytes, which is
     * the length readPreview demands before it accepts a stored mask.
     */
    public static final int PREVIEW_BYTES = (PREVIEW_W * PREVIEW_H + 7) / 8;
    /** RGB565 colour grids — two bytes per preview cell. */
    public static final int PREVIEW_RGB_BYTES = PREVIEW_W * PREVIEW_H * 2;
    /** One byte per cell — elevation/layer metadata maps. */
    public static final int PREVIEW_MAP_BYTES = PREVIEW_W * PREVIEW_H;
    /** Upper bound on stored blocks. */
    public static final int MAX_BLOCKS = 2_500;

    /**
     * Never null: the constructor substitutes a random UUID, and load does the same when the tag
     * has no id.
     */
    public final UUID id;
    public String name;

    /**
     * Stored and restored as given. Neither rebuildPreview nor renderTrueSection reads them; both
     * derive their bounds from the block coordinates instead.
     */
    public int sizeX, sizeY, sizeZ;
    /**
     * load replaces this with blocks.size() whenever it is zero or less or disagrees with the
     * loaded list, so after a full load it equals the number of entries loadBlocks kept.
     */
    public int blockCount;

    /** Horizontal orientation only (N/S/E/W). {@link net.minecraft.core.Direction#UP}/DOWN = SOUTH. */
    public Direction nose = Direction.SOUTH;

    /** Optional free yaw in radians; NaN when unset. */
    public double yawRad = Double.NaN;

    /**
     * The three capture coordinates travel as a unit: save writes all of them only when
     * captureWorldX is not NaN, and load reads all three only when the "cwx" key exists.
     */
    public double captureWorldX = Double.NaN;
    public double captureWorldY = Double.NaN;
    public double captureWorldZ = Double.NaN;

    /** Packed 1-bit silhouette masks for the side and top views. */
    public byte[] previewSide = new byte[PREVIEW_BYTES];
    /**
     * Of the mask grids, only the top mask is rejected on load when the stored pvW/pvH differ from
     * the current preview size; the others are checked by byte length alone.
     */
    public byte[] previewTop = new byte[PREVIEW_BYTES];
    /** Silhouette masks for the end (nose) and back views. */
    public byte[] previewEnd = new byte[PREVIEW_BYTES];
    /**
     * Seen from behind the nose: rebuildPreview keeps the block with the smallest oriented X in
     * each pixel and mirrors the columns.
     */
    public byte[] previewBack = new byte[PREVIEW_BYTES];
    /** RGB565 color grids for the top / side / end / back views. */
    public byte[] previewTopRgb = new byte[PREVIEW_RGB_BYTES], previewSideRgb = new byte[PREVIEW_RGB_BYTES],
        previewEndRgb = new byte[PREVIEW_RGB_BYTES], previewBackRgb = new byte[PREVIEW_RGB_BYTES];
    /** Per-pixel height map for the topdown projection, 0-254, 0xFF = empty. */
    public byte[] previewTopElev = new byte[PREVIEW_MAP_BYTES];
    /** Height map for the side projection, same scheme as previewTopElev. */
    public byte[] previewSideElev = new byte[PREVIEW_MAP_BYTES];
    /** Structure-layer ids (see {@link BlueprintShipClassify#previewLayerId}) top+side, one byte per cell. */
    public byte[] previewTopLayer = new byte[PREVIEW_MAP_BYTES], previewSideLayer = new byte[PREVIEW_MAP_BYTES];
    /** Gun marker per top cell (0 none, 1–253 tube ids, 254 turret armor, 255 gun mount). */
    public byte[] previewTopGunId = new byte[PREVIEW_MAP_BYTES];

    /**
     * List order matters: rebuildPreview and renderTrueSection let a later entry overwrite an
     * earlier one when both sit at the same depth in a pixel. Entries with a null or air state are
     * skipped when drawing.
     */
    public final List<BlockEntry> blocks = new ArrayList<>();

    /** Ship entities stored with the blueprint. */
    public final List<BlueprintShipEntities.EntityEntry> entities = new ArrayList<>();

    /**
     * Saved under "ccCompanions" only when non-empty. Null parts are dropped when saving, and so
     * are parts for which CompanionPart.load returns null when loading.
     */
    public final List<BlueprintControlCraft.CompanionPart> companions = new ArrayList<>();

    /** Schematic notes stored with the blueprint. */
    public BlueprintSchematicNotes notes = new BlueprintSchematicNotes();

    /** Id of the ship the blueprint was captured from; 0 when unknown. */
    public long sourceShipId;
    /**
     * Written and read only alongside sourceShipId, so when the id is 0 the centre is not
     * persisted and loads as 0.
     */
    public double sourceCenterX, sourceCenterY, sourceCenterZ;

    /** Captured wire network tag (may be null). */
    public CompoundTag wireNetwork;
    /** Origin of the captured wire network. */
    public int wireOriginX, wireOriginY, wireOriginZ;
    /**
     * save needs this flag and also a non-empty wireNetwork. load derives the flag from whether
     * the stored tag is empty, so an empty network never round-trips as present.
     */
    public boolean hasWireNetwork;

    /**
     * A null id becomes a fresh random UUID, and a null or blank name becomes "Aircraft", so id
     * and name are usable even when built from a partial tag.
     */
    public AircraftBlueprint(UUID id, String name) {
        this.id = id == null ? UUID.randomUUID() : id;
        this.name = name != null && !name.isBlank() ? name : "Aircraft";
    }

    /**
     * Coordinates are stored as given and are turned by orientNoseToPlusX only when drawing. beTag
     * may be null and is written only when it is non-empty.
     */
    public record BlockEntry(int x, int y, int z, BlockState state, CompoundTag beTag) {}

    /**
     * Writes the full blueprint. Optional sections are left out rather than written empty: yaw
     * when NaN, the capture position when its X is NaN, source data when sourceShipId is 0, the
     * wire network unless it is flagged and non-empty, and entities, companions and notes when
     * empty.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("name", name);
        tag.m_128405_("sx", sizeX);
        tag.m_128405_("sy", sizeY);
        tag.m_128405_("sz", sizeZ);
        tag.m_128405_("count", blockCount);
        // The nose is stored by its serialized name; load accepts it back only if the name gives a
        // horizontal direction.
        tag.m_128359_("nose", nose.m_7912_());
        if (!Double.isNaN(yawRad)) tag.m_128347_("yaw", yawRad);
        if (!Double.isNaN(captureWorldX)) {
            tag.m_128347_("cwx", captureWorldX);
            tag.m_128347_("cwy", captureWorldY);
            tag.m_128347_("cwz", captureWorldZ);
        }
        // The grid size is written so readPreview can refuse a top mask produced at a different
        // resolution.
        tag.m_128405_("pvW", PREVIEW_W);
        tag.m_128405_("pvH", PREVIEW_H);
        tag.m_128382_("pvTop", previewTop);
        tag.m_128382_("pvSide", previewSide);
        // Null grids are written as all-zero arrays of the expected length, so these keys are
        // present even when a grid was never filled.
        tag.m_128382_("pvEnd", previewEnd != null ? previewEnd : new byte[PREVIEW_BYTES]);
        tag.m_128382_("pvBack", previewBack != null ? previewBack : new byte[PREVIEW_BYTES]);
        tag.m_128382_("pvTopRgb", previewTopRgb != null ? previewTopRgb : new byte[PREVIEW_RGB_BYTES]);
        tag.m_128382_("pvSideRgb", previewSideRgb != null ? previewSideRgb : new byte[PREVIEW_RGB_BYTES]);
        tag.m_128382_("pvEndRgb", previewEndRgb != null ? previewEndRgb : new byte[PREVIEW_RGB_BYTES]);
        tag.m_128382_("pvBackRgb", previewBackRgb != null ? previewBackRgb : new byte[PREVIEW_RGB_BYTES]);
        if (sourceShipId != 0L) {
            tag.m_128356_("srcShip", sourceShipId);
            tag.m_128347_("srcCx", sourceCenterX);
            tag.m_128347_("srcCy", sourceCenterY);
            tag.m_128347_("srcCz", sourceCenterZ);
        }
        if (hasWireNetwork && wireNetwork != null && !wireNetwork.m_128456_()) {
            tag.m_128365_("wireNet", wireNetwork);
            tag.m_128405_("wireOx", wireOriginX);
            tag.m_128405_("wireOy", wireOriginY);
            tag.m_128405_("wireOz", wireOriginZ);
        }
        // Blocks are written even as an empty list. saveBlocks is shared with companion parts, so
        // both use one layout.
        ListTag list = saveBlocks(blocks);
        tag.m_128365_("blocks", list);
        if (!entities.isEmpty()) tag.m_128365_("entities", BlueprintShipEntities.saveList(entities));
        if (!companions.isEmpty()) {
            ListTag comps = new ListTag();
            // Null companions are skipped rather than written.
            for (BlueprintControlCraft.CompanionPart c : companions) if (c != null) comps.add(c.save());
            tag.m_128365_("ccCompanions", comps);
        }
        if (notes != null && !notes.isEmpty()) {
            tag.m_128365_("schemNotes", notes.save());
        }
        return tag;
    }

    /**
     * Rebuilds a blueprint from a save() tag in a fixed order. Scalars come first, then previews,
     * blocks, entities, companions and notes. Finally blockCount is reconciled and, when blocks
     * exist, the previews are regenerated from them.
     */
    public static AircraftBlueprint load(CompoundTag tag) {
        // A null or empty tag yields null rather than an empty blueprint, so callers must check
        // the result.
        if (tag == null || tag.m_128456_()) return null;
        // Missing ids get a random UUID, so loading the same id-less tag twice gives two different
        // ids.
        UUID id = tag.m_128403_("id") ? tag.m_128342_("id") : UUID.randomUUID();
        AircraftBlueprint bp = new AircraftBlueprint(id, tag.m_128461_("name"));
        bp.sizeX = tag.m_128451_("sx");
        bp.sizeY = tag.m_128451_("sy");
        bp.sizeZ = tag.m_128451_("sz");
        bp.blockCount = tag.m_128451_("count");
        // Type 8 is the NBT string tag. A nose of any other type, an unknown name or a vertical
        // direction leaves the default SOUTH.
        if (tag.m_128425_("nose", 8)) {
            Direction d = Direction.m_122402_(tag.m_128461_("nose"));
            if (d != null && d.m_122434_().m_122479_()) bp.nose = d;
        }
        if (tag.m_128441_("yaw")) bp.yawRad = tag.m_128459_("yaw");
        if (tag.m_128441_("cwx")) {
            bp.captureWorldX = tag.m_128459_("cwx");
            bp.captureWorldY = tag.m_128459_("cwy");
            bp.captureWorldZ = tag.m_128459_("cwz");
        }
        if (tag.m_128441_("srcShip")) {
            bp.sourceShipId = tag.m_128454_("srcShip");
            bp.sourceCenterX = tag.m_128459_("srcCx");
            bp.sourceCenterY = tag.m_128459_("srcCy");
            bp.sourceCenterZ = tag.m_128459_("srcCz");
        }
        // Type 10 is the compound tag. The origin is read only together with the network, matching
        // how save writes them.
        if (tag.m_128425_("wireNet", 10)) {
            bp.wireNetwork = tag.m_128469_("wireNet").m_6426_();
            bp.wireOriginX = tag.m_128451_("wireOx");
            bp.wireOriginY = tag.m_128451_("wireOy");
            bp.wireOriginZ = tag.m_128451_("wireOz");
            bp.hasWireNetwork = !bp.wireNetwork.m_128456_();
        }
        // Reading the stored previews first gives block-less blueprints their saved images; when
        // blocks load, rebuildPreview below replaces them.
        readPreview(bp, tag);
        loadBlocks(tag.m_128437_("blocks", 10), bp.blocks);
        // Type 9 is the list tag; its elements are read as compounds.
        if (tag.m_128425_("entities", 9)) {
            bp.entities.addAll(BlueprintShipEntities.loadList(tag.m_128437_("entities", 10)));
        }
        if (tag.m_128425_("ccCompanions", 9)) {
            ListTag comps = tag.m_128437_("ccCompanions", 10);
            for (int i = 0; i < comps.size(); i++) {
                BlueprintControlCraft.CompanionPart c = BlueprintControlCraft.CompanionPart.load(comps.m_128728_(i));
                if (c != null) bp.companions.add(c);
            }
        }
        if (tag.m_128425_("schemNotes", 10)) {
            bp.notes = BlueprintSchematicNotes.load(tag.m_128469_("schemNotes"));
        }
        // For example, a tag claiming count 2500 that yields only 2480 drawable blocks, because
        // air entries were dropped, ends with blockCount 2480.
        if (bp.blockCount <= 0 || bp.blockCount != bp.blocks.size()) {
            bp.blockCount = bp.blocks.size();
        }
        // Regeneration also fills the elevation, layer and gun maps, which readPreview never
        // restores.
        if (!bp.blocks.isEmpty()) {
            bp.rebuildPreview();
        }
        return bp;
    }

    /** The block list as save writes it. Companion parts write theirs the same way. */
    static ListTag saveBlocks(List<BlockEntry> blocks) {
        // Writes one compound per entry with x, y, z and the block state. The block-entity tag is
        // added only when present and non-empty, so loadBlocks sees null for it otherwise.
        ListTag list = new ListTag();
        for (BlockEntry e : blocks) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("x", e.x());
            t.m_128405_("y", e.y());
            t.m_128405_("z", e.z());
            t.m_128365_("state", NbtUtils.m_129202_(e.state()));
            if (e.beTag() != null && !e.beTag().m_128456_()) {
                t.m_128365_("be", e.beTag());
            }
            list.add(t);
        }
        return list;
    }

    /** Air and unreadable states are skipped. */
    static void loadBlocks(ListTag list, List<BlockEntry> into) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // The state is resolved against the built-in block registry. Entries whose state comes
            // back null or resolves to air are dropped, so the list may be shorter than the one
            // saved.
            BlockState state = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("state"));
            if (state == null || state.m_60795_()) continue;
            // Block-entity data is taken only when "be" is a compound; otherwise the entry carries
            // null.
            CompoundTag be = t.m_128425_("be", 10) ? t.m_128469_("be").m_6426_() : null;
            into.add(new BlockEntry(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"), state, be));
        }
    }

    /** Lightweight NBT — no block/entity payload. */
    public CompoundTag saveMeta() {
        // Writes the same scalar and preview keys as save, but no blocks, entities, companions,
        // notes, wire network, yaw or positions.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("name", name);
        tag.m_128405_("sx", sizeX);
        tag.m_128405_("sy", sizeY);
        tag.m_128405_("sz", sizeZ);
        tag.m_128405_("count", blockCount);
        tag.m_128359_("nose", nose.m_7912_());
        tag.m_128405_("pvW", PREVIEW_W);
        tag.m_128405_("pvH", PREVIEW_H);
        // ensurePreview rebuilds from the blocks when there are any, so the written images match
        // the current block list; otherwise it only makes sure the grids exist.
        ensurePreview();
        tag.m_128382_("pvTop", previewTop);
        tag.m_128382_("pvSide", previewSide);
        tag.m_128382_("pvEnd", previewEnd != null ? previewEnd : new byte[PREVIEW_BYTES]);
        tag.m_128382_("pvBack", previewBack != null ? previewBack : new byte[PREVIEW_BYTES]);
        tag.m_128382_("pvTopRgb", previewTopRgb != null ? previewTopRgb : new byte[PREVIEW_RGB_BYTES]);
        tag.m_128382_("pvSideRgb", previewSideRgb != null ? previewSideRgb : new byte[PREVIEW_RGB_BYTES]);
        tag.m_128382_("pvEndRgb", previewEndRgb != null ? previewEndRgb : new byte[PREVIEW_RGB_BYTES]);
        tag.m_128382_("pvBackRgb", previewBackRgb != null ? previewBackRgb : new byte[PREVIEW_RGB_BYTES]);
        return tag;
    }

    /**
     * Counterpart of saveMeta. The result has no blocks, so its previews are exactly what the tag
     * held, and its elevation, layer and gun maps stay at their initial zero arrays.
     */
    public static AircraftBlueprint loadMeta(CompoundTag tag) {
        if (tag == null || tag.m_128456_()) return null;
        UUID id = tag.m_128403_("id") ? tag.m_128342_("id") : UUID.randomUUID();
        AircraftBlueprint bp = new AircraftBlueprint(id, tag.m_128461_("name"));
        bp.sizeX = tag.m_128451_("sx");
        bp.sizeY = tag.m_128451_("sy");
        bp.sizeZ = tag.m_128451_("sz");
        bp.blockCount = tag.m_128451_("count");
        if (tag.m_128425_("nose", 8)) {
            Direction d = Direction.m_122402_(tag.m_128461_("nose"));
            if (d != null && d.m_122434_().m_122479_()) bp.nose = d;
        }
        readPreview(bp, tag);
        return bp;
    }

    /**
     * Loads the eight mask and colour grids from the tag. The elevation, layer and gun maps are
     * not stored and are left untouched.
     */
    private static void readPreview(AircraftBlueprint bp, CompoundTag tag) {
        // Every grid is reset to zeros first, so a missing key or a byte array of the wrong length
        // yields a blank grid instead of keeping older content.
        bp.previewTop = new byte[PREVIEW_BYTES];
        bp.previewSide = new byte[PREVIEW_BYTES];
        bp.previewEnd = new byte[PREVIEW_BYTES];
        bp.previewBack = new byte[PREVIEW_BYTES];
        bp.previewTopRgb = new byte[PREVIEW_RGB_BYTES];
        bp.previewSideRgb = new byte[PREVIEW_RGB_BYTES];
        bp.previewEndRgb = new byte[PREVIEW_RGB_BYTES];
        bp.previewBackRgb = new byte[PREVIEW_RGB_BYTES];
        if (tag.m_128425_("pvTop", 7)) {
            byte[] t = tag.m_128463_("pvTop");
            // Tags without pvW/pvH are assumed to use the current 128 × 96 size.
            int w = tag.m_128441_("pvW") ? tag.m_128451_("pvW") : PREVIEW_W;
            int h = tag.m_128441_("pvH") ? tag.m_128451_("pvH") : PREVIEW_H;
            // Only the top mask has this dimension check. For example, a tag with pvW 64 keeps
            // previewTop blank even if its byte length is 1536.
            if (w == PREVIEW_W && h == PREVIEW_H && t.length == PREVIEW_BYTES) {
                bp.previewTop = t;
            }
        }
        if (tag.m_128425_("pvSide", 7)) {
            byte[] s = tag.m_128463_("pvSide");
            if (s.length == PREVIEW_BYTES) bp.previewSide = s;
        }
        if (tag.m_128425_("pvEnd", 7)) {
            byte[] e = tag.m_128463_("pvEnd");
            if (e.length == PREVIEW_BYTES) bp.previewEnd = e;
        }
        if (tag.m_128425_("pvTopRgb", 7)) {
            byte[] t = tag.m_128463_("pvTopRgb");
            if (t.length == PREVIEW_RGB_BYTES) bp.previewTopRgb = t;
        }
        if (tag.m_128425_("pvSideRgb", 7)) {
            byte[] s = tag.m_128463_("pvSideRgb");
            if (s.length == PREVIEW_RGB_BYTES) bp.previewSideRgb = s;
        }
        if (tag.m_128425_("pvEndRgb", 7)) {
            byte[] e = tag.m_128463_("pvEndRgb");
            if (e.length == PREVIEW_RGB_BYTES) bp.previewEndRgb = e;
        }
        if (tag.m_128425_("pvBack", 7)) {
            byte[] b = tag.m_128463_("pvBack");
            if (b.length == PREVIEW_BYTES) bp.previewBack = b;
        }
        if (tag.m_128425_("pvBackRgb", 7)) {
            byte[] b = tag.m_128463_("pvBackRgb");
            if (b.length == PREVIEW_RGB_BYTES) bp.previewBackRgb = b;
        }
    }

    /** Rebuilds the preview when blocks are present, otherwise makes sure every preview grid has its expected size. */
    public void ensurePreview() {
        // With blocks present everything is regenerated; the size checks below run only for
        // block-less blueprints, such as those from loadMeta.
        if (!blocks.isEmpty()) {
            rebuildPreview();
            return;
        }
        // Each grid is replaced by a zero array only when it is null or the wrong length;
        // correctly sized grids keep their content.
        if (previewTop == null || previewTop.length != PREVIEW_BYTES) previewTop = new byte[PREVIEW_BYTES];
        if (previewSide == null || previewSide.length != PREVIEW_BYTES) previewSide = new byte[PREVIEW_BYTES];
        if (previewEnd == null || previewEnd.length != PREVIEW_BYTES) previewEnd = new byte[PREVIEW_BYTES];
        if (previewBack == null || previewBack.length != PREVIEW_BYTES) previewBack = new byte[PREVIEW_BYTES];
        if (previewTopRgb == null || previewTopRgb.length != PREVIEW_RGB_BYTES) previewTopRgb = new byte[PREVIEW_RGB_BYTES];
        if (previewSideRgb == null || previewSideRgb.length != PREVIEW_RGB_BYTES) previewSideRgb = new byte[PREVIEW_RGB_BYTES];
        if (previewEndRgb == null || previewEndRgb.length != PREVIEW_RGB_BYTES) previewEndRgb = new byte[PREVIEW_RGB_BYTES];
        if (previewBackRgb == null || previewBackRgb.length != PREVIEW_RGB_BYTES) previewBackRgb = new byte[PREVIEW_RGB_BYTES];
        if (previewTopElev == null || previewTopElev.length != PREVIEW_MAP_BYTES) previewTopElev = new byte[PREVIEW_MAP_BYTES];
        if (previewSideElev == null || previewSideElev.length != PREVIEW_MAP_BYTES) previewSideElev = new byte[PREVIEW_MAP_BYTES];
        if (previewTopLayer == null || previewTopLayer.length != PREVIEW_MAP_BYTES) previewTopLayer = new byte[PREVIEW_MAP_BYTES];
        if (previewSideLayer == null || previewSideLayer.length != PREVIEW_MAP_BYTES) previewSideLayer = new byte[PREVIEW_MAP_BYTES];
        if (previewTopGunId == null || previewTopGunId.length != PREVIEW_MAP_BYTES) previewTopGunId = new byte[PREVIEW_MAP_BYTES];
    }

    private static boolean isBlank(byte[] bits) {
        if (bits == null) return true;
        for (byte b : bits) if (b != 0) return false;
        return true;
    }

    private static boolean isBlankRgb(byte[] rgb) {
        if (rgb == null) return true;
        for (byte b : rgb) if (b != 0) return false;
        return true;
    }

    /**
     * Bits are packed least-significant first: cell (10, 1) with gw 128 is bit 138, which is byte
     * 17, bit 2. Negative or too-wide columns and indices past the array end are ignored silently
     * rather than thrown.
     */
    public static void setBit(byte[] bits, int col, int row, int gw) {
        if (col < 0 || row < 0 || col >= gw) return;
        int i = row * gw + col;
        if (i < 0 || (i >> 3) >= bits.length) return;
        bits[i >> 3] |= (byte) (1 << (i & 7));
    }

    /**
     * Reads with the same layout as setBit. Null, empty or out-of-range requests answer false, so
     * callers can probe edges without their own bounds checks.
     */
    public static boolean getBit(byte[] bits, int col, int row, int gw) {
        if (bits == null || bits.length == 0 || col < 0 || row < 0 || col >= gw) return false;
        int i = row * gw + col;
        if (i < 0 || i >= bits.length * 8) return false;
        return (bits[i >> 3] & (1 << (i & 7))) != 0;
    }

    /** Pack a per-cell ARGB grid into RGB565 (0 = empty; transparent cells stay empty). */
    public static byte[] packRgb565(int[] argb) {
        // Converts up to 12288 cells; shorter inputs leave the rest empty, and longer ones are
        // truncated.
        byte[] out = new byte[PREVIEW_RGB_BYTES];
        if (argb == null) return out;
        int n = Math.min(PREVIEW_W * PREVIEW_H, argb.length);
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            // Alpha 0 marks an empty cell, which stays 0 in the output.
            if ((c >>> 24) == 0) continue;
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // Keeps the top 5, 6 and 5 bits of red, green and blue. For example, opaque 0x808080
            // gives (16 << 11) | (32 << 5) | 16 = 0x8410.
            int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
            // Opaque black would encode to 0, which means empty, so it is nudged to 1 to keep the
            // cell visible.
            if (v == 0) v = 1;
            // Stored big-endian, high byte first, which is the order unpackRgb565 and peekRgb565
            // read.
            out[i * 2] = (byte) (v >> 8);
            out[i * 2 + 1] = (byte) v;
        }
        return out;
    }

    /** Unpack an RGB565 grid into opaque ARGB (alpha filled 0xFF; empty stays 0). */
    public static int[] unpackRgb565(byte[] rgb) {
        // A null or short grid unpacks to all-empty cells.
        int[] out = new int[PREVIEW_W * PREVIEW_H];
        if (rgb == null || rgb.length < PREVIEW_RGB_BYTES) return out;
        for (int i = 0; i < PREVIEW_W * PREVIEW_H; i++) {
            int v = ((rgb[i * 2] & 0xFF) << 8) | (rgb[i * 2 + 1] & 0xFF);
            if (v == 0) continue;
            // Each channel is scaled back to 0–255. For example, 0x8410 becomes red 16 × 255 / 31
            // = 131, green 32 × 255 / 63 = 129 and blue 131, so the round trip is close but not
            // exact.
            int r = ((v >> 11) & 0x1F) * 255 / 31;
            int g = ((v >> 5) & 0x3F) * 255 / 63;
            int b = (v & 0x1F) * 255 / 31;
            out[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    /**
     * Single-cell version of unpackRgb565 with the same scaling; out-of-range positions and empty
     * cells return 0.
     */
    public static int peekRgb565(byte[] rgb, int col, int row) {
        if (rgb == null || rgb.length < PREVIEW_RGB_BYTES || col < 0 || row < 0 || col >= PREVIEW_W || row >= PREVIEW_H) {
            return 0;
        }
        int i = (row * PREVIEW_W + col) * 2;
        int v = ((rgb[i] & 0xFF) << 8) | (rgb[i + 1] & 0xFF);
        if (v == 0) return 0;
        int r = ((v >> 11) & 0x1F) * 255 / 31;
        int g = ((v >> 5) & 0x3F) * 255 / 63;
        int b = (v & 0x1F) * 255 / 31;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Recomputes every preview grid from the blocks. Blocks are oriented so the nose points to +X,
     * classified, and grouped into gun tubes and turrets. The top view is then painted in two
     * passes plus a turret overlay, and the side, end and back views in one pass. Sparse markers
     * are dilated onto the top and side maps, and finally the ARGB buffers are packed to RGB565.
     */
    public void rebuildPreview() {
        previewTop = new byte[PREVIEW_BYTES];
        previewSide = new byte[PREVIEW_BYTES];
        previewEnd = new byte[PREVIEW_BYTES];
        previewBack = new byte[PREVIEW_BYTES];
        previewTopRgb = new byte[PREVIEW_RGB_BYTES];
        previewSideRgb = new byte[PREVIEW_RGB_BYTES];
        previewEndRgb = new byte[PREVIEW_RGB_BYTES];
        previewBackRgb = new byte[PREVIEW_RGB_BYTES];
        previewTopElev = new byte[PREVIEW_MAP_BYTES];
        previewSideElev = new byte[PREVIEW_MAP_BYTES];
        previewTopLayer = new byte[PREVIEW_MAP_BYTES];
        previewSideLayer = new byte[PREVIEW_MAP_BYTES];
        previewTopGunId = new byte[PREVIEW_MAP_BYTES];
        // 255 marks an empty elevation cell; painted cells receive 0–254.
        java.util.Arrays.fill(previewTopElev, (byte) 255);
        java.util.Arrays.fill(previewSideElev, (byte) 255);
        // With no blocks the result is blank masks and colours plus all-empty elevation maps.
        if (blocks.isEmpty()) return;

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        int solid = 0;
        int[] xs = new int[blocks.size()];
        int[] ys = new int[blocks.size()];
        int[] zs = new int[blocks.size()];
        int[] colors = new int[blocks.size()];
        byte[] layers = new byte[blocks.size()];
        BlueprintShipClassify.Kind[] kinds = new BlueprintShipClassify.Kind[blocks.size()];
        boolean[] gunBarrel = new boolean[blocks.size()];
        boolean[] gunMount = new boolean[blocks.size()];
        boolean[] turretArmor = new boolean[blocks.size()];
        boolean[] thinRoof = new boolean[blocks.size()];
        // n counts drawable blocks; the per-block arrays are sized for the whole list, but only
        // indices below n are used.
        int n = 0;
        for (BlockEntry e : blocks) {
            if (e.state() == null || e.state().m_60795_()) continue;
            // All drawing uses these turned coordinates, so the nose lands on +X for each
            // horizontal nose value.
            int[] o = orientNoseToPlusX(e.x(), e.y(), e.z(), nose);
            xs[n] = o[0]; ys[n] = o[1]; zs[n] = o[2];
            BlueprintShipClassify.Classified cl = BlueprintShipClassify.classify(e.state());
            String previewMat = null;
            // A string "previewMaterial" in the block-entity tag overrides the block's own look
            // for the colour and warm-deck checks.
            if (e.beTag() != null && e.beTag().m_128425_("previewMaterial", 8)) {
                previewMat = e.beTag().m_128461_("previewMaterial");
            }
            colors[n] = blockPreviewColor(e.state(), previewMat);
            kinds[n] = cl.kind();
            layers[n] = BlueprintShipClassify.previewLayerId(cl);
            gunBarrel[n] = BlueprintShipClassify.isGunBarrelBlock(e.state());
            // A block counts as a gun mount only if it is not also a gun tube, so a tube never
            // seeds a turret cluster.
            gunMount[n] = !BlueprintShipClassify.isGunTubeBlock(e.state()) && BlueprintShipClassify.isGunMountBlock(e.state());
            thinRoof[n] = BlueprintShipClassify.isThinRoofBlock(e.state());
            boolean deckWarm = BlueprintShipClassify.isDeckWarmBlock(e.state())
                || (previewMat != null && BlueprintShipClassify.isDeckWarmPath(previewMat.contains(":")
                    ? previewMat.substring(previewMat.indexOf(':') + 1) : previewMat));
            // Warm-deck and thin-roof blocks are excluded from turret armor even when the
            // classifier reports them as armor.
            turretArmor[n] = !deckWarm && BlueprintShipClassify.isTurretArmorBlock(e.state()) && !thinRoof[n];
            // Stairs that are neither warm deck nor thin roof count as turret armor.
            String path = BuiltInRegistries.f_256975_.m_7981_(e.state().m_60734_()).m_135815_()
                .toLowerCase(java.util.Locale.ROOT);
            // The match is a substring test on the lower-cased registry path, so any block id
            // containing "stair" anywhere qualifies.
            if (!turretArmor[n] && !deckWarm && !thinRoof[n] && path.contains("stair")) {
                turretArmor[n] = true;
            }
            minX = Math.min(minX, o[0]); maxX = Math.max(maxX, o[0]);
            minY = Math.min(minY, o[1]); maxY = Math.max(maxY, o[1]);
            minZ = Math.min(minZ, o[2]); maxZ = Math.max(maxZ, o[2]);
            n++;
            solid++;
        }
        // solid mirrors n, so this returns with the grids still blank when every entry was air or
        // null.
        if (solid == 0) return;
        // Gun ids group face-connected barrel blocks, and turret ids group mounts and the armor
        // around them; both arrays are indexed like xs/ys/zs.
        int[] gunOf = assignGunIds(xs, ys, zs, gunBarrel, gunBarrel, n);
        int[] turretOf = assignTurretIds(xs, ys, zs, gunMount, gunBarrel, turretArmor, thinRoof, n);

        // Spans are inclusive block counts; for example, X from -3 to 36 gives spanX 40.
        int spanX = Math.max(1, maxX - minX + 1);
        int spanY = Math.max(1, maxY - minY + 1);
        int spanZ = Math.max(1, maxZ - minZ + 1);

        // Top view: integer cell — every block is the same size, one cell → row/col order IS block
        // adjacency. Fill the panel; centre any leftover bands.
        int topCell = Math.max(1, Math.min(PREVIEW_W / spanX, PREVIEW_H / spanZ));
        // topCell is the largest whole pixel size that fits both spans. For example, spanX 40 and
        // spanZ 12 give min(128 / 40, 96 / 12) = 3, a 120 × 36 image centred at column 4, row 30.
        // Spans over 128 or 96 still use 1, and blocks past the edge are clipped below.
        int topUsedW = spanX * topCell, topUsedH = spanZ * topCell;
        int topOffC = Math.max(0, (PREVIEW_W - topUsedW) / 2);
        int topOffR = Math.max(0, (PREVIEW_H - topUsedH) / 2);

        // One fractional scale is shared by the side, end and back views, so they stay in
        // proportion to each other. For example, spans 40, 10 and 12 give min(3.2, 96 / 12) = 3.2.
        double scale = Math.min(PREVIEW_W / (double) spanX, PREVIEW_H / (double) Math.max(spanY, spanZ));
        // The offsets centre each view; with scale 3.2 the side view starts at column 0 and row
        // floor((96 - 32) / 2) = 32.
        int sideOffC = (int) Math.floor((PREVIEW_W - spanX * scale) * 0.5);
        int sideOffR = (int) Math.floor((PREVIEW_H - spanY * scale) * 0.5);
        // The end and back views lay Z out horizontally; spanZ 12 at scale 3.2 gives column
        // floor((128 - 38.4) / 2) = 44.
        int endOffC = (int) Math.floor((PREVIEW_W - spanZ * scale) * 0.5);
        int endOffR = (int) Math.floor((PREVIEW_H - spanY * scale) * 0.5);

        // Per-pixel depth buffers: the top view keeps the highest Y, the side view the highest Z,
        // the end view the highest X and the back view the lowest X.
        int[] topY = new int[PREVIEW_W * PREVIEW_H];
        int[] sideZ = new int[PREVIEW_W * PREVIEW_H];
        int[] endX = new int[PREVIEW_W * PREVIEW_H];
        int[] backX = new int[PREVIEW_W * PREVIEW_H];
        int[] topArgb = new int[PREVIEW_W * PREVIEW_H];
        int[] sideArgb = new int[PREVIEW_W * PREVIEW_H];
        int[] endArgb = new int[PREVIEW_W * PREVIEW_H];
        int[] backArgb = new int[PREVIEW_W * PREVIEW_H];
        boolean[] topThin = new boolean[PREVIEW_W * PREVIEW_H];
        java.util.Arrays.fill(topY, Integer.MIN_VALUE);
        java.util.Arrays.fill(sideZ, Integer.MIN_VALUE);
        java.util.Arrays.fill(endX, Integer.MIN_VALUE);
        // backX starts at MAX_VALUE because the back view keeps the smallest X; the other buffers
        // start at MIN_VALUE.
        java.util.Arrays.fill(backX, Integer.MAX_VALUE);

        // Two topdown passes: hulls first (beams stay visible), then muzzles on top. Within a pass
        // the highest block still wins — turrets/railings read properly on top of the deck.
        for (int pass = 0; pass < 2; pass++)
        for (int i = 0; i < n; i++) {
            // Pass 0 draws everything except gun barrels and pass 1 draws only barrels, so barrels
            // are judged against the finished hull.
            boolean barrel = gunBarrel[i];
            if (pass == 0 && barrel) continue;
            if (pass == 1 && !barrel) continue;
            int lx = xs[i] - minX, ly = ys[i] - minY, lz = zs[i] - minZ;
            int base = colors[i];
            byte layer = layers[i];
            // Elevation maps local Y onto 0–254. With spanY 10, ly 9 gives 254 and ly 0 gives 0; a
            // single-layer build maps to 0.
            byte elev = (byte) Math.min(254, Math.max(0, ly * 254 / Math.max(1, spanY - 1)));
            int gunId = gunOf[i];
            boolean thin = thinRoof[i];
            boolean mount = gunMount[i];
            // turretOf is also set on the mounts themselves, so mounts get the armor tint here
            // while their gun marker below still becomes 255.
            boolean armor = turretOf[i] > 0;
            int c0 = topOffC + lx * topCell, c1 = c0 + topCell;
            int r0 = topOffR + lz * topCell, r1 = r0 + topCell;
            // Skips blocks whose footprint lies wholly off the panel, then clips partial
            // footprints to it.
            if (c0 >= PREVIEW_W || r0 >= PREVIEW_H || c1 <= 0 || r1 <= 0) continue;
            c0 = Math.max(0, c0); c1 = Math.min(PREVIEW_W, c1);
            r0 = Math.max(0, r0); r1 = Math.min(PREVIEW_H, r1);
            if (c1 <= c0 || r1 <= r0) continue;
            // Height shading runs from 0.88 at the bottom layer to just below 1.0 at the top;
            // barrels and armor are brightened slightly past that.
            float yShade = 0.88F + 0.12F * ((float) ly / Math.max(1, spanY));
            int topBase = base;
            if (barrel && gunId > 0) {
                topBase = BlueprintShipClassify.blendTint(base, 0xFFE8C050, 0.92F);
                yShade = Math.min(1.05F, yShade + 0.06F);
            } else if (armor) {
                topBase = 0xFFE4EAF0;
                yShade = Math.min(1.04F, yShade + 0.04F);
            }
            // topCol is computed once per block and written into every pixel of its topCell ×
            // topCell square.
            int topCol = applyShade(topBase, yShade);
            for (int c = c0; c < c1; c++) for (int r = r0; r < r1; r++) {
                int idx = r * PREVIEW_W + c;
                int curY = topY[idx];
                int curGun = previewTopGunId[idx] & 255;
                boolean curThin = topThin[idx];
                boolean win;
                if (pass == 1) {
                    // A barrel takes a cell when it is at least as high as the recorded block, or
                    // when the cell holds no tube id (0, armor 254 or mount 255). A lower barrel
                    // never replaces another tube: one at Y 8 loses to a tube cell recorded at Y
                    // 10.
                    win = ys[i] >= curY || curGun == 0 || curGun == 255 || curGun == 254;
                    if (curGun > 0 && curGun < 254 && ys[i] < curY) win = false;
                } else {
                    // Thin roofs get a 2-block allowance. A thin block covers a solid one below it
                    // only when it is more than 2 higher, a solid block up to 2 below a thin one
                    // shows through it, and at equal height solid beats thin. For example, a solid
                    // deck at Y 5 with a thin roof at Y 7 keeps the deck, while a roof at Y 8
                    // covers it, in either drawing order.
                    if (ys[i] > curY) win = !thin || curThin || ys[i] > curY + 2;
                    else if (ys[i] < curY) win = !thin && curThin && ys[i] >= curY - 2;
                    else win = !thin && curThin;
                }
                if (!win) continue;
                topY[idx] = ys[i];
                topArgb[idx] = topCol;
                topThin[idx] = thin;
                previewTopElev[idx] = elev;
                previewTopLayer[idx] = layer;
                // Marker precedence per cell: a barrel with a gun id (capped at 253), then mount
                // 255, then turret armor 254, else 0. The mask bit is set for every block that
                // wins a cell.
                if (barrel && gunId > 0) {
                    previewTopGunId[idx] = (byte) (Math.min(253, gunId) & 255);
                } else if (mount) {
                    previewTopGunId[idx] = (byte) 255;
                } else if (armor) {
                    previewTopGunId[idx] = (byte) 254;
                } else {
                    previewTopGunId[idx] = 0;
                }
                setBit(previewTop, c, r, PREVIEW_W);
            }
        }
        // Solid turret plug — turret armor overwrites the top view unless a gun tube already occupies the cell.
        final int turretForce = 0xFFE4EAF0;
        // Runs after both passes, so turret armor ends up on top whatever its height; barrels and
        // thin roofs are left out of this overlay.
        for (int i = 0; i < n; i++) {
            if (turretOf[i] <= 0 || thinRoof[i] || gunBarrel[i]) continue;
            int lx = xs[i] - minX, ly = ys[i] - minY, lz = zs[i] - minZ;
            int c0 = topOffC + lx * topCell, c1 = c0 + topCell;
            int r0 = topOffR + lz * topCell, r1 = r0 + topCell;
            if (c0 >= PREVIEW_W || r0 >= PREVIEW_H || c1 <= 0 || r1 <= 0) continue;
            c0 = Math.max(0, c0); c1 = Math.min(PREVIEW_W, c1);
            r0 = Math.max(0, r0); r1 = Math.min(PREVIEW_H, r1);
            if (c1 <= c0 || r1 <= r0) continue;
            // Uses a narrower 0.92–1.0 shade range on the fixed turret colour.
            float yShade = 0.92F + 0.08F * ((float) ly / Math.max(1, spanY));
            int topCol = applyShade(turretForce, yShade);
            byte elev = (byte) Math.min(254, Math.max(0, ly * 254 / Math.max(1, spanY - 1)));
            for (int c = c0; c < c1; c++) for (int r = r0; r < r1; r++) {
                int idx = r * PREVIEW_W + c;
                int curGun = previewTopGunId[idx] & 255;
                // Cells holding a tube id 1–253 keep the barrel; every other cell it covers,
                // mounts included, becomes armor 254. Layer ids keep what the passes wrote.
                if (curGun > 0 && curGun < 254) continue;
                topY[idx] = Math.max(topY[idx], ys[i] + 1);
                topArgb[idx] = topCol;
                topThin[idx] = false;
                previewTopElev[idx] = elev;
                previewTopGunId[idx] = (byte) 254;
                setBit(previewTop, c, r, PREVIEW_W);
            }
        }

        // The side, end and back views use the fractional scale with projectLo/projectHi, so each
        // block covers at least one pixel even when the scale is below 1.
        for (int i = 0; i < n; i++) {
            int lx = xs[i] - minX, ly = ys[i] - minY, lz = zs[i] - minZ;
            int base = colors[i];
            byte layer = layers[i];
            byte elev = (byte) Math.min(254, Math.max(0, ly * 254 / Math.max(1, spanY - 1)));

            // Side: side-on silhouette (+X right, +Y up).
            int sc0 = projectLo(sideOffC, lx, scale, PREVIEW_W);
            int sc1 = projectHi(sideOffC, lx + 1, scale, PREVIEW_W, sc0);
            // Rows are flipped with spanY - (ly + 1) so higher blocks appear nearer the top of the
            // image.
            int sr0 = projectLo(sideOffR, spanY - (ly + 1), scale, PREVIEW_H);
            int sr1 = projectHi(sideOffR, spanY - ly, scale, PREVIEW_H, sr0);
            // Depth shading makes the nearest Z layer brightest, from 0.58 at lz 0 up to just
            // under 1.0. The same formula on X, and on mirrored X, shades the end and back views.
            float zShade = 0.58F + 0.42F * ((float) lz / spanZ);
            int sideCol = applyShade(base, zShade);
            for (int c = sc0; c < sc1; c++) for (int r = sr0; r < sr1; r++) {
                int idx = r * PREVIEW_W + c;
                // >= lets a later block at the same Z replace an earlier one, so list order breaks
                // ties; the end and back views below do the same.
                if (zs[i] >= sideZ[idx]) {
                    sideZ[idx] = zs[i];
                    sideArgb[idx] = sideCol;
                    previewSideElev[idx] = elev;
                    previewSideLayer[idx] = layer;
                    setBit(previewSide, c, r, PREVIEW_W);
                }
            }

            // The end view is seen from the nose at +X: Z maps to columns, and the block with the
            // greatest X wins each pixel.
            int ec0 = projectLo(endOffC, lz, scale, PREVIEW_W);
            int ec1 = projectHi(endOffC, lz + 1, scale, PREVIEW_W, ec0);
            int er0 = projectLo(endOffR, spanY - (ly + 1), scale, PREVIEW_H);
            int er1 = projectHi(endOffR, spanY - ly, scale, PREVIEW_H, er0);
            float xShade = 0.58F + 0.42F * ((float) lx / spanX);
            int endCol = applyShade(base, xShade);
            for (int c = ec0; c < ec1; c++) for (int r = er0; r < er1; r++) {
                int idx = r * PREVIEW_W + c;
                if (xs[i] >= endX[idx]) {
                    endX[idx] = xs[i];
                    endArgb[idx] = endCol;
                    setBit(previewEnd, c, r, PREVIEW_W);
                }
            }
            // The back view mirrors Z so it reads as seen from behind, and it reuses the end
            // view's rows.
            int bc0 = projectLo(endOffC, spanZ - (lz + 1), scale, PREVIEW_W);
            int bc1 = projectHi(endOffC, spanZ - lz, scale, PREVIEW_W, bc0);
            // The shading flips too, so the block nearest the back (lx 0) is the brightest.
            float backShade = 0.58F + 0.42F * ((float) (spanX - 1 - lx) / spanX);
            int backCol = applyShade(base, backShade);
            for (int c = bc0; c < bc1; c++) for (int r = er0; r < er1; r++) {
                int idx = r * PREVIEW_W + c;
                if (xs[i] <= backX[idx]) {
                    backX[idx] = xs[i];
                    backArgb[idx] = backCol;
                    setBit(previewBack, c, r, PREVIEW_W);
                }
            }
        }
        // Sparse markers are stamped last onto the top and side maps with a 1-pixel border,
        // overwriting elevation and layer whatever the depth. Colour grids aren't touched, so the
        // extra pixels may be set in a mask yet be empty in RGB.
        for (int i = 0; i < n; i++) {
            if (!BlueprintShipClassify.isSparseMarker(kinds[i])) continue;
            int lx = xs[i] - minX, ly = ys[i] - minY, lz = zs[i] - minZ;
            byte layer = layers[i];
            byte elev = (byte) Math.min(254, Math.max(0, ly * 254 / Math.max(1, spanY - 1)));
            int c0 = Math.max(0, topOffC + lx * topCell);
            int c1 = Math.min(PREVIEW_W, topOffC + (lx + 1) * topCell);
            int r0 = Math.max(0, topOffR + lz * topCell);
            int r1 = Math.min(PREVIEW_H, topOffR + (lz + 1) * topCell);
            // The footprint grows by one pixel on each side, clipped to the panel; for example, a
            // 3-pixel cell at columns 12–14 marks columns 11–15.
            c0 = Math.max(0, c0 - 1);
            c1 = Math.min(PREVIEW_W, c1 + 1);
            r0 = Math.max(0, r0 - 1);
            r1 = Math.min(PREVIEW_H, r1 + 1);
            for (int c = c0; c < c1; c++) for (int r = r0; r < r1; r++) {
                int idx = r * PREVIEW_W + c;
                previewTopElev[idx] = elev;
                // If the marker's layer has bit 0x40 set, only that bit is ORed into the existing
                // layer id; other markers replace the id.
                if ((layer & 0x40) != 0) {
                    previewTopLayer[idx] = (byte) ((previewTopLayer[idx] & 255) | 0x40);
                } else {
                    previewTopLayer[idx] = layer;
                }
                setBit(previewTop, c, r, PREVIEW_W);
            }
            int sc0 = projectLo(sideOffC, lx, scale, PREVIEW_W);
            int sc1 = projectHi(sideOffC, lx + 1, scale, PREVIEW_W, sc0);
            int sr0 = projectLo(sideOffR, spanY - (ly + 1), scale, PREVIEW_H);
            int sr1 = projectHi(sideOffR, spanY - ly, scale, PREVIEW_H, sr0);
            sc0 = Math.max(0, sc0 - 1);
            sc1 = Math.min(PREVIEW_W, sc1 + 1);
            sr0 = Math.max(0, sr0 - 1);
            sr1 = Math.min(PREVIEW_H, sr1 + 1);
            for (int c = sc0; c < sc1; c++) for (int r = sr0; r < sr1; r++) {
                int idx = r * PREVIEW_W + c;
                previewSideElev[idx] = elev;
                if ((layer & 0x40) != 0) {
                    previewSideLayer[idx] = (byte) ((previewSideLayer[idx] & 255) | 0x40);
                } else {
                    previewSideLayer[idx] = layer;
                }
                setBit(previewSide, c, r, PREVIEW_W);
            }
        }
        // Packing happens once, after every pass has finished writing the ARGB buffers.
        previewTopRgb = packRgb565(topArgb);
        previewSideRgb = packRgb565(sideArgb);
        previewEndRgb = packRgb565(endArgb);
        previewBackRgb = packRgb565(backArgb);
    }

    /**
     * Cross-section as RGB565 plus per-cell layer ids.
     * {@code axis}: 2 = horizontal XZ slice at a height, 0 = XY view sliced across Z, 1 = ZY view sliced
     * across X; {@code pos} is 0..254 along the cut.
     */
    public byte[][] renderTrueSection(int axis, int pos) {
        // Blocks are oriented and coloured as in rebuildPreview, but without preview materials or
        // gun and turret handling. A block is drawn if it lies within one block (axis 2) or one
        // pixel (axes 0 and 1) of the cut, and nearer blocks win each pixel.
        byte[] rgb = new byte[PREVIEW_RGB_BYTES];
        byte[] layerOut = new byte[PREVIEW_MAP_BYTES];
        // Empty blueprints return two blank arrays rather than null.
        if (blocks.isEmpty()) return new byte[][]{rgb, layerOut};
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        int[] xs = new int[blocks.size()], ys = new int[blocks.size()], zs = new int[blocks.size()];
        int[] colors = new int[blocks.size()];
        byte[] layers = new byte[blocks.size()];
        int n = 0;
        for (BlockEntry e : blocks) {
            if (e.state() == null || e.state().m_60795_()) continue;
            int[] o = orientNoseToPlusX(e.x(), e.y(), e.z(), nose);
            xs[n] = o[0]; ys[n] = o[1]; zs[n] = o[2];
            BlueprintShipClassify.Classified cl = BlueprintShipClassify.classify(e.state());
            colors[n] = blockPreviewColor(e.state());
            layers[n] = BlueprintShipClassify.previewLayerId(cl);
            minX = Math.min(minX, o[0]); maxX = Math.max(maxX, o[0]);
            minY = Math.min(minY, o[1]); maxY = Math.max(maxY, o[1]);
            minZ = Math.min(minZ, o[2]); maxZ = Math.max(maxZ, o[2]);
            n++;
        }
        if (n == 0) return new byte[][]{rgb, layerOut};
        int spanX = Math.max(1, maxX - minX + 1);
        int spanY = Math.max(1, maxY - minY + 1);
        int spanZ = Math.max(1, maxZ - minZ + 1);
        // pos is clamped to 0–254 before use, so 300, for example, behaves like 254.
        pos = Math.max(0, Math.min(254, pos));
        axis &= 3;
        // For axes 0 and 1 the cut is placed on a top-view layout at this scale, so pos selects a
        // row (axis 0) or a column (axis 1) of that top image.
        double topScale = Math.min(PREVIEW_W / (double) spanX, PREVIEW_H / (double) Math.max(spanY, spanZ));
        int topOffC = (int) Math.floor((PREVIEW_W - spanX * topScale) * 0.5);
        int topOffR = (int) Math.floor((PREVIEW_H - spanZ * topScale) * 0.5);
        // Converts pos to a pixel of that top layout; for example, pos 127 gives column 127 × 127
        // / 254 = 63 for axis 1 and row 127 × 95 / 254 = 47 for axis 0.
        int cutPix = axis == 1 ? (pos * (PREVIEW_W - 1) / 254) : (axis == 0 ? (pos * (PREVIEW_H - 1) / 254) : -1);
        // For the horizontal slice, pos maps onto block heights: minY 0, spanY 10 and pos 127 give
        // cutY 127 × 9 / 254 = 4.
        int cutY = axis == 2 ? (minY + pos * (spanY - 1) / 254) : 0;
        // The section itself is scaled to fit: X by Y for axis 0, Z by Y for axis 1 and X by Z for
        // axis 2.
        double scale = Math.min(PREVIEW_W / (double) (axis == 2 ? spanX : (axis == 0 ? spanX : spanZ)),
            PREVIEW_H / (double) (axis == 2 ? spanZ : spanY));
        int spanV;
        int offC, offR;
        if (axis == 0) {
            spanV = spanY;
            offC = (int) Math.floor((PREVIEW_W - spanX * scale) * 0.5);
            offR = (int) Math.floor((PREVIEW_H - spanY * scale) * 0.5);
        } else if (axis == 1) {
            spanV = spanY;
            offC = (int) Math.floor((PREVIEW_W - spanZ * scale) * 0.5);
            offR = (int) Math.floor((PREVIEW_H - spanY * scale) * 0.5);
        } else {
            spanV = spanZ;
            offC = (int) Math.floor((PREVIEW_W - spanX * scale) * 0.5);
            offR = (int) Math.floor((PREVIEW_H - spanZ * scale) * 0.5);
        }
        int[] argb = new int[PREVIEW_W * PREVIEW_H];
        int[] depth = new int[PREVIEW_W * PREVIEW_H];
        java.util.Arrays.fill(depth, Integer.MAX_VALUE);
        for (int i = 0; i < n; i++) {
            int lx = xs[i] - minX, ly = ys[i] - minY, lz = zs[i] - minZ;
            int dist;
            if (axis == 2) {
                // Only the cut layer and the layers directly above and below it are drawn, with
                // dist 0 or 1.
                dist = Math.abs(ys[i] - cutY);
                if (dist > 1) continue;
            } else {
                int tc0 = projectLo(topOffC, lx, topScale, PREVIEW_W);
                int tc1 = projectHi(topOffC, lx + 1, topScale, PREVIEW_W, tc0);
                int tr0 = projectLo(topOffR, lz, topScale, PREVIEW_H);
                int tr1 = projectHi(topOffR, lz + 1, topScale, PREVIEW_H, tr0);
                boolean hit;
                if (axis == 0) {
                    // A block is hit when its top-view footprint reaches within one pixel of the
                    // cut. dist is the pixel gap to its nearer edge, or 0 when the cut passes
                    // through it.
                    hit = cutPix >= tr0 - 1 && cutPix < tr1 + 1;
                    dist = Math.min(Math.abs(cutPix - tr0), Math.abs(cutPix - (tr1 - 1)));
                    if (cutPix >= tr0 && cutPix < tr1) dist = 0;
                } else {
                    hit = cutPix >= tc0 - 1 && cutPix < tc1 + 1;
                    dist = Math.min(Math.abs(cutPix - tc0), Math.abs(cutPix - (tc1 - 1)));
                    if (cutPix >= tc0 && cutPix < tc1) dist = 0;
                }
                if (!hit) continue;
            }
            int u, vv;
            // Only the in-plane pair of coordinates is used: (X, Y), (Z, Y) or (X, Z).
            if (axis == 0) { u = lx; vv = ly; }
            else if (axis == 1) { u = lz; vv = ly; }
            else { u = lx; vv = lz; }
            int c0 = projectLo(offC, u, scale, PREVIEW_W);
            int c1 = projectHi(offC, u + 1, scale, PREVIEW_W, c0);
            int r0, r1;
            // The horizontal slice keeps Z increasing downward, while the vertical slices flip Y
            // so that up is up.
            if (axis == 2) {
                r0 = projectLo(offR, vv, scale, PREVIEW_H);
                r1 = projectHi(offR, vv + 1, scale, PREVIEW_H, r0);
            } else {
                r0 = projectLo(offR, spanV - (vv + 1), scale, PREVIEW_H);
                r1 = projectHi(offR, spanV - vv, scale, PREVIEW_H, r0);
            }
            // Shade fades with distance: dist 0 gives 1.0, dist 1 gives 0.81, and dist 2 or more
            // gives 0.62. Blocks with a non-zero layer id get +0.12, capped at 1.2.
            float shade = 0.62F + 0.38F * (1f - Math.min(1f, dist / 2f));
            if (layers[i] != 0) shade = Math.min(1.2f, shade + 0.12f);
            int col = applyShade(colors[i], shade);
            byte lay = layers[i];
            for (int c = c0; c < c1; c++) for (int r = r0; r < r1; r++) {
                int idx = r * PREVIEW_W + c;
                // The smaller dist wins each pixel, and ties go to the later block.
                if (dist <= depth[idx]) {
                    depth[idx] = dist;
                    argb[idx] = col;
                    layerOut[idx] = lay;
                }
            }
        }
        // Returns {RGB565 grid, layer ids}, both 128 × 96.
        return new byte[][]{packRgb565(argb), layerOut};
    }

    /** Flood-fills face-connected tube blocks into gun ids 1..253, seeded blocks first. */
    private static int[] assignGunIds(int[] xs, int[] ys, int[] zs,
        boolean[] tube, boolean[] seed, int n) {
        // Both phases flood through the six face neighbours using a stack. A block is labelled
        // before it is pushed, so each is pushed at most once and the stack never needs more than
        // n slots.
        int[] gunOf = new int[n];
        // Only tube blocks are indexed by packed position; if two share a position, the later
        // index wins.
        java.util.HashMap<Long, Integer> at = new java.util.HashMap<>(Math.max(16, n * 2));
        for (int i = 0; i < n; i++) if (tube[i]) at.put(packPos(xs[i], ys[i], zs[i]), i);
        int next = 1;
        int[] stack = new int[Math.max(8, n)];
        for (int s = 0; s < n; s++) {
            if (!seed[s] || !tube[s] || gunOf[s] != 0) continue;
            // Ids stop at 253 so they fit the top gun-marker byte below the armor (254) and mount
            // (255) codes; guns beyond that keep id 0.
            if (next > 253) break;
            int gid = next++;
            int top = 0;
            stack[top++] = s;
            gunOf[s] = gid;
            while (top > 0) {
                int i = stack[--top];
                int x = xs[i], y = ys[i], z = zs[i];
                for (int f = 0; f < 6; f++) {
                    int nx = x + (f == 0 ? 1 : f == 1 ? -1 : 0);
                    int ny = y + (f == 2 ? 1 : f == 3 ? -1 : 0);
                    int nz = z + (f == 4 ? 1 : f == 5 ? -1 : 0);
                    Integer j = at.get(packPos(nx, ny, nz));
                    if (j == null || gunOf[j] != 0 || !tube[j]) continue;
                    gunOf[j] = gid;
                    stack[top++] = j;
                }
            }
        }
        // The second phase labels tubes that no seeded flood reached, continuing the same id
        // counter.
        for (int s = 0; s < n; s++) {
            if (!tube[s] || gunOf[s] != 0) continue;
            if (next > 253) return gunOf;
            int gid = next++;
            int top = 0;
            stack[top++] = s;
            gunOf[s] = gid;
            while (top > 0) {
                int i = stack[--top];
                int x = xs[i], y = ys[i], z = zs[i];
                for (int f = 0; f < 6; f++) {
                    int nx = x + (f == 0 ? 1 : f == 1 ? -1 : 0);
                    int ny = y + (f == 2 ? 1 : f == 3 ? -1 : 0);
                    int nz = z + (f == 4 ? 1 : f == 5 ? -1 : 0);
                    Integer j = at.get(packPos(nx, ny, nz));
                    if (j == null || gunOf[j] != 0 || !tube[j]) continue;
                    gunOf[j] = gid;
                    stack[top++] = j;
                }
            }
        }
        return gunOf;
    }

    private static int[] assignTurretIds(int[] xs, int[] ys, int[] zs,
        boolean[] mount, boolean[] barrel, boolean[] armor, boolean[] thin, int n) {
        // Clusters the mounts, then grows each cluster into nearby armor. Returns per-block turret
        // ids 1–200, or 0 when a block is unassigned.
        int[] tid = new int[n];
        ArrayList<Integer> mounts = new ArrayList<>();
        for (int i = 0; i < n; i++) if (mount[i]) mounts.add(i);
        if (mounts.isEmpty()) return tid;
        java.util.HashMap<Long, Integer> at = new java.util.HashMap<>(Math.max(16, n * 2));
        for (int i = 0; i < n; i++) {
            // Barrels and thin roofs are never indexed, so the growth below can't pass through
            // them.
            if (barrel[i] || thin[i]) continue;
            if (mount[i] || armor[i]) at.put(packPos(xs[i], ys[i], zs[i]), i);
        }
        ArrayList<ArrayList<Integer>> clusters = new ArrayList<>();
        boolean[] used = new boolean[n];
        int[] stack = new int[Math.max(8, n)];
        // Mounts within 2 blocks on every axis (Chebyshev distance) are chained into one cluster
        // transitively: mounts at X 0, 2 and 4 form one cluster even though the ends are 4 apart.
        for (int s : mounts) {
            if (used[s]) continue;
            ArrayList<Integer> cl = new ArrayList<>();
            int top = 0;
            stack[top++] = s;
            used[s] = true;
            while (top > 0) {
                int i = stack[--top];
                cl.add(i);
                for (int j : mounts) {
                    if (used[j]) continue;
                    int reach = Math.max(Math.abs(xs[i] - xs[j]),
                        Math.max(Math.abs(ys[i] - ys[j]), Math.abs(zs[i] - zs[j])));
                    if (reach <= 2) {
                        used[j] = true;
                        stack[top++] = j;
                    }
                }
            }
            clusters.add(cl);
        }
        // Growth stays within 6 blocks of the cluster centroid on every axis.
        int MAX_REACH = 6;
        int next = 1;
        for (ArrayList<Integer> cl : clusters) {
            // Clusters beyond the 200th get no id, leaving their blocks at 0.
            if (next > 200) break;
            int id = next++;
            int sx = 0, sy = 0, sz = 0;
            for (int i : cl) {
                sx += xs[i]; sy += ys[i]; sz += zs[i];
                tid[i] = id;
            }
            // The centroid uses integer division, truncating toward zero; for example, X values 3
            // and 4 average to 3.
            sx /= cl.size(); sy /= cl.size(); sz /= cl.size();
            int top = 0;
            for (int i : cl) stack[top++] = i;
            int filled = cl.size();
            // The flood stops taking new work once about 80 blocks are labelled, but one expansion
            // can add up to six more, so the limit is soft. Blocks already claimed by an earlier
            // cluster are skipped, while a cluster's own mounts are relabelled with its id above.
            while (top > 0 && filled < 80) {
                int i = stack[--top];
                int x = xs[i], y = ys[i], z = zs[i];
                for (int f = 0; f < 6; f++) {
                    int nx = x + (f == 0 ? 1 : f == 1 ? -1 : 0);
                    int ny = y + (f == 2 ? 1 : f == 3 ? -1 : 0);
                    int nz = z + (f == 4 ? 1 : f == 5 ? -1 : 0);
                    int reach = Math.max(Math.abs(nx - sx),
                        Math.max(Math.abs(ny - sy), Math.abs(nz - sz)));
                    if (reach > MAX_REACH) continue;
                    Integer j = at.get(packPos(nx, ny, nz));
                    if (j == null || tid[j] != 0) continue;
                    tid[j] = id;
                    stack[top++] = j;
                    filled++;
                }
            }
        }
        return tid;
    }

    /**
     * Packs a position into one long: 22 bits of X, 20 of Y and 22 of Z, masked from two's
     * complement. Coordinates that differ by a multiple of 2^22 (2^20 for Y) collide, so keys are
     * distinct only within that range.
     */
    private static long packPos(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (y & 0xFFFFF) << 22) | (z & 0x3FFFFF);
    }

    private static int gunTint(int gunId, int baseTint) {
        int[] palette = {
            0xFFE8A040, 0xFFD07038, 0xFFC88850, 0xFFB85828,
            0xFFE0B060, 0xFFA07040, 0xFFD49838, 0xFF8A6040,
        };
        int pick = palette[Math.floorMod(gunId - 1, palette.length)];
        return BlueprintShipClassify.blendTint(baseTint == 0 ? pick : baseTint, pick, 0.65F);
    }

    /** Yaw so {@code nose} maps to +X. */
    private static int[] orientNoseToPlusX(int x, int y, int z, Direction nose) {
        // Each case rotates about Y so the nose direction lands on +X; for SOUTH, a block at (0,
        // 0, 5) becomes (5, 0, 0). A null nose counts as SOUTH, and vertical directions fall to
        // the identity case.
        return switch (nose == null ? Direction.SOUTH : nose) {
            case EAST -> new int[]{x, y, z};
            case WEST -> new int[]{-x, y, -z};
            case SOUTH -> new int[]{z, y, -x};
            case NORTH -> new int[]{-z, y, x};
            default -> new int[]{x, y, z};
        };
    }

    /** True silhouette: no 1px dilation; leading edge floors, trailing ceils. */
    private static int projectLo(int offset, int blockCoord, double scale, int limit) {
        // Floors the leading edge and clamps it to 0..limit-1, so an off-panel block is pinned to
        // the edge pixel rather than skipped.
        int v = offset + (int) Math.floor(blockCoord * scale);
        return Math.max(0, Math.min(limit - 1, v));
    }

    private static int projectHi(int offset, int blockCoordExclusive, double scale, int limit, int lo) {
        // Ceils the trailing edge and keeps it at least lo + 1. At scale 3.2, block 3 spans
        // floor(9.6) = 9 to ceil(12.8) = 13, which is pixels 9–12, and the next block starts at
        // 12, so neighbours may share a pixel.
        int v = offset + (int) Math.ceil(blockCoordExclusive * scale);
        return Math.max(lo + 1, Math.min(limit, v));
    }

    /**
     * Returns the state's map colour as 0xRRGGBB, evaluated against an empty world at a fixed
     * position. 0 means no usable colour, which covers a thrown lookup and the one excluded
     * constant.
     */
    private static int mapColorRgb(BlockState state) {
        try {
            MapColor mc = state.m_284242_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
            if (mc == null || mc == MapColor.f_283808_) return 0;
            return mc.f_283871_ & 0xFFFFFF;
        } catch (Throwable t) {
            return 0;
        }
    }

    private static int blockPreviewColor(BlockState state) {
        return blockPreviewColor(state, null);
    }

    /**
     * Starts from the map colour, or gray 0x7A7A7A when there is none, and adds a small
     * per-block-id jitter so different neighbouring blocks differ. It then pushes the colour, by
     * name or hue, to a fixed warm-deck colour, a stone/metal gray blend or a wood blend; all
     * other blocks are brightened slightly.
     */
    private static int blockPreviewColor(BlockState state, String previewMaterial) {
        int rgb = mapColorRgb(state);
        if (rgb == 0) rgb = 0x7A7A7A;
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        // The hash of the full registry id gives a fixed jitter per block type. Each channel moves
        // by three hash bits minus 3, so -3 to +4; for example, low bits 5 add 2 to red.
        int hash = id == null ? 0 : id.toString().hashCode();
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r = clamp8(r + ((hash & 7) - 3));
        g = clamp8(g + (((hash >> 3) & 7) - 3));
        b = clamp8(b + (((hash >> 6) & 7) - 3));

        String path = id == null ? "" : id.m_135815_().toLowerCase(java.util.Locale.ROOT);
        String matPath = "";
        if (previewMaterial != null && !previewMaterial.isEmpty()) {
            int colon = previewMaterial.indexOf(':');
            matPath = (colon >= 0 ? previewMaterial.substring(colon + 1) : previewMaterial).toLowerCase(java.util.Locale.ROOT);
        }
        // A preview material, stripped of its namespace and lower-cased, takes precedence over the
        // block's own path, but the block path is tested as well.
        String look = !matPath.isEmpty() ? matPath : path;
        MapColor mc;
        try {
            mc = state.m_284242_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
        } catch (Throwable t) {
            mc = null;
        }
        // Orange decks and sheetmetal read as generic gray otherwise — flag before stone blend.
        boolean mapWarm = (mc == MapColor.f_283825_ || mc == MapColor.f_283750_
            || mc == MapColor.f_283895_ || mc == MapColor.f_283774_
            || mc == MapColor.f_283843_ || mc == MapColor.f_283819_);
        // The checks run in the order warm, stone, wood, default, so a name matching several gets
        // the first. For example, orange sheetmetal stays warm even though isStoneGrayish also
        // matches "sheetmetal".
        if (mapWarm || BlueprintShipClassify.isDeckWarmPath(look)
                || BlueprintShipClassify.isDeckWarmPath(path)
                || isDeckWarm(look) || isDeckWarm(path)) {
            r = 214; g = 172; b = 108;
        } else if (isStoneGrayish(look, r, g, b) || isStoneGrayish(path, r, g, b)) {
            // Keeps 35% of the colour and adds a fixed offset; for example, red 128 becomes (int)
            // (44.8 + 120.25) = 165.
            r = clamp8((int) (r * 0.35F + 120.24999F));
            g = clamp8((int) (g * 0.35F + 123.49999F));
            b = clamp8((int) (b * 0.35F + 128.7F));
        } else if (isWoodish(look, r, g, b) || isWoodish(path, r, g, b)) {
            // Keeps 45% of the colour plus a fixed offset; for example, red 150 becomes (int)
            // (67.5 + 108.9) = 176.
            r = clamp8((int) (r * 0.45F + 108.9F));
            g = clamp8((int) (g * 0.45F + 86.9F));
            b = clamp8((int) (b * 0.45F + 53.9F));
        } else {
            // Other blocks get a slight boost of 6%, 4% and 2%, clamped at 255.
            r = clamp8((int) (r * 1.06F));
            g = clamp8((int) (g * 1.04F));
            b = clamp8((int) (b * 1.02F));
        }
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Orange / rust decks — do not desaturate into stone grey. */
    private static boolean isDeckWarm(String path) {
        // Uses substring checks on the lower-cased path; a null or empty path is never warm.
        if (path == null || path.isEmpty()) return false;
        if (path.contains("sheetmetal_colored_orange")) return true;
        if (path.contains("sheetmetal") && path.contains("orange")) return true;
        if (path.contains("brown_") && path.contains("locometal")) return true;
        return false;
    }

    /**
     * Any wood-related word in the path decides at once. Otherwise a colour test accepts warm
     * tones: (150, 110, 60) passes because red ≥ green and green exceeds blue by more than 15.
     */
    private static boolean isWoodish(String path, int r, int g, int b) {
        if (path.contains("plank") || path.contains("log") || path.contains("wood")
            || path.contains("oak") || path.contains("spruce") || path.contains("birch")
            || path.contains("jungle") || path.contains("acacia") || path.contains("dark_oak")
            || path.contains("mangrove") || path.contains("cherry") || path.contains("bamboo")
            || path.contains("crimson") || path.contains("warped") || path.contains("stripped")) {
            return true;
        }
        return r > 90 && g > 60 && b < 90 && r >= g && g > b + 15;
    }

    /**
     * Metal names match first, and stone-like names match unless the path also mentions plank or
     * log; otherwise low-saturation mid tones pass.
     */
    private static boolean isStoneGrayish(String path, int r, int g, int b) {
        if (path.contains("locometal") || path.contains("riveted") || path.contains("boilershaft")
            || path.contains("sheetmetal") || path.contains("sheet_metal")) return true;
        if (path.contains("stone") || path.contains("andesite") || path.contains("diorite")
            || path.contains("granite") || path.contains("deepslate") || path.contains("basalt")
            || path.contains("cobble") || path.contains("brick") || path.contains("concrete")
            || path.contains("terracotta") || path.contains("iron") || path.contains("steel")
            || path.contains("sheet") || path.contains("copycat") || path.contains("cut_")) {
            return !(path.contains("plank") || path.contains("log"));
        }
        int mx = Math.max(r, Math.max(g, b));
        int mn = Math.min(r, Math.min(g, b));
        // The channel spread must be under 28, with the brightest channel in 70–180; for example,
        // (128, 128, 128) passes and (200, 200, 200) does not.
        return (mx - mn) < 28 && mx >= 70 && mx <= 180;
    }

    /**
     * Scales each channel and clamps it to 0–255. The input alpha is dropped, so the result is
     * always opaque, and a shade above 1 brightens.
     */
    private static int applyShade(int argb, float shade) {
        int r = clamp8((int) (((argb >> 16) & 0xFF) * shade));
        int g = clamp8((int) (((argb >> 8) & 0xFF) * shade));
        int b = clamp8((int) ((argb & 0xFF) * shade));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp8(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Looks a block up by id and returns its default state, substituting a fixed fallback block's
     * default state when the lookup yields null.
     */
    public static BlockState safeState(ResourceLocation id) {
        Block b = BuiltInRegistries.f_256975_.m_7745_(id);
        return b == null ? Blocks.f_50069_.m_49966_() : b.m_49966_();
    }
}
