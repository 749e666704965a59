/*
 * Receives each event that EventBusHandler posts, as an id and its text.
 */
package Utility.EventBus;

public interface EventBusListener {
	void onEvent(String id, String event);
}
