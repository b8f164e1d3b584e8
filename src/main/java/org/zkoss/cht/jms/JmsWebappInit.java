/*
 * Web app lifecycle hook. At startup it builds a JNDI context from the configured provider URL,
 * creates one publisher and one subscriber on it, and stores them as web app attributes for the
 * view models to use. At shutdown it closes whichever of the two is present.
 */
package org.zkoss.cht.jms;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppCleanup;
import org.zkoss.zk.ui.util.WebAppInit;

public class JmsWebappInit implements WebAppInit, WebAppCleanup {
	public void init(WebApp wapp) throws Exception {
		// set up jndi
		Properties env = new Properties();
		// weblogic
		env.put(Context.PROVIDER_URL, JmsManager.JMS_SERVER_URL);
		// Only the provider URL is set here; other JNDI settings such as the initial context
		// factory come from the environment.
		Context ctx = new InitialContext(env);
		// use the topic publisher on the same context as subscriber.
		wapp.setAttribute(JmsManager.JMS_TOPIC_PUBLISHER, JmsManager.getTopicPublisher(ctx));
		// The subscriber is created second, so any failure while building the publisher is printed
		// and does not stop the subscriber from being set up.
		wapp.setAttribute(JmsManager.JMS_TOPIC_SUBSCRIBER, JmsManager.getTopicSubscriber(ctx));
	}

	public void cleanup(WebApp wapp) throws Exception {
		JmsTopicPublisher sender = (JmsTopicPublisher) wapp.getAttribute(
				JmsManager.JMS_TOPIC_PUBLISHER);
		// Null checks cover an init that threw before storing the attribute.
		if (sender != null)
			sender.close();
		JmsTopicSubscriber receiver = (JmsTopicSubscriber) wapp.getAttribute(
				JmsManager.JMS_TOPIC_SUBSCRIBER);
		if (receiver != null)
			receiver.close();
	}

}
