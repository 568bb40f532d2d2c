// Stand-in for Minecraft 1.20.1's StringTag, built only for running the mod outside the game.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    final String value;

    StringTag(String value) {
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && value.equals(s.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * SNBT string literal: double quotes, or single quotes when a '"' comes before any '\''.
     * Backslashes and the chosen quote are escaped with a backslash.
     */
    static String quote(String s) {
        int dq = s.indexOf('"');
        int sq = s.indexOf('\'');
        char q = dq >= 0 && (sq < 0 || dq < sq) ? '\'' : '"';
        StringBuilder sb = new StringBuilder(s.length() + 2).append(q);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == q) sb.append('\\');
            sb.append(c);
        }
        return sb.append(q).toString();
    }
}
