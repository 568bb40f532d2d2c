// Stand-in for Minecraft 1.20.1's CompoundTag (SRG names), built only for running the mod outside the game.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * NBT compound backed by a HashMap. Typed getters return 0 / "" / an empty value when the key is
 * missing or holds another type. toString() is SNBT with sorted keys.
 */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    final Map<String, Tag> tags = new HashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    /** copy: deep copy. */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put: stores the tag itself (no copy), returns the previous one. */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    /** putByte */
    public void m_128344_(String key, byte v) {
        tags.put(key, new ByteTag(v));
    }

    /** putInt */
    public void m_128405_(String key, int v) {
        tags.put(key, new IntTag(v));
    }

    /** putLong */
    public void m_128356_(String key, long v) {
        tags.put(key, new LongTag(v));
    }

    /** putFloat */
    public void m_128350_(String key, float v) {
        tags.put(key, new FloatTag(v));
    }

    /** putDouble */
    public void m_128347_(String key, double v) {
        tags.put(key, new DoubleTag(v));
    }

    /** putString (null value -> NullPointerException) */
    public void m_128359_(String key, String v) {
        tags.put(key, new StringTag(Objects.requireNonNull(v)));
    }

    /** putByteArray: wraps the same array. */
    public void m_128382_(String key, byte[] v) {
        tags.put(key, new ByteArrayTag(v));
    }

    /** putIntArray: wraps the same array. */
    public void m_128385_(String key, int[] v) {
        tags.put(key, new IntArrayTag(v));
    }

    /** putUUID: int[4] {msb>>>32, msb, lsb>>>32, lsb}. */
    public void m_128362_(String key, UUID id) {
        long msb = id.getMostSignificantBits();
        long lsb = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (msb >> 32), (int) msb, (int) (lsb >> 32), (int) lsb}));
    }

    /** hasUUID: the value is an int[] of length 4. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.value.length == 4;
    }

    /** getUUID: decodes putUUID's layout; IllegalArgumentException for anything but int[4]. */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag t)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int[], but found " + tags.get(key));
        }
        int[] a = t.value;
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** contains(key): present with any type. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): stored type equals {@code type}; 99 matches any number type (1..6). */
    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    /** getTagType: stored type id, 0 if absent. */
    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.m_7060_();
    }

    /** getAllKeys: live key set. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** getByte */
    public byte m_128445_(String key) {
        return tags.get(key) instanceof NumericTag n ? (byte) n.asInt() : 0;
    }

    /** getInt: long keeps its low 32 bits, float/double are floored. */
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.asInt() : 0;
    }

    /** getLong: double is floored, float is cast. */
    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.asLong() : 0L;
    }

    /** getFloat */
    public float m_128457_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number().floatValue() : 0f;
    }

    /** getDouble */
    public double m_128459_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number().doubleValue() : 0.0;
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    /** getByteArray: the stored array itself. */
    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.value : new byte[0];
    }

    /** getIntArray: the stored array itself. */
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.value : new int[0];
    }

    /** getCompound: the stored compound, else a new empty one (not inserted). */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the stored list if empty or of element type {@code elemType}, else a new empty list. */
    public ListTag m_128437_(String key, int elemType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.type == elemType)) return l;
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String k : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(tags.get(k));
        }
        return sb.append('}').toString();
    }
}
