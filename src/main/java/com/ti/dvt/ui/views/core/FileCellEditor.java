/*
 * Edits a file-valued property cell: opens a file dialog starting in the install's 'colors'
 * directory with the current value preselected, and returns the chosen name relative to that
 * directory when the file lies inside it.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.util.install.Install;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

class FileCellEditor extends DialogCellEditor {
	final DVTGraphProperty.FilePropertyDescriptor filePropertyDescriptor;

	FileCellEditor(DVTGraphProperty.FilePropertyDescriptor descriptor, Composite composite) {
		super(composite);

		this.filePropertyDescriptor = descriptor;
	}

	/**
	 * With an empty filter path only the file name is returned. Otherwise both paths are made
	 * canonical before comparing: a file in the colors directory gives its bare name, one below it
	 * a relative path such as sub plus separator plus a.txt, any other file its full path.
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
		String dvtPath = Install.getDVTDirectory() + "colors"; //$NON-NLS-1$

		FileDialog dialog = new FileDialog(cellEditorWindow.getShell());

		Object value = this.getValue();

		dialog.setFilterPath(dvtPath);

		if (value != null) {
			dialog.setFileName((String) value);
		}

		value = dialog.open();

		String path = dialog.getFilterPath();

		if (path.equals("")) { //$NON-NLS-1$
			return dialog.getFileName();
		} else {
			try {
				path = new File(path).getCanonicalPath();
				dvtPath = new File(dvtPath).getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (path.equals(dvtPath)) {
				path = ""; //$NON-NLS-1$
			} else if (path.startsWith(dvtPath) && dvtPath != "") { //$NON-NLS-1$
				// Skips the directory prefix and the separator after it.
				path = path.substring(dvtPath.length() + 1);
			}

			StringBuffer absFileName = new StringBuffer(path);

			if (path.length() > 0) {
				absFileName.append(System.getProperty("file.separator")); //$NON-NLS-1$
			}

			absFileName.append(dialog.getFileName());

			return absFileName.toString();
		}
	}
}
