/*
 * Builds a drop-down whose main button resets the zoom and whose menu offers reset, orientation
 * radio items and zoom-factor radio items. The radio items' run methods write the horizontal,
 * vertical and zoomFactor fields, and ZoomAction.run reads them through the three getters when
 * zooming in or out. Orientation items appear only when the Zoom helper has both ranges. They are
 * built on the first fillMenu and reused, while factor items are rebuilt on every fill.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.DropDownAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Menu;

class ZoomDropDownAction extends DropDownAction {
  private Zoom zoomHelper;
  private double[] zoomFactors;
  private ZoomAction zoomResetAction;
  private Action [] orientationActions;
  boolean horizontal = true;
  boolean vertical = false;
  /**
   * Stays 2.0 until a factor item is chosen, because the constructor does not set it.
   */
  double zoomFactor = 2.0;

  ZoomDropDownAction(Zoom zoom, double[] factors,
                       boolean initHorz, boolean initVert,
                       boolean parentIsControl, boolean parentIsMenu) {
    super(null, parentIsControl, parentIsMenu);
    zoomHelper = zoom;
    zoomFactors = factors;
    this.horizontal = initHorz;
    this.vertical = initVert;

    // If both directions are connected to this Zoom helper, show
    // this Action as Zoom Options, otherwise just Reset.
    if (zoomHelper.isHorizontal() && zoomHelper.isVertical()) {
      setText("Zoom Options");
      setToolTipText("Reset Zoom or Select Zoom Options");
      setImageDescriptor(DvtUIPlugin.getDefault().
          getImageRegistry().getDescriptor("zoom_options"));
    } else {
      setText("Reset Zoom");
      setToolTipText("Reset Zoom");
      setImageDescriptor(DvtUIPlugin.getDefault().
          getImageRegistry().getDescriptor("zoom_options"));
    }
    // The reset action gets no drop-down action, so it always resets both directions whatever
    // orientation is selected here.
    zoomResetAction = new ZoomAction(zoomHelper);
  }

  public void run() {
    zoomResetAction.run();
  }

  protected void fillMenu(Menu parentMenu) {
    // Add orientation choices if we have to; the Reset item is
    // just a normal menu item, so it can be added directly.
    // Other drop down menu items should be added using contribution items.
    new ActionContributionItem(zoomResetAction).fill(parentMenu, -1);

    // Created once only, so the check mark set below follows horizontal and vertical as they stood
    // on the first menu fill.
    if (zoomHelper.isHorizontal() && zoomHelper.isVertical() &&
        orientationActions == null) {
      orientationActions = new Action[3];
      orientationActions[0] = new Action("Horizontal Zoom", Action.AS_RADIO_BUTTON) {
        public void run() {
          horizontal = true;
          vertical = false;
        }
      };
      orientationActions[1] = new Action("Vertical Zoom", Action.AS_RADIO_BUTTON) {
        public void run() {
          horizontal = false;
          vertical = true;
        }
      };
      orientationActions[2] = new Action("Both Directions", Action.AS_RADIO_BUTTON) {
        public void run() {
          horizontal = true;
          vertical = true;
        }
      };
      // Both flags select "Both Directions" and one flag selects its own item. If neither is set,
      // no item is checked.
      if( horizontal && vertical ) {
        orientationActions[2].setChecked(true);
      } else if( horizontal ) {
        orientationActions[0].setChecked(true);
      } else if( vertical ) {
        orientationActions[1].setChecked(true);
      }
    }

    if (orientationActions != null) {
      new Separator().fill(parentMenu, -1);
      for (int i=0; i < orientationActions.length; i++) {
        new ActionContributionItem(orientationActions[i]).fill(parentMenu, -1);
      }
    }

    if( zoomFactors != null && zoomFactors.length > 0 ) {
      new Separator().fill(parentMenu, -1);

      for( int i = 0; i < zoomFactors.length; i++ ) {
        // The label is the factor followed by " x", so 1.5 becomes "1.5 x".
        String s = new StringBuilder(String.valueOf(zoomFactors[i])).append(" x").toString();
        ActionContributionItem item = new ActionContributionItem(new Action(s, Action.AS_RADIO_BUTTON) {
            public void run() {
              // The factor is parsed back from the label text before " x", so choosing "1.5 x"
              // sets zoomFactor to 1.5.
              int n = getText().indexOf(" x");
              zoomFactor = Double.parseDouble(getText().substring(0,n));
            }
        });
        item.fill(parentMenu, -1);
      }
    }
  }

  /**
   * Read by ZoomAction.run to choose which of the helper's ranges a zoom in or out changes.
   */
  boolean isHorizontal() {
    return horizontal;
  }

  boolean isVertical() {
    return vertical;
  }

  double getZoomFactor() {
    return zoomFactor;
  }
}
