/*
 * Supplies Create-specific render decisions plus the virtual model data defined by Flywheel's
 * ModelUtil, looked up reflectively once at class load. If VIRTUAL_DATA is missing but
 * VIRTUAL_PROPERTY exists, equivalent data is built with the property set to true; if neither is
 * found, isAvailable is false and virtualData returns ModelData.EMPTY. The predicates recognise
 * Create blocks by registry namespace, then decide whether a state needs virtual data or must be
 * drawn from its baked model.
 */
package com.yourname.aipreview.client;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

/**
 * Create 预览（Forge）模型数据封装。
 */
public final class CreatePreviewModelData {

  /** 传给 Create 渲染器/静态模型的特殊 ModelData。 */
  private static final ModelData VIRTUAL_DATA;
  /** ModelProperty<Boolean> VIRTUAL_PROPERTY（若存在）。 */
  private static final ModelProperty<Boolean> VIRTUAL_PROPERTY;

  static {
    ModelData virtual = null;
    ModelProperty<Boolean> prop = null;
    try {
      Class<?> c = Class.forName("com.jozufozu.flywheel.core.model.ModelUtil");
      try {
        Object v = c.getField("VIRTUAL_DATA").get(null);
        if (v instanceof ModelData md) virtual = md;
      } catch (Throwable ignored) {}
      try {
        Object v = c.getField("VIRTUAL_PROPERTY").get(null);
        if (v instanceof ModelProperty<?> mp) {
          @SuppressWarnings("unchecked")
          ModelProperty<Boolean> cast = (ModelProperty<Boolean>) mp;
          prop = cast;
        }
      } catch (Throwable ignored) {}
    } catch (Throwable ignored) {}

    // Prefers the library's own instance, building one only when just the property is exposed.
    if (virtual == null && prop != null) {
      virtual = ModelData.builder().with(prop, Boolean.TRUE).build();
    }
    VIRTUAL_DATA = virtual;
    VIRTUAL_PROPERTY = prop;
  }

  private CreatePreviewModelData() {}

  public static boolean isAvailable() {
    return VIRTUAL_DATA != null;
  }

  public static boolean isCreateBlock(BlockState state) {
    if (state == null || state.m_60795_()) return false;
    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
    if (id == null) return false;
    return "create".equals(id.m_135827_());
  }

  /**
   * 是否需要给 ModelData 注入 virtual=TRUE。
   *
   * <ul>
   *   <li>IRotate 动力方块需要；</li>
   *   <li>常见动力件名（cogwheel/shaft/encased）也需要；</li>
   *   <li>gantry 除外。</li>
   * </ul>
   */
  public static boolean needsVirtualModelData(BlockState state) {
    if (!isCreateBlock(state)) return false;
    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
    if (id == null) return false;
    String p = id.m_135815_().toLowerCase(Locale.ROOT);
    // Gantry paths are excluded before the IRotate check, so they return false even if the block
    // implements it.
    if (p.contains("gantry")) return false;

    // If IRotate cannot be loaded, the decision falls through to the name list.
    try {
      Class<?> irotate = Class.forName("com.simibubi.create.content.kinetics.base.IRotate");
      if (irotate.isInstance(state.m_60734_())) return true;
    } catch (Throwable ignored) {}

    // Example: "andesite_encased_shaft" matches through contains, while shaft, cogwheel and
    // large_cogwheel must match exactly.
    return p.equals("shaft")
      || p.equals("cogwheel")
      || p.equals("large_cogwheel")
      || p.contains("encased_shaft")
      || p.contains("encased_cogwheel")
      || p.contains("metal_girder_encased_shaft");
  }

  /** 渲染形状既非 MODEL 也非 INVISIBLE 的 Create 方块强制使用 baked model。 */
  public static boolean forceBakedModel(BlockState state) {
    if (!isCreateBlock(state)) return false;
    RenderShape shape = state.m_60799_();
    return shape != RenderShape.MODEL && shape != RenderShape.INVISIBLE;
  }

  public static ModelData virtualData() {
    return VIRTUAL_DATA != null ? VIRTUAL_DATA : ModelData.EMPTY;
  }
}
