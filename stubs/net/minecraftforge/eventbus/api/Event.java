// Stand-in for Forge 1.20.1's Event, built only for running the mod outside the game.
package net.minecraftforge.eventbus.api;

/** Base class of everything posted on an {@link IEventBus}. */
public class Event {
    public Event() {
    }
}
