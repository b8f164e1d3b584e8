/*
 * Shared constants and factory methods for the JMS setup: the web app attribute keys under which
 * the publisher and subscriber are stored, the JNDI names of the connection factory and topic, and
 * the provider URL.
 */
package org.zkoss.cht.jms;

import java.io.Serializable;

import javax.naming.Context;

public class JmsManager implements Serializable {
	private static final long serialVersionUID = 7175157385455224243L;

	public static final String JMS_TOPIC_PUBLISHER =
		"org.zkoss.zk.jms.topic.publisher";
	public static final String JMS_TOPIC_SUBSCRIBER =
		"org.zkoss.zk.jms.topic.subscriber";
	/**
	 * Read once when the class loads, from the system property jms.server.url, with the built-in
	 * value used when the property is unset.
	 */
	public static final String JMS_SERVER_URL =
		System.getProperty("jms.server.url", "t3://10.1.3.127:7004");
	public static final String JMS_FACTORY = "jms-ConnectionZK";
	public static final String JMS_TOPIC_NAME = "jms-TopicZK";

	/**
	 * Each call opens a new connection; nothing is cached here.
	 */
	public static JmsTopicPublisher getTopicPublisher(Context ctx) {
		return new JmsTopicPublisher(ctx);
	}
	public static JmsTopicSubscriber getTopicSubscriber(Context ctx) {
		return new JmsTopicSubscriber(ctx);
	}

}
