/*
 * Builds Forge ModelData for Create and Copycats+ copycat blocks, finding their model properties
 * and multistate hooks by reflection once at class load; each failed lookup leaves its field null
 * and that feature is skipped. forCopycat filters the given materials and picks a primary. It then
 * fills slots in order: the material key, the block's multistate storage keys, then its true
 * boolean property names, each only where no entry exists. build attaches the map and primary to
 * whichever properties were found, or returns ModelData.EMPTY.
 */
package com.yourname.aipreview.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

/**
 * Copycats+（copycatsplus）与 Create 的 copycat 模型数据：
 * - 注入 material/materials 键；
 * - 支持 multistate 规则（storageProperties/partExists）。
 */
public final class CopycatPreviewModelData {

  private static final ModelProperty<BlockState> CREATE_MATERIAL = findProp("com.simibubi.create.content.decoration.copycat.CopycatModel", "MATERIAL_PROPERTY");
  private static final ModelProperty<BlockState> COPYCATS_MATERIAL  = findProp("com.copycatsplus.copycats.foundation.copycat.model.forge.CopycatModelForge", "MATERIAL_PROPERTY");
  private static final ModelProperty<Map<String, BlockState>> COPYCATS_MATERIALS = findProp("com.copycatsplus.copycats.foundation.copycat.model.forge.CopycatModelForge", "MATERIALS_PROPERTY");

  /**
   * Defaults to "material" unless Copycats+ exposes a non-empty MATERIAL_KEY string.
   */
  private static final String MATERIAL_KEY;

  /**
   * Null when lookup failed; expandMultiStateKeys needs the interface and STORAGE_PROPERTIES but
   * treats PART_EXISTS as optional.
   */
  private static final Class<?> MULTI_STATE_IFACE;
  private static final Method STORAGE_PROPERTIES;
  private static final Method PART_EXISTS;

  static {
    String key = "material";
    try {
      Field f = Class.forName("com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore").getField("MATERIAL_KEY");
      Object v = f.get(null);
      if (v instanceof String s && !s.isEmpty()) key = s;
    } catch (Throwable ignored) {}
    MATERIAL_KEY = key;

    Class<?> multi = null;
    Method storage = null;
    Method exists = null;
    try {
      multi = Class.forName("com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock");
      storage = multi.getMethod("storageProperties");
      exists = multi.getMethod("partExists", BlockState.class, String.class);
    } catch (Throwable ignored) {}
    MULTI_STATE_IFACE = multi;
    STORAGE_PROPERTIES = storage;
    PART_EXISTS = exists;
  }

  private CopycatPreviewModelData() {}

  /**
   * When false, forCopycat still runs but always returns ModelData.EMPTY.
   */
  public static boolean isAvailable() {
    return CREATE_MATERIAL != null || COPYCATS_MATERIAL != null || COPYCATS_MATERIALS != null;
  }

  private static <T> ModelProperty<T> findProp(String className, String field) {
    try {
      Class<?> c = Class.forName(className);
      Field f = c.getField(field);
      Object v = f.get(null);
      // A field of another type, or any reflective failure, yields null, so a changed mod layout
      // disables that property instead of breaking class initialization.
      if (!(v instanceof ModelProperty<?> mp)) return null;
      @SuppressWarnings("unchecked")
      ModelProperty<T> cast = (ModelProperty<T>) mp;
      return cast;
    } catch (Throwable e) {
      return null;
    }
  }

  public static ModelData forCopycat(BlockState copycatState, Map<String, BlockState> materials) {
    Map<String, BlockState> map = new HashMap<>();
    if (materials != null) {
      for (var e : materials.entrySet()) {
        // Entries with null or empty keys, or states that pass m_60795_, are dropped, so they can
        // neither become primary nor occupy a slot.
        if (e.getKey() == null || e.getKey().isEmpty()) continue;
        BlockState st = e.getValue();
        if (st == null || st.m_60795_()) continue;
        map.put(e.getKey(), st);
      }
    }

    BlockState primary = primaryOf(map);
    // Falling back to the default state of Blocks.f_50069_ guarantees a non-null primary for the
    // steps below.
    if (primary == null) primary = Blocks.f_50069_.m_49966_();

    // 1) 固定主材质键
    map.putIfAbsent(MATERIAL_KEY, primary);

    // 2) multistate：为 storageProperties() 的键位批量填充主材质
    expandMultiStateKeys(copycatState, map, primary);

    // 3) boolean：为 true 的布尔属性名补齐同材质
    expandBooleanPropertyKeys(copycatState, map, primary);

    return build(map, primary);
  }

  public static ModelData ofMaterial(BlockState material) {
    // With no copycat state, both expand steps return early, so only the material key is filled.
    return forCopycat(null, material == null ? null : Map.of(MATERIAL_KEY, material));
  }

  public static ModelData ofMaterials(Map<String, BlockState> materials) {
    return forCopycat(null, materials);
  }

  /**
   * Otherwise takes the first usable value in HashMap order, which is not insertion order: for
   * {left: A, right: B} either A or B may be returned.
   */
  private static BlockState primaryOf(Map<String, BlockState> map) {
    // 优先使用已有 material 键
    if (map.containsKey(MATERIAL_KEY)) {
      BlockState st = map.get(MATERIAL_KEY);
      if (st != null && !st.m_60795_()) return st;
    }
    for (BlockState st : map.values()) {
      if (st != null && !st.m_60795_()) return st;
    }
    return null;
  }

  private static void expandMultiStateKeys(BlockState copycatState, Map<String, BlockState> map, BlockState primary) {
    if (copycatState == null || primary == null) return;
    if (MULTI_STATE_IFACE == null || STORAGE_PROPERTIES == null) return;
    Block block = copycatState.m_60734_();
    // STORAGE_PROPERTIES is invoked on the block itself, so it must implement the interface.
    if (!MULTI_STATE_IFACE.isInstance(block)) return;

    try {
      Object raw = STORAGE_PROPERTIES.invoke(block);
      if (!(raw instanceof Set<?> keys)) return;
      for (Object k : keys) {
        if (!(k instanceof String key) || key.isEmpty()) continue;

        // 可选：若 partExists 可用，则只填充存在的槽位。
        if (PART_EXISTS != null) {
          try {
            Object ex = PART_EXISTS.invoke(block, copycatState, key);
            // Only an explicit false skips the slot; a non-Boolean result or a failed call still
            // fills it.
            if (ex instanceof Boolean b && !b) continue;
          } catch (Throwable ignored) {}
        }

        // putIfAbsent keeps any material the caller supplied for this slot.
        map.putIfAbsent(key, primary);
      }
    } catch (Throwable ignored) {}
  }

  private static void expandBooleanPropertyKeys(BlockState copycatState, Map<String, BlockState> map, BlockState primary) {
    if (copycatState == null || primary == null) return;
    for (Property<?> prop : copycatState.m_61147_()) {
      if (!(prop instanceof BooleanProperty bp)) continue;
      // Example: a true boolean property named "north" adds "north" mapped to primary unless that
      // key exists; false properties add nothing.
      if (!Boolean.TRUE.equals(copycatState.m_61143_(bp))) continue;
      String name = bp.m_61708_();
      if (name == null || name.isEmpty()) continue;
      map.putIfAbsent(name, primary);
    }
  }

  private static ModelData build(Map<String, BlockState> materials, BlockState primary) {
    ModelData.Builder b = ModelData.builder();
    boolean any = false;

    if (COPYCATS_MATERIALS != null) {
      // 放一个不可变的副本
      b.with(COPYCATS_MATERIALS, Collections.unmodifiableMap(new HashMap<>(materials)));
      any = true;
    }

    if (primary != null) {
      if (CREATE_MATERIAL != null) {
        b.with(CREATE_MATERIAL, primary);
        any = true;
      }
      if (COPYCATS_MATERIAL != null) {
        b.with(COPYCATS_MATERIAL, primary);
        any = true;
      }
    }

    return any ? b.build() : ModelData.EMPTY;
  }
}
