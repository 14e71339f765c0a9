package com.ti.dvt.ui.views.core;

/**
No Specifics for Table for now.

*/

public class TableActionFilter extends PaneActionFilter {
	
	
   /**
    * Adds no table-specific attributes; every test is left to the pane filter.
    */
   public boolean testAttribute (Object target, String name, String value) {
	   return super.testAttribute(target, name, value); 
   }
}
