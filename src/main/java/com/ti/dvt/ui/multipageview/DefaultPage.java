/*
 * A multi-page view page that shows messages in a read-only, wrapping, scrollable text area. It is
 * blue by default, and the setText overloads replace the text and can also change its color and
 * font. When the page gets focus, it registers a help context for the title given by setTitle.
 * When action bars are set, they are passed to makeContributions, which adds nothing here and is
 * left for subclasses to override.
 */
package com.ti.dvt.ui.multipageview;

import com.ti.dvt.ui.Utils;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.Page;

public class DefaultPage extends Page {
  Composite pageComp;
  Text msgText;

  public DefaultPage() {
  }

  public void createControl(Composite parent) {
    pageComp = new Composite(parent, SWT.NONE);
    pageComp.setLayout(new FillLayout());
    // Read-only text area for messages.
    msgText = new Text(pageComp, SWT.MULTI |
                                 SWT.BORDER |
                                 SWT.V_SCROLL |
                                 SWT.WRAP);
    msgText.setEditable(false);//set it to read-only text area.
    // Blue stays in effect until a setText overload that takes a color replaces it. A color set
    // that way also applies to later calls to the one-argument setText.
    Color blue = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
    msgText.setForeground(blue);  
  }
  
  public Control getControl() {
    return pageComp;
  }

  public void setFocus() {
    if(pageComp != null && !pageComp.isDisposed()) {
      // The help context is looked up from the current title, so a title set after focus takes
      // effect on the next focus.
      PlatformUI.getWorkbench().getHelpSystem().setHelp(pageComp, Utils.getViewHelpContext(title));
      pageComp.setFocus();
    }
  }

  public void makeContributions(IMenuManager menuManager,
                                IToolBarManager toolBarManager,
                                IStatusLineManager statusLineManager) {
  }

  public void setActionBars(IActionBars actionBars) {
    // Splits the action bars into their menu, toolbar and status-line managers and hands them to
    // makeContributions.
    makeContributions(actionBars.getMenuManager(),
                      actionBars.getToolBarManager(),
                      actionBars.getStatusLineManager());
  }
 
  /**
   * Displays a message.
   * @param message
   */
  public void setText(String message) {	  
	  // createControl must run first, because until then msgText is null.
	  msgText.setText(message);
  }
  
  /**
   * Displays a message with the given color and font.
   * @param message
   * @param color
   * @param font
   */
  public void setText(String message, Color color, Font font) {
	  msgText.setForeground(color);
	  msgText.setFont(font);
	  msgText.setText(message);
  }
  
  /**
   * Displays a message with the given color.
   * @param message
   * @param color
   */
  public void setText(String message, Color color) {
	  msgText.setForeground(color);
	  msgText.setText(message);
  }
  
  /**
   * clear the selection in the text area
   */
  public void clearText(){
	  // Only the selection is cleared; the message text stays.
	  msgText.clearSelection();
  }
  
  private String title = "";
  public void setTitle(String title) {
    this.title  = title;
  }
}
