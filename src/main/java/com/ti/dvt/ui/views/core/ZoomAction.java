/*
 * Turns a toolbar or menu click into one call on a shared Zoom helper: reset, zoom in or zoom out.
 * The public constructors choose the style, and the private one sets the label, tooltip and icon
 * for it. run() reads the directions and factor from the optional drop-down action and passes them
 * to the helper together with the pane.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.Action;

public class ZoomAction extends Action {
    private enum Style {Reset, In, Out }
    private Zoom zoomHelper;
    private Style zoomStyle;
    private IPane pane;
    private ZoomDropDownAction optionAction;

    public ZoomAction(Zoom zHelper) {
        this(null, zHelper, Style.Reset, null);
    }

    /**
     * A true in selects Style.In and binds the zoom-in command id; false selects Style.Out and the
     * zoom-out command id.
     */
    public ZoomAction(IPane pane, Zoom zHelper, boolean in, ZoomDropDownAction option) {
        this(pane, zHelper, in ? Style.In : Style.Out, option );
        if( in )
            setActionDefinitionId( "org.eclipse.gef.zoom_in" );
        else
            setActionDefinitionId( "org.eclipse.gef.zoom_out" );
    }

    private ZoomAction(IPane pane, Zoom zHelper, Style style, ZoomDropDownAction option) {
        this.pane = pane;
        zoomHelper = zHelper;
        zoomStyle = style;
        optionAction = option;

        if( style == Style.Reset ) {
            setText("Reset");
            setToolTipText("Reset Zoom");
        } else if (style == Style.In) {
            setText("Zoom In");
            setImageDescriptor(DvtUIPlugin.getDefault().
                               getImageRegistry().getDescriptor("zoomin"));
            setToolTipText("Zoom In");
        } else {
            setText("Zoom Out");
            setImageDescriptor(DvtUIPlugin.getDefault().
                               getImageRegistry().getDescriptor("zoomout"));
            setToolTipText("Zoom Out");
        }
    }

    public void run() {
        boolean horz = true;
        boolean vert = true;
        // Without a drop-down action, both directions are zoomed and the factor is 2.
        double factor = 2.0;

        if( optionAction != null ) {
            horz = optionAction.isHorizontal();
            vert = optionAction.isVertical();
            factor = optionAction.getZoomFactor();
        }

        if( zoomStyle == Style.Reset ) {
            zoomHelper.resetZoom(horz, vert);
        } else if( zoomStyle == Style.In ) {
            // Zoom in passes the reciprocal, so factor 2 reaches the helper as 0.5; below 1 the
            // helper checks ZOOM_LIMIT before it narrows the extent.
            zoomHelper.zoomInOut(1.0/factor, horz, vert, pane);
        } else {
            zoomHelper.zoomInOut(factor, horz, vert, pane);
        }
    }
}
