/*
 * Offers a drop-down action whose check-box items are the draw-as options defined by LineProp.
 * Choosing an item writes that option into the properties of the view's first pane and refreshes
 * the properties view. The items are built once. A property change listener, attached the first
 * time getProp finds a pane, keeps the check marks in step with drawAs changes made elsewhere, and
 * dispose detaches it. init must run before any of this works, because getPane returns null until
 * the view is set.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IViewInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class LineDrawAsAction extends DropDownAction implements IViewActionDelegate {

    protected IPaneViewPart view;
    PropertyChangeListener propListener;

    public LineDrawAsAction() {
        super(null, false, true);
        setText("Display As");
        setToolTipText("Display Data As");
    }

    /**
     * Returns the base class's items when it already holds them; otherwise it creates one
     * check-box item per LineProp.drawAsOptions entry and stores them with setItemActions, so
     * later calls reuse the same array.
     */
    protected Action[] getItemActions() {
        Action[] items = super.getItemActions();
        if (items != null)
            return items;

        items = new Action[LineProp.drawAsOptions.length];
        // Without a pane there is no current value, so no item starts checked.
        LineProp prop = getProp();
        String drawAs = prop == null ? null : prop.getDrawAs();
        for (int i = 0; i < items.length; i++) {
            items[i] = new Action(LineProp.drawAsOptions[i], IAction.AS_CHECK_BOX) {
                // The item's own text is the option string, so getText is the value written to
                // drawAs.
                public void run() {
                    LineProp p = getProp();
                    if (p == null)
                        return;
                    p.setDrawAs(getText());

                    // update underlying controls
                    getPane().getViewPart().updatePropertiesView();
                }
            };

            // set the checked style
            if (LineProp.drawAsOptions[i].equals(drawAs)) {
                items[i].setChecked(true);
            }
        }

        setItemActions(items);
        return items;
    }

    /**
     * Called by the listener when drawAs changes; it checks each item whose text equals the
     * current value and unchecks the rest, and does nothing if there are no items or no pane.
     */
    void updateUI() {
        Action[] items = getItemActions();
        if (items == null)
            return;

        LineProp prop = getProp();
        if (prop == null)
            return;
        String drawAs = prop.getDrawAs();
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(drawAs.equals(items[i].getText()));
        }
    }

    /**
     * Only the first pane of the view is used; null results before init, or when the view has no
     * view info, no panes or an empty first pane entry.
     */
    public IPane getPane() {
        if (view == null)
            return null;
        IViewInfo viewInfo = view.getViewInfo();
        if (viewInfo == null)
            return null;
        int paneCount = viewInfo.getPaneCount();
        if (paneCount < 1)
            return null;
        IPane pane = viewInfo.getPaneInfo(0).getPane();
        if (pane == null)
            return null;

        return pane;
    }

    /**
     * On the first call with a pane, this attaches a listener so that outside changes to "drawAs"
     * update the check marks. Later calls reuse that listener and never add it again.
     */
    LineProp getProp() {
        IPane pane = getPane();
        if (pane == null)
            return null;
        if (propListener == null) {
            propListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("drawAs".equals(evt.getPropertyName())) {
                        updateUI();
                    }
                }
            };

            LineProp prop = (LineProp) pane.getProperties();
            prop.addPropertyChangeListener(propListener);
        }

        return (LineProp) pane.getProperties();
    }

    public void init(IViewPart initView) {
        view = (IPaneViewPart) initView;

    }

    /**
     * Left empty; the menu created through selectionChanged carries the real actions.
     */
    public void run(IAction action) {
        // needs to be here to override DropDownAction.run

    }

    public void selectionChanged(IAction action, ISelection selection) {
        // this action supplies the drop-down menu
        action.setMenuCreator(this);
    }

    /**
     * The listener is removed only if a pane can still be found; otherwise propListener stays set.
     */
    public void dispose() {
        super.dispose();

        if (propListener != null) {
            IPane pane = getPane();
            if (pane != null) {
                LineProp prop = (LineProp) pane.getProperties();
                prop.removePropertyChangeListener(propListener);
                propListener = null;
            }
        }
    }
}
