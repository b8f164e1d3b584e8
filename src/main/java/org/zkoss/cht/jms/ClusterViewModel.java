/*
 * Chat view model that relays text through a JMS topic: the command publishes the textbox text
 * with the publisher stored on the web app, and afterCompose hands a listener to the
 * web-app-scoped subscriber so each delivered event adds a label to the wired layout. Both objects
 * are read from web app attributes, and if one is missing the action only prints a failure line.
 */
package org.zkoss.cht.jms;

import java.io.Serializable;

import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.select.annotation.WireVariable;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

public class ClusterViewModel implements Serializable {
	private static final long serialVersionUID = -8817934830745480928L;

	@Wire("#inf")
	private Vlayout inf;

	@WireVariable
	private transient WebApp wapp;

	@WireVariable
	private Session sess;

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		// Wiring must happen before any event arrives, because print appends to inf.
		Selectors.wireComponents(view, this, false);

		// subscribe to JMS
		SerializableEventListener<Event> listener = new SerializableEventListener<Event>() {
			private static final long serialVersionUID = -7465257107640874986L;

			public void onEvent(Event event) throws Exception {
				// The data is the plain text that cmd puts into the published event.
				String data = (String) event.getData();
				print(data);
			}
		};

		if (wapp == null)
			wapp = Executions.getCurrent().getSession().getWebApp();

		JmsTopicSubscriber subscriber = (JmsTopicSubscriber) wapp
				.getAttribute(JmsManager.JMS_TOPIC_SUBSCRIBER);

		if (subscriber != null)
			subscriber.subscribe(listener);
		else
			System.out.println("JMS subscribe failed");
	}

	@Command
	public void cmd(@BindingParam("comp") Textbox tbx) {
		String text = tbx.getValue();
		// Empty input publishes nothing and leaves the textbox unchanged.
		if (text.length() > 0) {
			tbx.setValue(""); // reset the textbox
			// publish to JMS
			if (wapp == null)
				wapp = Executions.getCurrent().getSession().getWebApp();
			JmsTopicPublisher publisher = (JmsTopicPublisher) wapp
					.getAttribute(JmsManager.JMS_TOPIC_PUBLISHER);
			if (publisher != null)
				publisher.publish(new Event("onChat", null, text));
			else
				System.out.println("JMS publish failed");
		}
	}

	private void print(String msg) {
		new Label(msg).setParent(inf);
	}

}
