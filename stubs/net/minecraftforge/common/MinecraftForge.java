// Stand-in for Forge 1.20.1's MinecraftForge, built only for running the mod outside the game.
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
    /** The game event bus. */
    public static final IEventBus EVENT_BUS = new ReflectionEventBus();

    private MinecraftForge() {
    }

    /** Reflection-based bus: listeners are annotated methods taking one Event subtype. */
    private static final class ReflectionEventBus implements IEventBus {
        private record Listener(Object owner, Method method, Class<?> eventType) {
        }

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            boolean isClass = target instanceof Class<?>;
            Class<?> type = isClass ? (Class<?>) target : target.getClass();
            Object owner = isClass ? null : target;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (!m.isAnnotationPresent(SubscribeEvent.class)
                            || Modifier.isStatic(m.getModifiers()) != isClass) {
                        continue;
                    }
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                        throw new IllegalArgumentException("@SubscribeEvent method " + m
                                + " must take exactly one Event parameter");
                    }
                    m.setAccessible(true);
                    listeners.add(new Listener(owner, m, params[0]));
                }
            }
        }

        @Override
        public boolean post(Event event) {
            // Listeners run in the order they were registered in this stub, whereas Forge's bus
            // orders them by EventPriority first.
            for (Listener l : listeners) {
                if (!l.eventType().isAssignableFrom(event.getClass())) {
                    continue;
                }
                try {
                    l.method().invoke(l.owner(), event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error err) throw err;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // This stub always returns false, unlike Forge's bus, which returns true when a
            // cancellable event was cancelled.
            return false;
        }
    }
}
