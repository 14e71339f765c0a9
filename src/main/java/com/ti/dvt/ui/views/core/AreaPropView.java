/*
 * A resizable dialog edits copies of an AreaProp taken from a pane, and writes them back only when
 * OK is pressed. A tree holds General, Axes and Fields nodes, and a table lists the rows of the
 * selected node. init clones the AreaProp and each channel and axes entry, so edits touch only
 * local copies. XTableContent chooses the columns, rows and cell editors for each node. Its modify
 * writes into prop, localAxes or a LineFieldProp, and records General-node keys in dirtyElements.
 * okPressed first syncs the field order from the table, then copies changed lists and dirty keys
 * to originalProp, then refreshes a GraphPane.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.DisplayFormatCellEditor;
import com.ti.dvt.ui.internal.DynamicCellEditor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.TableContentProvider;
import com.ti.dvt.ui.internal.TableDecorator;
import com.ti.dvt.ui.internal.TreeContentProvider;
import com.ti.dvt.ui.internal.TreeGrid;
import com.ti.dvt.ui.internal.TreeNode;
import com.ti.dvt.ui.units.TimeUnit;
import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Edits go to prop, a clone of the model's AreaProp, and to localChannels and localAxes, clones of
 * its lists. originalProp is written only in saveDirtyElements.
 */
class AreaPropView extends TrayDialog {
	TreeGrid treegrid;

	/**
	 * Ordinals are the field index of each Fields-table column and index lineFieldColumns, so the
	 * constant order must match that array's order.
	 */
	enum LineFieldColumnIndex {
		NAME, VISIBLE, COLOR, DISPLAY_AS
	}

	/**
	 * Ordinals index propValColumns and serve as field indexes of the name and value columns. The
	 * header strings double as the property names that canModify, getValue and modify compare
	 * against.
	 */
	enum PropValColumnIndex {
		NAME, VALUE
	}

	/**
	 * Color swatches keyed by row element, or by element plus column index for axis columns.
	 * getColorImage disposes the previous image for a key before storing a new one, and close
	 * disposes whatever remains.
	 */
	HashMap<Object, Image> imageMap = new HashMap<Object, Image>();

	ToolBar toolBar = null;
	/**
	 * IDs stored on each ToolItem under toolItemID, so updateActions finds items by value rather
	 * than by position in the toolbar.
	 */
	public static final int TOOLITEM_NEW = 0;
	public static final int TOOLITEM_DELETE = 1;
	public static final int TOOLITEM_MOVEUP = 2;
	public static final int TOOLITEM_MOVEDOWN = 3;
	public static final int TOOLITEM_AUTOFIT = 4;
	public static final String toolItemID = "TOOLITEM_ID";

	/**
	 * Node reps are compared by reference (==), so tree nodes must carry these very constants. The
	 * Fields node instead uses the localChannels list object as its rep.
	 */
	private static final String GENERAL_NODE = "General";
	private static final String AXES_NODE = "Axes";
	private static final String FIELDS_NODE = "Fields";

	LineBaseProp prop; // working line prop
	LineBaseProp originalProp; // line prop in the Model
	/**
	 * Property keys such as "description" that were edited in the General value column.
	 * saveDirtyElements copies only these keys from prop to originalProp.
	 */
	HashSet<Object> dirtyElements = new HashSet<Object>(); // dirty elements in
															// local prop

	ArrayList<AxesProp> localAxes;
	/**
	 * Serves as the Fields node rep and as the source of its rows, matched by identity.
	 * cacheTableElements therefore refills it in place rather than assigning a new list.
	 */
	ArrayList<ChannelProp> localChannels;

	String[] propValColumns = { "Property", "Value" }; // General or axis
														// node
	static final String axisPropPrefix = "axis";
	/**
	 * Axis column property names are these prefixes plus the axes index. getValue and modify skip
	 * the first five characters to parse the index: "axisy1".substring(5) is "1", which selects
	 * the Y axis of the second axes.
	 */
	static final String xAxisPropPrefix = "axisx";
	static final String yAxisPropPrefix = "axisy";

	String[] lineFieldColumns = { "Field Name", "Visible", "Color", "Display data as" };

	private IPane pane;

	/**
	 * init runs before the shell exists, so configureShell and createDialogArea already see prop.
	 * The extra RESIZE bit is OR-ed into the inherited shell style.
	 */
	public AreaPropView(Shell parentShell, IPane pane) {
		super(parentShell);
		this.pane = pane;
		init(pane.getProperties());
		int shellStyle = getShellStyle();
		setShellStyle(shellStyle | SWT.RESIZE);
	}

	// get input
	void init(Object input) {
		// Only an AreaProp input is used. For any other input, or when the clone throws, prop
		// stays null, the dialog area stays empty and the title is blank.
		if (input instanceof AreaProp) {
			originalProp = (AreaProp) input;
			try {
				this.prop = (AreaProp) originalProp.clone();
			} catch (CloneNotSupportedException e) {
			}
		}
		if (prop == null)
			return;

		// clone the data for modification
		ArrayList<ChannelProp> fields = prop.getChannelProps();
		// Each ChannelProp is cloned so table edits never reach the model before OK. Because the
		// loop sits inside the try, a clone failure ends the copying and keeps the entries cloned
		// so far.
		localChannels = new ArrayList<ChannelProp>(fields.size());
		try {
			for (int i = 0; i < fields.size(); i++)
				localChannels.add((ChannelProp) fields.get(i).clone());
		} catch (CloneNotSupportedException e) {
		}
		// clone the axes data for modification
		ArrayList<AxesProp> axes = prop.getAxesProps();
		// Axes entries are copied the same way as the channels, with the same stop-on-failure
		// behaviour.
		localAxes = new ArrayList<AxesProp>(axes.size());
		try {
			for (int i = 0; i < axes.size(); i++)
				localAxes.add((AxesProp) axes.get(i).clone());
		} catch (CloneNotSupportedException e) {
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		String s = prop == null ? null : prop.getTitle();
		// " Properties" is added only to a title that is not empty; a null title gives an empty
		// shell text.
		if (s != null && s.length() > 0)
			s += " Properties";
		shell.setText(s != null ? s : "");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		if (prop == null)
			return composite;

		// Wraps the toolbar and grid in one column with no margins or spacing. Its 400 by 200 size
		// hint sets the initial dialog area.
		Composite tree = new Composite(composite, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		tree.setLayout(gridLayout);

		GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
		d.widthHint = 400;
		d.heightHint = 200;
		tree.setLayoutData(d);

		createToolBar(tree);

		treegrid = createTreeGrid(tree);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		treegrid.setLayoutData(data);

		AreaPropertyTreeContentProvider treecontent = createTreeContent();
		treecontent.setContext(treegrid);
		XTableContent tablecontent = createTableContent();
		tablecontent.setContext(treegrid);
		treegrid.createControl(SWT.NONE, true, false, treecontent, TreeGrid.defaultTreeStyle, tablecontent,
				TreeGrid.defaultTableStyle);

		// set the input model when a tree or table's root node needs to be
		// inserted by the content provider
		TreeViewer treeViewer = treegrid.getTreeViewer();
		// Setting prop as input makes AreaPropertyTreeContentProvider.initialize build the nodes
		// and set nodeToSelect. The first node is then selected and revealed after expandAll.
		treeViewer.setInput(prop);
		treeViewer.expandAll();
		TreeNode toSelNode = ((AreaPropertyTreeContentProvider) treeViewer.getContentProvider()).nodeToSelect;
		if (toSelNode != null)
			treeViewer.setSelection(new StructuredSelection(toSelNode), true);

		// The help context ID is the plugin bundle's symbolic name followed by ".lineProp".
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".lineProp");

		return composite;
	}

	/**
	 * Builds three push items in this order: auto fit, move up, move down. Each is tagged with its
	 * ID, which updateActions later uses to enable or disable them.
	 */
	protected void createToolBar(Composite parent) {
		toolBar = new ToolBar(parent, SWT.FLAT);

		// auto adjust
		ToolItem ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setData(toolItemID, new Integer(TOOLITEM_AUTOFIT));
		ti.setToolTipText("Auto Fit");
		ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("auto_fit"));
		ti.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				treegrid.autoFit();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Move up
		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setData(toolItemID, new Integer(TOOLITEM_MOVEUP));
		ti.setToolTipText("Move Up");
		ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("prev_nav"));
		ti.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleMoveUp();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Move down
		ti = new ToolItem(toolBar, SWT.PUSH);
		ti.setData(toolItemID, new Integer(TOOLITEM_MOVEDOWN));
		ti.setToolTipText("Move down");
		ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("next_nav"));
		ti.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				handleMoveDown();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Keeps the toolbar at its natural size, right-aligned above the grid.
		GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		toolBar.setLayoutData(data);
	}

	/**
	 * Factory methods return the inner classes, so the grid, tree provider and table provider all
	 * read the dialog's fields directly.
	 */
	AreaPropertyTreeGrid createTreeGrid(Composite parent) {
		return new AreaPropertyTreeGrid(parent, SWT.BORDER);
	}

	AreaPropertyTreeContentProvider createTreeContent() {
		return new AreaPropertyTreeContentProvider();
	}

	XTableContent createTableContent() {
		return new XTableContent();
	}

	protected void handleAddItem() {
	}

	protected void handleDeleteItem() {
		ISelection s = treegrid.getTableViewer().getSelection();
		if (s instanceof StructuredSelection == false)
			return;

		Object[] elements = ((StructuredSelection) s).toArray();
		treegrid.getTableViewer().remove(elements);
	}

	/**
	 * Moves the selected rows so they form one block starting one row above the first selected
	 * row. With rows 2 and 4 selected, insertPos is 1, so they end at 1 and 2. When row 0 is
	 * selected, insertPos stays 0 and the block collapses to the top.
	 */
	protected void handleMoveUp() {
		ISelection s = treegrid.getTableViewer().getSelection();
		if (s instanceof StructuredSelection == false)
			return;

		int[] indices = treegrid.getTableViewer().getTable().getSelectionIndices();
		if (indices.length == 0)
			return;
		Arrays.sort(indices); // ensure the indices are sorted ascending

		int insertPos = indices[0] - 1;
		if (insertPos < 0)
			insertPos = 0;

		Object[] elements = ((StructuredSelection) s).toArray();
		// Removing first makes insertPos refer to the list without the selected rows, then each
		// row is inserted at the next position in selection order.
		treegrid.getTableViewer().remove(elements);
		for (int i = 0; i < elements.length; i++)
			treegrid.getTableViewer().insert(elements[i], insertPos++);
		// Restoring the saved selection keeps the moved rows highlighted for repeated clicks.
		treegrid.getTableViewer().setSelection(s);

		// update local cache
		cacheTableElements();
	}

	/**
	 * Moves the selected block down by one. Computed against the list after removal: with rows 1
	 * and 2 of 5 selected, insertPos is 2+2-2=2, so they land at 2 and 3.
	 */
	protected void handleMoveDown() {
		ISelection s = treegrid.getTableViewer().getSelection();
		if (s instanceof StructuredSelection == false)
			return;

		int[] indices = treegrid.getTableViewer().getTable().getSelectionIndices();
		if (indices.length == 0)
			return;
		Arrays.sort(indices); // ensure the indices are sorted ascending

		int insertPos = indices[indices.length - 1] + 2 - indices.length;

		Object[] elements = ((StructuredSelection) s).toArray();
		treegrid.getTableViewer().remove(elements);
		// With the last row of 5 selected, insertPos is 4+2-1=5, but only 4 rows remain after
		// removal, so it is clamped to 4 and the row stays last.
		if (insertPos > treegrid.getTableViewer().getTable().getItemCount())
			insertPos = treegrid.getTableViewer().getTable().getItemCount();
		for (int i = 0; i < elements.length; i++)
			treegrid.getTableViewer().insert(elements[i], insertPos++);
		treegrid.getTableViewer().setSelection(s);

		// update local cache
		cacheTableElements();
	}

	/**
	 * Reads rows in the order the table shows them, which may differ from localChannels after
	 * moves.
	 */
	ArrayList<Object> getTableOrderedElements() {
		int count = treegrid.getTableViewer().getTable().getItemCount();
		ArrayList<Object> result = new ArrayList<Object>(count);

		for (int i = 0; i < count; i++)
			result.add(treegrid.getTableViewer().getElementAt(i));
		return result;
	}

	// whenever table order changes, need to cache the correct element set back
	// to model
	final void cacheTableElements() {
		// An empty table leaves localChannels unchanged.
		ArrayList<?> result = getTableOrderedElements();
		if (result.size() == 0)
			return;

		// The selected tree node tells which list the table rows belong to.
		ISelection sel = treegrid.getTreeViewer().getSelection();
		TreeNode n = null;
		if (sel instanceof StructuredSelection) {
			Object e = ((StructuredSelection) sel).getFirstElement();
			if (e instanceof TreeNode)
				n = (TreeNode) e;
		}

		// cache the stuff back according the the ordered elements in table
		cacheTableElements(n, result);
	}

	/**
	 * Only the Fields node is synced, since the other nodes' rows are property-name strings. The
	 * list is refilled in place to keep its identity as the node rep, and rows that are not
	 * ChannelProp are skipped.
	 */
	void cacheTableElements(TreeNode n, ArrayList<?> list) {
		if (n.getRep() == localChannels) {
			localChannels.clear();
			for (int i = 0; i < list.size(); i++)
				if (list.get(i) instanceof ChannelProp)
					localChannels.add((ChannelProp) list.get(i));
			return;
		}
	}

	void saveDirtyElements() {
		// save the whole list back directly, do not want to dirty the model for
		// nothing
		if (originalProp.getChannelProps().equals(localChannels) == false)
			originalProp.setChannelProps(localChannels);

		// save the whole list back directly, do not want to dirty the model for
		// nothing
		if (originalProp.getAxesProps().equals(localAxes) == false)
			originalProp.setAxesProps(localAxes);

		// General properties are copied one key at a time from prop, so keys never edited keep the
		// model's values.
		Iterator<Object> iterator = dirtyElements.iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			originalProp.setPropertyValue(element, prop.getPropertyValue(element));
		}
	}

	/**
	 * Grid variant whose tree keeps insertion order (General, Axes, Fields) and offers no
	 * display-style action.
	 */
	class AreaPropertyTreeGrid extends TreeGrid {
		public AreaPropertyTreeGrid(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void hookTreeSorter() {
			// do nothing, do not want to sort the tree viewer
		}

		@Override
		protected void updateActions(IStructuredSelection sel) {
			// update command states (enabled/disabled) based on selection
			if (sel instanceof StructuredSelection == false)
				return;

			Object e = ((StructuredSelection) sel).getFirstElement();
			if (e instanceof TreeNode == false)
				return;

			TreeNode n = (TreeNode) e;
			// Only the Fields node enables move up and move down. Auto fit's ID is not in the
			// switch, so it stays enabled for every node.
			boolean enable = needToolBar(n);

			int count = toolBar.getItemCount();
			for (int i = 0; i < count; i++) {
				ToolItem ti = toolBar.getItem(i);
				Object id = ti.getData(toolItemID);
				// Items without an Integer ID get -1 and are left untouched by the switch.
				int val = id instanceof Integer ? ((Integer) id).intValue() : -1;
				switch (val) {
				case TOOLITEM_MOVEUP:
				case TOOLITEM_MOVEDOWN:
					ti.setEnabled(enable);
				}
			}
		}

		/**
		 * Matches the Fields node by the identity of its rep with localChannels.
		 */
		boolean needToolBar(TreeNode n) {
			boolean enable = false;
			if (n.getRep() == localChannels)
				enable = true;
			return enable;
		}

		@Override
		protected void createDisplayStyleAction() {
			// do nothing, do not want to alter graph type
		}
	}

	class AreaPropertyTreeContentProvider extends TreeContentProvider {
		TreeNode nodeToSelect = null;

		@Override
		protected void initialize(Object parent, TreeNode root) {
			// The Fields node is added only when init produced localChannels. Its rep is the list
			// itself, which XTableContent and the grid compare by identity.
			if (parent instanceof LineBaseProp) {
				TreeNode n = new TreeNode(GENERAL_NODE, null, GENERAL_NODE);
				root.addChild(n);
				n = new TreeNode(AXES_NODE, null, AXES_NODE);
				root.addChild(n);
				// add fields node
				if (localChannels != null) {
					n = new TreeNode(FIELDS_NODE, null, localChannels);
					root.addChild(n);
				}
			}
			// The first child, General for a LineBaseProp input, becomes the node that
			// createDialogArea selects.
			TreeNode[] list = root.getChildren();
			if (list.length > 0)
				nodeToSelect = root.getChildren()[0];
		}
	}

	/**
	 * Supplies one lazily created GridMeta per node. The identity of that GridMeta later picks the
	 * columns, and the axes meta also picks the label provider.
	 */
	class XTableContent extends TableContentProvider {
		GridMeta generalMeta;
		GridMeta axesMeta;
		GridMeta fieldMeta;
		XTableLabel labelProvider;
		XTableLabel axesLabelProvider;
		DynamicCellEditor dynamicCellEditor;
		ViewerSorter lastSorter;

		/**
		 * Accepts a selection and returns its first element if it is a TreeNode, else null.
		 */
		TreeNode getInputNode(Object input) {
			if (input instanceof StructuredSelection) {
				Object e = ((StructuredSelection) input).getFirstElement();
				if (e instanceof TreeNode)
					return (TreeNode) e;
			}
			return null;
		}

		@Override
		public GridMeta getTableMeta(Object input) {
			// Nodes whose rep is not one of the three known reps get no meta.
			TreeNode n;
			if (input instanceof TreeNode)
				n = (TreeNode) input;
			else
				n = getInputNode(input);
			if (n == null)
				return null;

			if (n.getRep() == GENERAL_NODE) {
				if (generalMeta == null)
					generalMeta = new GridMeta();
				return generalMeta;
			} else if (n.getRep() == AXES_NODE) {
				if (axesMeta == null)
					axesMeta = new GridMeta();
				return axesMeta;
			} else if (n.getRep() == localChannels) {
				if (fieldMeta == null)
					fieldMeta = new GridMeta();
				return fieldMeta;
			}

			return null;
		}

		@Override
		public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int tableWidth) {
			// Any meta other than the three known ones falls back to the inherited emptyColumn.
			if (gridMeta == generalMeta)
				return getPropValColumns(gridMeta, parent, tableWidth);
			if (gridMeta == axesMeta)
				return getAxesColumns(gridMeta, parent, tableWidth);
			if (gridMeta == fieldMeta)
				return getFieldColumns(gridMeta, parent, tableWidth);
			return emptyColumn;
		}

		/**
		 * The name column is fixed and has no editor. The value column shares the single
		 * DynamicCellEditor, whose inner editor canModify swaps for each row.
		 */
		GridColumnMeta[] getPropValColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			GridColumnMeta[] list = new GridColumnMeta[propValColumns.length];
			GridColumnMeta meta = new GridColumnMeta();
			int i = PropValColumnIndex.NAME.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(120);
			meta.setMovable(false);
			meta.setFieldIndex(i);
			meta.setEditor(null);
			list[i] = meta;

			// value column
			meta = new GridColumnMeta();
			i = PropValColumnIndex.VALUE.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(120);
			meta.setFieldIndex(i);
			meta.setEditor(getDynamicEditor(parent));
			list[i] = meta;
			return list;
		}

		GridColumnMeta[] getAxesColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			ArrayList<AxesProp> apList = localAxes;
			// Capacity allows one name column plus an X and a Y column for each axes entry.
			ArrayList<GridColumnMeta> list = new ArrayList<GridColumnMeta>((apList.size() * 2) + 1);

			int xAxisCount = 0;
			int yAxisCount = 0;
			// Counts only axes that allow visibility, to choose column captions: one gives
			// "X-Axis", two give Primary and Secondary by whether the index is 0, and otherwise
			// "X-Axis " plus index+1. With three axes the captions are X-Axis 1, 2 and 3.
			for (int i = 0; i < apList.size(); i++) {
				AxesProp ap = apList.get(i);
				if (ap.getXAxis().getAllowVisible())
					xAxisCount++;
				if (ap.getYAxis().getAllowVisible())
					yAxisCount++;
			}

			GridColumnMeta meta = new GridColumnMeta();
			int i = PropValColumnIndex.NAME.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(110);
			meta.setMovable(false);
			// Field indexes are fixed at 0 for the name, 2i+1 for X and 2i+2 for Y, even when
			// columns are skipped. This lets AxesTableLabel.getAxisProp map a column back to its
			// axis.
			meta.setFieldIndex(0);
			meta.setEditor(null);
			list.add(meta);

			// x and y axis columns of each axes, skipping axes that do not
			// allow the visibility flag
			for (i = 0; i < apList.size(); i++) {
				AxisProp ap = apList.get(i).getXAxis();
				if (ap.getAllowVisible()) {
					meta = new GridColumnMeta();
					String name = null;
					if (xAxisCount == 1)
						name = "X-Axis";
					else if (xAxisCount == 2) {
						name = (i == 0 ? "Primary X-Axis" : "Secondary X-Axis");
					} else
						name = "X-Axis " + (i + 1);
					meta.setDisplayName(name);
					meta.setPropertyName(xAxisPropPrefix + i);
					meta.setWidth(70);
					meta.setFieldIndex((i * 2) + 1);
					meta.setEditor(getDynamicEditor(parent));
					list.add(meta);
				}

				ap = apList.get(i).getYAxis();
				if (ap.getAllowVisible()) {
					meta = new GridColumnMeta();
					String name = null;
					if (yAxisCount == 1)
						name = "Y-Axis";
					else if (yAxisCount == 2) {
						name = (i == 0 ? "Primary Y-Axis" : "Secondary Y-Axis");
					} else
						name = "Y-Axis " + (i + 1);
					meta.setDisplayName(name);
					meta.setPropertyName(yAxisPropPrefix + i);
					meta.setWidth(70);
					meta.setFieldIndex((i * 2) + 2);
					meta.setEditor(getDynamicEditor(parent));
					list.add(meta);
				}
			}

			GridColumnMeta[] result = new GridColumnMeta[list.size()];
			list.toArray(result);
			return result;
		}

		/**
		 * Property names fieldName, visible and foregroundRGB are passed to LineFieldProp's
		 * getPropertyValue and setPropertyValue. The editors are text, checkbox, color and a
		 * read-only combo of draw-as options.
		 */
		GridColumnMeta[] getFieldColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			GridColumnMeta[] list = new GridColumnMeta[lineFieldColumns.length];
			GridColumnMeta meta = new GridColumnMeta();
			int i = LineFieldColumnIndex.NAME.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("fieldName");
			meta.setWidth(100);
			meta.setFieldIndex(i);
			meta.setEditor(new TextCellEditor(parent));
			list[i] = meta;

			// visible column
			meta = new GridColumnMeta();
			i = LineFieldColumnIndex.VISIBLE.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("visible");
			meta.setWidth(40);
			meta.setAlignment(SWT.CENTER);
			meta.setFieldIndex(i);
			meta.setEditor(new CheckboxCellEditor(parent));
			list[i] = meta;

			// color column
			meta = new GridColumnMeta();
			i = LineFieldColumnIndex.COLOR.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("foregroundRGB");
			meta.setWidth(40);
			meta.setFieldIndex(i);
			meta.setEditor(new ColorCellEditor(parent));
			list[i] = meta;

			// display as column
			meta = new GridColumnMeta();
			i = LineFieldColumnIndex.DISPLAY_AS.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setWidth(80);
			meta.setFieldIndex(i);
			ComboCellEditor ce = new ComboCellEditor(parent, LineFieldProp.getDrawAsOptions(), SWT.READ_ONLY);
			ce.setValueClass(String.class);
			meta.setEditor(ce);
			list[i] = meta;
			return list;
		}

		// provide default or customized label provider for the cell display
		public IBaseLabelProvider getLabelProvider(Object input, GridMeta gridMeta) {
			// The axes table gets AxesTableLabel, and all other tables share one XTableLabel; each
			// is created on first use.
			if (gridMeta == axesMeta) {
				if (axesLabelProvider == null)
					axesLabelProvider = new AxesTableLabel();
				return axesLabelProvider;
			}
			if (labelProvider == null)
				labelProvider = new XTableLabel();
			return labelProvider;
		}

		// provide a sorter for cell model elements when table column header is
		// clicked
		public ViewerSorter getSorter(Object input) {
			// When the input yields no node, the previous lastSorter is returned unchanged.
			TreeNode n = null;
			if (input instanceof TreeNode)
				n = (TreeNode) input;
			else
				n = getInputNode(input);
			if (n != null) {
				if (n.getRep() == AreaPropView.this.localChannels) // field list
					lastSorter = null; // do not allow sort in field list
				else
					lastSorter = super.getSorter(input);
			}

			return lastSorter;
		}

		@Override
		public boolean canModify(Object element, String property) {
			// String rows share one DynamicCellEditor, so canModify installs the inner editor
			// matching the row key before JFace activates editing. The name column returns false
			// before any swap.
			if (element instanceof String) {
				if (property.equals(propValColumns[PropValColumnIndex.NAME.ordinal()]))
					return false; // name column not editable
				if ("backgroundRGB".equals(element) || "foregroundRGB".equals(element)
						|| "foregroundRGB".equals(element))
					dynamicCellEditor.setEditor(new ColorCellEditor(dynamicCellEditor.getParentControl()));
				if ("title".equals(element) || "description".equals(element))
					dynamicCellEditor.setEditor(new TextCellEditor(dynamicCellEditor.getParentControl()));
				if ("unit".equals(element)) {
					// Item order "Time", ticks, cycles gives indexes 0, 1 and 2, matching the
					// Integer mapping in modify.
					dynamicCellEditor.setEditor(new ComboBoxCellEditor(dynamicCellEditor.getParentControl(), new String[] { "Time",
							TimeUnit.Unit.ticks.name(), TimeUnit.Unit.cycles.name() }, SWT.NONE) {
						CCombo combo;

						@Override
						protected Control createControl(Composite parent) {
							// Keeps the CCombo so doGetValue can read text typed into the editable
							// combo.
							combo = (CCombo) super.createControl(parent);
							return combo;
						}

						@Override
						protected Object doGetValue() {
							Object value = super.doGetValue();
							// An index of -1 means no item is selected, so the typed text is
							// returned instead.
							if (((Integer) value).intValue() == -1)
								return combo.getText();
							return value;
						}

						@Override
						protected void doSetValue(Object value) {
							if (value instanceof Integer) {
								String[] items = getItems();
								for (int i = 0; i < items.length; i++)
									if (items[i].equals(value) == true) {
										super.doSetValue(i);
										return;
									}
							}
							combo.setText((String) value);
						}
					});
				}
				if ("visible".equals(element))
					dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
				// Scale is chosen from AxisProp.scaleOptions in a read-only combo, with String as
				// the value class.
				if ("scale".equals(element)) {
					ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), AxisProp.scaleOptions,
							SWT.READ_ONLY);
					ce.setValueClass(String.class);
					dynamicCellEditor.setEditor(ce);
				}
				if ("displayFormat".equals(element)) {
					DisplayFormatCellEditor ce = new DisplayFormatCellEditor(dynamicCellEditor.getParentControl());
					dynamicCellEditor.setEditor(ce);
				}

				return true;
			}

			// Field rows allow editing every column except the name.
			if (element instanceof LineFieldProp) {
				if (property.equals("fieldName"))
					return false; // name column not editable
				return true;
			}
			return super.canModify(element, property);
		}

		// fill cell editor with value of specified cell object
		@Override
		public Object getValue(Object element, String property) {
			// Serves both the cell editors and XTableLabel, which takes its name-column text from
			// here. String rows give a display label for the name column, prop's value for the
			// value column, or an axis value for axis columns.
			if (element instanceof String) {
				if (property.equals(propValColumns[PropValColumnIndex.NAME.ordinal()])) {
					if ("backgroundRGB".equals(element))
						return "Background color";
					else if ("foregroundRGB".equals(element) || "foregroundRGB".equals(element))
						return "Foreground color";
					else if ("description".equals(element))
						return "Description";
					else if ("visible".equals(element))
						return "Visible";
					else if ("scale".equals(element))
						return "Scale";
					else if ("displayFormat".equals(element))
						return "Display format";
					else if ("title".equals(element))
						return "Title";
					else if ("unit".equals(element))
						return "Unit";

				} else if (property.equals(propValColumns[PropValColumnIndex.VALUE.ordinal()]))
					return prop.getPropertyValue(element);

				// axis columns
				else if (property.startsWith(axisPropPrefix) && property.length() > xAxisPropPrefix.length()) {
					try {
						// Parses the axes index after the five-character prefix, so "axisx0" gives
						// 0. A non-numeric or out-of-range index falls through to super.getValue.
						int n = Integer.parseInt(property.substring(xAxisPropPrefix.length(), property.length()));
						if (n >= 0 && n < localAxes.size()) {
							AxisProp ap = null;
							if (property.contains(xAxisPropPrefix))
								ap = localAxes.get(n).getXAxis();
							else if (property.contains(yAxisPropPrefix))
								ap = localAxes.get(n).getYAxis();
							if (ap != null)
								return ap.getPropertyValue(element);
						}
					} catch (NumberFormatException e) {
					}
				}

			} else if (element instanceof LineFieldProp) {
				return ((LineFieldProp) element).getPropertyValue(property);
			}
			return super.getValue(element, property);
		}

		// apply modified cell value to model
		@Override
		public void modify(Object element, String property, Object value) {
			// JFace passes the TableItem here, and its data is the row element.
			Object data = null;
			if (element instanceof TableItem)
				data = ((TableItem) element).getData();

			if (data instanceof String) {
				if (property.equals(propValColumns[PropValColumnIndex.VALUE.ordinal()])) {
					// General edits go to prop and are marked dirty. Axis edits below change
					// localAxes objects directly, and saveDirtyElements later compares those whole
					// lists.
					prop.setPropertyValue(data, value);
					dirtyElements.add(data);

				} else if (property.startsWith(axisPropPrefix) && property.length() > xAxisPropPrefix.length()) {
					try {
						int n = Integer.parseInt(property.substring(xAxisPropPrefix.length(), property.length()));
						if (n >= 0 && n < localAxes.size()) {
							AxisProp ap = null;
							if (property.contains(xAxisPropPrefix))
								ap = localAxes.get(n).getXAxis();
							else if (property.contains(yAxisPropPrefix))
								ap = localAxes.get(n).getYAxis();
							if (ap != null) {
								String v;
								// An Integer comes from the unit combo and is mapped by index: 0
								// gives Time, 1 gives ticks, anything else gives cycles. Other
								// values use toString.
								if (value instanceof Integer) {
									if (((Integer) value).intValue() == 0)
										v = "Time";
									else if (((Integer) value).intValue() == 1)
										v = TimeUnit.Unit.ticks.name();
									else
										v = TimeUnit.Unit.cycles.name();
								} else {
									v = value.toString();
								}
								// a unit value updates the axis display format
								if (v.equals("Time") || v.equals(TimeUnit.Unit.ticks.name()) || v.equals(TimeUnit.Unit.cycles.name())) {
									String displayFmt = ap.getDisplayFormat();
									String displayFormatName = "";
									String displayFormatInputUnit = "";
									String displayFormatOutputUnit = "";
									String displayFormatString = "";
									// An existing time format is FmtUtil.TIME, a space, then
									// input!output!pattern. Its parts are kept only when exactly
									// three tokens are found; otherwise each part starts empty and
									// gets a default below.
									if (displayFmt.startsWith(FmtUtil.TIME)) {
										displayFormatName = FmtUtil.TIME;
										displayFmt = displayFmt.substring(FmtUtil.TIME.length()).trim();
										StringTokenizer st = new StringTokenizer(displayFmt, "!");
										if (st.countTokens() == 3) {
											displayFormatInputUnit = st.nextToken();
											displayFormatOutputUnit = st.nextToken();
											displayFormatString = st.nextToken();
										}
									}
									if (v.equals("Time")) {
										// time uses the auto output unit, keeping an existing input unit
										v = FmtUtil.AUTO;
										displayFormatName = FmtUtil.TIME;
										if (displayFormatInputUnit.length() == 0)
											displayFormatInputUnit = TimeUnit.Unit.ns.name();
										displayFormatOutputUnit = FmtUtil.AUTO;
										if (displayFormatString.length() == 0)
											displayFormatString = "#,##0";
									} else {
										// ticks or cycles become the output unit, and the input unit
										// when none is set yet
										displayFormatName = FmtUtil.TIME;
										if (displayFormatInputUnit.length() == 0)
											displayFormatInputUnit = v;
										displayFormatOutputUnit = v;
										if (displayFormatString.length() == 0)
											displayFormatString = "#,##0";
									}
									// Choosing ticks on an axis whose format lacks the time prefix
									// gives FmtUtil.TIME + " ticks!ticks!#,##0". Choosing Time on
									// such an axis gives FmtUtil.TIME + " ns!" + FmtUtil.AUTO +
									// "!#,##0".
									displayFmt = displayFormatName + " " + displayFormatInputUnit + "!" + displayFormatOutputUnit + "!"
											+ displayFormatString;
									ap.setDisplayFormat(displayFmt);
								} else {
									// Non-unit values are passed to the axis unchanged.
									ap.setPropertyValue(data, value);
								}
							}
						}
					} catch (NumberFormatException e) {
					}
				}
				// Redraws only the edited cell of that row.
				treegrid.getTableViewer().update(data, new String[] { property });

			} else if (data instanceof LineFieldProp) {
				LineFieldProp p = (LineFieldProp) data;
				p.setPropertyValue(property, value);
				treegrid.getTableViewer().update(p, new String[] { property });
			}
			super.modify(element, property, value);
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// General rows are three property keys, and Axes rows are six keys, each with one
			// column per axis. Fields rows are the ChannelProp objects themselves, so table moves
			// reorder the real entries.
			TreeNode n;
			if (inputElement instanceof TreeNode)
				n = (TreeNode) inputElement;
			else {
				n = getInputNode(inputElement);
			}
			// check input is selection instead
			if (n == null)
				return super.getElements(inputElement);

			if (n.getRep() == GENERAL_NODE) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("backgroundRGB");
				list.add("foregroundRGB");
				list.add("description");
				return list.toArray();
			} else if (n.getRep() == AXES_NODE) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("visible");
				list.add("foregroundRGB");
				list.add("scale");
				list.add("displayFormat");
				list.add("title");
				list.add("unit");
				return list.toArray();
			} else if (n.getRep() == AreaPropView.this.localChannels) {
				return AreaPropView.this.localChannels.toArray();
			} else
				return super.getElements(inputElement);
		}

		/**
		 * Created once, on the first call with a non-null parent, and shared by the General value
		 * column and every axis column.
		 */
		DynamicCellEditor getDynamicEditor(Composite parent) {
			if (dynamicCellEditor == null && parent != null)
				dynamicCellEditor = new DynamicCellEditor(parent);
			return dynamicCellEditor;
		}
	}

	// implement decoration for image
	class XTableLabel extends TableDecorator {
		@Override
		public String getCellText(Object element, int fieldIndex) {
			// Color rows leave the label null so the inherited text is used, while getCellImage
			// draws a swatch for them.
			String label = null;
			if (element instanceof String) {
				if (fieldIndex == PropValColumnIndex.NAME.ordinal()) {
					IContentProvider provider = treegrid.getTableViewer().getContentProvider();
					if (provider instanceof XTableContent)
						return ((XTableContent) provider).getValue(element, propValColumns[fieldIndex]).toString();
				} else if (fieldIndex == PropValColumnIndex.VALUE.ordinal()) {
					if ("backgroundRGB".equals(element) || "foregroundRGB".equals(element))
						;
					else
						label = prop.getPropertyValue(element).toString();
				}
			} else if (element instanceof LineFieldProp) {
				LineFieldProp p = (LineFieldProp) element;
				if (fieldIndex == LineFieldColumnIndex.NAME.ordinal())
					label = p.getFieldName();
				else if (fieldIndex == LineFieldColumnIndex.DISPLAY_AS.ordinal())
					label = p.getDrawAs();
			}
			return label == null ? super.getCellText(element, fieldIndex) : label;
		}

		@Override
		public Image getCellImage(Object element, int fieldIndex) {
			// Draws color swatches for the General color rows, check images from the plugin
			// registry for field visibility, and swatches keyed by each LineFieldProp.
			if (element instanceof String) {
				if (fieldIndex == PropValColumnIndex.VALUE.ordinal()) {
					if ("backgroundRGB".equals(element))
						return getColorImage(element, prop.getBackgroundRGB());
					else if ("foregroundRGB".equals(element))
						return getColorImage(element, prop.getForegroundRGB());
				}
			} else if (element instanceof LineFieldProp) {
				LineFieldProp p = (LineFieldProp) element;
				if (fieldIndex == LineFieldColumnIndex.VISIBLE.ordinal())
					return DvtUIPlugin.getDefault().getImageRegistry().get(p.getVisible() ? "check" : "uncheck");
				else if (fieldIndex == LineFieldColumnIndex.COLOR.ordinal())
					return getColorImage(p, p.getForegroundRGB());
			}
			return super.getCellImage(element, fieldIndex);
		}

		/**
		 * Builds a fresh image on every call and disposes the older one under the same key, so at
		 * most one image per key stays alive. The mask comes from the image data's transparency
		 * mask.
		 */
		final Image getColorImage(Object key, RGB rgb) {
			Image image = imageMap.get(key);
			if (image != null)
				image.dispose();
			ImageData id = createColorImage(treegrid.getTableViewer().getTable(), rgb, -1);
			ImageData mask = id.getTransparencyMask();
			image = new Image(treegrid.getDisplay(), id, mask);
			imageMap.put(key, image);
			return image;
		}

		@Override
		public Color getCellColor(Object element, int fieldIndex, boolean foreground) {
			return super.getCellColor(element, fieldIndex, foreground);
		}
	}

	class AxesTableLabel extends XTableLabel {
		@Override
		public String getCellText(Object element, int fieldIndex) {
			// In axis columns the visible and foreground rows show no text, since getCellImage
			// draws them. The name column maps to no axis and falls through to XTableLabel.
			if (element instanceof String) {
				AxisProp ap = getAxisProp(fieldIndex);
				if (ap != null) {
					if ("visible".equals(element) || "foregroundRGB".equals(element))
						return "";
					else {
						return ap.getPropertyValue(element).toString();
					}
				}
			}

			return super.getCellText(element, fieldIndex);
		}

		@Override
		public Image getCellImage(Object element, int fieldIndex) {
			if (element instanceof String) {
				AxisProp ap = getAxisProp(fieldIndex);
				if (ap != null) {
					if ("visible".equals(element))
						return DvtUIPlugin.getDefault().getImageRegistry().get(ap.getVisible() ? "check" : "uncheck");
					else if ("foregroundRGB".equals(element))
						return getColorImage(element + String.valueOf(fieldIndex), ap.getForegroundRGB());
					else
						return null;
				}
			}
			return super.getCellImage(element, fieldIndex);
		}

		/**
		 * Reverses the field-index layout: index 4 gives n=3, so r=1 selects the Y axis of axes 1.
		 * Index 0 and indexes past 2*size give null.
		 */
		protected AxisProp getAxisProp(int fieldIndex) {
			int n = fieldIndex - 1; // minus the first column
			if (n < 0 || n >= localAxes.size() * 2)
				return null;

			int r = n % 2;
			AxisProp ap = null;
			if (r == 0)
				ap = localAxes.get(n / 2).getXAxis();
			else if (r == 1)
				ap = localAxes.get(n / 2).getYAxis();
			return ap;
		}

	}

	@Override
	public boolean close() {
		// Swatches are disposed only when the dialog actually closed, so a cancelled close keeps
		// the images in use.
		boolean rc = super.close();
		if (rc) {
			// dispose all image objects
			Iterator<Image> iter = imageMap.values().iterator();
			while (iter.hasNext()) {
				((Image) iter.next()).dispose();
			}
			imageMap.clear();
		}
		return rc;
	}

	@Override
	protected void okPressed() {
		// The table order is cached first so that saveDirtyElements writes localChannels in the
		// order shown, then the pane is refreshed before the inherited handler closes the dialog.
		cacheTableElements();
		saveDirtyElements();
		if (pane instanceof GraphPane)
			((GraphPane) pane).refresh(-1);
		super.okPressed();
	}
}
