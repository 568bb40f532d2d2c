// Stand-in helper for Minecraft 1.20.1's NBT classes, built only for running the mod outside the game.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagType;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.ShortBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

/** Converts between adventure-nbt tags (which do the binary and SNBT parsing) and the stand-in tags. */
final class AdventureNbt {
    private static final BinaryTagType<?>[] TYPES = {
        BinaryTagTypes.END, BinaryTagTypes.BYTE, BinaryTagTypes.SHORT, BinaryTagTypes.INT, BinaryTagTypes.LONG,
        BinaryTagTypes.FLOAT, BinaryTagTypes.DOUBLE, BinaryTagTypes.BYTE_ARRAY, BinaryTagTypes.STRING,
        BinaryTagTypes.LIST, BinaryTagTypes.COMPOUND, BinaryTagTypes.INT_ARRAY, BinaryTagTypes.LONG_ARRAY};

    private AdventureNbt() {
    }

    static CompoundTag fromAdventure(CompoundBinaryTag in) {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<String, ? extends BinaryTag> e : in) out.tags.put(e.getKey(), fromAdventure(e.getValue()));
        return out;
    }

    static Tag fromAdventure(BinaryTag in) {
        return switch (in.type().id()) {
            case 1 -> new ByteTag(((ByteBinaryTag) in).value());
            case 2 -> new ShortTag(((ShortBinaryTag) in).value());
            case 3 -> new IntTag(((IntBinaryTag) in).value());
            case 4 -> new LongTag(((LongBinaryTag) in).value());
            case 5 -> new FloatTag(((FloatBinaryTag) in).value());
            case 6 -> new DoubleTag(((DoubleBinaryTag) in).value());
            case 7 -> new ByteArrayTag(((ByteArrayBinaryTag) in).value());
            case 8 -> new StringTag(((StringBinaryTag) in).value());
            case 9 -> {
                ListTag list = new ListTag();
                for (BinaryTag t : (ListBinaryTag) in) list.add(fromAdventure(t));
                yield list;
            }
            case 10 -> fromAdventure((CompoundBinaryTag) in);
            case 11 -> new IntArrayTag(((IntArrayBinaryTag) in).value());
            case 12 -> new LongArrayTag(((LongArrayBinaryTag) in).value());
            default -> throw new IllegalArgumentException("Unsupported NBT type " + in.type().id());
        };
    }

    static CompoundBinaryTag toAdventure(CompoundTag in) {
        CompoundBinaryTag.Builder b = CompoundBinaryTag.builder();
        in.tags.forEach((k, v) -> b.put(k, toAdventure(v)));
        return b.build();
    }

    static BinaryTag toAdventure(Tag in) {
        if (in instanceof ByteTag t) return ByteBinaryTag.byteBinaryTag(t.value);
        if (in instanceof ShortTag t) return ShortBinaryTag.shortBinaryTag(t.value);
        if (in instanceof IntTag t) return IntBinaryTag.intBinaryTag(t.value);
        if (in instanceof LongTag t) return LongBinaryTag.longBinaryTag(t.value);
        if (in instanceof FloatTag t) return FloatBinaryTag.floatBinaryTag(t.value);
        if (in instanceof DoubleTag t) return DoubleBinaryTag.doubleBinaryTag(t.value);
        if (in instanceof ByteArrayTag t) return ByteArrayBinaryTag.byteArrayBinaryTag(t.value);
        if (in instanceof StringTag t) return StringBinaryTag.stringBinaryTag(t.value);
        if (in instanceof IntArrayTag t) return IntArrayBinaryTag.intArrayBinaryTag(t.value);
        if (in instanceof LongArrayTag t) return LongArrayBinaryTag.longArrayBinaryTag(t.value);
        if (in instanceof CompoundTag t) return toAdventure(t);
        if (in instanceof ListTag t) {
            List<BinaryTag> items = new ArrayList<>(t.size());
            for (Tag e : t) items.add(toAdventure(e));
            return ListBinaryTag.listBinaryTag(TYPES[t.type], items);
        }
        throw new IllegalArgumentException("Unsupported tag " + in.getClass().getName());
    }
}
