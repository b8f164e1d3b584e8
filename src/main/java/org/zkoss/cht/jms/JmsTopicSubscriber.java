/*
 * Bridges the JMS topic into ZK: the constructor connects the same way the publisher does,
 * registers this object as the message listener, and starts the connection. Each ObjectMessage is
 * unwrapped into a ZK event and republished on the application-scoped "chat" queue. Until
 * subscribe has been called, eq is null and incoming messages are not forwarded.
 */
package org.zkoss.cht.jms;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.NamingException;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.SerializableEventListener;

public class JmsTopicSubscriber implements MessageListener, Serializable {
	private static final long serialVersionUID = -2089239689403719746L;
	private TopicConnectionFactory tconnFactory;
	private TopicConnection tconn;
	private TopicSession tsess;
	private Topic topic;
	private TopicSubscriber tsubscriber;
	/**
	 * Set by subscribe; later calls look up the same application queue again and add another
	 * listener to it.
	 */
	private EventQueue<Event> eq; 

	public JmsTopicSubscriber(Context ctx) {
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
			// topic receiver
			tsubscriber = tsess.createSubscriber(topic);
			// set receiver to listen on Message arrivals
			tsubscriber.setMessageListener(this);
			// Started only after the listener is set, so no message is delivered before onMessage
			// is in place.
			tconn.start();
		} catch (JMSException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		}
		
	}

	public void onMessage(Message msg) {
		try {
			// Other message types are ignored.
			if (msg instanceof ObjectMessage) {
				ObjectMessage objMsg = (ObjectMessage) msg;
				if (eq != null)
					eq.publish((Event)objMsg.getObject());
				msg.acknowledge();
			}
		} catch (Exception e) {
			// Any failure, including a payload that is not an Event, is printed and swallowed so
			// the listener keeps running.
			e.printStackTrace();
		}
	}
	
	public void subscribe(SerializableEventListener<Event> listener) {
		// Application scope means every view on this server that subscribes receives each JMS
		// message, e.g. three open chat pages each get one label per message.
		eq = EventQueues.lookup("chat", EventQueues.APPLICATION, true);
		eq.subscribe(listener);
	}

	public void close() {
		try {
			tsubscriber.close();
			tsess.close();
			tconn.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

}
