// Stand-in for Minecraft 1.20.1's NbtUtils (SRG names), built only for running the mod outside the game.
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Block states as {Name:"ns:path", Properties:{prop:"value",...}}. */
public final class NbtUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(NbtUtils.class);

    private NbtUtils() {
    }

    /** writeBlockState: Name, plus Properties (all strings) when the state has any. */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        if (!state.m_61147_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Property<?> p : state.m_61147_()) props.m_128359_(p.m_61708_(), valueName(state, p));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /**
     * readBlockState: no string Name -> air; an invalid Name throws ResourceLocationException;
     * an unknown id -> air; unknown property keys are skipped, unparsable values logged and skipped.
     */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        Optional<Block> block = blocks.lookup(new ResourceLocation(tag.m_128461_("Name")));
        if (block.isEmpty()) return Blocks.f_50016_.m_49966_();
        BlockState state = block.get().m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String key : props.m_128431_()) {
                for (Property<?> p : state.m_61147_()) {
                    if (p.m_61708_().equals(key)) state = withValue(state, p, key, props.m_128461_(key), tag);
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> p) {
        return p.m_6940_(state.m_61143_(p));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String key,
                                                                  String value, CompoundTag tag) {
        Optional<T> v = p.m_6215_(value);
        if (v.isPresent()) return state.m_61124_(p, v.get());
        LOGGER.warn("Unable to read property: {} with value: {} for blockstate: {}", key, value, tag);
        return state;
    }
}
