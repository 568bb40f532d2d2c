/*
 * Turns a block reference typed as text into a matcher and tests block states against it. parse
 * accepts either an SNBT compound carrying a Name or id string plus optional Properties, or a bare
 * block id; any failure returns null instead of throwing. matches checks the block first, then
 * each listed property by its value name, ignoring case. matchesAny applies that to a shape state
 * plus a map of material states, and describe renders the matcher back as text.
 */
package com.yourname.aipreview.client;

import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * 方块块态匹配器（支持 NBT 片段 与 方块 ID）。
 */
public final class BlockNbtMatcher {
  private final Block block;
  /**
   * Set to null rather than an empty compound when no property constraints were given.
   */
  private final CompoundTag props; // 允许为空

  private BlockNbtMatcher(Block block, CompoundTag props) {
    this.block = block;
    this.props = props;
  }

  /**
   * Returns null for null, blank, unparsable or unknown input, so callers must null-check the
   * result.
   */
  public static BlockNbtMatcher parse(String raw) {
    if (raw == null) return null;
    String s = raw.trim();
    if (s.isEmpty()) return null;
    try {
      if (s.startsWith("{")) {
        CompoundTag tag = TagParser.m_129359_(s);
        // 8 = 字符串标签，10 = 复合标签
        String name = tag.m_128425_("Name", 8) ? tag.m_128461_("Name") : (tag.m_128425_("id", 8) ? tag.m_128461_("id") : "");
        if (name.isBlank()) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(name);
        if (rl == null) return null;
        Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
        // A lookup giving null or Blocks.f_50016_ counts as not found, so that block can never be
        // matched.
        if (b == null || b == Blocks.f_50016_) return null;
        CompoundTag p = tag.m_128425_("Properties", 10) ? tag.m_128469_("Properties") : null;
        return new BlockNbtMatcher(b, (p == null || p.m_128456_()) ? null : p);
      } else {
        // Example: "stone" becomes "minecraft:stone", and "Create:Shaft" keeps its namespace but
        // is lowercased to "create:shaft" below; the SNBT branch does not lowercase Name.
        if (!s.contains(":")) s = "minecraft:" + s;
        ResourceLocation rl = ResourceLocation.m_135820_(s.toLowerCase(Locale.ROOT));
        if (rl == null) return null;
        Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
        if (b == null || b == Blocks.f_50016_) return null;
        return new BlockNbtMatcher(b, null);
      }
    } catch (Exception ignored) { return null; }
  }

  @SuppressWarnings({"rawtypes","unchecked"})
  public boolean matches(BlockState state) {
    if (state == null || state.m_60795_()) return false;
    if (state.m_60734_() != block) return false;
    if (props == null || props.m_128456_()) return true;
    // Every listed key must exist on the state and match; a key the block lacks fails the match
    // rather than being ignored. Example: Properties {powered:1b} on a BooleanProperty yields want
    // "true", compared against the state's own value name.
    for (String key : props.m_128431_()) {
      Property<?> prop = findProp(state, key);
      if (prop == null) return false;
      // SNBT reads a bare number as a number tag and true/false as the bytes 1/0.
      String want = !props.m_128425_(key, 99) ? props.m_128461_(key)
          : prop instanceof BooleanProperty ? String.valueOf(props.m_128451_(key) != 0)
          : String.valueOf(props.m_128451_(key));
      String have = getName((Property) prop, state.m_61143_((Property) prop));
      if (!want.equalsIgnoreCase(have)) return false;
    }
    return true;
  }

  /**
   * True if the shape or any material value matches; a null or empty map checks only the shape.
   */
  public boolean matchesAny(BlockState shape, Map<String, BlockState> materials) {
    if (matches(shape)) return true;
    if (materials == null || materials.isEmpty()) return false;
    for (BlockState m : materials.values()) if (matches(m)) return true;
    return false;
  }

  public String describe() {
    ResourceLocation rl = BuiltInRegistries.f_256975_.m_7981_(block);
    String id = rl == null ? "?" : rl.toString();
    if (props == null || props.m_128456_()) return id;
    return id + props.toString();
  }

  private static Property<?> findProp(BlockState state, String name) {
    for (Property<?> p : state.m_61147_()) if (p.m_61708_().equals(name)) return p;
    return null;
  }

  private static String getName(Property prop, Object val) {
    return prop.m_6940_((Comparable) val);
  }
}
