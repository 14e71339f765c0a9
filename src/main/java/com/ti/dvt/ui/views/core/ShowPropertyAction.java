/*
 * Opens a properties dialog for the active pane, picked from the text after ':' in the action id.
 * With no usable suffix, or the suffix "PropertySheet", it opens the platform Properties view
 * instead. Otherwise it loads the named class by reflection and, if it is a Dialog, builds it with
 * the pane's shell and the pane, then opens it. Reflection failures are shown to the user in an
 * information box.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IPane;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;

/**
 * This action delegate wil show a properties dialog for a selected view.
 * The part of the action id after ':' names the dialog class, which must
 * inherit from org.eclipse.jface.dialogs.Dialog.
 */
public class ShowPropertyAction extends AbstractViewActionDelegate {
	/**
	 * Makes the Properties view icon get set on the first selection change only.
	 */
	boolean imageSet = false;
	
	@Override
	public void run(IAction action) {
		String name = null;
		int index = action.getId().indexOf(':');
		
		// Example: id "a:com.x.Dlg" gives index 1 and name "com.x.Dlg"; an id that starts or ends
		// with ':' leaves name null.
		if (index > 0 && index + 1 < action.getId().length())
			name = action.getId().substring(index + 1);
		if (name == null || name.equals("PropertySheet"))
			ViewManager.showView("org.eclipse.ui.views.PropertySheet", null, null);
		else
			show(name);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (!imageSet){
			imageSet = true;
			action.setImageDescriptor(ViewManager.getImageDesc("org.eclipse.ui.views.PropertySheet"));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void show(String name) {
		IPane pane = getPane();
		Shell shell;

		// Only panes whose properties are PaneProp get a dialog; others return silently.
		if (pane == null || !(pane.getProperties() instanceof PaneProp))
			return;
		shell = pane.getControl().getShell();
		try {
			Class clazz = Class.forName(name);
			// A loaded class that is not a Dialog is ignored without any message.
			if (Dialog.class.isAssignableFrom(clazz)) {
				// The dialog class needs a public constructor taking a Shell followed by an IPane.
				Constructor ctor = clazz.getConstructor(new Class[]{Shell.class, IPane.class});
				Dialog dlg = (Dialog)ctor.newInstance(new Object[]{shell, pane});

				dlg.open();
			}
		} catch (ClassNotFoundException e) {
			// Each reflection failure is reported to the user by its exception message.
			showMessage(shell, e.getMessage());
		} catch (SecurityException e) {
			showMessage(shell, e.getMessage());
		} catch (NoSuchMethodException e) {
			showMessage(shell, e.getMessage());
		} catch (IllegalArgumentException e) {
			showMessage(shell, e.getMessage());
		} catch (InstantiationException e) {
			showMessage(shell, e.getMessage());
		} catch (IllegalAccessException e) {
			showMessage(shell, e.getMessage());
		} catch (InvocationTargetException e) {
			showMessage(shell, e.getMessage());
		}
	}
	
	protected void showMessage(Shell parent, String message) {
		MessageDialog.openInformation(parent, "Cannot show properties", message);
	}
}
