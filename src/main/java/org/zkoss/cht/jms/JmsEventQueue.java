/*
 * Serializable holder that pairs an event queue with an event; it only keeps the two references
 * given to the constructor or setters.
 */
package org.zkoss.cht.jms;

import java.io.Serializable;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;

public class JmsEventQueue implements Serializable {
	private static final long serialVersionUID = -5167837306627260599L;
	private EventQueue<Event> eventQueue;
	private Event event;
	public JmsEventQueue (EventQueue<Event> eq, Event evt){
		eventQueue = eq;
		event = evt;
	}
	public EventQueue<Event> getEventQueue() {
		return eventQueue;
	}
	public void setEventQueue(EventQueue<Event> eventQueue) {
		this.eventQueue = eventQueue;
	}
	public Event getEvent() {
		return event;
	}
	public void setEvent(Event event) {
		this.event = event;
	}
}
