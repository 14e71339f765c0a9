package com.ti.dvt.ui.views;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Adds one type of marker (cursor, measure mark or bookmark) to a graph. It handles mouse input
 * for that type and draws its markers.
 */
public interface IMarkerContributor
{
	/**
	 * The marker type whose filter is for mark cursors.
	 */
	public static final String CURSOR = "cursor";

	/**
	 * The marker type whose filter is for measure-mode mark.
	 */
	public static final String MEASURE_MARK = "measureMark";

	/**
	 * The marker type whose filter is for book mark.
	 */
	public static final String BOOKMARK = "bookMark";

	/**
	 * Attach a marker contribution to marker service.
	 */
	public void connect(IMarkerService service);

	/**
	 * Detach the marker contribution from its current service.
	 */
	public void disconnect();

	/**
	 * Return the marker type contributed by this contributor.
	 */
	public Object getMarkerType();

	/**
	 * Set marker limit count for each session. If a contribution can support
	 * only one marker, limit = 1. If limit = Integer.MAX_VALUE, the contributer
	 * can handle unlimited markers.
	 */
	public void setMarkerLimit(int limit) throws UnsupportedOperationException;

	/**
	 * Returns the cap set by setMarkerLimit. Integer.MAX_VALUE means there is no cap.
	 */
	public int getMarkerLimit();

	/**
	 * Return the number of markers.
	 */
	public int getMarkerCount();

	/**
	 * Return the ith marker.
	 */
	public Marker getMarker(int i);

	/**
	 * snappedX and snappedY are the press position already snapped to data, not the raw mouse
	 * location.
	 */
	public void handleMousePressed(MouseEvent e, double snappedX,
			double snappedY);

	/**
	 * The remaining handlers receive raw draw2d mouse events for this contributor's markers.
	 */
	public void handleMouseReleased(MouseEvent e);

	public void handleMouseDoubleClicked(MouseEvent e);

	public void handleMouseDragged(MouseEvent e);

	public void handleMouseMoved(MouseEvent e);

	/*
	 * Draw marks in clipping area c
	 */
	public void drawMarkers(Graphics gc, Rectangle c);
}
