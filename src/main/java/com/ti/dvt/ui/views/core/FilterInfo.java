/*
 * Holds a pane's filter on/off switch and expression text; setExpression turns blank text into
 * null and keeps other values as given.
 */
package com.ti.dvt.ui.views.core;

public class FilterInfo {
	private boolean enable = false;
	private String expression;
	
	public void setEnable(boolean value){
		enable = value;
	}
	public boolean getEnable(){
		return enable; 
	}
	public void setExpression(String value){
		if (value != null && value.trim().length()==0){
			expression  = null;
		}else{
			expression = value;
		}
	}
	public String getExpression(){
		return expression;
	}
}
