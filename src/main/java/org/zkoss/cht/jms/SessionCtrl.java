/*
 * Composer that shows session attribute storage. Clicking btnClickme stores the textbox value
 * under the session attribute "test" and relabels the button. Clicking btnEcho reads that value
 * back into the label and restores the button label. Fields are wired to components by matching
 * id.
 */
package org.zkoss.cht.jms;

import java.util.Objects;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SessionCtrl extends SelectorComposer<Window> {
	private static final long serialVersionUID = 1523002931369767126L;

	@Wire
	private Button btnClickme;
	
	@Wire
	private Textbox textbox;
	
	@Wire
	private Label label;
	
	@Override
	public void doAfterCompose(Window win) throws Exception {
		// Only delegates to the superclass, which wires the annotated fields and listeners.
		super.doAfterCompose(win);
	}
	
	@Listen("onClick=#btnClickme")
	public void postEvent() {
		System.out.println("Fire event ClickMe");
		Executions.getCurrent().getSession().setAttribute("test", textbox.getValue());
		btnClickme.setLabel("I'm clicked");
	}

	@Listen("onClick=#btnEcho")
	public void echoEvent() {
		System.out.println("Fire event Echo");
		// Shows an empty string when "test" was never set, e.g. when Echo is clicked before Click
		// me.
		label.setValue(Objects.toString(Executions.getCurrent().getSession().getAttribute("test"), ""));
		btnClickme.setLabel("Click me !");		
	}	

}
