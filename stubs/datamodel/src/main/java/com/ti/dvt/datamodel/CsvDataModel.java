/* Stand-in for the maker's data model (can't be had): the framework that a view model is set up with. It holds
 * the CSV data sources by name and gives the views their data provider. */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataModellFramework;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;

public class CsvDataModel implements IDataModellFramework {
    public static final String SOURCES = "sources";
    private final LinkedHashMap<String, CsvData> sources = new LinkedHashMap<String, CsvData>();
    private final CsvDataProvider provider = new CsvDataProvider();
    private final PropertyChangeSupport configListeners = new PropertyChangeSupport(this);
    private final PropertyChangeSupport propertyListeners = new PropertyChangeSupport(this);

    /** Adds or replaces the source of the data's name and tells the config listeners. */
    public void addSource(CsvData data) {
        sources.put(data.getName(), data);
        configListeners.firePropertyChange(SOURCES, null, data);
    }

    public String[] getSourceNames() {
        return sources.keySet().toArray(new String[sources.size()]);
    }

    public void addConfigChangeListener(PropertyChangeListener listener) {
        configListeners.addPropertyChangeListener(listener);
    }

    public void removeConfigChangeListener(PropertyChangeListener listener) {
        configListeners.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyListeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyListeners.removePropertyChangeListener(listener);
    }

    public Object findInstanceByName(String instanceName) {
        return sources.get(instanceName);
    }

    public boolean isConfigChange(Object candidateInstance, String propertyName) {
        return candidateInstance == this && SOURCES.equals(propertyName);
    }

    public boolean isElementChange(Object candidateInstance, String propertyName) {
        return candidateInstance instanceof CsvData && "name".equals(propertyName);
    }

    /** One provider serves every view, whatever its properties. */
    public AbstractDataProvider getDataProvider(Object producerSymbol) {
        return provider;
    }
}
