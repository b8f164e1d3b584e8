/*
 * Checks that a ClusterViewModel still publishes a chat event after a round trip through Java
 * serialization, which stands for a session moving to another node. Dynamic proxies chain the
 * current Execution to a Session and then a WebApp. That WebApp's getAttribute hands back a
 * JmsTopicPublisher that only records events, so no broker is needed.
 */
package org.zkoss.cht.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Textbox;

public class ClusterViewModelTest {

	@Test
	public void sendAfterSessionFailoverStillPublishes() throws Exception {
		List<Event> sent = new ArrayList<>();
		// Overriding init and publish keeps this publisher off any JMS connection; publish only
		// appends to sent, which the assertions read.
		JmsTopicPublisher publisher = new JmsTopicPublisher(null) {
			public void init(Context ctx) {
			}

			public void publish(Event event) {
				sent.add(event);
			}
		};
		WebApp wapp = (WebApp) answering(WebApp.class, "getAttribute", publisher);
		Session sess = (Session) answering(Session.class, "getWebApp", wapp);
		Execution exec = (Execution) answering(Execution.class, "getSession", sess);

		ClusterViewModel vm = new ClusterViewModel();
		Field field = ClusterViewModel.class.getDeclaredField("wapp");
		field.setAccessible(true);
		// The field is set by reflection so the model being serialized already holds the web app
		// proxy.
		field.set(vm, wapp);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(vm);
		}
		vm = (ClusterViewModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		Textbox tbx = new Textbox("after failover");
		// cmd runs with this Execution as current, so a lookup through the current execution
		// reaches wapp and its publisher; the finally clears it so later tests see no stale
		// execution.
		ExecutionsCtrl.setCurrent(exec);
		try {
			vm.cmd(tbx);
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}
		assertEquals(1, sent.size());
		assertEquals("after failover", sent.get(0).getData());
	}

	/** An object of type whose method named answers result; its other methods answer null. */
	private static Object answering(Class<?> type, String method, Object result) {
		// Any call to a method with that name answers result whatever its arguments; a method
		// returning a primitive would throw on the null answer, because null cannot be unboxed.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, called, args) -> called.getName().equals(method) ? result : null);
	}
}
