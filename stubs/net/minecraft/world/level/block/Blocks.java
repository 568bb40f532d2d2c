// Stand-in for Minecraft 1.20.1's Blocks (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla blocks the mod names, taken from the block registry by id. */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = get("minecraft:air");
    /** STONE */
    public static final Block f_50069_ = get("minecraft:stone");
    /** GOLD_BLOCK */
    public static final Block f_50074_ = get("minecraft:gold_block");
    /** SMOOTH_STONE_SLAB */
    public static final Block f_50405_ = get("minecraft:smooth_stone_slab");
    /** GRAY_CONCRETE */
    public static final Block f_50497_ = get("minecraft:gray_concrete");
    /** LIGHT_GRAY_CONCRETE */
    public static final Block f_50498_ = get("minecraft:light_gray_concrete");
    /** BROWN_CONCRETE */
    public static final Block f_50502_ = get("minecraft:brown_concrete");
    /** BLACK_CONCRETE */
    public static final Block f_50505_ = get("minecraft:black_concrete");
    /** ORANGE_CONCRETE */
    public static final Block f_50543_ = get("minecraft:orange_concrete");
    /** STONE_STAIRS */
    public static final Block f_50635_ = get("minecraft:stone_stairs");
    /** OAK_PLANKS */
    public static final Block f_50705_ = get("minecraft:oak_planks");

    private Blocks() {
    }

    private static Block get(String id) {
        return BuiltInRegistries.f_256975_.m_255303_().lookup(new ResourceLocation(id))
            .orElseThrow(() -> new IllegalStateException("blocks.txt lacks " + id));
    }
}
