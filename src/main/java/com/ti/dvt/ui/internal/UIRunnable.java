package com.ti.dvt.ui.internal;

import org.eclipse.swt.widgets.Widget;

/**
 * A runnable for the UI thread that does its work only while its target widget is alive. It may be
 * run more than once; subclasses keep their own state between runs.
 */
public abstract class UIRunnable implements Runnable {

	private Widget target;

	public UIRunnable(Widget target) {
		this.target = target;
	}

	public void run() {
		// Nothing runs after the widget is disposed, or ever when the target is null.
		if (target != null && !target.isDisposed())
			doRun();
	}

	protected abstract void doRun();
}
