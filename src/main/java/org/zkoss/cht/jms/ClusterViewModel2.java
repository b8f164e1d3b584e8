/*
 * Same chat view as the JMS variant, but it uses a ZK event queue named "chat" in session scope
 * instead of a JMS topic. afterCompose looks up the queue and subscribes a listener that appends
 * each message as a label; cmd looks up the same queue and publishes the typed text. Both lookups
 * pass true, so whichever runs first creates the queue.
 */
package org.zkoss.cht.jms;

import java.io.Serializable;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

public class ClusterViewModel2 implements Serializable {
	private static final long serialVersionUID = -4444519251726836258L;

	@Wire("#inf")
	private Vlayout inf;

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		Selectors.wireComponents(view, this, false);

		// subscribe to Clustered EventQueue
		SerializableEventListener<Event> listener = new SerializableEventListener<Event>() {
			private static final long serialVersionUID = 455154461254970666L;

			public void onEvent(Event event) throws Exception {
				String data = (String) event.getData();
				print(data);
			}
		};
		// Session scope limits delivery to views in the same session; true creates the queue if it
		// does not exist yet.
		EventQueue<Event> eq = EventQueues.lookup("chat", "session", true);
		System.out.println("subscribe eventqueue: " + eq);
		eq.subscribe(listener);
	}

	@Command
	public void cmd(@BindingParam("comp") Textbox tbx) {
		String text = tbx.getValue();
		// Empty text is skipped, so nothing is published and the textbox keeps its value.
		if (text.length() > 0) {
			tbx.setValue(""); // reset the textbox
			// publish to clustered EventQueue
			EventQueues.lookup("chat", "session", true).publish(
					new Event("onChat", null, text));
		}
	}

	private void print(String msg) {
		new Label(msg).setParent(inf);
	}

}
