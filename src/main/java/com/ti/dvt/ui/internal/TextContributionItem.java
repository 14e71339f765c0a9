package com.ti.dvt.ui.internal;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A text field in a tool bar; Enter runs the action. A value set before the field exists is shown
 * when it is created.
 */
public class TextContributionItem extends ControlContribution {

	private IAction onEnter;
	private Text text;
	/**
	 * An empty default means createControl never sets null text.
	 */
	private String value = "";

	public TextContributionItem(IAction onEnter) {
		super("com.ti.dvt.ui.textContributionItem");
		this.onEnter = onEnter;
	}

	protected Control createControl(Composite parent) {
		text = new Text(parent, SWT.BORDER | SWT.RIGHT);
		// A value given through setValue before the control exists appears here.
		text.setText(value);
		text.addSelectionListener(new SelectionAdapter() {
			// In a single-line Text, Enter arrives as the default selection.
			public void widgetDefaultSelected(SelectionEvent e) {
				onEnter.run();
			}
		});
		return text;
	}

	protected int computeWidth(Control control) {
		// The field is never narrower than 60 pixels.
		return Math.max(60, super.computeWidth(control));
	}

	public Text getControl() {
		return text;
	}

	public void setValue(String value) {
		// The value is kept even after disposal, so a recreated control shows it.
		this.value = value;
		if (text != null && !text.isDisposed())
			text.setText(value);
	}
}
