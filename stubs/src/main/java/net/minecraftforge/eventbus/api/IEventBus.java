// Stand-in for Forge 47's IEventBus: register takes an object's or a class's @SubscribeEvent methods
// (static ones for a class); post calls each listener whose event type the event is an instance of.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public interface IEventBus {
    void register(Object target);

    boolean post(Event event);

    static IEventBus create() {
        return new IEventBus() {
            private final List<Object[]> listeners = new ArrayList<>();

            @Override
            public void register(Object target) {
                boolean isClass = target instanceof Class<?>;
                Class<?> type = isClass ? (Class<?>) target : target.getClass();
                for (Method method : type.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(SubscribeEvent.class)
                            || Modifier.isStatic(method.getModifiers()) != isClass
                            || method.getParameterCount() != 1) continue;
                    method.setAccessible(true);
                    listeners.add(new Object[] {isClass ? null : target, method});
                }
            }

            @Override
            public boolean post(Event event) {
                // Listeners run in registration order here, while Forge's bus orders them by
                // EventPriority first.
                for (Object[] listener : List.copyOf(listeners)) {
                    Method method = (Method) listener[1];
                    if (!method.getParameterTypes()[0].isInstance(event)) continue;
                    try {
                        method.invoke(listener[0], event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException("Listener " + method + " failed", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Always false here, with no cancelling, while Forge's post returns true when a
                // cancelable event was cancelled.
                return false;
            }
        };
    }
}
