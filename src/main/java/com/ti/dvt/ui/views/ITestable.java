package com.ti.dvt.ui.views;

import java.util.HashMap;

/**
 * The pane should implement this interface in order to support automation
 * test, make it return a non-null map to use the test.
 */
public interface ITestable
{	
	// Used to specify the start of the visible range on the X axis.
	public static String xVisibleStart = "xVisibleStart";	
	// Used to specify the start of the visible range on the Y axis.
	public static String yVisibleStart = "yVisibleStart";
	// Used to specify the end of the visible range on the X axis.
	public static String xVisibleEnd = "xVisibleEnd";
	// Used to specify the end of the visible range on the Y axis.
	public static String yVisibleEnd = "yVisibleEnd";
	//Used to specify the text of a field to be used as the label for the X axis.
	public static String xLabelText = "xLabelText";
	//Used to specify the test of a field to be used as a label for Y axis.
	public static String yLabelText = "yLabelText";
		
	// Used to store/retrieve a map of field names and data values from the
	// x-axis key field that are indices into the record data.
	// (Type: HashMap<String,ArrayList>).
	public static String xData = "xData";

	// Used to store/retrieve a map of field names and data values from the
	// y-axis key field (after v-grouping has been applied) that are indices
	// into the record data. (Type: HashMap<String, ArrayList>).
	public static String yData = "yData";
	
	//Used to store/retrieve a list of tooltip surrogate detail fields (Type:ArrayList<String>).
	public static String Tooltips = "Tooltips";
	
	/**
	 * Map keyed by the constants above. The value types follow each constant's comment.
	 */
	public HashMap<String,Object> getTestableProperties();	
	
	/**
	 * Used to update the Testable property in Testable Pane.
	 * 
	 * @param property property that needs to be updated
	 * @param value new data
	 */
	public void updateTestableProperty(String property, Object value);
	
	/**
	 * Used to enable or disable testing of a pane
	 * @param testMode flag - indicating if test mode should be enabled or not
	 */
	public void setTestEnabled(boolean testMode);
	
	/**
	 * Returns if Test mode of a testable pane is enabled or not.
	 */
	public boolean isTestEnabled();
}
