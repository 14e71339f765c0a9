package com.ti.dvt.ui.views.core;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;

/**
 * Graphics figure that supports horizontal and/or vertical zooming.
 */
public abstract class GraphFigure extends Figure {
    /**
     * Always opaque figure
     */
    public GraphFigure() {
    	super();
        // Opaque, so the figure fills its own background instead of relying on what lies beneath
        // it.
        setOpaque(true);
    }

    /**
     * Whether this figure supports horizontal zooming
     *
     * @return true if horizontal zooming is supported
     */
    public abstract boolean supportHorzZoom();

    /**
     * Whether this figure supports vertical zooming
     *
     * @return true if vertical zooming is supported
     */
    public abstract boolean supportVertZoom();

    /**
     * Returns the client area of this figure.
     *
     * @param bounds The valid bounds
     * @return the client area
     */
    Rectangle getValueClientArea(final Rectangle bounds) {
        final Rectangle rect = getClientArea(bounds);

        return rect;
    }

    /**
     * Connect zoom range helper
     *
     * @param hRange ZoomRange to horizontal axis
     * @param vRange Zoom range to vertical axis
     */
    public void connectRange(final Range hRange, final Range vRange) {
        final boolean horzZoom = supportHorzZoom();
        final boolean vertZoom = supportVertZoom();

        // && binds tighter than ||, so a helper is needed when at least one axis is both zoomable
        // and given a range.
        if (horzZoom && hRange != null || vertZoom && vRange != null) {
            if (zoomHelper == null) {
                zoomHelper = new Zoom();
            }

            // A range for an axis this figure cannot zoom is passed as null, so it is ignored.
            zoomHelper.connect(this,
                (horzZoom ? hRange : null), (vertZoom ? vRange : null));
        } else if (zoomHelper != null) {
            // Disconnect before dropping the reference so the old helper stops tracking its
            // ranges. A later connect creates a new Zoom.
            zoomHelper.disconnect();
            zoomHelper = null;
        }
    }

    /**
     * Connect the second zoom range helper
     *
     * @param hRange ZoomRange to horizontal axis
     * @param vRange Zoom range to vertical axis
     */
    public void connectRange2(final Range hRange, final Range vRange) {
        final boolean horzZoom = supportHorzZoom();
        final boolean vertZoom = supportVertZoom();

        // Same rules as connectRange, but for a second, independent helper. The two helpers never
        // share a Zoom.
        if (horzZoom && hRange != null || vertZoom && vRange != null) {
            if (zoomHelper2 == null) {
                zoomHelper2 = new Zoom();
            }

            zoomHelper2.connect(this,
                (horzZoom ? hRange : null), (vertZoom ? vRange : null));
        } else if (zoomHelper2 != null) {
            zoomHelper2.disconnect();
            zoomHelper2 = null;
        }
    }
    
    /**
     * This method contributes zooming tools and actions to
     * the containing <code>ViewPart</code>'s toolbar/menu.
     */
    protected void makeActions() {
    }

    /**
     * Helper method to fill action bars toolbar.
     */
    protected void fillActionBarsToolBar(final IToolBarManager tbm) {
    }

    /**
     * Helper method to fill action bars menu.
     */
    protected void fillActionBarsMenu(final IMenuManager mm) {
    }
    
    protected Zoom zoomHelper = null;
    protected Zoom zoomHelper2 = null;
}
