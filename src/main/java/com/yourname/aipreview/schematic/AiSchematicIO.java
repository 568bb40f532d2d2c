/*
 * Turns .nbt schematic files in the game directory's ai_schematics folder into AircraftBlueprint
 * objects for preview. listKeys and pathOf map file names to keys and back. load reads one file
 * and passes its root to fromRoot, which does all the parsing: it builds a palette, places each
 * non-air block from block_data, attaches material tags recovered from saved_be_tags, and gathers
 * device saveloads, block counts and an optional mass. Both results and failures come back as a
 * Loaded record. Every method is static and works only on local maps, so calls share no state.
 */
package com.yourname.aipreview.schematic;

import com.yourname.aipreview.AiPreviewMod;
import com.yourname.aipreview.blueprint.AircraftBlueprint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 图纸原料：自动扫表 + 读盘解析。
 *
 * <p>把 {@code <gameDir>/ai_schematics/*.nbt} 解析成 {@link AircraftBlueprint}。</p>
 *
 * <p>读取的结构（没有 schematicsContent 时直接把 root 当内容）：</p>
 * <pre>
 * { schematicsContent: { offset_palette: { "0": state, "1": state, ...    }
 *                      , block_data:      { "0": { pos: long, paletteId: int }, ... }
 *                      , saved_be_tags:   { ... }          // optional
 *                      , mass:            { ...: number }  // optional
 *                      }
 * , schematicsKey: { namespace: "...", name: "friendly_name" } }
 * </pre>
 */
public final class AiSchematicIO {
  /**
   * resolveDir, listKeys and pathOf all build their paths from this folder name.
   */
  public static final String FOLDER = "ai_schematics";

  private AiSchematicIO() {}

  /** 返回 {@code <gameDir>/ai_schematics}；不会创建。 */
  public static Path resolveDir() {
    // Only builds the path. listKeys and load each check for themselves that the folder or file
    // exists.
    return FMLPaths.GAMEDIR.get().resolve(FOLDER);
  }

  /** 列出所有 .nbt 文件名（不含扩展名）。 */
  public static List<String> listKeys() {
    Path dir = resolveDir();
    // A missing folder gives an empty list rather than an error.
    if (!Files.isDirectory(dir)) return Collections.emptyList();
    List<String> out = new ArrayList<>();
    // The glob keeps only names ending in .nbt. If listing fails, the error is logged and the
    // names collected so far are still returned.
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.nbt")) {
      for (Path p : stream) {
        String name = p.getFileName().toString();
        // A bare ".nbt" would leave an empty key, so names of four characters or fewer are
        // skipped; e.g. "jet.nbt" becomes the key "jet".
        if (name.length() <= 4) continue;
        out.add(name.substring(0, name.length() - 4));
      }
    } catch (IOException e) {
      AiPreviewMod.LOGGER.warn("[AiSchematic] list failed: {}", e.toString());
    }
    // DirectoryStream order is unspecified, so the keys are sorted case-insensitively to give a
    // fixed order.
    out.sort(String.CASE_INSENSITIVE_ORDER);
    return out;
  }

  /** key -&gt; 完整路径 (resolveDir 之下)；非法字符返回 null。 */
  public static Path pathOf(String fullKey) {
    if (fullKey == null || fullKey.isBlank()) return null;
    String safe = fullKey.trim();
    // The key is trimmed first, so " jet " resolves to jet.nbt. Keys containing a slash, a
    // backslash or ".." are refused with null. This includes a name like "x..y", even though it
    // has no separator.
    if (safe.indexOf('/') >= 0 || safe.indexOf('\\') >= 0 || safe.contains("..")) return null;
    return resolveDir().resolve(safe + ".nbt");
  }

  /**
   * 单个 schematic 的解析结果。失败时 {@link #error} 不为空，{@link #blueprint()} 为 {@code null}。
   *
   * <p>{@link #massKg} 为图纸自带的整机质量；NaN 表示未指定。</p>
   */
  public record Loaded(AircraftBlueprint blueprint, double massKg, String error,
      AiSchematicDeviceStats devices) {
    /**
     * Swaps a null device set for an empty one, so callers of a successful result can read devices
     * without a null check.
     */
    public static Loaded ok(AircraftBlueprint bp, double massKg, AiSchematicDeviceStats devices) {
      return new Loaded(bp, massKg, null,
          devices == null ? AiSchematicDeviceStats.empty() : devices);
    }
    /**
     * Failures carry NaN mass and empty devices. A null message is replaced with a generic failure
     * text.
     */
    public static Loaded fail(String err) {
      return new Loaded(null, Double.NaN, err == null ? "加载失败" : err,
          AiSchematicDeviceStats.empty());
    }
    /**
     * Success needs both a blueprint and no error text. An empty error string counts as no error.
     */
    public boolean ok() { return blueprint != null && (error == null || error.isEmpty()); }
  }

  /**
   * 读盘 + 解析。
   *
   * @param fullKey 文件名（不含 .nbt）
   */
  public static Loaded load(String fullKey) {
    Path path = pathOf(fullKey);
    // An invalid key (pathOf returned null) and a missing or non-regular file are both reported as
    // a missing file.
    if (path == null || !Files.isRegularFile(path)) {
      return Loaded.fail("文件不存在: " + fullKey);
    }
    try (BufferedInputStream in = new BufferedInputStream(Files.newInputStream(path))) {
      // Reading and the whole parse share one try block. Any exception from either, including
      // runtime ones thrown inside fromRoot, becomes a logged failure result.
      CompoundTag root = NbtIo.m_128939_(in);
      return fromRoot(root, fullKey);
    } catch (Exception e) {
      AiPreviewMod.LOGGER.warn("[AiSchematic] load {} failed: {}", fullKey, e.toString());
      // The failure text is the exception's simple class name plus its message, which may print as
      // null.
      return Loaded.fail(e.getClass().getSimpleName() + ": " + e.getMessage());
    }
  }

  /** 直接解析 NBT root。 */
  public static Loaded fromRoot(CompoundTag root, String fallbackName) {
    if (root == null) return Loaded.fail("空 NBT");
    // Content wrapped in schematicsContent and content stored directly at the root are both
    // accepted. The schematicsKey lookup below still reads from the root either way.
    CompoundTag content = root.m_128425_("schematicsContent", 10)
        ? root.m_128469_("schematicsContent") : root;
    // Both sections are required. Without either one, nothing could be placed.
    if (!content.m_128425_("offset_palette", 10)
        || !content.m_128425_("block_data", 10)) {
      return Loaded.fail("缺少 offset_palette / block_data");
    }

    Map<Integer, BlockState> palette = new HashMap<>();
    Map<Integer, String> paletteNames = new HashMap<>();
    readPalette(content.m_128469_("offset_palette"), palette, paletteNames);
    // If no palette entry produced a state, no block can resolve, so the load fails early.
    if (palette.isEmpty()) return Loaded.fail("调色板为空");

    String name = fallbackName;
    if (root.m_128425_("schematicsKey", 10)) {
      CompoundTag key = root.m_128469_("schematicsKey");
      // Lower-case and capitalised field spellings are both accepted. The result is
      // namespace-name, or just name, and otherwise stays the file key; e.g. namespace "ai" and
      // name "big_jet" give "ai-big_jet", which displayName later shows as "big jet".
      String ns = key.m_128425_("namespace", 8) ? key.m_128461_("namespace")
          : key.m_128425_("Namespace", 8) ? key.m_128461_("Namespace") : "";
      String nm = key.m_128425_("name", 8) ? key.m_128461_("name")
          : key.m_128425_("Name", 8) ? key.m_128461_("Name") : "";
      if (!ns.isEmpty() && !nm.isEmpty()) name = ns + "-" + nm;
      else if (!nm.isEmpty()) name = nm;
    }

    // The id is a name-based UUID of "ai:" plus the name, so loading the same name twice yields
    // the same id.
    AircraftBlueprint bp = new AircraftBlueprint(UUID.nameUUIDFromBytes(("ai:" + name).getBytes()), name);
    // 默认朝向：固定为 SOUTH（+Z = 机头）。
    bp.nose = Direction.SOUTH;

    // The bounds start inverted so that the first placed block sets them. They are used only to
    // compute the size fields after the loop.
    int minX =  Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
    int minY =  Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
    int minZ =  Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;

    // 把 saved_be_tags 中 copycat 的材质映射到 block_data 的方块位置上。
    Map<Long, Map<String, String>> materialAt = readCopycatMaterialsAligned(content, palette);
    // These lists and the two counters are filled during parsing and handed to
    // AiSchematicDeviceStats at the end.
    List<CompoundTag> cannonSls = new ArrayList<>();
    List<CompoundTag> helmSls = new ArrayList<>();
    List<CompoundTag> navSls = new ArrayList<>();
    collectDeviceSaveloads(content, cannonSls, helmSls, navSls);

    int counterweights = 0;
    int flammableAreas = 0;

    CompoundTag blockData = content.m_128469_("block_data");
    for (String entryKey : blockData.m_128431_()) {
      if (!blockData.m_128425_(entryKey, 10)) continue;
      CompoundTag entry = blockData.m_128469_(entryKey);
      // Entries without a packed position and palette index are skipped silently instead of
      // failing the load.
      if (!entry.m_128425_("pos", 4) || !entry.m_128425_("paletteId", 3)) continue;
      long packed = entry.m_128454_("pos");
      int pid = entry.m_128451_("paletteId");
      BlockState state = palette.get(pid);
      // Unknown palette ids and air states add no block and do not widen the bounds.
      if (state == null || state.m_60795_()) continue;

      BlockPos pos = BlockPos.m_122022_(packed);
      int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();

      // 统计设备：counterweight 按方块计数；flammable_critical_area 按调色板名称计数。
      String blockName = paletteNames.get(pid);
      if (blockName != null) {
        String low = blockName.toLowerCase(Locale.ROOT);
        // The counts use the original palette name rather than the resolved state, so they still
        // work when the block was replaced by a proxy.
        if (low.endsWith(":counterweight") || low.endsWith("counterweight")) counterweights++;
        else if (low.contains("flammable_critical_area")) flammableAreas++;
      }

      // 把材质写进 BlockEntry.beTag；非 copycat 方块没有材质时用调色板名称代替。
      CompoundTag beTag = null;
      Map<String, String> mats = materialAt.get(packed);
      // Copycat blocks are excluded from the name fallback, so they carry a material only when
      // saved_be_tags supplied one for their position.
      if ((mats == null || mats.isEmpty()) && !isCopycatBlock(state)) {
        String fallback = paletteNames.get(pid);
        if (fallback != null && !fallback.isEmpty()) {
          mats = Map.of("material", fallback);
        }
      }
      if (mats != null && !mats.isEmpty()) {
        beTag = new CompoundTag();
        // previewMaterial holds one primary material: the "material" entry, or else the first
        // value in map iteration order.
        String primary = mats.get("material");
        if ((primary == null || primary.isEmpty()) && !mats.isEmpty()) {
          primary = mats.values().iterator().next();
        }
        if (primary != null && !primary.isEmpty()) {
          beTag.m_128359_("previewMaterial", primary);
        }
        // previewMaterials keeps every part with a non-empty key and value; e.g. {material: a,
        // top: b} writes both. The tag is omitted when nothing qualifies.
        CompoundTag multi = new CompoundTag();
        for (Map.Entry<String, String> me : mats.entrySet()) {
          if (me.getKey() == null || me.getKey().isEmpty()) continue;
          if (me.getValue() == null || me.getValue().isEmpty()) continue;
          multi.m_128359_(me.getKey(), me.getValue());
        }
        if (!multi.m_128456_()) {
          beTag.m_128365_("previewMaterials", multi);
        }
      }

      // Coordinates stay as stored in block_data and are not shifted to start at zero. Only the
      // size fields use the bounds.
      bp.blocks.add(new AircraftBlueprint.BlockEntry(x, y, z, state, beTag));
      if (x < minX) minX = x;
      if (x > maxX) maxX = x;
      if (y < minY) minY = y;
      if (y > maxY) maxY = y;
      if (z < minZ) minZ = z;
      if (z > maxZ) maxZ = z;
    }

    // Reached when every entry was skipped, e.g. a palette that resolves only to air.
    if (bp.blocks.isEmpty()) return Loaded.fail("无实体方块");

    // Sizes are inclusive extents; e.g. x from -2 to 3 gives sizeX 6.
    bp.sizeX = Math.max(1, maxX - minX + 1);
    bp.sizeY = Math.max(1, maxY - minY + 1);
    bp.sizeZ = Math.max(1, maxZ - minZ + 1);
    bp.blockCount = bp.blocks.size();
    // Called only after blocks, sizes and blockCount are all filled in.
    bp.rebuildPreview();

    // Stays NaN when the schematic has no numeric mass entry.
    double massKg = readMassKg(content);
    AiSchematicDeviceStats devices = new AiSchematicDeviceStats(cannonSls, helmSls, navSls,
        counterweights, flammableAreas);
    return Loaded.ok(bp, massKg, devices);
  }

  /** 从 saved_be_tags 里按 BE id 抓设备的 *saveloads* tag（复制一份）。 */
  private static void collectDeviceSaveloads(CompoundTag content,
      List<CompoundTag> cannons, List<CompoundTag> helms, List<CompoundTag> navigators) {
    // Without saved_be_tags, all three lists are left untouched.
    if (!content.m_128425_("saved_be_tags", 10)) return;
    CompoundTag beRoot = content.m_128469_("saved_be_tags");
    for (String key : beRoot.m_128431_()) {
      if (!beRoot.m_128425_(key, 10)) continue;
      CompoundTag be = beRoot.m_128469_(key);
      String id = be.m_128425_("id", 8) ? be.m_128461_("id") : "";
      // Tags without a string id cannot be classified, so they are skipped.
      if (id == null || id.isEmpty()) continue;
      String low = id.toLowerCase(Locale.ROOT);
      if (!be.m_128425_("saveloads", 10)) continue;
      CompoundTag sl = be.m_128469_("saveloads").m_6426_();
      // Matching is by substring of the lower-cased id, and the first hit wins in the order
      // cannon, helm, navigator. Each matching tag lands in exactly one list.
      if (low.contains("ai_big_cannon_controller")) cannons.add(sl);
      else if (low.contains("ai_helm")) helms.add(sl);
      else if (low.contains("naval_navigator")) navigators.add(sl);
    }
  }

  // -------- copycat 材质回放 --------

  /**
   * 把 saved_be_tags 中带材质的 BE 映射到 block_data 的局部坐标。
   *
   * <p>取带材质 BE 的包围盒最小角与 block_data 中 copycat 方块的包围盒最小角之差作为平移量；
   * 没有 copycat 方块时原样返回 BE 坐标。</p>
   */
  private static Map<Long, Map<String, String>> readCopycatMaterialsAligned(
      CompoundTag content, Map<Integer, BlockState> palette) {
    Map<Long, Map<String, String>> out = new HashMap<>();
    if (!content.m_128425_("saved_be_tags", 10)) return out;
    if (!content.m_128425_("block_data", 10)) return out;

    // 1) SavedBe 包围盒
    int beMinX = Integer.MAX_VALUE, beMinY = Integer.MAX_VALUE, beMinZ = Integer.MAX_VALUE;
    int beCount = 0;
    Map<Long, Map<String, String>> beWorld = new HashMap<>();
    CompoundTag beRoot = content.m_128469_("saved_be_tags");
    for (String key : beRoot.m_128431_()) {
      if (!beRoot.m_128425_(key, 10)) continue;
      CompoundTag be = beRoot.m_128469_(key);
      // Only tags with x, y and z and at least one usable material take part. They are keyed by
      // their packed position.
      if (!be.m_128441_("x") || !be.m_128441_("y") || !be.m_128441_("z")) continue;
      Map<String, String> mats = extractMaterialMap(be);
      if (mats.isEmpty()) continue;
      int x = be.m_128451_("x"), y = be.m_128451_("y"), z = be.m_128451_("z");
      beWorld.put(BlockPos.m_121882_(x, y, z), mats);
      if (x < beMinX) beMinX = x;
      if (y < beMinY) beMinY = y;
      if (z < beMinZ) beMinZ = z;
      beCount++;
    }
    // With no material-bearing tags, the map is empty and every block falls back to its palette
    // name.
    if (beCount == 0) return out;

    // 2) block_data 中 copycat 方块的包围盒
    int cMinX = Integer.MAX_VALUE, cMinY = Integer.MAX_VALUE, cMinZ = Integer.MAX_VALUE;
    int cCount = 0;
    CompoundTag blockData = content.m_128469_("block_data");
    for (String entryKey : blockData.m_128431_()) {
      if (!blockData.m_128425_(entryKey, 10)) continue;
      CompoundTag entry = blockData.m_128469_(entryKey);
      if (!entry.m_128425_("pos", 4) || !entry.m_128425_("paletteId", 3)) continue;
      BlockState st = palette.get(entry.m_128451_("paletteId"));
      // Only copycat blocks define the target box, since only they are expected to receive these
      // materials.
      if (st == null || !isCopycatBlock(st)) continue;
      BlockPos pos = BlockPos.m_122022_(entry.m_128454_("pos"));
      if (pos.m_123341_() < cMinX) cMinX = pos.m_123341_();
      if (pos.m_123342_() < cMinY) cMinY = pos.m_123342_();
      if (pos.m_123343_() < cMinZ) cMinZ = pos.m_123343_();
      cCount++;
    }
    // The keys remain tag coordinates, so they match block_data only where the two coordinate
    // systems already coincide.
    if (cCount == 0) return beWorld; // 没 copycat 块，原样返回（key 仍是世界坐标）

    // 3) 平移 offset = beMin - cMin，把 beWorld 转到 block_data 的局部坐标
    int ox = beMinX - cMinX, oy = beMinY - cMinY, oz = beMinZ - cMinZ;
    for (Map.Entry<Long, Map<String, String>> e : beWorld.entrySet()) {
      BlockPos w = BlockPos.m_122022_(e.getKey());
      long rel = BlockPos.m_121882_(w.m_123341_() - ox, w.m_123342_() - oy, w.m_123343_() - oz);
      out.put(rel, e.getValue());
    }
    return out;
  }

  /** 从一个 BE tag 抽取 *partKey -&gt; 材质名* 映射；空表示该 BE 不带材质信息。 */
  private static Map<String, String> extractMaterialMap(CompoundTag be) {
    Map<String, String> map = new HashMap<>();
    // 形态 A：单 Material + material_data 多 part
    if (be.m_128425_("Material", 10)) {
      String n = materialNameOf(be.m_128469_("Material"));
      if (n != null) map.put("material", n);
    }
    // Each part of material_data that has a material compound is stored under its own part key.
    if (be.m_128425_("material_data", 10)) {
      CompoundTag data = be.m_128469_("material_data");
      for (String partKey : data.m_128431_()) {
        if (!data.m_128425_(partKey, 10)) continue;
        CompoundTag part = data.m_128469_(partKey);
        if (!part.m_128425_("material", 10)) continue;
        String n = materialNameOf(part.m_128469_("material"));
        if (n != null) map.put(partKey, n);
      }
    }
    // 形态 B：单 Item
    if (map.isEmpty() && be.m_128425_("Item", 10)) {
      CompoundTag item = be.m_128469_("Item");
      if (item.m_128425_("id", 8)) {
        String id = item.m_128461_("id");
        if (id != null && !id.isEmpty() && !id.equals("minecraft:air")) {
          map.put("material", id);
        }
      }
    }
    // Guarantees a "material" key whenever the map is non-empty. Its value comes from HashMap
    // iteration order, not from any particular part.
    if (!map.isEmpty() && !map.containsKey("material")) {
      // 用第一个非空 part 当 "material" 的 fallback
      for (String v : map.values()) {
        if (v != null && !v.isEmpty()) { map.put("material", v); break; }
      }
    }
    return map;
  }

  /**
   * Returns null for missing, empty, air or copycat_base names, so those never enter a material
   * map.
   */
  private static String materialNameOf(CompoundTag m) {
    if (m == null || !m.m_128425_("Name", 8)) return null;
    String n = m.m_128461_("Name");
    if (n == null || n.isEmpty() || n.contains("copycat_base") || n.equals("minecraft:air")) return null;
    return n;
  }

  /**
   * A state counts as copycat when the namespace ns equals copycats or the path p contains
   * copycat, compared case-insensitively. Null states, and states rejected by the first check,
   * return false.
   */
  private static boolean isCopycatBlock(BlockState state) {
    if (state == null || state.m_60795_()) return false;
    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
    if (id == null) return false;
    String p = id.m_135815_().toLowerCase(Locale.ROOT);
    String ns = id.m_135827_().toLowerCase(Locale.ROOT);
    return ns.equals("copycats") || p.contains("copycat");
  }

  // ---------------- palette parsing ----------------

  private static void readPalette(CompoundTag paletteTag, Map<Integer, BlockState> map,
      Map<Integer, String> names) {
    // The "size" key and non-numeric keys are skipped, so palette indices are exactly the integer
    // keys, e.g. "0" and "1".
    for (String key : paletteTag.m_128431_()) {
      if ("size".equalsIgnoreCase(key)) continue;
      if (!paletteTag.m_128425_(key, 10)) continue;
      int id;
      try { id = Integer.parseInt(key); } catch (NumberFormatException e) { continue; }
      CompoundTag entry = paletteTag.m_128469_(key);
      String blockName = entry.m_128425_("Name", 8) ? entry.m_128461_("Name") : "";
      BlockState state = null;
      try {
        // Parse failures are swallowed here and left to the proxy rule below.
        state = NbtUtils.m_247651_(
            BuiltInRegistries.f_256975_.m_255303_(), entry);
      } catch (Exception ignored) { /* fall through */ }
      // The proxy is used when the stored state cannot be parsed or a block other than air parses
      // to air, so missing mods still render something. Air itself stays air and is left out of
      // the blocks later.
      if (state == null || (state.m_60795_() && !blockName.matches("(minecraft:)?(cave_|void_)?air"))) {
        state = proxyStateForName(blockName);
      }
      if (state == null) continue;
      map.put(id, state);
      // Names are kept only when non-empty. fromRoot uses them for the device counts and the
      // material fallback.
      if (blockName != null && !blockName.isEmpty()) names.put(id, blockName);
    }
  }

  /** 按名称挑一个能渲染的代理方块，免得缺 mod 时全空。 */
  private static BlockState proxyStateForName(String name) {
    // An empty name and any unmatched name get the same default state as the final return.
    if (name == null || name.isEmpty()) return Blocks.f_50069_.m_49966_();
    String p = name.toLowerCase(Locale.ROOT);
    // The checks run top to bottom and the first substring hit wins. So light_gray is caught
    // before the broader gray rule, and brown is special only together with locometal.
    if (p.contains("orange") || (p.contains("sheetmetal") && p.contains("color"))) return Blocks.f_50543_.m_49966_();
    if (p.contains("brown")  && p.contains("locometal")) return Blocks.f_50502_.m_49966_();
    if (p.contains("light_gray") || p.contains("lightgray")) return Blocks.f_50498_.m_49966_();
    // Any other locometal name, including one mentioning brown alone, ends up here.
    if (p.contains("gray") || p.contains("grey") || p.contains("locometal") || p.contains("riveted")) return Blocks.f_50497_.m_49966_();
    if (p.contains("black")) return Blocks.f_50505_.m_49966_();
    if (p.contains("barrel") || p.contains("bronze")) return Blocks.f_50074_.m_49966_();
    if (p.contains("plank") || p.contains("wood") || p.contains("log")) return Blocks.f_50705_.m_49966_();
    if (p.contains("copycat") || p.contains("slab")) return Blocks.f_50405_.m_49966_();
    if (p.contains("stair")) return Blocks.f_50635_.m_49966_();
    return Blocks.f_50069_.m_49966_();
  }

  /** 取 mass 复合标签里第一个数值字段（double/float/long/int），缺则 NaN。 */
  private static double readMassKg(CompoundTag content) {
    if (!content.m_128425_("mass", 10)) return Double.NaN;
    CompoundTag mass = content.m_128469_("mass");
    // The first numeric entry that key iteration reaches is returned. With several numeric fields,
    // which one wins depends on that order, and nothing is summed.
    for (String k : mass.m_128431_()) {
      byte t = mass.m_128435_(k);
      if (t == 6) return mass.m_128459_(k);
      if (t == 5)  return mass.m_128457_(k);
      if (t == 4)   return mass.m_128454_(k);
      if (t == 3)    return mass.m_128451_(k);
    }
    return Double.NaN;
  }

  /** 把 schematic key 转成显示名（取首个 '-' 之后的部分，下划线换成空格）。 */
  public static String displayName(String fullKey) {
    if (fullKey == null || fullKey.isBlank()) return "?";
    // e.g. "ai-big_jet" gives "big jet". A key without a dash keeps its whole text, and any later
    // dashes stay in the result.
    int dash = fullKey.indexOf('-');
    String name = dash >= 0 ? fullKey.substring(dash + 1) : fullKey;
    return name.replace('_', ' ');
  }

  /** 把 schematic key 标准化（trim 并 lower-case）—— 比较用。 */
  public static String normalizeKey(String raw) {
    // null becomes empty, and the ROOT locale makes case folding independent of the system locale.
    if (raw == null) return "";
    return raw.trim().toLowerCase(Locale.ROOT);
  }
}
