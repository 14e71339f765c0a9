/*
 * Builds a compound widget for editing an ordered list: a caption label and a four-button toolbar
 * (add, delete, move up, move down) share the top row, and a JFace table fills the row below. The
 * constructor stores the table style, builds the widgets through initialize, then wraps the
 * finished Table in a TableViewer. Each toolbar button calls a protected handler, so subclasses
 * can change what it does. The delete and move handlers act on the viewer's selection only while
 * no TableCursor is set. getOrderedElements reads the elements back in their current row order.
 */
package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.util.helper.DVTHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class XTable extends Composite {
  /**
   * Positions of the toolbar buttons in the order createToolBar adds them; enableToolItem passes
   * these values straight to ToolBar.getItem, so they must keep matching that order.
   */
  public final static int TOOLITEM_NEW = 0;
  public final static int TOOLITEM_DELETE = 1;
  public final static int TOOLITEM_MOVEUP = 2;
  public final static int TOOLITEM_MOVEDOWN = 3;

  @SuppressWarnings("unused")
  private Label label = null;
  private ToolBar toolBar = null;
  private Table table = null;
  private TableViewer tableViewer;
  /**
   * While this is non-null, handleDeleteItem, handleMoveUp and handleMoveDown return without doing
   * anything.
   */
  private TableCursor tableCursor = null;
  private int cellStyle;

  public final static int CELL_SELECTABLE = 1;
  /**
   * Sets the CELL_SELECTABLE bit plus the sign bit, so it contains every bit of CELL_SELECTABLE.
   */
  public final static int CELL_GRID = 1 << 31 | 1;

  /**
   * Used by the two-argument constructor: a bordered table with multi-selection and full-row
   * selection.
   */
  public final static int defaultTableStyle =
    SWT.BORDER | SWT.MULTI | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
  private int tableStyle;

  /**
   * @param styleOfTable either SWT.SINGLE, or SWT.MULTI
   * @param styleOfCell CELL_SELECTABLE or 0
   */
  public XTable(final Composite parent, final int style, int styleOfTable, int styleOfCell) {
    super(parent, style);
    tableStyle = styleOfTable;
    cellStyle = styleOfCell;
    initialize();
    // The viewer wraps the Table that createTable builds during initialize(), so it has to be
    // created after that call.
    tableViewer = new TableViewer(table);
  }

  public XTable(final Composite parent, final int style) {
    this(parent, style, defaultTableStyle, 0);
  }

  protected void initialize() {
    final GridLayout gridLayout = new GridLayout();
    // Two columns with no margins or spacing: the label and toolbar sit on the first row, and the
    // table spans both columns below them.
    gridLayout.numColumns = 2;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    setLayout(gridLayout);
    setSize(new Point(288, 50));
    createLabel(this);
    createToolBar(this);
    createTable(this);
  }

  /**
   * This method initializes label
   * 
   */
  protected void createLabel(Composite c) {
    label = new Label(c, SWT.NONE);
    label.setText("Items");
    GridData data = new GridData();
    data.horizontalIndent = 3;
    label.setLayoutData(data);
  }

  public Label getLabel() {
    return label;
  }

  /**
   * This method initializes toolBar
   * 
   */
  protected void createToolBar(Composite parent) {
    toolBar = new ToolBar(parent, SWT.FLAT);
    ToolItem ti;
    
    ti = new ToolItem(toolBar, SWT.PUSH);
    ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("add"));
    ti.setToolTipText("Add");
    ti.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        handleAddItem();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
    
    ti = new ToolItem(toolBar, SWT.PUSH);
    ti.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
    ti.setToolTipText("DELETE");
    ti.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        handleDeleteItem();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
    
    ti = new ToolItem(toolBar, SWT.PUSH);
    ti.setToolTipText("Move Up");
    ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("prev_nav"));
    ti.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        handleMoveUp();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
    
    ti = new ToolItem(toolBar, SWT.PUSH);
    ti.setToolTipText("Move down");
    ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("next_nav"));
    ti.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        handleMoveDown();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });
    
    final GridData data;
    data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    toolBar.setLayoutData(data);
  }
  
  /**
   * A null array is ignored, and ids other than the four TOOLITEM constants are skipped, so
   * getItem is never called with an unknown index.
   */
  public void enableToolItem(int[] toolItems, boolean enable) {
    if (toolItems == null)
      return;
    for (int i = 0; i < toolItems.length; i++) {
      switch (toolItems[i]) {
      case TOOLITEM_NEW:
      case TOOLITEM_DELETE:
      case TOOLITEM_MOVEUP:
      case TOOLITEM_MOVEDOWN:
        toolBar.getItem(toolItems[i]).setEnabled(enable);
        break;
      }
    }
  }

  /**
   * This method initializes table
   * 
   */
  protected void createTable(Composite parent) {
    table = new Table(parent, tableStyle);
    table.setHeaderVisible(true);
    // Grid lines are hidden on Linux and Mac and shown on every other platform.
    if (DVTHelper.isLinux() || DVTHelper.isMac())
      table.setLinesVisible(false);
    else
      table.setLinesVisible(true);
    final GridData data;
    // The table spans both grid columns and takes the extra space in both directions.
    data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    table.setLayoutData(data);
  }

  public TableViewer getTableViewer() {
    return tableViewer;
  }


  public void setTableCursor(TableCursor cursor) {
    tableCursor = cursor;
  }

  /**
   * Does nothing here; a subclass overrides it to respond to the Add button.
   */
  protected void handleAddItem() {
  }

  protected void handleDeleteItem() {
    if (tableCursor != null)
      return;
    ISelection s = tableViewer.getSelection();
    if (!(s instanceof StructuredSelection))
      return;
    Object[] elements = ((StructuredSelection) s).toArray();
    // This changes only the viewer's rows; the selected elements are removed from the viewer.
    tableViewer.remove(elements);
  }

  protected void handleMoveUp() {
    if (tableCursor != null)
      return;
    ISelection s = tableViewer.getSelection();
    if (!(s instanceof StructuredSelection))
      return;
    int[] indices = table.getSelectionIndices();
    if (indices.length == 0)
      return;
    Arrays.sort(indices);
    // The block goes in one row above the topmost selected row, or at row 0 if that row is already
    // at the top. For example, with rows 3 and 5 selected, insertPos is 2.
    int insertPos = indices[0] - 1;
    if (insertPos < 0)
      insertPos = 0;
    Object[] elements = ((StructuredSelection) s).toArray();
    // All selected elements are removed and then inserted one after another from insertPos, in the
    // selection's order, so they end up as a contiguous block. Setting the saved selection again
    // keeps the same elements selected.
    tableViewer.remove(elements);
    for (int i = 0; i < elements.length; i++)
      tableViewer.insert(elements[i], insertPos++);
    tableViewer.setSelection(s);
  }

  protected void handleMoveDown() {
    if (tableCursor != null)
      return;
    ISelection s = tableViewer.getSelection();
    if (!(s instanceof StructuredSelection))
      return;
    int[] indices = table.getSelectionIndices();
    if (indices.length == 0)
      return;
    Arrays.sort(indices);
    // After the removal, every other selected row lies above the last one, so the row that
    // followed it moves to last + 1 - count. Adding 1 places the block just below that row. For
    // example, with 6 rows and rows 1 and 3 selected, insertPos is 3 + 2 - 2 = 3, and the block
    // ends up in rows 3 and 4.
    int insertPos = indices[indices.length - 1] + 2 - indices.length;
    Object[] elements = ((StructuredSelection) s).toArray();
    tableViewer.remove(elements);
    // If the last selected row was already at the bottom, insertPos would pass the end. For
    // example, with 6 rows and rows 4 and 5 selected, insertPos is 5, but only 4 rows remain, so
    // it is reduced to 4 and the block stays at the end.
    if (insertPos > table.getItemCount())
      insertPos = table.getItemCount();
    for (int i = 0; i < elements.length; i++)
      tableViewer.insert(elements[i], insertPos++);
    tableViewer.setSelection(s);
  }

  public ArrayList<Object> getOrderedElements() {
    // Reads the element at each row index, so the list follows the current display order after any
    // moves.
    final int count = table.getItemCount();
    ArrayList<Object> result = new ArrayList<Object>(count);
    for (int i = 0; i < count; i++) {
      result.add(tableViewer.getElementAt(i));
    }
    return result;
  }

}
