// Stand-in for Minecraft 1.20.1's Component (SRG names), built only for running the mod outside the game.
package net.minecraft.network.chat;

/** Text component; there are no styles or translations here. */
public interface Component {

    /** Plain text; for a translatable component the key, since no translations are loaded. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key);
    }
}
