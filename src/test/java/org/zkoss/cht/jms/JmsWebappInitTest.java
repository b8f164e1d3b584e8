/*
 * Runs JmsWebappInit against a live broker reached through JNDI. After init, the publisher it
 * registered must deliver an Event to a separate subscriber. After cleanup, the connections held
 * by both the publisher and subscriber attributes must be closed. The WebApp is a proxy over a
 * plain map.
 */
package org.zkoss.cht.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnection;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;

public class JmsWebappInitTest {

	@Test
	public void initRegistersAConnectedPublisherAndCleanupClosesBoth() throws Exception {
		Map<String, Object> attributes = new HashMap<>();
		// setAttribute stores into the map, and every other method reads the map with its first
		// argument, so getAttribute acts as a real attribute store.
		WebApp wapp = (WebApp) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebApp.class},
				(proxy, method, args) -> method.getName().equals("setAttribute")
						? attributes.put((String) args[0], args[1]) : attributes.get(args[0]));
		JmsWebappInit listener = new JmsWebappInit();
		listener.init(wapp);

		Properties env = new Properties();
		env.put(Context.PROVIDER_URL, JmsManager.JMS_SERVER_URL);
		Context ctx = new InitialContext(env);
		TopicConnection tconn = ((TopicConnectionFactory) ctx.lookup(JmsManager.JMS_FACTORY)).createTopicConnection();
		try {
			TopicSession tsess = tconn.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
			// The subscriber exists and its connection is started before publishing, because a
			// non-durable topic subscriber gets only messages sent while it exists, and delivery
			// waits for start.
			TopicSubscriber consumer = tsess.createSubscriber((Topic) ctx.lookup(JmsManager.JMS_TOPIC_NAME));
			tconn.start();
			((JmsTopicPublisher) wapp.getAttribute(JmsManager.JMS_TOPIC_PUBLISHER)).publish(new Event("onChat", null, "hello"));
			// receive answers null after five seconds without a message, which makes the next line
			// fail.
			ObjectMessage msg = (ObjectMessage) consumer.receive(5000);
			assertEquals("hello", ((Event) msg.getObject()).getData());
		} finally {
			tconn.close();
		}

		listener.cleanup(wapp);
		for (String name : new String[] {JmsManager.JMS_TOPIC_PUBLISHER, JmsManager.JMS_TOPIC_SUBSCRIBER}) {
			Object client = wapp.getAttribute(name);
			// tconn is read by reflection from each client; the attribute name is the failure
			// message, showing which client stayed open.
			Field connection = client.getClass().getDeclaredField("tconn");
			connection.setAccessible(true);
			assertTrue(((ActiveMQConnection) connection.get(client)).isClosed(), name);
		}
	}
}
