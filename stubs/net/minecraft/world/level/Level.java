// Stand-in for Minecraft 1.20.1's Level (SRG names), built only for running the mod outside the game.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.HashMap;
import java.util.Map;

/**
 * A world whose blocks and block entities all sit in memory, filled by the host through
 * setBlock / setBlockEntity. There is no build-height limit and no chunk loading.
 */
public abstract class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    /** getBlockState: the state at pos, AIR where nothing was set. */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** getBlockEntity: the block entity at pos, or null. */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** getChunk: every chunk is always loaded here, so there is nothing to do. */
    public void m_6325_(int chunkX, int chunkZ) {
    }

    /** getServer: the owning server, null on the client. */
    public abstract MinecraftServer m_7654_();

    /** Stand-in host setter: sets the state at pos (air clears it). Block entities are left alone. */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state == null || state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    /** Stand-in host setter: puts the block entity at its own position, replacing any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }
}
