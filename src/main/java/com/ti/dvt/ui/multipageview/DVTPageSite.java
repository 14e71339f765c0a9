/*
 * A page site built on a parent view site; dispose only calls PageSite's dispose.
 */
package com.ti.dvt.ui.multipageview;

import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.PageSite;

public class DVTPageSite extends PageSite {
  /**
   * The Constructor.
   */
  public DVTPageSite(IViewSite parentViewSite) {
    super(parentViewSite);
  }

  public void dispose() {
    super.dispose();
  }
}
