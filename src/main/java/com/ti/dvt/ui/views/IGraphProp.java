package com.ti.dvt.ui.views;

import com.ti.dvt.ui.views.core.IndicatorProp;
import com.ti.dvt.ui.views.core.MarkersProp;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

/**
 * Display settings a graph service reads to draw, label and decorate a graph.
 */
public interface IGraphProp
{
	/**
	 * Returns the background color, which is used to fill the graph control for
	 * graph service.
	 */
	public Color getBackgroundColor();

	/**
	 * Returns the foreground color, which is used to draw graph figure for
	 * graph service.
	 */
	public Color getForegroundColor();

	/**
	 * Returns a text description of the graph.
	 */
	public String getDescription();

	/**
	 * Gets the indicator properties array
	 * 
	 * @return ArrayList of IndicatorProp objects representing indicator default
	 *         settings that could be changed in property sheet
	 */
	public ArrayList<IndicatorProp> getIndicatorProps();

	/**
	 * Gets icon size for indicators and fields in legend
	 * 
	 * @return icon width and height int, must be greater than 5
	 */
	public int getIconWidthAndHeight();

	/**
	 * Gets whether this legend is being shown
	 * 
	 * @return boolean representing whether legend is being shown
	 */
	public boolean getShowLegend();

	/**
	 * Turns the legend on or off. getShowLegend reports the current state.
	 */
	public void setShowLegend(boolean b);

	/**
	 * Index of the field plotted on the X axis.
	 */
	public int getXFieldIndex();

	/**
	 * Gets the properties for the markers, returning the ArrayList of
	 * MarkersProp for each type of marker shown
	 * 
	 * @return ArrayList of MarkersProp representing settings
	 */
	public ArrayList<MarkersProp> getMarkersProps();

	/**
	 * Returns whether the graph offers a context menu.
	 */
	public boolean getShowContextMenu();

	/**
	 * Returns true if the property sheet in the SAT window is visible to the
	 * right side of the graph view. True by default until user closes.
	 */
	public boolean getShowProperties();
}
