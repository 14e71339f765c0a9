/*
 * Adds a workbench preference page that edits the plug-in's colors through one
 * ColorGridFieldEditor bound to the colorBase keys; the base page class handles loading, defaults
 * and storing.
 */
package com.ti.dvt.ui.preferences;

import com.ti.dvt.ui.DvtUIPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Install the View preference panel
 * 
 */
public class ViewPrefPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Constructor
	 */
	public ViewPrefPage() {
		// GRID layout lets the color table span all of the page's columns.
		super(GRID);
		setPreferenceStore(DvtUIPlugin.getDefault().getPreferenceStore());
		setDescription("DVT Data View Preferences");
	}
	/**
	 * Manage the color list
	 */
	public void createFieldEditors() { 
		addField(new ColorGridFieldEditor(ViewPrefConstants.COLOR_BASE_COUNT, 
										  ViewPrefConstants.COLOR_BASE, 
										  "Colors", 
										  getFieldEditorParent()));
	}
	
	/**
	 * Needs no setup from the workbench.
	 */
	public void init(IWorkbench workbench) {
	}
}
