// Stand-in for Minecraft 1.20.1's BlockEntityType, built only for running the mod outside the game.
package net.minecraft.world.level.block.entity;

/** A block entity type; instances are registered by id in BuiltInRegistries.f_257049_ from blocks.txt. */
public class BlockEntityType<T extends BlockEntity> {
    /** Stand-in constructor (used by BuiltInRegistries when loading blocks.txt). */
    public BlockEntityType() {
    }
}
