package com.ti.dvt.ui.internal;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PopUpHelper;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A tooltip popup that takes the new tip, size and place on every call, also from the same hover
 * source (draw2d's ToolTipHelper ignores a repeated request from one source). It hides when the
 * pointer leaves the control or enters the popup.
 */
public class TooltipHelper extends PopUpHelper {

	public TooltipHelper(Control control) {
		super(control);
		control.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				hide();
			}
		});
	}

	/**
	 * Shows the tip below and right of the display point, kept on the screen.
	 */
	public void displayToolTipNear(IFigure hoverSource, IFigure tip, int displayX, int displayY) {
		// A null tip or a disposed control shows nothing and leaves any popup as it is.
		if (tip == null || control.isDisposed())
			return;
		// Each call replaces the previous tip, even one from the same hover source.
		getLightweightSystem().setContents(tip);
		Dimension size = tip.getPreferredSize().getExpanded(getShellTrimSize());
		Rectangle screen = Display.getCurrent().getClientArea();
		// The right edge is kept on screen, and the left edge wins when the tip is wider than the
		// screen. On a 1920 px wide screen at x 0, a 300 px tip at x 1800 is placed at 1620.
		int x = Math.max(screen.x, Math.min(displayX, screen.x + screen.width - size.width));
		int y = displayY + 16;
		// The tip sits 16 px below the point. When it would run past the bottom, it moves above
		// with a 4 px gap.
		if (y + size.height > screen.y + screen.height)
			y = displayY - size.height - 4;
		setShellBounds(x, y, size.width, size.height);
		show();
	}

	protected void hookShellListeners() {
		// Hiding on entry keeps the popup from staying under the pointer.
		getShell().addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				hide();
			}
		});
	}
}
