/*
 * Keeps column metadata and column order for a table in two tiers, persisted and cached. The
 * persist and cache methods move an entry from one tier to the other, and the find methods prefer
 * the persisted tier, then the cache, and for order finally the GridMeta column order.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.GridMeta;

import java.util.HashMap;

public class TableMeta extends GridMeta{
	
	private HashMap<String, TableColumnMeta> columnMetaMap = new HashMap<String, TableColumnMeta>();
	private HashMap<String, TableColumnMeta> columnMetaCache = new HashMap<String, TableColumnMeta>();

	public TableMeta() {
		super();
	}

	public void setColumnMetaMap(HashMap<String, TableColumnMeta> value){
		columnMetaMap = value;
	}
	public HashMap<String, TableColumnMeta> getColumnMetaMap(){
		return columnMetaMap;
	}

	TableColumnMeta findColumnMeta(String columnName){
		if(columnName != null){
			// A unit suffix starting at " (" is cut before lookup, so "Time (ns)" finds the entry
			// stored under "Time".
			int unitIndex = columnName.indexOf(" (");
			if(unitIndex != -1)
				columnName = columnName.substring((0), (unitIndex));
		}
		TableColumnMeta cm = columnMetaMap.get(columnName);
		if(cm == null)
			cm = columnMetaCache.get(columnName);		
		return cm;
	}
	
	void cacheColumnMeta(String columnName, TableColumnMeta value){
		// Removing the persisted entry makes findColumnMeta return the cached one.
		columnMetaMap.remove(columnName);
		columnMetaCache.put(columnName, value);		
	}

	void  persistColumnMeta(String columnName, TableColumnMeta value){
		columnMetaMap.put(columnName, value);		
		columnMetaCache.remove(columnName);
	}

	/*
	 * caching is only for "Update" path. Otherwise, this is not a proper
	 * behavior.
	 */
	private String[] pOrder, cOrder;
	void cachedColumnOrder(String[] columnOrder){
		// Setting one order clears the other, so at most one of pOrder and cOrder is non-null.
		pOrder = null;
		cOrder = columnOrder;
	}

	public void persistColumnOrder(String[] columnOrder){
		pOrder = columnOrder;
		cOrder = null;
	}

	public String[] findColumnOrder(){
		if(pOrder != null)
			return pOrder;
		else  if(cOrder != null)
			return cOrder;
		else 
			return this.getColumnOrder();
	}


}
