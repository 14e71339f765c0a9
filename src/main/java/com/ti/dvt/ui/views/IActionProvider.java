package com.ti.dvt.ui.views;

import org.eclipse.jface.action.Action;

public interface IActionProvider
{

	/**
	 * Operation codes from getOperation(), one value at a time.
	 */
	public final static int ADD_ACTION = 0;

	public final static int REMOVE_ACTION = 1;

	public final static int REPLACE_ACTION = 2;

	/**
	 * Menu types are bit flags (1, 2, 4), so getMenuType() may OR several together.
	 */
	public final static int CONTEXT_MENU = (int) Math.pow(2, 0);

	public final static int TOOL_BAR_MENU = (int) Math.pow(2, 1);

	public final static int ACTION_BAR_MENU = (int) Math.pow(2, 2);

	public String getProviderID();

	public Action[] getActions(IPane pane);

	public int getOperation();

	public int getMenuType();

	public String getInsertBefore();

	public String getInsertAfter();

	/**
	 * This methods returns a String which specifies a submenu to add manager to
	 * it should be a forward slash - delimited path of submenu names being new
	 * or existing.
	 * <p>
	 * 
	 * 
	 * @return the path of submenu names
	 */
	public String getSubMenu();

}
