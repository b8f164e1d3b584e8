/*
 * Wraps a JMS topic publisher. init looks up the connection factory and topic by the JNDI names in
 * JmsManager, then opens a connection, a non-transacted auto-acknowledge session and a publisher,
 * and starts the connection. publish sends an event as an ObjectMessage, and close releases the
 * resources. A failure in init is only printed, so fields after the failing step stay null.
 */
package org.zkoss.cht.jms;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.NamingException;

import org.zkoss.zk.ui.event.Event;

public class JmsTopicPublisher implements Serializable {
	private static final long serialVersionUID = 4678355704224658557L;
	private TopicConnectionFactory tconnFactory;
	private TopicConnection tconn;
	private TopicSession tsess;
	private Topic topic;
	private TopicPublisher tpublisher;

	public JmsTopicPublisher(Context ctx) {
		init(ctx);
	}

	public void init(Context ctx) {
		try {
			// connection factory
			tconnFactory = (TopicConnectionFactory) ctx
					.lookup(JmsManager.JMS_FACTORY);
			// topic connection
			tconn = tconnFactory.createTopicConnection();
			// topic session
			tsess = tconn.createTopicSession(false,
					TopicSession.AUTO_ACKNOWLEDGE);
			// topic
			topic = (Topic) ctx.lookup(JmsManager.JMS_TOPIC_NAME);
			// topic sender
			tpublisher = tsess.createPublisher(topic);
			tconn.start();
		} catch (JMSException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because one instance is shared through a web app attribute, and a JMS session
	 * must not be used by several threads at once.
	 */
	public synchronized void publish(Event event) {
		try {
			// The whole ZK event is serialized into the message, so its data must be serializable;
			// here it is a String.
			tpublisher.publish(tsess.createObjectMessage(event));
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes from the innermost object outward; if one close throws, the later ones are skipped.
	 */
	public void close() {
		try {
			tpublisher.close();
			tsess.close();
			tconn.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

}
