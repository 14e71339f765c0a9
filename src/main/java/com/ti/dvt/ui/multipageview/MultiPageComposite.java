/*
 * A composite that shows one child control at a time. showPage swaps which child is visible, and
 * the inner layout gives the current page the whole client area. It also reports the current
 * page's preferred size, with any given hints taking priority.
 */
package com.ti.dvt.ui.multipageview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class MultiPageComposite extends Composite {
  private Control currentPage = null;

  public MultiPageComposite(Composite parent, int style) {
    super(parent, style);
    setLayout(new MultiPageCompositeLayout());
  }

  public void showPage(Control page) {
    // ignore requests to show a page that's not a child
    if (page == currentPage || page.getParent() != this)
      return;

    Control oldPage = currentPage;
    currentPage = page;
    // The new page is made visible and laid out before the old one is hidden. A disposed page
    // still becomes current but is not shown.
    if (page != null && !page.isDisposed()) {
      page.setVisible(true);
      layout(true);
    }
    if (oldPage != null && !oldPage.isDisposed())
      oldPage.setVisible(false);
  }

  class MultiPageCompositeLayout extends Layout {
    protected Point computeSize(Composite composite, int wHint, int hHint,
        boolean flushCache) {
      // When both hints are given they are returned as they are. Otherwise, a given hint replaces
      // the page's size in that direction: for example, a width hint of 200 with a page that
      // prefers 150x80 gives 200x80.
      if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
        return new Point(wHint, hHint);
      Point size;
      if (currentPage != null)
        size = currentPage.computeSize(wHint, hHint, flushCache);
      else
        size = new Point(0, 0);
      if (wHint != SWT.DEFAULT)
        size.x = wHint;
      if (hHint != SWT.DEFAULT)
        size.y = hHint;
      return size;
    }

    protected void layout(Composite composite, boolean flushCache) {
      if (currentPage != null)
        currentPage.setBounds(composite.getClientArea());
    }
  }
}
