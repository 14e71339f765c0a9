/*
 * Declares a data model framework that reports configuration and property changes to listeners and
 * finds an instance by name. It also tells whether a property change on an instance is a
 * configuration or an element change, and returns the data provider for a producer symbol.
 */
package com.ti.dvt.ui.views;

import java.beans.PropertyChangeListener;

/**
 * Contract for Data Modell Framework
 *
 */
public interface IDataModellFramework {

	public void addConfigChangeListener(PropertyChangeListener listener);

	public void removeConfigChangeListener(PropertyChangeListener listener);

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public Object findInstanceByName(String instanceName);

	public boolean isConfigChange(Object candidateInstance, String propertyName);

	public boolean isElementChange(Object candidateInstance, String propertyName);

	public AbstractDataProvider getDataProvider(Object producerSymbol);
}
