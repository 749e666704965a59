package Utility.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every registered listener. The serial reader thread posts while windows add
 * and remove themselves, so the list is copy-on-write.
 */
public class EventBusHandler {
	private static final List<EventBusListener> listeners = new CopyOnWriteArrayList<>();

	public static void addListener(EventBusListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(EventBusListener listener) {
		listeners.remove(listener);
	}

	public static void callEvent(Class<?> from, String id, String event) {
		System.out.println("Event " + id + " from " + from.getSimpleName());
		for (EventBusListener listener : listeners) {
			listener.onEvent(id, event);
		}
	}
}
