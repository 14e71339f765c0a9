package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

/**
 * The pane information contained in a view information.
 * Implements IPaneInfo to provide access to pane-related properties in ViewInfo
 */
public class PaneInfo implements IViewInfo.IPaneInfo {
	private String id;
	private IPane pane;
	private Object properties;
	private String pageContext;
	
	/**
	 * Every new PaneInfo gets this context until setPageContext replaces it.
	 */
	public static final String DEFAULT_CONTEXT = "DEFAULT.CONTEXT.961702508712605754";
	
	public PaneInfo() {
		pageContext = DEFAULT_CONTEXT;
	}
	
	/**
	 * Sets the pane id.
	 * @param paneId
	 */
	public void setID(String paneId) {
		id = paneId;
	}
	
	public String getID() {
		return id;
	}



	public IPane getPane() {
		return pane;
	}
	
	public void initPane(IPane value) {
		pane = value;
	}

	public void setProperties(Object prop) {
		properties = prop;
	}
	public Object getProperties() {
		return properties;
	}
	
	/**
	 * Sets the context of the page to which the pane belongs.
	 * Initially set to DEFAULT_CONTEXT.
	 * @param pageContext The page context.
	 */
	public void setPageContext(String pageContext) {
		this.pageContext = pageContext;
	}
	
	/**
	 * Gets the context of the page to which the pane belongs.
	 * @return The page context
	 */
	public String getPageContext() {
		return pageContext;
	}
}
