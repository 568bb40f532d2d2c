// Stand-in for Forge 1.20.1's IEventBus, built only for running the mod outside the game.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /**
     * Registers listeners: for an object, its non-static {@link SubscribeEvent} methods; for a
     * {@code Class}, its static ones.
     */
    void register(Object target);

    /**
     * Calls every listener whose parameter type accepts the event.
     * Returns whether the event was cancelled (never, since nothing here is cancellable).
     */
    boolean post(Event event);
}
