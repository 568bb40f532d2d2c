// Stand-in for Minecraft 1.20.1's BlockEntity (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity whose saved data is one compound tag the host fills through
 * {@link #getPersistentData()} (concrete here; vanilla's class is abstract).
 */
public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag data = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    /** saveWithoutMetadata: a copy of the saved data, without id/x/y/z. */
    public final CompoundTag m_187482_() {
        return data.m_6426_();
    }

    /** getType */
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return pos;
    }

    /** getBlockState */
    public BlockState m_58900_() {
        return state;
    }

    /** Stand-in only: the live data tag that m_187482_ copies. */
    public CompoundTag getPersistentData() {
        return data;
    }
}
