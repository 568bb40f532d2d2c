// Stand-in for Create Big Cannons' BlockArmorPropertiesHandler, built only for running the mod outside the game.
package rbasamoyai.createbigcannons.block_armor_properties;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockArmorPropertiesHandler {
    /**
     * No datapack entries exist here, so every block uses this fallback: hardness is the block's
     * destroy time, toughness its explosion resistance.
     */
    private static final BlockArmorPropertiesProvider FALLBACK = new BlockArmorPropertiesProvider() {
        @Override
        public double hardness(Level level, BlockState state, BlockPos pos, boolean recurse) {
            return state.m_60800_(level != null ? level : EmptyBlockGetter.INSTANCE, pos);
        }

        @Override
        public double toughness(Level level, BlockState state, BlockPos pos, boolean recurse) {
            return state.m_60734_().m_7325_();
        }
    };

    private BlockArmorPropertiesHandler() {
    }

    /** The armour properties provider for the state; never null. */
    public static BlockArmorPropertiesProvider getProperties(BlockState state) {
        Objects.requireNonNull(state, "state");
        return FALLBACK;
    }
}
