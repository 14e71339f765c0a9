/*
 * Rebuilds a table pane's indicator properties when its data format changes. onNewFormat acts only
 * when the pane's properties are a TableProp and posts doNewFormat to the UI thread with
 * asyncExec. doNewFormat reuses the existing IndicatorProp of each field that still qualifies,
 * creates new ones for the rest, replaces the list and refreshes the properties view.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class TableAssistant extends PaneAssistant {
	
	public TableAssistant(IPane pane) {				   
		super(pane);
	}
	
	@Override
	public void onNewFormat(final IDataProvider.IFormat fmt) {
		if(pane == null) return;
		
		if(pane.getProperties() instanceof TableProp){  // special processing
   	
			Display display = PlatformUI.getWorkbench().getDisplay();		
			// With no display, or a disposed one, the format change is dropped.
			if(display == null || display.isDisposed())
				return;
			display.asyncExec(new UIRunnable(pane.getControl()){
				protected void doRun() {
				
				doNewFormat((TableProp) pane.getProperties(), fmt);
				}
			});
			
		}

	}
	
	void doNewFormat(TableProp prop, IDataProvider.IFormat fmt) {

		if (fmt == null)
			return;
			
		// handle the custom indicator if need be
		boolean autoIndicatorFieldName = detectIndicatorFieldName(prop);
		// if not auto, use the property
		if (autoIndicatorFieldName == false)
			return;

		ArrayList<IndicatorProp> oldIndicatorProps = prop.getIndicatorProps();
		// Indexing the old entries by field name lets a field that reappears keep its settings; if
		// two share a name, the later one wins.
		HashMap<String, IndicatorProp> oldIndicatorMap = new HashMap<String, IndicatorProp>();
		for (int i = 0; i < oldIndicatorProps.size(); i++) {
			IndicatorProp ip = oldIndicatorProps.get(i);
			oldIndicatorMap.put(ip.getFieldName(), ip);
		}

		ArrayList<IndicatorProp> indicatorProps = new ArrayList<IndicatorProp>();
		int count = fmt.getFieldCount();
		for (int i = 0; i < count; i++) {
			String name = fmt.getFieldName(i);
			if (autoIndicatorFieldName) {
				if (isIndicatorFieldName(prop, name)) {
					IndicatorProp ip = oldIndicatorMap.get(name);
					if (ip == null) {
						// A new indicator starts with event detection on and the field name as its
						// label.
						ip = prop.createIndicatorProp();
						ip.setFieldName(name);
						ip.setEventDetect(true);
						ip.setFieldNameLabel(name);
					}
					indicatorProps.add(ip);
				}
			}
		}

		if (autoIndicatorFieldName) {
			// The list is replaced, not merged, so fields that no longer qualify lose their
			// indicators.
			prop.setIndicatorProps(indicatorProps);
		}
		pane.getViewPart().updatePropertiesView();
	}
}
