/*
 * Builds an SWT tree-table whose columns, cell editors, colors, tool items and tooltips are all
 * driven by reflection over row objects. The root TreeElement's TableNode holds a template Row.
 * Its getItems names the columns, and its get<Name>Info methods describe each column through an
 * Info. TableElement turns those names into getter, setter, info and action method calls. initGUI
 * must run after the root's table and template row are set: it builds the toolbar and search box,
 * then setupTree, whose setInput rebuilds the columns and editors. Edits pass through the content
 * provider, acting as ICellModifier, into reflective setters that also copy the value to every
 * multi-selected row. Images, fonts and colors created along the way are kept in disposables until
 * dispose.
 */
package com.ti.dvt.ui.tabletree;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.TableDecorator;
import com.ti.dvt.ui.internal.TableLabelProvider;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TableTreeConfigViewer {

	/**
	 * Gray that the decorator's getBackground returns for rows flagged selected by
	 * multi-selection; being public and static, a change here affects every viewer.
	 */
	public static RGB SelectedColor = new RGB(204, 204, 204);

	/**
	 * Parent of the toolbar, search label, search text and tree; the GridData given to those
	 * children takes effect only if this composite uses a GridLayout.
	 */
	protected Composite composite;

	public void okPressed() {
	}

	/**
	 * Its TableNode is the tree's input, and its template row must be set through
	 * root.getTable().setRow before initGUI, which reads it at once.
	 */
	protected TreeElement root = new TreeElement(null, "root"); //$NON-NLS-1$

	public TableTreeConfigViewer(Composite parent) {
		composite = parent;
	}

	/**
	 * Same as initGUI(true), so a search label and text field are created above the tree.
	 */
	public void initGUI() {
		initGUI(true);
	}

	/**
	 * Read only by initGUI; when false no ToolBar exists and actions get no tool items.
	 */
	public boolean enableToolbar = true;
	/**
	 * Read on every getCellImage call, so a change shows after the next refresh.
	 */
	public boolean enableCellImage = true;
	/**
	 * Read on every getForeground call; when false the tree's default foreground is used.
	 */
	public boolean enableCellForeground = true;
	/**
	 * Read on every getBackground call; when false even the multi-selection gray is not painted.
	 */
	public boolean enableCellBackground = true;
	/**
	 * Read by canModify before each edit; when false no cell can be edited.
	 */
	public boolean enableCanModify = true;
	/**
	 * Read by setupTree, which adds the selection listener only when true, and by
	 * clearMultiSelection.
	 */
	public boolean enableMultiSelect = true;
	/**
	 * Read once by setupTree to decide whether the EraseItem painter for COLORBAR cells is
	 * installed.
	 */
	public boolean enableCellColorBar = true;

	/**
	 * Creates controls in a fixed order (toolbar, search label, search text, tree) so they appear
	 * in that order in the parent's layout.
	 */
	public void initGUI(boolean enableSearch) {

		if (enableToolbar) {
			toolbar = new ToolBar(composite, SWT.FLAT | SWT.RIGHT | SWT.CENTER);
			GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
			toolbar.setLayoutData(data);
		}

		Label label = null;
		if (enableSearch) {
			label = new Label(composite, SWT.NONE);

			// Each key release hands the whole current text to the filter and refreshes, so rows
			// are filtered as the user types.
			final Text searchText = new Text(composite, SWT.BORDER);
			searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			searchText.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent ke) {
					tableTreeFilter.setSearchText(searchText.getText());
					treeViewer.refresh();
				}
			});
		}

		// The template row supplies tool item names through getActions and column names through
		// getItems; it must not be null here.
		final Row row = root.getTable().getRow();

		String[] actionItems = row.getActions();
		if (actionItems == null || actionItems.length == 0) {
			// no action
		} else {

			// Entries named SEPARATOR stay null and get no tool item.
			final Action[] actions = new Action[actionItems.length];
			for (int i = 0; i < actionItems.length; i++) {

				final String actionName = actionItems[i];
				// Example: actions {"Add", "Separator", "Remove"} give two tool items, for Add and
				// Remove; the separator slot creates nothing.
				if (actionName.equals(SEPARATOR)) {
					actions[i] = null;
				} else {
					actions[i] = new Action() {
						public void run() {
							// run lowercases the first letter, so "Add" invokes a public
							// no-argument add() on the template row.
							row.run(actionName);
						}
					};

					// Looks up get<Name>Info on the template row, e.g. "Add" calls getAddInfo();
					// its label, description and icons style the tool item.
					Info info = row.getInfo(actionItems[i]);

					// Requires enableToolbar. With the toolbar off, no ToolItem is created.
					if (toolbar == null)
						continue;
					ToolItem ti = new ToolItem(toolbar, SWT.PUSH);
					actions[i].setText(info.getLabel());
					if (info.getLabel() != null)
						ti.setText(info.getLabel());
					actions[i].setToolTipText(info.getDescription());
					ti.setToolTipText(info.getDescription());
					// Icon names are resolved under "icons/" in the plugin; the image is kept in
					// disposables, and an Info image set just below replaces it on the tool item.
					if (info.getIcon() != null) {

						Image image = DvtUIPlugin.getImageDescriptor(
								"icons/"+info.getIcon()).createImage();
						ti.setImage(image);
						disposables.add(image);
					}
					if (info.getImage() != null) {
						ti.setImage(info.getImage());
					}

					// Pressing the tool item runs the action on the template row, not on the
					// selected rows.
					ti.addSelectionListener(new SelectionListener() {

						public void widgetDefaultSelected(SelectionEvent e) {
						}

						public void widgetSelected(SelectionEvent e) {
							row.run(actionName);
						}

					});
				}
			}

		}

		// Uses the first column's label, e.g. a first item "Name" labelled "Name" gives " Search
		// Name :"; the template row needs at least one item.
		if (label != null)
			label.setText(" Search " + row.getInfo(row.getItems()[0]).getLabel()+ " :");

		// The tree is created last, so it follows the toolbar and search row among the composite's
		// children.
		setupTree();

		autofit();
	}

	/**
	 * Packs every column to its content width; does nothing before setupTree, and is rerun on each
	 * expand or collapse because newly shown rows may be wider.
	 */
	public void autofit() {

		if (treeViewer != null) {
			TreeColumn[] columns = treeViewer.getTree().getColumns();
			for (TreeColumn column : columns) {
				column.pack();
			}
		}
	}

	public TableTreeContentProvider getTableTreeContentProvider() {
		return tableTreeContentProvider;
	}

	protected TreeViewer treeViewer;

	TableTreeContentProvider tableTreeContentProvider;

	/**
	 * The content provider must be set before setInput, because setInput calls inputChanged, which
	 * builds the columns that getColumn(0) below needs.
	 */
	public void setupTree() {
		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION
				| SWT.HIDE_SELECTION);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getTree().setLayoutData(data);

		tableTreeContentProvider = new TableTreeContentProvider();
		treeViewer.setContentProvider(tableTreeContentProvider);

		// Triggers updateColumns through inputChanged; the TableNode must already hold its
		// template row and must be a TableTreeElement for getElements.
		treeViewer.setInput(root.getTable());
		// Clears the tree's own tooltip text; cell descriptions are shown by the tip shell that
		// tableListener opens on hover.
		treeViewer.getTree().setToolTipText(""); //$NON-NLS-1$

		// Dispose, key presses and mouse moves close the custom tip; a hover opens it.
		treeViewer.getTree().addListener(SWT.Dispose, tableListener);
		treeViewer.getTree().addListener(SWT.KeyDown, tableListener);
		treeViewer.getTree().addListener(SWT.MouseMove, tableListener);
		treeViewer.getTree().addListener(SWT.MouseHover, tableListener);

		// The sorter starts with direction NONE, for which compare returns 0, so rows keep the
		// content provider's order until a header is clicked.
		tableTreeSorter = new TableTreeSorter();
		treeViewer.setSorter(tableTreeSorter);
		treeViewer.getTree().setSortDirection(SWT.NONE);
		treeViewer.getTree().setSortColumn(treeViewer.getTree().getColumn(0));

		treeViewer.refresh();

		// Before any search text has been typed, the filter's select returns true, so every row is
		// shown.
		tableTreeFilter = new TableTreeFilter();
		treeViewer.addFilter(tableTreeFilter);

		if (enableMultiSelect) {
			treeViewer
					.addSelectionChangedListener(new ISelectionChangedListener() {

						// With two or more rows, every selected TreeRow is flagged so the
						// decorator paints it with SelectedColor, and the rows are collected so
						// that the next setValue applies to all of them. A single row keeps them
						// when it is one of them, as the click that starts an edit selects it;
						// any other row clears them, and its refresh ends the edit that click began.
						public void selectionChanged(SelectionChangedEvent event) {
							// An empty selection leaves the multi-selection and its gray rows
							// unchanged.
							if (event.getSelection().isEmpty())
								return;
							if (!(event.getSelection() instanceof IStructuredSelection))
								return;

							selection = (IStructuredSelection) event
									.getSelection();
							if (selection.size() == 1) {
								if (!selected.isEmpty() && !selected.contains(selection.getFirstElement()))
									clearMultiSelection();
								return;
							}

							// Clears the old flags first, so rows dropped from the selection lose
							// their gray before the new set is marked.
							clearMultiSelection();
							for (Iterator iterator = selection.iterator(); iterator
									.hasNext();) {
								TreeRow tr = (TreeRow) iterator.next();
								tr.selected = true;
								selected.add(tr);
							}

							// Refresh lets the decorator repaint the newly flagged rows in
							// SelectedColor.
							treeViewer.refresh();
						}
					});
		}

		// Column widths are refitted whenever a node opens or closes.
		treeViewer.addTreeListener(new ITreeViewerListener() {

			public void treeCollapsed(TreeExpansionEvent event) {
				autofit();
			}

			public void treeExpanded(TreeExpansionEvent event) {
				autofit();
			}
		});

		// Paints a percentage bar behind the text of cells whose Info mode is COLORBAR.
		if (enableCellColorBar) {
			treeViewer.getTree().addListener(SWT.EraseItem, new TreeListener());
		}
	}

	/**
	 * EraseItem painter: for a COLORBAR cell it draws the bar and text itself and clears doit, so
	 * the tree skips its default drawing for that cell; other cells are left alone.
	 */
	class TreeListener implements Listener {
		public void handleEvent(Event event) {
			// Every item's data is cast to TreeRow, so with the color bar enabled all rows in the
			// tree must be TreeRows.
			TreeRow row = (TreeRow)event.item.getData();
			int columnIndex = event.index;

			String[] columns = row.getItems();
			row.getInfo(columns[columnIndex]).getLabel();
			Info info = row.getInfo(columns[columnIndex]);
			if (!info.getMode().equals(Info.Mode.COLORBAR))
				return;

			// The value's toString is drawn over the bar, so the cell's getter must return a
			// non-null value.
			String cellText = row.getValue(columns[columnIndex]).toString();

			drawPercentBar(info.getBarColor(), info.getPercent(), cellText, event);
			event.doit = false;
		}

		/**
		 * Worked example: event x=100, y=20, width=84, height=18 and percent 50 give x=101, w=79,
		 * h=10 and wid=39; y is 24, then 28 after the second offset, so the bar fills
		 * (101,28,39,10) and the text is drawn at (101,20).
		 */
		public void drawPercentBar(RGB rgb, double percent, String text, Event event) {
			final GC gc = event.gc;
			int xoffset = 1, yoffset = 4;
			int x = event.x + xoffset;
			int y = event.y + yoffset;

			int w = event.width - xoffset - 4;
			if (w < 0) w = 0;
			int h = event.height - 2 * yoffset;

			// percent is on a 0 to 100 scale; the product is truncated toward zero.
			int wid = (int) (w * percent / 100.0);

			y += yoffset;

			// The GC's colors are saved and restored so later painting keeps the tree's colors;
			// the bar Color is created for each paint and disposed right after filling.
			Color oldBackgrnd = gc.getBackground();
			Color oldForegrnd = gc.getForeground();

			Color c = new Color(null, rgb);
			gc.setBackground(c);
			gc.setForeground(c);
			gc.fillRectangle(x, y, wid, h);
			gc.setBackground(oldBackgrnd);
			gc.setForeground(oldForegrnd);
			c.dispose();
			// Transparent text keeps the bar visible behind the characters.
			gc.drawText(text, x, event.y, true);
		}
	}

	/**
	 * Rows of the current multi-selection; TableElement.setValue applies each edit to all of them
	 * and then clears the list.
	 */
	private ArrayList<TreeRow> selected = new ArrayList();
	/**
	 * Last structured selection seen by the selection listener.
	 */
	IStructuredSelection selection = null;

	/**
	 * Returns the live list, not a copy; setValue iterates it directly.
	 */
	protected ArrayList<TreeRow> getMultiSelected() {
		return selected;
	}

	/**
	 * Resets each row's flag and refreshes so the gray disappears, then empties the list; when
	 * multi-select is off it returns at once, as the list is then never filled.
	 */
	protected void clearMultiSelection() {

		if (!enableMultiSelect)
			return;

		for (TreeRow tr : selected)
			tr.selected = false;

		treeViewer.refresh();
		selected.clear();
	}

	/**
	 * Compares rows by the string form of one column's value, so numbers sort as text: 10 comes
	 * before 9.
	 */
	public class TableTreeSorter extends ViewerSorter {
		private int propertyIndex = 0;
		private int direction = SWT.NONE;

		/**
		 * Called by the column header listener with the clicked column index and the new
		 * direction.
		 */
		public void setColumn(int column, int dir) {
			propertyIndex = column;
			direction = dir;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {

			TreeRow r1 = (TreeRow) e1;
			TreeRow r2 = (TreeRow) e2;

			// propertyIndex indexes the row's getItems, so it must be below the number of items.
			int rc = r1.getValue(r1.getItems()[propertyIndex]).toString().compareTo(
					r2.getValue(r2.getItems()[propertyIndex]).toString()); 

			// SWT.UP sorts ascending and SWT.DOWN descending; any other direction returns 0, which
			// keeps the current order.
			if (direction == SWT.UP) {
				return rc;
			} else if (direction == SWT.DOWN) {
				return -rc;
			}

			return 0;
		}
	}

	TableTreeSorter tableTreeSorter;

	public class TableTreeFilter extends ViewerFilter {

		/**
		 * Stays null until the first key release, and select passes every row while it is null.
		 */
		private String searchString;

		/**
		 * The search text goes into the regex quoted. Characters such as "(" or "[" are
		 * matched literally.
		 */
		public void setSearchText(String s) {
			// match the text anywhere in the value
			searchString = ".*" + Pattern.quote(s) + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * String.matches must match the whole value, hence the ".*" around the quoted text;
		 * matching is case-sensitive, so "mem" keeps "dmem0" but drops "Memory".
		 */
		public boolean select(final Viewer viewer, final Object parentElement,
				final Object element) {
			if (searchString == null || searchString.length() == 0) {
				return true;
			}

			TreeRow r = (TreeRow) element;

			if (r.getValue(r.getItems()[0]).toString().matches(
					searchString)) {
				return true;
			}

			// A row whose own first column does not match is still kept when any ancestor matches,
			// so children of a matching row stay visible.
			boolean result = searchParent(r);
			return result;
		}

		/**
		 * Walks the parent chain up to the top-level row and returns true if this row or any
		 * ancestor has a first-column value that matches.
		 */
		private boolean searchParent(TreeRow r) {
			boolean result = false;
			if (r.parent != null) {
				result |= searchParent(r.parent);
			}
			if (r.getValue(r.getItems()[0]).toString().matches(
					searchString)) {
				result = true;
			}
			return result;
		}
	}

	TableTreeFilter tableTreeFilter;

	/**
	 * Simple labelled node; the children list is created on the first addChild, so getChildren
	 * returns null until then.
	 */
	public static class TreeElement {
		private ArrayList<TreeElement> children;
		private TreeElement parent;
		private String label;
		private TableNode table;

		public TreeElement(TreeElement parent, String label) {
			this.parent = parent;
			this.label = label;
		}

		public void addChild(TreeElement child) {
			if (children == null)
				children = new ArrayList<TreeElement>();
			children.add(child);
		}

		public TreeElement getParent() {
			return parent;
		}

		public ArrayList<TreeElement> getChildren() {
			return children;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setTable(TableNode table) {
			this.table = table;
		}

		public TableNode getTable() {
			return table;
		}
	}

	/**
	 * Supplies rows to the tree, rebuilds columns and cell editors on each new input, and applies
	 * in-place edits to rows as the viewer's ICellModifier.
	 */
	class TableTreeContentProvider implements ITreeContentProvider,
			ICellModifier {

		/**
		 * Called by the viewer on setInput; a null new input is skipped, so the existing columns
		 * stay.
		 */
		public void inputChanged(Viewer newViewer, Object oldInput,
				Object newInput) {
			if (newInput != null) {
				updateColumns(newViewer, newInput);
			}
		}

		/**
		 * Resizable columns are first packed to their content, then widened to the meta width if
		 * that is larger: packed 60 with width 100 gives 100, packed 120 stays 120, and a width of
		 * 0 or less keeps the packed width.
		 */
		protected void updateColumn(GridColumnMeta cm, TreeColumn tc) {

			tc.setAlignment(cm.getAlignment());
			tc.setResizable(cm.getResizable());
			if (cm.getImage() != null)
				tc.setImage(cm.getImage());

			if (cm.getDisplayName() != null) {
				tc.setText(cm.getDisplayName());
			}

			if (cm.getResizable()) {
				tc.pack();
			}

			if (cm.getWidth() > 0) {
				if(cm.getWidth() > tc.getWidth())
					tc.setWidth(cm.getWidth());
			}
		}

		public void handleMouseDown(MouseEvent e) {
			updateColumns(treeViewer, e.getSource());
		}

		/**
		 * Number of leading header columns taken from GridMeta; they get no editor and sit before
		 * the template row's columns.
		 */
		private int rowHeaderCount = 0;
		private TreeViewer tv;

		/**
		 * Rebuilds the tree's columns from scratch: hides header and lines when there is no meta
		 * or no column, otherwise creates one TreeColumn per row-header and template item, then
		 * installs properties, editors, this modifier and the decorator.
		 */
		protected void updateColumns(Viewer newViewer, Object newInput) {
			if (newViewer != null && newViewer instanceof TreeViewer) {
				tv = (TreeViewer) newViewer;
				Tree tree = tv.getTree();

				GridMeta treeMeta = getTreeMeta(newInput);
				if (treeMeta == null) {
					tree.setHeaderVisible(false);
					tree.setLinesVisible(false);
					return;
				}

				// Before the first layout the tree's size is 0, so the meta's default width is
				// used instead.
				int clientWidth = tree.getSize().x;
				if (clientWidth == 0) {
					clientWidth = treeMeta.getDefaultWidth();
				}

				GridColumnMeta[] colMeta = getColumnMeta(newInput, treeMeta,
						tree, clientWidth);
				int newTableColumnCount;
				int oldTableColumnCount = tree.getColumnCount();

				// dispose old columns
				for (int i = oldTableColumnCount; --i >= 0;) {
					TreeColumn oldCol = tree.getColumn(i);
					oldCol.dispose();
				}

				if (colMeta == null || colMeta.length == 0) {
					tree.setHeaderVisible(false);
					tree.setLinesVisible(false);
				} else
				// add new columns
				{
					FillLayout layout = new FillLayout();
					tree.setLayout(layout);

					rowHeaderCount = treeMeta.getRowHeaderCount();

					// Example: rowHeaderCount 1 and three template items give four columns: column
					// 0 from treeMeta with no editor, columns 1 to 3 from colMeta[0..2].
					newTableColumnCount = colMeta.length + rowHeaderCount;

					String[] colProps = new String[newTableColumnCount];
					CellEditor[] cellEditors = new CellEditor[newTableColumnCount];

					for (int col = 0; col < newTableColumnCount; col++) {

						GridColumnMeta cm = null;
						if (col < rowHeaderCount) {
							cm = treeMeta.getRowHeader(col);
							cm.setMovable(false);
							cm.setResizable(true);
							colProps[col] = cm.getPropertyName();
							cellEditors[col] = null;
						} else {
							cm = colMeta[col - rowHeaderCount];
							colProps[col] = cm.getPropertyName();
							cellEditors[col] = cm.getEditor();
						}

						// Inserted at index col, so creation order is column order.
						final TreeColumn tc = new TreeColumn(tree, SWT.NULL,
								col);
						updateColumn(cm, tc);

						// Stores the column's meta on the TreeColumn under the key
						// "GridColumnMeta".
						tc.setData("GridColumnMeta", cm); //$NON-NLS-1$

						// Captured so the header listener tells the sorter which column was
						// clicked.
						final int index = col;

						// Each click moves the tree's direction NONE to UP to DOWN to NONE; the
						// cycle continues from the tree's current direction, so with column 0 at
						// UP a click on column 2 sorts column 2 DOWN.
						tc.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								int dir = treeViewer.getTree().getSortDirection();

								if (dir == SWT.UP) {
									dir = SWT.DOWN;
								} else if (dir == SWT.DOWN) {
									dir = SWT.NONE;
								} else if (dir == SWT.NONE) {
									dir = SWT.UP;
								}

								tableTreeSorter.setColumn(index, dir);
								treeViewer.getTree().setSortDirection(dir);
								treeViewer.getTree().setSortColumn(tc);

								treeViewer.refresh();
							}
						});
					}

					tree.setHeaderVisible(treeMeta.getHeaderVisible());
					tree.setLinesVisible(treeMeta.getLinesVisible());
					// Column properties are the item names; the viewer passes them as the property
					// to canModify, getValue and modify, which build getter and setter names from
					// them.
					tv.setColumnProperties(colProps);
					tv.setCellEditors(cellEditors);
					tv.setCellModifier(this);

					// The label provider is set only after the columns exist, so it draws into the
					// new columns.
					IBaseLabelProvider decorator = tableTreeDecorator;
					tv.setLabelProvider(decorator);
				}
			}

		}

		/**
		 * Top-level rows come from the TableTreeElement input; an empty row list gives an empty
		 * array.
		 */
		public Object[] getElements(Object inputElement) {
			TableTreeElement input = (TableTreeElement) inputElement;
			ArrayList<Row> rows = input.getRows();
			if (rows.size() == 0) {
				return new Object[0];
			}
			return rows.toArray(new Row[rows.size()]);
		}

		/**
		 * True once a TreeRow's children list exists, even if that list is empty.
		 */
		public boolean hasChildren(Object parent) {
			if (parent instanceof TreeRow) {
				return ((TreeRow) parent).hasChildren();
			}
			return false;
		}

		/**
		 * Only TreeRows have a parent; other elements report none, which the viewer treats as top
		 * level.
		 */
		public Object getParent(Object child) {
			if (child instanceof TreeRow) {
				return ((TreeRow) child).getParent();
			}
			return null;
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof TreeRow) {
				return ((TreeRow) parent).getChildrenArray();
			}
			return new Object[0];
		}

		/**
		 * Ignores the input and returns a fresh meta with header and lines visible, so
		 * updateColumns never takes its null-meta branch with this version.
		 */
		public GridMeta getTreeMeta(Object input) {
			GridMeta treeMeta = new GridMeta();
			treeMeta.setHeaderVisible(true);
			treeMeta.setLinesVisible(true);

			return treeMeta;
		}

		/**
		 * Builds one column per template item, named by the item; when the item has an Info, its
		 * label, alignment, header icon, width and mode set the column, and the mode picks the
		 * editor.
		 */
		public GridColumnMeta[] getColumnMeta(Object input, GridMeta tableMeta,
				Composite parent, int tableWidth) {
			Row row = ((TableNode) input).getRow();

			String[] items = row.getItems();
			GridColumnMeta[] columns = new GridColumnMeta[items.length];

			for (int i = 0; i < items.length; i++) {

				Info info = row.getInfo(items[i]);

				columns[i] = new GridColumnMeta();
				columns[i].setPropertyName(items[i]);

				// A missing Info leaves only the property name, so the column has no title and no
				// editor.
				if (info == null) {
					// no display property
				} else {

					columns[i].setDisplayName(info.getLabel());
					columns[i].setAlignment(info.getAlignment());

					// Header icons are kept in disposables and freed by dispose.
					if (info.getHeaderIcon() != null) {
						Image image = DvtUIPlugin.getImageDescriptor(
								"icons/"+info.getHeaderIcon()).createImage();
						disposables.add(image);
						columns[i].setImage(image);
					}

					columns[i].setWidth(info.getWidth());

					// Modes not listed here, such as COLORBAR, get no editor, so those cells are
					// not edited in place.
					if (info.getMode() == Info.Mode.TEXTBOX) {

						columns[i].setEditor(createTextBoxEditor(parent));
					} else if (info.getMode() == Info.Mode.CHECKBOX) {
						columns[i].setEditor(createCheckBoxEditor(parent));
					} else if (info.getMode() == Info.Mode.COMBOBOX) {
						columns[i].setEditor(createComboBoxEditor(parent, info
								.getCombo()));
					} else if (info.getMode() == Info.Mode.LISTBOX) {
						columns[i].setEditor(createListBoxEditor(parent, info
								.getCombo()));
					} else if (info.getMode() == Info.Mode.FILESELECTOR) {
						columns[i].setEditor(createFileEditor(parent));
					} else if (info.getMode() == Info.Mode.COLOR) {
						columns[i].setEditor(createColorEditor(parent));
					} else if (info.getMode() == Info.Mode.BUTTON) {
						columns[i].setEditor(createButtonEditor(parent, info));
					} else if (info.getMode() == Info.Mode.IMAGEBOX) {
						columns[i].setEditor(createImageBoxEditor(parent, info
								.getCombo(), info.getImages()));
					}
				}
			}
			return columns;
		}

		/**
		 * A read-only Info refuses the edit. Otherwise, before the edit, combo and image-combo
		 * editors are loaded with this row's own choices and a button editor is told which row to
		 * act on. The item index i is used as the editor index, which lines up when rowHeaderCount
		 * is 0.
		 */
		public boolean canModify(Object element, String property) {

			if (!enableCanModify)
				return false;

			Row row = (Row) element;
			Info info = row.getInfo(property);
			boolean canModify = !info.isReadOnly();

			if (canModify) {
				CellEditor[] cellEditors = treeViewer.getCellEditors();
				String[] properties = row.getItems();

				for (int i = 0; i < properties.length; i++) {
					if (property.equals(properties[i])) {

						if (cellEditors[i] instanceof ComboBoxCellEditor) {
							((ComboBoxCellEditor) cellEditors[i]).setItems(info
									.getCombo());
						}

						if (cellEditors[i] instanceof ImageComboCellEditor) {
							((ImageComboCellEditor) cellEditors[i])
									.setItems(info.getCombo());
						}
						if (cellEditors[i] instanceof ButtonCellEditor) {
							((ButtonCellEditor) cellEditors[i]).setRow(row);
						}

						return canModify;
					}
				}
			}

			return canModify;

		}

		/**
		 * Calls get<property>() on the row, e.g. property "Name" calls getName().
		 */
		public Object getValue(Object element, String property) {
			Row row = (Row) element;

			return row.getValue(property);
		}

		/**
		 * The viewer can pass the TreeItem rather than its data, so it is unwrapped to the row
		 * first.
		 */
		public void modify(Object element, String property, Object value) {

			if (element instanceof Item) {
				element = ((Item) element).getData();
			}

			Row row = (Row) element;
			Info info = row.getInfo(property);
			// List box edits arrive as an Integer index: with choices {"Low","High"} and value 1,
			// setLevelIndex(1) and then setLevel("High") are called.
			if (info.getMode() == Info.Mode.LISTBOX) {

				row.setIndexValue(property, value);
				String[] items = info.getCombo();

				// A negative index from the list editor is stored only as the index.
				if ((Integer) value >= 0 && (Integer) value < items.length) {
					row.setValue(property, items[(Integer) value]);
				}

			} else if (info.getMode() == Info.Mode.COMBOBOX
					|| info.getMode() == Info.Mode.IMAGEBOX) {

				// The index setter receives the raw value, whether it is an index or typed text.
				row.setIndexValue(property, value);

				// Typed text comes back as a String and is stored as is; an index at or past the
				// number of choices stores only the index.
				if (value instanceof Integer && (Integer) value != -1) {
					String[] items = info.getCombo();

					if ((Integer) value < items.length) {
						row.setValue(property, items[(Integer) value]);
					}
				} else {
					row.setValue(property, value);
				}

			} else {
				row.setValue(property, value);
			}

			// Refresh repaints the changed row and any multi-selected rows that setValue also
			// updated.
			treeViewer.refresh();
		}

		/**
		 * One decorator per content provider, installed as the label provider in updateColumns.
		 */
		TableTreeDecorator tableTreeDecorator = new TableTreeDecorator();

		/**
		 * Supplies text, colors and images for each cell; columnIndex indexes the row's getItems,
		 * and each lookup goes through the item's Info.
		 */
		class TableTreeDecorator extends TableDecorator {

			HashMap<Object, Image> iconImages = new HashMap<Object, Image>();

			/**
			 * Checkbox cells show no text, a null value shows as empty, and any exception during
			 * lookup, such as a column index past the items, shows the text "Exception".
			 */
			public String getCellText(Object element, int columnIndex) {

				try {
					Row row = (Row) element;
					String[] items = row.getItems();

					Info info = row.getInfo(items[columnIndex]);

					if (info.getMode() == Info.Mode.CHECKBOX) {
						return ""; //$NON-NLS-1$
					}
					Object r = row.getValue(items[columnIndex]);

					if(r == null)
						return ""; //$NON-NLS-1$
					else
						return r.toString();

				} catch (Exception e) {
					return "Exception"; //$NON-NLS-1$
				}
			}

			/**
			 * The multi-selection gray takes priority over the Info's background; colors come from
			 * getColor, so each RGB is allocated once.
			 */
			public Color getBackground(Object element, int columnIndex) {

				if (!enableCellBackground) {
					return null;
				}

				Row row = (Row) element;
				String[] items = row.getItems();

				Info info = row.getInfo(items[columnIndex]);

				if (row.selected) {
					return getColor(SelectedColor);
				}

				if (info.getBackgroundColor() != null) {
					return getColor(info.getBackgroundColor());
				}

				return null;
			}

			/**
			 * Uses the Info's foreground when it has one; null leaves the tree's default.
			 */
			public Color getForeground(Object element, int columnIndex) {

				if (!enableCellForeground) {
					return null;
				}

				Row row = (Row) element;

				String[] items = row.getItems();

				Info info = row.getInfo(items[columnIndex]);

				if (info.getForegroundColor() != null) {
					return getColor(info.getForegroundColor());
				}

				return null;
			}

			/**
			 * An Info icon name takes priority over an Info Image; icon images are cached per name
			 * in iconImages.
			 */
			public Image getCellImage(Object element, int columnIndex) {

				if (!enableCellImage) {
					return null;
				}

				Row row = (Row) element;

				String[] items = row.getItems();
				Info info = row.getInfo(items[columnIndex]);

				if (info.getIcon() != null) {
					// Creates one image per icon name. Each image is held in
					// disposables until dispose().
					Image image = iconImages.get(info.getIcon());
					if (image == null) {
						image = DvtUIPlugin.getImageDescriptor(
								"icons/"+info.getIcon()).createImage();
						iconImages.put(info.getIcon(), image);
						disposables.add(image);
					}
					return image;
				}

				if (info.getImage() != null)
					return info.getImage();

				return null;
			}
		}

		/**
		 * Nothing to release here; images created by the decorator are freed by the viewer's
		 * dispose.
		 */
		public void dispose() {
		}
	}

	/**
	 * Tree input type: getElements casts the input to this class, so root's table must be one.
	 */
	public class TableTreeElement extends TableNode {
		public TableTreeElement() {
			super();
		}

		public TableTreeElement(String label) {
			super(label);
		}
	}

	/**
	 * Holds an editable flag and a list of choices for a single cell.
	 */
	public abstract class Cell extends TableElement {
		private boolean editable;
		private String[] combo;

		public String[] getCombo() {
			return combo;
		}

		public void setCombo(String[] combo) {
			this.combo = combo;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		public boolean getEditable() {
			return editable;
		}
	}

	/**
	 * Base class for rows; subclasses expose per-column get/set/Info methods that TableElement
	 * finds by name, and selected drives the multi-selection gray.
	 */
	public static class Row extends TableElement {
		private Action[] actions;

		public ArrayList<Cell> getCells() {
			return cells;
		}

		public void addCell(Cell cell) {
			if (cells == null)
				cells = new ArrayList();
			cells.add(cell);
		}

		private ArrayList<Cell> cells;
		boolean selected = false;

		/**
		 * No-op here, and getChecked always returns false.
		 */
		public void setChecked(boolean checked) {
		}

		public boolean getChecked() {
			return false;
		}
	}

	/**
	 * Row with parent and children links used for the tree's hierarchy and by the search filter's
	 * ancestor walk.
	 */
	public static class TreeRow extends Row {
		protected TreeRow parent = null;
		protected ArrayList<TreeRow> children = null;

		public void setParent(TreeRow parent) {
			this.parent = parent;
		}

		public TreeRow getParent() {
			return parent;
		}

		public void addChild(TreeRow child) {
			if (children == null)
				children = new ArrayList<TreeRow>();
			// The parent link feeds getParent and searchParent; the viewer link lets setValue on
			// the child reach the multi-selection.
			child.setParent(this);
			child.setTableTreeConfigViewer(tableTreeConfigViewer);
			children.add(child);
		}

		public ArrayList<TreeRow> getChildren() {
			return children;
		}

		/**
		 * Replaces the list as given, without setting the parent or viewer on its members as
		 * addChild does.
		 */
		public void setChildren(ArrayList<TreeRow> children) {
			this.children = children;
		}

		public TreeRow[] getChildrenArray() {
			if (children == null) {
				return new TreeRow[0];
			}
			return children.toArray(new TreeRow[children.size()]);
		}

		public boolean hasChildren() {
			if(children != null) 
				return true;
			
			return false;
		}
	}

	/**
	 * Resolves everything by method name: for an item "Name", getName(), setName(v),
	 * setNameIndex(i) and getNameInfo(), and for an action "Refresh", refresh().
	 */
	public static class TableElement {
		public String[] getItems() {
			return null;
		}

		public String[] getActions() {
			return null;
		}

		public void setTableTreeConfigViewer(
				TableTreeConfigViewer tableTreeConfigViewer) {
			this.tableTreeConfigViewer = tableTreeConfigViewer;
		}

		/**
		 * Must be set before setValue runs; if it is null, this row's setter has already run but
		 * the multi-selected rows are not updated and the selection is not cleared.
		 */
		TableTreeConfigViewer tableTreeConfigViewer = null;
		Method[] methods = null;

		/**
		 * Public methods, inherited ones included, fetched once and cached per instance.
		 */
		private Method[] methods() {
			if (methods != null)
				return methods;
			methods = this.getClass().getMethods();

			return methods;
		}

		/**
		 * Needs a public no-argument get<name>; when it is missing or fails, the stack trace is
		 * printed and null is returned.
		 */
		public Object getValue(String name) {
			try {

				Class<? extends TableElement> klass = this.getClass();
				Method getter = klass.getMethod("get" + name); //$NON-NLS-1$
				return getter.invoke(this);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Invokes the first public method named set<name> on this row, then on every
		 * multi-selected row, then clears the multi-selection; if this row is itself selected its
		 * setter runs twice. Returns the setter's result (null for void), or null when no setter
		 * exists.
		 */
		public Object setValue(String name, Object value) {

			for (int i = 0; i < methods().length; i++) {
				if (name.equals(SEPARATOR)) {
					continue;
				}
				if (methods[i].getName().equals("set" + name)) {//$NON-NLS-1$
					Method setter = methods[i];
					Object result = null;

					try {
						result = setter.invoke(this, value);
						// apply the same change to every multi-selected row
						for (TreeRow treeRow : tableTreeConfigViewer
								.getMultiSelected()) {
							setter.invoke(treeRow, value);
						}
						tableTreeConfigViewer.clearMultiSelection();

						return result;

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		/**
		 * Calls set<name>Index on this row only; unlike setValue it does not reach the
		 * multi-selected rows and does not clear them.
		 */
		public Object setIndexValue(String name, Object value) {

			for (int i = 0; i < methods().length; i++) {
				if (name.equals(SEPARATOR)) {
					continue;
				}

				if (methods[i].getName().equals("set" + name + "Index")) {//$NON-NLS-1$ //$NON-NLS-2$
					Method setter = methods[i];
					Object result = null;

					try {
						result = setter.invoke(this, value);

						return result;

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		/**
		 * Calls get<name>Info; a missing method prints a stack trace and yields null.
		 */
		public Info getInfo(String name) {
			try {

				Class<? extends TableElement> klass = this.getClass();
				Method infoMethod = klass.getMethod("get" + name + "Info"); //$NON-NLS-1$ //$NON-NLS-2$
				return (Info) infoMethod.invoke(this);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		/**
		 * Lowercases the first character and calls that public no-argument method, so "Refresh"
		 * runs refresh().
		 */
		public void run(String name) {

			try {

				Method getter = null;
				try {
					name = name.substring(0, 1).toLowerCase() + name.substring(1);
					Class klass = this.getClass();
					getter = klass.getMethod(name);

				} catch (NoSuchMethodException e) {
					Class klass = this.getClass();
					getter = klass.getMethod(name);
				}

				getter.invoke(this);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Empty TableElement subclass held by TableNode as its parameters.
	 */
	public class Parameters extends TableElement {
	}

	/**
	 * Empty TableElement subclass held by TableNode as its actions.
	 */
	public class Actions extends TableElement {
	}

	/**
	 * Holds the top-level rows shown in the tree and the template row whose items and infos define
	 * the columns and toolbar actions.
	 */
	public static class TableNode {

		private String label;
		private ArrayList<Row> rows = new ArrayList<Row>();

		private Parameters parameters;
		private Actions actions;
		private Row row;

		public TableNode() {

		}

		public TableNode(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public void addRow(Row row) {
			addRow(row, -1);
		}

		/**
		 * Inserts after the given index: with rows [A,B,C], addRow(D,0) gives [A,D,B,C], and an
		 * index of -1 or 3 or more appends D.
		 */
		public void addRow(Row row, int index) {
			if (rows == null)
				rows = new ArrayList();

			// the row is inserted after the given index
			if (index == -1 || index >= rows.size())
				rows.add(row);
			else
				rows.add(index + 1, row);
		}

		/**
		 * Removes by equals; a row not in the list leaves it unchanged.
		 */
		public void removeRow(Row row) {
			rows.remove(row);
		}

		public ArrayList<Row> getRows() {
			return rows;
		}

		public void setRows(ArrayList<Row> rows) {
			this.rows = rows;
		}

		public Parameters getParameters() {
			return parameters;
		}

		public void setParameters(Parameters parameters) {
			this.parameters = parameters;
		}

		public Actions getActions() {
			return actions;
		}

		public void setActions(Actions actions) {
			this.actions = actions;
		}

		public Row getRow() {
			return row;
		}

		public void setRow(Row row) {
			this.row = row;
		}
	}

	/**
	 * Values are Booleans; the decorator shows no text for CHECKBOX cells.
	 */
	public CellEditor createCheckBoxEditor(Composite parent) {
		return new CheckboxCellEditor(parent);
	}

	/**
	 * Opens a file dialog seeded with the current value, which must be a String; an empty filter
	 * path returns just the file name, otherwise the path, File.separatorChar and the name are
	 * joined, e.g. "/tmp" and "a.out" give "/tmp/a.out".
	 */
	public CellEditor createFileEditor(Composite parent) {
		return new DialogCellEditor(parent) {

			protected Object openDialogBox(Control cellEditorWindow) {
				FileDialog dialog = new FileDialog(cellEditorWindow.getShell());

				Object value = getValue();
				if (value != null) {
					dialog.setFileName((String) value);
				}

				dialog.open();

				String path = dialog.getFilterPath();
				if (path.equals("")) //$NON-NLS-1$
					return dialog.getFileName();

				StringBuffer absFileName = new StringBuffer(path);
				if (path.length() > 0) {
					absFileName.append(File.separatorChar);
				}
				absFileName.append(dialog.getFileName());
				value = absFileName.toString();

				return value;
			}
		};
	}

	/**
	 * JFace color editor; its values are RGB objects.
	 */
	public CellEditor createColorEditor(Composite parent) {
		return new ColorCellEditor(parent);
	}

	/**
	 * The CellEditor constructor has already created the control, so the button exists when
	 * setInfo sets its text, image and listener.
	 */
	public CellEditor createButtonEditor(Composite parent, Info info) {
		ButtonCellEditor b = new ButtonCellEditor(parent);
		b.setInfo(info);

		return b;
	}

	/**
	 * Cell editor made of a single button; pressing it runs the Info's action on the row that
	 * canModify last handed over, and the cell value is only stored and returned unchanged.
	 */
	class ButtonCellEditor extends CellEditor {

		private Image image;
		private Object value;
		Info info;
		Row row;

		void setRow(Row row) {
			this.row = row;
		}

		Button b;

		protected Control createControl(Composite parent) {
			Font font = parent.getFont();
			Color bg = parent.getBackground();

			Composite composite = new Composite(parent, getStyle());
			composite.setFont(font);
			composite.setBackground(bg);
			composite.setLayout(new FillLayout());
			b = new Button(composite, SWT.DOWN);

			b.setBackground(bg);
			b.setForeground(bg);

			return composite;
		}

		/**
		 * Creates the button icon from the Info's button icon name; this editor frees it in its
		 * own dispose.
		 */
		public void setInfo(final Info info) {

			this.info = info;
			image = DvtUIPlugin.getImageDescriptor(
					"icons/"+info.getButtonIcon()).createImage();

			b.setText(info.getLabel());
			b.setImage(image);

			b.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					// row is whatever canModify set most recently, i.e. the row whose cell is
					// being edited.
					row.run(info.getAction());
				}
			});
		}

		private ButtonCellEditor(Composite parent) {
			super(parent);

		}

		public void dispose() {
			if (image != null) {
				image.dispose();
				image = null;
			}
			super.dispose();
		}

		protected void doSetFocus() {

		}

		protected Object doGetValue() {
			return value;
		}

		protected void doSetValue(Object value) {
			this.value = value;
		}

	}

	/**
	 * Shows any value as text and converts the edited text back through a String constructor of
	 * the value's original class: an Integer 42 shows "42", and typed "17" becomes new
	 * Integer("17"). If the conversion throws, as for "abc", or the class has no such constructor,
	 * null is returned.
	 */
	public CellEditor createTextBoxEditor(Composite parent) {

		return new TextCellEditor(parent) {

			Class klass = null;

			protected Object doGetValue() {
				Object value = super.doGetValue();

				if (klass == String.class || klass == null) {
					return value;
				}

				// convert the text back to the type of the value that was set
				Object newValue = null;

				try {
					Constructor c;
					c = klass.getConstructor(new Class[] { String.class });
					newValue = c.newInstance(new Object[] { (String) value });

				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				return newValue;
			}

			protected void doSetValue(Object value) {
				// A null value is shown as empty text and read back as a String.
				klass = value == null ? null : value.getClass();

				super.doSetValue(value == null ? "" : value.toString()); //$NON-NLS-1$
			}

		};
	}

	/**
	 * Read-only image combo; when no entry is selected (index -1) it returns the combo's text
	 * instead of an index.
	 */
	public CellEditor createImageBoxEditor(Composite parent, final String[] items,
			final Image[] images) {

		ImageComboCellEditor editor = new ImageComboCellEditor(parent, items,
				images, SWT.READ_ONLY | SWT.FLAT) {
			ImageCombo combo;

			protected Control createControl(Composite parent) {

				combo = (ImageCombo) super.createControl(parent);
				return combo;
			}

			protected Object doGetValue() {

				Object value = super.doGetValue();
				if ((Integer) value == -1) {

					return combo.getText();
				}

				return value;
			}

			// Anything that does not match an entry is put into the combo as text, so the value is
			// expected to be a String.
			protected void doSetValue(Object value) {

				if (value instanceof Integer) {
					String[] items = getItems();
					for (int i = 0; i < items.length; i++) {
						if (items[i].equals(value)) {

							super.doSetValue(i);
							return;
						}
					}
				}
				combo.setText((String) value);
			}
		};

		return editor;

	}

	/**
	 * Editable combo: picking an entry yields its Integer index, while typed text that selects
	 * nothing (index -1) is returned as the String itself, which modify then stores unchanged.
	 */
	public CellEditor createComboBoxEditor(Composite parent,
			final String[] items) {

		ComboBoxCellEditor editor = new ComboBoxCellEditor(parent, items,
				SWT.NONE) {

			CCombo combo;

			protected Control createControl(Composite parent) {

				combo = (CCombo) super.createControl(parent);
				return combo;
			}

			protected Object doGetValue() {

				Object value = super.doGetValue();
				if ((Integer) value == -1) {

					return combo.getText();
				}

				return value;
			}

			protected void doSetValue(Object value) {

				if (value instanceof Integer) {
					String[] items = getItems();
					for (int i = 0; i < items.length; i++) {
						if (items[i].equals(value)) {

							super.doSetValue(i);
							return;
						}
					}
				}
				combo.setText((String) value);
			}
		};

		return editor;

	}

	/**
	 * Read-only list: the value is the entry text and the result is the selected Integer index; a
	 * value that matches no entry leaves the previous selection, and with duplicate entries the
	 * last match wins.
	 */
	public CellEditor createListBoxEditor(Composite parent,
			final String[] items) {
		ComboBoxCellEditor editor = new ComboBoxCellEditor(parent, items,
				SWT.READ_ONLY) {

			protected Object doGetValue() {
				return super.doGetValue();
			}

			protected void doSetValue(Object value) {

				String[] items = getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(value)) {
						super.doSetValue(i);
					}
				}
			}
		};

		return editor;
	}

	/**
	 * Returns the selected elements cast to Row, in selection order; an empty selection gives an
	 * empty array.
	 */
	public Row[] getSelectedRows() {

		StructuredSelection selecteds = null;

		selecteds = (StructuredSelection) treeViewer.getSelection();

		if (selecteds == null)
			return null;
		Object[] elements = selecteds.toArray();

		Row[] result = new Row[elements.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Row) elements[i];
		}

		return result;
	}

	/**
	 * Action name that marks a gap in the toolbar actions; setValue and setIndexValue also skip a
	 * property with this name.
	 */
	public static final String SEPARATOR = "Separator";

	private ToolBar toolbar;
	/**
	 * Every image, font and color made through this viewer, freed together by dispose.
	 */
	private ArrayList<Resource> disposables = new ArrayList();

	/**
	 * Frees all collected resources; the owner must call it once the viewer is gone, since they
	 * are not freed along with the widgets.
	 */
	public void dispose() {
		for (Resource resource : disposables) {
			resource.dispose();
		}
	}

	/**
	 * Hover tooltip: one tip shell at a time, closed by key presses, mouse moves and tree
	 * disposal, and opened on hover with the Info description of the cell under the pointer.
	 */
	Listener tableListener = new Listener() {

		Shell tip = null;
		Label label = null;

		public void handleEvent(Event event) {

			switch (event.type) {
			case SWT.Dispose:
			case SWT.KeyDown:
			case SWT.MouseMove: {
				if (tip == null)
					break;
				tip.dispose();
				tip = null;
				if ( label != null)
					label = null;
				break;
			}
			case SWT.MouseHover:

				// determine the item and the column under the pointer, then
				// show the description of that cell, if there is one

				TreeItem item = treeViewer.getTree().getItem(
						new Point(event.x, event.y));

				if (item == null)
					break;
				if (!(item.getData() instanceof TreeRow))
					break;

				// Finds the column by adding widths left to right: with widths 100, 80 and 60,
				// x=150 stops at column 1, and x=250 runs past the last column so no tip is shown.
				int col = 0;
				int sum = 0;

				for (col = 0; col < treeViewer.getTree().getColumnCount(); col++) {
					sum += treeViewer.getTree().getColumn(col).getWidth();

					if (sum > event.x) {

						break;
					}
				}

				if (col >= treeViewer.getTree().getColumnCount())
					break;

				TreeRow row = (TreeRow) item.getData();

				if (tip != null) {
					tip.dispose();
					tip = null;
				}

				if (label != null)
					label = null;

				// The description comes from the hovered cell's Info; an empty or null description
				// opens no tip.
				String desc = row.getInfo(row.getItems()[col]).getDescription();
				if (desc == null || desc.length() == 0)
					break;

				// ON_TOP and TOOL keep the tip above the tree's shell without a window title.
				tip = new Shell(treeViewer.getTree().getShell(), SWT.ON_TOP
						| SWT.TOOL);
				tip.setLayout(new FillLayout());
				label = new Label(tip, SWT.NONE);
				label.setForeground(treeViewer.getTree().getShell().getDisplay()
						.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				label.setBackground(treeViewer.getTree().getShell().getDisplay()
						.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

				// The label remembers its tree item, so a click on the tip can select that row.
				label.setData("_TABLEITEM", item); //$NON-NLS-1$
				label.setText(desc);
				label.addListener(SWT.MouseExit, labelListener);
				label.addListener(SWT.MouseDown, labelListener);

				Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// Placed 5 pixels right of and 15 below the cell's top-left corner, converted to
				// display coordinates.
				Rectangle rect = item.getBounds(col);
				Point pt = treeViewer.getTree().toDisplay(rect.x + 5,
						rect.y + 15);
				tip.setBounds(pt.x, pt.y, size.x, size.y);
				tip.setVisible(true);

			}
		}
	};

	/**
	 * A click on the tip selects its row, sends a Selection event to the tree and closes the tip;
	 * moving the mouse off the tip just closes it.
	 */
	final Listener labelListener = new Listener() {
		public void handleEvent(Event event) {
			Label label = (Label) event.widget;
			final Shell shell = label.getShell();
			switch (event.type) {
			case SWT.MouseDown:
				Event e = new Event();
				e.item = (TreeItem) label.getData("_TABLEITEM"); //$NON-NLS-1$
				treeViewer.getTree().setSelection(new TreeItem[] { (TreeItem) e.item });
				treeViewer.getTree().notifyListeners(SWT.Selection, e);
				// fall through
			case SWT.MouseExit:
				shell.dispose();
				break;
			}
		}
	};

	/**
	 * Creates a new Font on every call, with no caching, so three calls with the same arguments
	 * make three fonts, each kept until dispose.
	 */
	public Font getFont(String name, int size, int style) {
		FontData fd = new FontData(name, size, style);
		Font font = new Font(Display.getDefault(), fd);
		disposables.add(font);
		return font;
	}

	/**
	 * Allocates one Color per RGB value and keeps it until dispose(). Later calls with the same
	 * RGB return the same Color.
	 */
	public Color getColor(RGB rgb) {
		Color color = colorMap.get(rgb);
		if (color != null)
			return color;
		color = new Color(Display.getDefault(), rgb);
		colorMap.put(rgb, color);
		disposables.add(color);
		return color;
	}

	/**
	 * Keyed by RGB, which compares by value, so equal color values share one Color.
	 */
	private HashMap<RGB, Color> colorMap = new HashMap<RGB, Color>();

	/**
	 * Color images cached by the caller's key.
	 */
	HashMap<Object, Image> imageMap = new HashMap<Object, Image>();

	/**
	 * Cached by key, not by color: a second call with the same key returns the first image even if
	 * the RGB differs; the image's transparency mask is built from its own data.
	 */
	public final Image getColorImage(Object key, RGB rgb) {
		Image image = imageMap.get(key);
		if (image != null)
			return image;

		ImageData id = TableLabelProvider.createColorImage(composite, rgb, -1);
		ImageData mask = id.getTransparencyMask();
		image = new Image(composite.getDisplay(), id, mask);
		imageMap.put(key, image);
		disposables.add(image);
		return image;
	}

}
