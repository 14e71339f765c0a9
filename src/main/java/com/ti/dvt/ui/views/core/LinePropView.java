/*
 * Builds a resizable property dialog for a line graph pane. The dialog shows a tree of categories
 * (General, Grid, Axes, Fields) beside a table whose rows, columns, editors and labels change with
 * the selected node. Edits go to a cloned copy of the pane's properties and to cloned channel and
 * axis lists. Each edited General or Grid key is recorded in a dirty set. Field rows can be
 * reordered from the toolbar, and the new order is read back from the table into the local channel
 * list. Only when OK is pressed are the changed lists and dirty keys copied onto the original
 * properties and a graph pane refreshed.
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

class LinePropView extends TrayDialog
{
	/**
	 * Column positions of the Fields table; each ordinal indexes lineFieldColumns and is also the
	 * field index that the label provider receives.
	 */
	enum LineFieldColumnIndex {NAME, VISIBLE, COLOR, DISPLAY_AS};
	/**
	 * Column positions of the two-column General and Grid tables, indexing propValColumns; the
	 * name entry also serves as the column property name tested in canModify and getValue.
	 */
	enum PropValColumnIndex {NAME, VALUE};
	TreeGrid treegrid;
	/**
	 * Colour swatch images, keyed by row string, by LineFieldProp, or by row string plus column
	 * index for axes; getColorImage replaces entries and close disposes whatever remains.
	 */
	HashMap<Object,Image> imageMap = new HashMap<Object,Image>();
	ToolBar toolBar = null; // tool bar for extra actions management
	/**
	 * Integer ids stored on tool items under toolItemID so updateActions can find the move
	 * buttons; createToolBar only creates the auto fit, move up and move down items.
	 */
	public static final int TOOLITEM_NEW = 0;
	public static final int TOOLITEM_DELETE = 1;
	public static final int TOOLITEM_MOVEUP = 2;
	public static final int TOOLITEM_MOVEDOWN = 3;
	public static final int TOOLITEM_AUTOFIT = 4;	

	public final static String toolItemID = "TOOLITEM_ID";

	/**
	 * Tree node reps are compared with == against these constants, so nodes must be built from
	 * these very instances.
	 */
	private final static String GENERAL_NODE = "General"; //$NON-NLS-1$ // Used as ID!!
	private final static String AXES_NODE = "Axes"; //$NON-NLS-1$ // Used as ID!!
	private final static String FIELDS_NODE = "Fields"; //$NON-NLS-1$ // Used as ID!!
	private final static String GRID_NODE = "Grid";
	/**
	 * Grid option as read by getElements each time the Grid table is filled.
	 */
	private String currentGridOption;
	
	LineBaseProp prop;
	LineBaseProp originalProp; // properties being edited; 'prop' is a clone of it
	/**
	 * Keys of General and Grid rows whose value was edited in prop; saveDirtyElements copies just
	 * these keys back, once each because this is a set.
	 */
	HashSet<Object> dirtyElements = new HashSet<Object>();
	/**
	 * Cloned axes and channels edited in place by the tables; the channel list object itself is
	 * the rep of the Fields node, so it is cleared and refilled rather than replaced.
	 */
	ArrayList<AxesProp> localAxes;
	ArrayList<ChannelProp> localChannels;
		
	String[] propValColumns={"Property", "Value"};
	/**
	 * Axis column property names are a prefix plus the axis index, as in axisx0 or axisy1; the x
	 * and y prefixes are five characters long, which getValue and modify rely on when they parse
	 * the index from offset 5.
	 */
	static final String axisPropPrefix = "axis"; //$NON-NLS-1$ // Used as ID!!
	static final String xAxisPropPrefix = "axisx"; //$NON-NLS-1$ // Used as ID!!
	static final String yAxisPropPrefix = "axisy"; //$NON-NLS-1$ // Used as ID!!
	String[] lineFieldColumns={"Field Name", "Visible", "Color", "Display data as"};
	private IPane pane;
	/**
	 * Reads the pane properties at once; prop stays null when they are not a LineProp, and the
	 * dialog then shows no editors. The shell style gains SWT.RESIZE.
	 */
	public LinePropView(Shell parentShell,IPane pane) {
		super(parentShell);
		this.pane = pane;
		init(pane.getProperties());
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Clones the properties and every channel and axis entry, so nothing reaches the original
	 * until OK. A CloneNotSupportedException is swallowed: for the outer clone prop stays null and
	 * init returns early, while a failing list entry stops the copy at that entry.
	 */
	void init(Object p)
	{
		if (p instanceof LineProp)
		{
			originalProp = (LineProp)p;
			
			try {
				this.prop = (LineProp)originalProp.clone();
			} catch (CloneNotSupportedException e) {
			}
		}
		if (prop == null) return; // Properties aren't supported.
		
		//0---- create Channels
		ArrayList<ChannelProp> fields = prop.getChannelProps();
		localChannels = new ArrayList<ChannelProp>(fields.size());
		try {
			for(int i = 0; i < fields.size(); i++)
				localChannels.add((ChannelProp)fields.get(i).clone());
		} catch (CloneNotSupportedException e) {
		}
		
		//1----create axies
		ArrayList<AxesProp> axes = prop.getAxesProps();
		localAxes = new ArrayList<AxesProp>(axes.size());
		
		try {
			for(int i = 0; i < axes.size(); i++)
				localAxes.add((AxesProp)axes.get(i).clone());
		} catch (CloneNotSupportedException e) {
		}
			
	
	}

	/* (non-Javadoc)
	 * Method declared on Window.
	 */
	protected void configureShell(Shell shell)
	{
        super.configureShell(shell);
        // Example: a title of Trace becomes "Trace Properties"; a null or empty title, or a null
        // prop, leaves the shell text empty.
        String s = (this.prop != null) ? this.prop.getTitle() : null;
        if (s != null && s.length() > 0)
        	s += " Properties"; //$NON-NLS-1$
        shell.setText(s != null ? s : ""); //$NON-NLS-1$
	}

	
	/* (non-Javadoc)
	 * Method declared on Window.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// With no properties only the empty base area is returned, and neither the toolbar nor the
		// tree grid is created.
		if (prop == null) return composite; // properties not supported for this pane
		
		
    	Composite layoutComposite = new Composite(composite, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        layoutComposite.setLayout(gridLayout);
		// Width and height hints of 500 by 200 set the initial size; both fill flags let the area
		// grow with the resizable shell.
		final GridData d = new GridData(GridData.FILL, GridData.FILL, true, true);
		d.widthHint = 500;
		d.heightHint = 200;
		layoutComposite.setLayoutData(d);	
		
		// Created first so it sits above the grid in the one-column layout, and so it exists
		// before any tree selection reaches updateActions.
		this.createToolBar(layoutComposite);
		
		treegrid = this.createTreeGrid(layoutComposite);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		treegrid.setLayoutData(data);
		
		// Both providers get the tree grid as context before createControl hands them to it.
		LinePropertyTreeContentProvider treecontent = createTreeContent();
		treecontent.setContext(treegrid);
		
		XTableContent tablecontent = createTableContent();
		tablecontent.setContext(treegrid);
		
		treegrid.createControl(
				SWT.NULL, true, false, 
				treecontent, TreeGrid.defaultTreeStyle, 
				tablecontent, TreeGrid.defaultTableStyle);
		TreeViewer 	treeViewer = treegrid.getTreeViewer();
		// The input is the cloned prop; the tree provider only checks that it is a LineBaseProp
		// and builds the fixed category nodes.
		treeViewer.setInput(prop);
		treeViewer.expandAll();

		// nodeToSelect is set while the provider builds the tree, so it is read only after
		// setInput; selecting it fills the table with the first category.
		LinePropertyTreeContentProvider provider = (LinePropertyTreeContentProvider)treeViewer.getContentProvider();
		TreeNode toSelNode = provider.nodeToSelect;
		if (toSelNode != null)
			treeViewer.setSelection(new StructuredSelection(toSelNode), true);
		
		
		layoutComposite.layout();

		// Help context id is the bundle's symbolic name followed by ".lineProp".
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, DvtUIPlugin.getDefault().getBundle().getSymbolicName()  + ".lineProp"); //$NON-NLS-1$
		
		return composite;
		
	}

	/** create the toolbar for this view to manage extra actions */
	protected void createToolBar(Composite parent) {
		// Each item stores its TOOLITEM_ constant under toolItemID; updateActions uses these ids,
		// not item positions, to toggle the move buttons.
		toolBar = new ToolBar(parent, SWT.FLAT);

		ToolItem ti;
		
		ti = new ToolItem(toolBar, SWT.PUSH);
        ti.setData(LinePropView.toolItemID, new Integer(TOOLITEM_AUTOFIT));
		ti.setToolTipText("Auto Fit");
		ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("auto_fit"));
		ti.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				treegrid.autoFit();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		/////////////////////////////////////////////////////////////////////////////
		// Additional features for Channels only
		/////////////////////////////////////////////////////////////////////////////

		/** Move up field item */
		ti = new ToolItem(toolBar, SWT.PUSH);
        ti.setData(LinePropView.toolItemID, new Integer(TOOLITEM_MOVEUP));
		ti.setToolTipText("Move Up");
		ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("prev_nav"));
		ti.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				handleMoveUp();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		/** Move down field item */
		ti = new ToolItem(toolBar, SWT.PUSH);
        ti.setData(LinePropView.toolItemID, new Integer(TOOLITEM_MOVEDOWN));
		ti.setToolTipText("Move down");
		ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("next_nav"));
		ti.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				handleMoveDown();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Right-aligned and not stretched, above the grid.
		GridData data = new GridData(SWT.END, SWT.CENTER,
                                                 false, false);
		toolBar.setLayoutData(data);
	}
	
	/**
	 * Factory methods let subclasses supply other grid and provider types; createDialogArea casts
	 * the tree provider back to LinePropertyTreeContentProvider, so a replacement must extend it.
	 */
	LinePropertyTreeGrid createTreeGrid(Composite parent)
	{
		return new LinePropertyTreeGrid(parent, SWT.BORDER);
	}
	
	LinePropertyTreeContentProvider createTreeContent()
	{
		return new LinePropertyTreeContentProvider();
	}

	XTableContent createTableContent()
	{
		return new XTableContent();
	}

	protected void handleAddItem()
	{
		
	}
	
	protected void handleDeleteItem()
	{
		// Removes the selected rows from the table viewer only; the local lists change only if
		// cacheTableElements later reads the table order back.
		ISelection s = this.treegrid.getTableViewer().getSelection();
		if (!(s instanceof StructuredSelection)) 
			return ;
		
		Object[]elements = ((StructuredSelection)s).toArray();
		this.treegrid.getTableViewer().remove(elements);
	}
	
	/**
	 * Moves the whole selection as a block to start one row above its topmost row. Example with
	 * rows a,b,c,d,e and c,e selected: insertPos is 1, removal leaves a,b,d, and inserting c then
	 * e gives a,c,e,b,d. A selection that already starts at row 0 stays there. The new table order
	 * is then copied into localChannels.
	 */
	protected void handleMoveUp()
	{
		ISelection s = this.treegrid.getTableViewer().getSelection();
		if (!(s instanceof StructuredSelection)) 
			return ;
		
		int[] indices = treegrid.getTableViewer().getTable().getSelectionIndices();
		if (indices.length == 0) return ;
		
		// Sorted so indices[0] is the topmost selected row whatever order the table reports them
		// in.
		Arrays.sort(indices);
		int insertPos = indices[0] - 1;
		if (insertPos < 0) insertPos = 0;
		// Elements are reinserted in the order the selection returns them.
		Object[]elements = ((StructuredSelection)s).toArray();
		this.treegrid.getTableViewer().remove(elements);
		for(int i = 0; i < elements.length; i++)
		{
			this.treegrid.getTableViewer().insert(elements[i], insertPos++);
		}
		// Reselects the moved elements so repeated clicks keep moving the same block.
		this.treegrid.getTableViewer().setSelection(s);

		cacheTableElements();
	}
	
	/**
	 * Places the selection as a block one row below its bottommost row. The position is the last
	 * index + 2 - count, counted in the list after the selection is removed. Example with a..e and
	 * b,c selected: 2 + 2 - 2 = 2, removal leaves a,d,e, giving a,d,b,c,e. With d,e selected the
	 * position 4 exceeds the 3 remaining rows, is clamped to 3, and the order stays the same.
	 */
	protected void handleMoveDown()
	{
		ISelection s = this.treegrid.getTableViewer().getSelection();
		if (!(s instanceof StructuredSelection)) 
			return ;
		
		int[] indices = treegrid.getTableViewer().getTable().getSelectionIndices();
		if (indices.length == 0) return ;
		
		Arrays.sort(indices);
		int insertPos = indices[ indices.length - 1] + 2 - indices.length;
			
		Object[]elements = ((StructuredSelection)s).toArray();
		this.treegrid.getTableViewer().remove(elements);
		if (insertPos > treegrid.getTableViewer().getTable().getItemCount())
			insertPos = treegrid.getTableViewer().getTable().getItemCount();
		for(int i = 0; i < elements.length; i++)
		{
			this.treegrid.getTableViewer().insert(elements[i], insertPos++);
		}
		this.treegrid.getTableViewer().setSelection(s);

		cacheTableElements();
	}
	
	ArrayList<Object> getTableOrderedElements()
	{
		// Reads elements in on-screen row order, which after a move can differ from the provider's
		// list.
		int count = treegrid.getTableViewer().getTable().getItemCount();
		ArrayList<Object> result = new ArrayList<Object>(count);
		for(int i = 0; i < count; i++)
		{
			result.add(treegrid.getTableViewer().getElementAt(i));
		}
		return result;
	}
	
	final void cacheTableElements()
	{
		// Copies the table order into the local list behind the node selected in the tree; an
		// empty table is left alone.
		ArrayList<?> result = getTableOrderedElements();
		if (result.size() == 0) return ;

		ISelection sel = this.treegrid.getTreeViewer().getSelection();
		TreeNode n = null;
		if (sel instanceof StructuredSelection)
		{
			Object e = ( (StructuredSelection)sel).getFirstElement();
			if (e instanceof TreeNode)
				n = (TreeNode)e;
		}
		cacheTableElements(n, result);
	}
	
	void cacheTableElements(TreeNode n, ArrayList<?> list)
	{
		// Only the Fields node, whose rep is localChannels itself, is written back, and rows that
		// are not ChannelProp are skipped; other nodes are left as they are.
		if (n.getRep() == this.localChannels) {
			// Cleared and refilled in place because the Fields node and the providers hold this
			// same list object.
			this.localChannels.clear();
			for(int i = 0; i < list.size(); i++)
				if (list.get(i) instanceof ChannelProp)
					this.localChannels.add((ChannelProp)list.get(i));
			return; 
		}
	}

	void saveDirtyElements()
	{
		// Lists are set on the original only when they differ by equals, so unchanged lists are
		// not replaced. Then each dirty key's value is copied from the clone to the original.
		if (!this.originalProp.getChannelProps().equals(this.localChannels))
			this.originalProp.setChannelProps(this.localChannels);
		if (!this.originalProp.getAxesProps().equals(this.localAxes))
			this.originalProp.setAxesProps(this.localAxes);

		Iterator<Object> iterator = dirtyElements.iterator();
		while(iterator.hasNext())
		{
			Object key = iterator.next();
			this.originalProp.setPropertyValue(key, this.prop.getPropertyValue(key));
		}
		
	}
	
	class LinePropertyTreeGrid extends TreeGrid
	{
		public LinePropertyTreeGrid(Composite parent, int style)
		{
			super(parent, style);
		}
		
		protected void hookTreeSorter()
		{
			
		}

		protected void updateActions(IStructuredSelection sel)
		{
			// Enables move up and move down only while the Fields node is selected. Items whose
			// data is not an Integer get -1 and are left alone, so auto fit stays enabled.
			if (!(sel instanceof StructuredSelection)) return ;
			
			Object e = ((StructuredSelection)sel).getFirstElement();
			if (!(e instanceof TreeNode)) return;
			
			TreeNode n = (TreeNode)e;
			boolean enable = needToolBar(n);
			int itemCount = toolBar.getItemCount();
			for(int i=0; i < itemCount; i++){
				ToolItem ti = toolBar.getItem(i);
				Object id = ti.getData(LinePropView.toolItemID);
				int val = (id instanceof Integer)? ((Integer)id).intValue() : -1;
				if (val == TOOLITEM_MOVEUP || val == TOOLITEM_MOVEDOWN) ti.setEnabled(enable);
			}
		}
		
		boolean needToolBar(TreeNode n)
		{
			boolean enable = false;
			// True only for the node whose rep is localChannels.
			if (n.getRep() == localChannels) enable = true;
			return enable;
		}

		protected void createDisplayStyleAction()
		{
			// no op
		}	
	}
	
	class LinePropertyTreeContentProvider extends TreeContentProvider
	{
		/**
		 * Set in initialize to the first child, General when the input is a LineBaseProp, and read
		 * once by createDialogArea.
		 */
		TreeNode nodeToSelect = null;// on refresh, which node should be selected;
		@Override
		protected void initialize(Object parent, TreeNode root)
		{
			// The fixed order General, Grid, Axes, Fields sets the tree order. The reps are the
			// shared string constants and the channel list, so the identity checks elsewhere
			// match; Fields is left out while localChannels is null.
			if (parent instanceof LineBaseProp)
			{
				root.addChild(new TreeNode(GENERAL_NODE, null, GENERAL_NODE));
				root.addChild(new TreeNode(GRID_NODE, null, GRID_NODE));
				root.addChild(new TreeNode(AXES_NODE, null, AXES_NODE));
				if (localChannels != null)
					root.addChild(new TreeNode(FIELDS_NODE, null, localChannels));
				
			}
			TreeNode[] list = root.getChildren();
			if (list.length > 0)
				nodeToSelect = root.getChildren()[0];
		}
	}
	
	/** Table content for the line properties */
	class XTableContent extends TableContentProvider
	{
		/**
		 * One GridMeta per category, created lazily; their identity is what getColumnMeta and
		 * getLabelProvider switch on.
		 */
		GridMeta generalMeta;
		GridMeta gridMeta;
		GridMeta axesMeta;
		GridMeta fieldMeta;

		XTableLabel labelProvider;
		XTableLabel axesLabelProvider;
		/**
		 * A single editor shared by every value column; canModify swaps its inner editor per row
		 * before each edit.
		 */
		DynamicCellEditor dynamicCellEditor;
		/**
		 * Last sorter handed out, returned again when the input carries no tree node.
		 */
		ViewerSorter lastSorter;
		
		TreeNode getInputNode(Object input)
		{
			// Only the first selected element is used, and only when it is a TreeNode; otherwise
			// the result is null.
			if (input instanceof StructuredSelection)
			{
				Object e = ((StructuredSelection)input).getFirstElement();
				if (e instanceof TreeNode)
					return (TreeNode)e;
			}
			return null;
		}
		/**
		 * Returns GridMeta for General Grid, Axes or Field tree table;
		 */
		public GridMeta getTableMeta(Object input)
		{
			TreeNode n;
			if (input instanceof TreeNode)
				n = (TreeNode)input;
			else
				n = getInputNode(input);
			if (n == null) return null;
			
			// Reps are matched by identity, so a node whose rep is an equal but distinct string
			// gets no meta and null is returned.
			if (n.getRep() == GENERAL_NODE)
			{
				if (generalMeta == null)
					generalMeta = new GridMeta();
				return generalMeta;
			}else if (n.getRep() == GRID_NODE)
			{
				if (gridMeta == null)
					gridMeta = new GridMeta();
				return gridMeta;
			}else if (n.getRep() == AXES_NODE)
			{
				if (axesMeta == null)
					axesMeta = new GridMeta();
				return axesMeta;
			}else if (n.getRep() == localChannels)
			{
				if (fieldMeta == null )
					fieldMeta = new GridMeta();
				return fieldMeta;
			}
			return null;
		}
		
		/**
		 * Returns meta data for columns.
		 * @param gridMeta The returned value for getTableMeta(); column meta data depends on it.
		 * @param parent Parent composite, used for the cell editors;
		 */
		public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int tableWidth)
		{
			// Chooses columns by which cached GridMeta was passed in; any other meta gets the
			// inherited emptyColumn.
			if (gridMeta == this.generalMeta)
			{
				return getPropValColumns(gridMeta, parent, tableWidth);
			}else if (gridMeta == this.axesMeta)
			{
				return getAxesColumns(gridMeta, parent, tableWidth);
			}else if (gridMeta == this.fieldMeta)
			{
				return getFieldColumns(gridMeta, parent, tableWidth);
			}else if (gridMeta == this.gridMeta) {
				return getGridColumns(gridMeta, parent, tableWidth);
			}
			return emptyColumn;		
		}
		
		GridColumnMeta[] getPropValColumns(GridMeta gridMeta, Composite parent, int tableWidth)
		{
			// Name column is 120 wide, fixed in place and has no editor; the value column is 200
			// wide and is edited through the shared dynamic editor.
			final GridColumnMeta[] list = new GridColumnMeta[propValColumns.length];
			GridColumnMeta meta = new GridColumnMeta();
			int i = PropValColumnIndex.NAME.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(120);
			meta.setMovable(false);
			meta.setFieldIndex(i);
			meta.setEditor(null);
			list[i] = meta;
	
			//2
			meta = new GridColumnMeta();
			i = PropValColumnIndex.VALUE.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(200);
			meta.setFieldIndex(i);
			meta.setEditor(getDynamicEditor(parent));
			list[i] = meta;
			
			return list;
		}

		GridColumnMeta[] getGridColumns(GridMeta gridMeta, Composite parent, int tableWidth)
		{
			// Same layout as getPropValColumns except that the value column is 120 wide.
			final GridColumnMeta[] list = new GridColumnMeta[propValColumns.length];
			GridColumnMeta meta = new GridColumnMeta();
			int i = PropValColumnIndex.NAME.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(120);
			meta.setMovable(false);
			meta.setFieldIndex(i);
			meta.setEditor(null);
			list[i] = meta;
	
			//2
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


		
		GridColumnMeta[] getAxesColumns(GridMeta gridMeta, Composite parent, int tableWidth)
		{
			// Builds a name column at field index 0, then for each axis entry i an X column at
			// field index 2i+1 and a Y column at 2i+2, skipping axes whose getAllowVisible is
			// false. Skipped axes leave gaps in the field indices rather than shifting them, which
			// keeps getAxisProp's arithmetic valid.
			final ArrayList<AxesProp> apList = localAxes;
			ArrayList<GridColumnMeta> list = new ArrayList<GridColumnMeta>((apList.size() * 2) + 1);
			// Counts of allowed axes decide the headers: one gives X-Axis, two give Primary or
			// Secondary by whether i is 0, and more give numbered headers such as X-Axis 3 for i =
			// 2.
			int xAxisCount = 0, yAxisCount = 0;
			for(int i = 0; i < apList.size(); i++)
			{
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
			meta.setFieldIndex(0);
			meta.setEditor(null);
			list.add(meta);
			// i is still 0 here, the NAME ordinal, so the loop starts at the first axis entry.
			for(;i < apList.size(); i++)
			{
				AxisProp ap = apList.get(i).getXAxis();
				if (ap.getAllowVisible())
				{
					meta = new GridColumnMeta();
					String name = null;
					if (xAxisCount == 1)
						name = "X-Axis";
					else if (xAxisCount == 2)
						name = (i == 0)? "Primary X-Axis" : "Secondary X-Axis";
					else
						name = "X-Axis " + (i + 1);
					meta.setDisplayName(name);
					// A property name such as axisx1 carries the entry index for getValue and
					// modify.
					meta.setPropertyName(xAxisPropPrefix + i);
					meta.setWidth(70);
					meta.setFieldIndex(i*2+1);
					meta.setEditor(getDynamicEditor(parent));
					list.add(meta);
				}
				ap = apList.get(i).getYAxis();
				if (ap.getAllowVisible())
				{
					meta = new GridColumnMeta();
					String name = null;
					if (yAxisCount == 1)
						name = "Y-Axis";
					else if (yAxisCount == 2)
						name = (i == 0)? "Primary Y-Axis" : "Secondary Y-Axis";
					else
						name = "Y-Axis " + (i + 1);
					meta.setDisplayName(name);
					meta.setPropertyName(yAxisPropPrefix + i);
					meta.setWidth(70);
					meta.setFieldIndex(i*2+2);
					meta.setEditor(getDynamicEditor(parent));
					list.add(meta);
				}    		
			}
			GridColumnMeta[] result = new GridColumnMeta[list.size()];
			list.toArray(result);
			return result;
		}

		GridColumnMeta[] getFieldColumns(GridMeta gridMeta, Composite parent, int tableWidth)
		{
			// Property names fieldName, visible, foregroundRGB and drawAs are the keys passed to
			// LineFieldProp getPropertyValue and setPropertyValue. Each call creates fresh editors
			// for the four columns.
			final GridColumnMeta[] list = new GridColumnMeta[lineFieldColumns.length];
			GridColumnMeta meta = new GridColumnMeta();
			int i = LineFieldColumnIndex.NAME.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("fieldName");
			meta.setWidth(100);
			meta.setFieldIndex(i);
			meta.setEditor(new TextCellEditor(parent));
			list[i] = meta;
	
			//2
			meta = new GridColumnMeta();
			i = LineFieldColumnIndex.VISIBLE.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("visible");
			meta.setWidth(40);
			meta.setAlignment(SWT.CENTER);
			meta.setFieldIndex(i);
			meta.setEditor(new CheckboxCellEditor(parent));
			list[i] = meta;
			
			//3
			meta = new GridColumnMeta();
			i = LineFieldColumnIndex.COLOR.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("foregroundRGB");
			meta.setWidth(40);
			meta.setFieldIndex(i);
			meta.setEditor(new ColorCellEditor(parent));
			list[i] = meta;
			
			//4
			meta = new GridColumnMeta();
			i = LineFieldColumnIndex.DISPLAY_AS.ordinal();
			meta.setDisplayName(lineFieldColumns[i]);
			meta.setPropertyName("drawAs");
			meta.setWidth(80);
			meta.setFieldIndex(i);
			final ComboCellEditor ce = new ComboCellEditor(parent, LineFieldProp.getDrawAsOptions(), SWT.READ_ONLY);
	    	ce.setValueClass(String.class);
	    	meta.setEditor(ce);
			list[i] = meta;
			
			return list;
		}
		

	    public IBaseLabelProvider getLabelProvider(Object input, GridMeta gridMeta)
	    {
	    	// Axes tables get an AxesTableLabel; every other table shares one XTableLabel. Each is
	    	// created on first use.
	    	if (gridMeta == this.axesMeta)
	    	{
	    		if (this.axesLabelProvider == null)
	    				this.axesLabelProvider = new AxesTableLabel();
	    		return axesLabelProvider;
	    	}
	    	if (this.labelProvider == null)
	    		this.labelProvider = new XTableLabel();
	    	return this.labelProvider;
	    }
	    
	    public ViewerSorter getSorter(Object input)
	    {
	    	// The Fields table gets no sorter so its rows keep list order, which the move buttons
	    	// edit; other tables use the inherited sorter. With no tree node the previous sorter
	    	// is returned unchanged.
	    	TreeNode n = null;
			if (input instanceof TreeNode)
				n = (TreeNode)input;
			else
				n = getInputNode(input);
			if (n != null)
			{
				if (n.getRep() == localChannels)
					lastSorter =  null;
				else
					lastSorter =  super.getSorter(input);
			}
			return lastSorter;
	    }

	    /*
	     * Add cell editors for different properties
	     */
	    public boolean canModify(Object element, String property)
	    {
	    	// Called before each edit. For a string row it installs the matching inner editor in
	    	// the shared dynamic editor and returns true, except in the name column. Row keys with
	    	// no branch keep whatever inner editor was set last. In the Fields table only the name
	    	// column is read-only.
	    	if (element instanceof String)
		    {
	    		if (property.equals(propValColumns[PropValColumnIndex.NAME.ordinal()]))
	    			return false;
	    		//ColorCellEditor
	    		else if ("backgroundRGB".equals(element) ||
	    			"foregroundRGB".equals(element) ||
	    			"foregroundRGB".equals(element) )
	    			dynamicCellEditor.setEditor(new ColorCellEditor(dynamicCellEditor.getParentControl()));
	    		//TextCellEditor
	    		if ("title".equals(element) )
	    			dynamicCellEditor.setEditor(new TextCellEditor(dynamicCellEditor.getParentControl()));
	    		
	    		if ("unit".equals(element)) {
					// Editable combo offering Time, ticks and cycles; the subclass keeps its
					// CCombo so text typed outside the list can be read back.
					dynamicCellEditor.setEditor(new ComboBoxCellEditor(dynamicCellEditor.getParentControl(), 
							new String[] {"Time", TimeUnit.Unit.ticks.name(), TimeUnit.Unit.cycles.name()}, SWT.NONE) {
						
						protected Control createControl(Composite parent) {
							combo = (CCombo)super.createControl(parent);
							return combo;
						}

						CCombo combo;

						protected Object doGetValue() {
							Object value = super.doGetValue();  
							// A selection index of -1 means the text matches none of the items, so
							// the typed text is returned instead of an index.
							if ( ((Integer)value).intValue() == -1 )  
								return combo.getText(); // return the text entered by user  
							return value;  
						}
						
						protected void doSetValue(Object value) {
							if (value instanceof Integer) {
								String[] items = getItems();
								for (int i = 0; i < items.length; i++)
									if (items[i].equals(value)) {
										super.doSetValue(i); // use default implementation when value is in list items
										return;
									}
							}
							combo.setText((String) value);
						}
						
						
					});
	    		}	    		
	    		//ComboCellEditor
	    		if ("drawAs".equals(element))
	    		{
	    			ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), LineProp.drawAsOptions, SWT.READ_ONLY);
	    			ce.setValueClass(String.class);
	    			dynamicCellEditor.setEditor(ce);
	    		}
	    		
	    		if ("visible".equals(element))
	    			dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
	    		
	    		if ("scale".equals(element))
	    		{
	    			ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), AxisProp.scaleOptions, SWT.READ_ONLY);
	    			ce.setValueClass(String.class);
	    			dynamicCellEditor.setEditor(ce);
	    		}
	    		if ("displayFormat".equals(element)) {
	    			DisplayFormatCellEditor ce = new DisplayFormatCellEditor(dynamicCellEditor.getParentControl());
	    			dynamicCellEditor.setEditor(ce);
	    		}
	    		
				if ("GRID_OPTION".equals(element)) {
					// Grid option choices come from PaneProp.getGridOptions; changing this row
					// makes modify refresh the table so the grid rows change.
					ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), PaneProp.getGridOptions(), SWT.READ_ONLY);
					ce.setValueClass(String.class);
					dynamicCellEditor.setEditor(ce);
				}
				
				if ("GRID_COLOR".equals(element))
					dynamicCellEditor.setEditor(new ColorCellEditor(dynamicCellEditor.getParentControl()));
	    		
				// Custom grid reference and interval rows use plain text entry.
				if (
					"GRID_CUSTOM_X_REFERENCE_ID".equals(element) ||
					"GRID_CUSTOM_X_INTERVAL_ID".equals(element) ||
					"GRID_CUSTOM_Y_REFERENCE_ID".equals(element) ||
					"GRID_CUSTOM_Y_INTERVAL_ID".equals(element))
					dynamicCellEditor.setEditor(new TextCellEditor(this.dynamicCellEditor.getParentControl()));
				// X and Y automatic grid rows use a read-only None, Major or Minor combo.
				if ("GRID_AUTO_X_OPTION_ID".equals(element))
				{
					ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), new String[]{
							"None", 
							"Major",
							"Minor"},
							SWT.READ_ONLY);
					ce.setValueClass(String.class);
					dynamicCellEditor.setEditor(ce);
					ce.getValue();
				}
				if ("GRID_AUTO_Y_OPTION_ID".equals(element))
				{
					ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), new String[]{
							"None", 
							"Major",
							"Minor"},
							SWT.READ_ONLY);
					ce.setValueClass(String.class);
					dynamicCellEditor.setEditor(ce);
					ce.getValue();
				}
		    	return true;
	    	}else if (element instanceof LineFieldProp)
	    	{
	    		if (property.equals("fieldName"))
	    			return false;
	    		return true;
	    	}
	    	return super.canModify(element, property);
	    }
	    
		public Object getValue(Object element, String property) {
			// Three column kinds are served for string rows: the name column maps row keys to
			// display labels, the value column reads prop, and axis columns read the indexed axis.
			// LineFieldProp rows are read by column property name. Anything else, including
			// unknown keys, falls to the superclass.
			if (element instanceof String) {
				//Property column name
				if (property.equals(propValColumns[PropValColumnIndex.NAME.ordinal()]))
				{
					if ("backgroundRGB".equals(element))
						return "Background color";
					if ("foregroundRGB".equals(element) ||
							"foregroundRGB".equals(element) )  
						return "Foreground color";
					if ("description".equals(element))
						return "Description";
					if ("drawAs".equals(element))
						return "Display data as";
					if ("visible".equals(element))
						return "Visible";
					if ("scale".equals(element))
						return "Scale";
					if ("displayFormat".equals(element))
						return "Display format";
					if ("title".equals(element))
						return "Title";
					if ("unit".equals(element))
						return "Unit";
					if ("GRID_OPTION".equals(element))
						return "Grid Option";
					if ("GRID_COLOR".equals(element))
						return "Grid Color";
					if ("GRID_CUSTOM_X_REFERENCE_ID".equals(element))
						return "X Reference Point";
					if ("GRID_CUSTOM_X_INTERVAL_ID".equals(element))
						return "X Interval";
					if ("GRID_CUSTOM_Y_REFERENCE_ID".equals(element))
						return "Y Reference Point";
					if ("GRID_CUSTOM_Y_INTERVAL_ID".equals(element))
						return "Y Interval";
					if ("GRID_AUTO_X_OPTION_ID".equals(element))
						return "X Grid";
					if ("GRID_AUTO_Y_OPTION_ID".equals(element))
						return "Y Grid";
					
					
				}else if (property.equals(propValColumns[PropValColumnIndex.VALUE.ordinal()]))
				{
					return prop.getPropertyValue(element);
				}else if (property.startsWith(axisPropPrefix) && property.length() > 5)
				{
					try {
						// the axis index follows the "axisx"/"axisy" prefix
						int n = Integer.parseInt(property.substring(5, property.length()));
						if (n >= 0 && n < localAxes.size())
						{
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
			}else if (element instanceof LineFieldProp)
				return ((LineFieldProp)element).getPropertyValue(property);
			return super.getValue(element, property);
		}
		
		public void modify(Object element, String property, Object value)
		{
			// Edits arrive with the TableItem, whose data is the row key or a LineFieldProp.
			// Value-column edits go to prop and mark the key dirty, axis-column edits go to the
			// cloned axis, and field edits go to the cloned channel. Each path then updates only
			// the changed cell.
			Object data = null;
			if (element instanceof TableItem)
				data = ((TableItem)element).getData();
			if (data instanceof String)
			{
				if (property.equals(propValColumns[PropValColumnIndex.VALUE.ordinal()]))
				{
					prop.setPropertyValue(data, value);
					dirtyElements.add(data);
				}else if (property.startsWith(axisPropPrefix) && property.length() > 5)
				{
					try {
						// the axis index follows the "axisx"/"axisy" prefix
						int n = Integer.parseInt(property.substring(5, property.length()));
						if (n >= 0 && n < localAxes.size())
						{
							AxisProp ap = null;
							if (property.contains(xAxisPropPrefix))
								ap = localAxes.get(n).getXAxis();
							else if (property.contains(yAxisPropPrefix))
								ap = localAxes.get(n).getYAxis();
							if (ap != null) 
			                {
								String v;
								// Integer values come from the unit combo index: 0 is Time, 1 is
								// ticks, anything else is cycles, matching the item order built in
								// canModify.
								if (value instanceof Integer)
								{
									if ( ((Integer)value).intValue() == 0) 
										v = "Time";
									else if ( ((Integer)value).intValue() == 1) 
										v = TimeUnit.Unit.ticks.name();
									else 
										v = TimeUnit.Unit.cycles.name();
								}
								else
									v = value.toString();
								// A value that is not one of the three unit names is stored
								// unchanged; a unit name also rebuilds the axis display format.
								if (!v.equals("Time") && !v.equals(TimeUnit.Unit.ticks.name()) && !v.equals(TimeUnit.Unit.cycles.name()))
									ap.setPropertyValue(data, value);
			                	else
			                	{	
			                		String displayFmt = ap.getDisplayFormat();
			                		
									String displayFormatName = "";
									String displayFormatInputUnit = "";
									String displayFormatOutputUnit = "";
									String displayFormatString = "";

									// An existing time format is split on '!' into input unit,
									// output unit and pattern. When it is not a time format or
									// does not have exactly three parts, all three start empty.
									if (displayFmt.startsWith(FmtUtil.TIME)) {
										displayFormatName = FmtUtil.TIME;
										String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
										StringTokenizer st = new StringTokenizer(df, "!");
										if (st.countTokens() == 3) {
											displayFormatInputUnit = st.nextToken();
											displayFormatOutputUnit = st.nextToken();
											displayFormatString = st.nextToken();
										}
									}

									// Time keeps the input unit, defaulting to ns, sets the output
									// to FmtUtil.AUTO and defaults the pattern to #,##0. Example
									// from a non-time format: FmtUtil.TIME + " ns!" + FmtUtil.AUTO
									// + "!#,##0".
									if (v.equals("Time")) {
										v = FmtUtil.AUTO;
										displayFormatName = FmtUtil.TIME;
										if (displayFormatInputUnit.length() == 0)
											displayFormatInputUnit = TimeUnit.Unit.ns.name();
										displayFormatOutputUnit = FmtUtil.AUTO;
										if (displayFormatString.length() == 0)
											displayFormatString = "#,##0";
										displayFmt = displayFormatName + " " + displayFormatInputUnit + "!" + displayFormatOutputUnit + "!" + displayFormatString;
										ap.setDisplayFormat(displayFmt);
									} else {
										// ticks or cycles become the output unit and, when none
										// was parsed, the input unit too. Example from a non-time
										// format with ticks: FmtUtil.TIME + " ticks!ticks!#,##0".
										displayFormatName = FmtUtil.TIME;
										if (displayFormatInputUnit.length() == 0)
											displayFormatInputUnit = v;
										displayFormatOutputUnit = v;
										if (displayFormatString.length() == 0)
											displayFormatString = "#,##0";
										displayFmt = displayFormatName + " " + displayFormatInputUnit + "!" + displayFormatOutputUnit + "!" + displayFormatString;
										ap.setDisplayFormat(displayFmt);
									}									
									// The unit property itself then gets Time when v reads auto,
									// and v otherwise.
									if (v.equals("auto"))
										ap.setPropertyValue(data, "Time");
									else
			                			ap.setPropertyValue(data, v);
			                	}	
							}
						}
					} catch (NumberFormatException e) {
						
					}
						
				} 
				// Refreshes only this cell; both the value column and the axis columns come
				// through here.
				treegrid.getTableViewer().update(data, new String[]{property});
			}
			else if (data instanceof LineFieldProp)
			{
				LineFieldProp p = (LineFieldProp)data;
				p.setPropertyValue(property, value);
				treegrid.getTableViewer().update(p, new String[]{property});
			}
			// The superclass sees every edit after the local handling.
			super.modify(element, property, value);
			
			// the grid option decides which rows are listed
			if (data.equals("GRID_OPTION"))
				treegrid.getTableViewer().refresh();
		}

		public Object[] getElements(Object inputElement)
		{
			TreeNode n;
			if (inputElement instanceof TreeNode)
				n = (TreeNode)inputElement;
			else
				n = getInputNode(inputElement);
			if (n == null) return super.getElements(inputElement);

			if (n.getRep() == GENERAL_NODE)
			{
				ArrayList<String> list = new ArrayList<String>();
				list.add("backgroundRGB");
				list.add("foregroundRGB");
				if (prop instanceof LineProp)
					list.add("drawAs");
				return list.toArray();
			}else if (n.getRep() == GRID_NODE)
			{
				ArrayList<String> list = new ArrayList<String>();
				// Example: Automatic on a LineProp gives four rows (option, colour, X and Y auto
				// grid), Custom gives six and No Grid gives two; Y rows appear only for a
				// LineProp, and any other option gives an empty table.
				currentGridOption = prop.getGridOption();
				if (currentGridOption.equals("No Grid"))
				{
					list.add("GRID_OPTION");
					list.add("GRID_COLOR");
				}else if (currentGridOption.equals("Automatic"))
				{
					list.add("GRID_OPTION");
					list.add("GRID_COLOR");
					list.add("GRID_AUTO_X_OPTION_ID");
					if (prop instanceof LineProp)
						list.add("GRID_AUTO_Y_OPTION_ID");
				}else if (currentGridOption.equals("Custom"))
				{
					list.add("GRID_OPTION");
					list.add("GRID_COLOR");
					list.add("GRID_CUSTOM_X_REFERENCE_ID");
					list.add("GRID_CUSTOM_X_INTERVAL_ID");
					if (prop instanceof LineProp)
					{
						list.add("GRID_CUSTOM_Y_REFERENCE_ID");
						list.add("GRID_CUSTOM_Y_INTERVAL_ID");
					}
				}
				return list.toArray();
			}else if (n.getRep() == AXES_NODE)
			{
				// The Axes table has one row per axis property and one column per allowed axis.
				ArrayList<String> list = new ArrayList<String>();
				list.add("visible");
				list.add("foregroundRGB");
				list.add("scale");
				list.add("displayFormat");
				list.add("title");
				list.add("unit");
				return list.toArray();
			}else if (n.getRep() == localChannels)
			{
				return localChannels.toArray();
			}
			return super.getElements(inputElement);
		}

		DynamicCellEditor getDynamicEditor(Composite parent)
		{
			// Created on the first call with a non-null parent and reused afterwards, so all value
			// columns share it.
			if ( dynamicCellEditor == null && parent != null)
			{
				dynamicCellEditor = new DynamicCellEditor(parent);
			}
			return dynamicCellEditor;
		}
		
			
	}
	
	/** Label provider for the property tables */
	class XTableLabel extends TableDecorator
	{
		
		public String getCellText(Object element, int fieldIndex)
		{
			// Name cells take their label from the content provider's getValue. Value cells show
			// drawAs from the LineProp and other keys as text, except the two colour keys, which
			// get only an image. Field rows label only the name and draw-as columns; everything
			// else falls back to the superclass.
			String label = null;
			if (element instanceof String)
			{	
				if (fieldIndex == PropValColumnIndex.NAME.ordinal())
				{
					IContentProvider provider = treegrid.getTableViewer().getContentProvider();
					if (provider instanceof XTableContent)
						return ((XTableContent)provider).getValue(element, propValColumns[fieldIndex]).toString();
				}else if (fieldIndex == PropValColumnIndex.VALUE.ordinal())
				{
					if ("drawAs".equals(element))
						label = ((LineProp)prop).getDrawAs();	
					else if (!"backgroundRGB".equals(element) &&
						!"foregroundRGB".equals(element))  // colors are shown as images
						label = prop.getPropertyValue(element).toString();
				}
			}else if (element instanceof LineFieldProp)
			{
				LineFieldProp p = (LineFieldProp)element;
				if (fieldIndex == LineFieldColumnIndex.NAME.ordinal())
					label = p.getFieldName();
				else if (fieldIndex == LineFieldColumnIndex.DISPLAY_AS.ordinal())
					label = p.getDrawAs();
			}
			if (label == null)
				label = super.getCellText(element, fieldIndex);
			return label;
		}

		
		public Image getCellImage(Object element, int fieldIndex)
		{
			// Colour keys get a swatch, and GRID_COLOR uses prop's grid colour. Field rows show a
			// check or uncheck icon for Visible and a swatch for Color.
			if (element instanceof String)
			{	
				if (fieldIndex == PropValColumnIndex.VALUE.ordinal())
				{
					if ("backgroundRGB".equals(element))  //color
						return getColorImage(element, prop.getBackgroundRGB()); 
					if ("foregroundRGB".equals(element))  //color
						return getColorImage(element, prop.getForegroundRGB());
					if ("GRID_COLOR".equals(element))
						return getColorImage(element, prop.getGridColor());
				}
			}else if (element instanceof LineFieldProp)
			{
				LineFieldProp p = (LineFieldProp)element;
				if (fieldIndex == LineFieldColumnIndex.VISIBLE.ordinal())
					return DvtUIPlugin.getDefault().getImageRegistry().get(p.getVisible()? "check" : "uncheck");
				else if (fieldIndex == LineFieldColumnIndex.COLOR.ordinal())
					return getColorImage(p, p.getForegroundRGB());
			}
			return super.getCellImage(element, fieldIndex);
		}

		final Image getColorImage(Object key, RGB rgb)
		{
			// Rebuilds the swatch on every call, disposing the image last cached under the same
			// key first, so each key holds at most one live image until close.
			Image image = imageMap.get(key);
			if (image != null) image.dispose();
			ImageData id = createColorImage(treegrid.getTableViewer().getTable(), rgb, -1);
			ImageData mask = id.getTransparencyMask();
			image = new Image(treegrid.getDisplay(), id, mask);
			imageMap.put(key, image);
			return image;
		}
		
		public Color getCellColor(Object element, int fieldIndex, boolean foreground)
		{
			return super.getCellColor(element, fieldIndex, foreground);
		}
	}
	
	class AxesTableLabel extends XTableLabel {
		public String getCellText(Object element, int fieldIndex)
		{
			// Cells of axis columns read the AxisProp chosen by the column's field index; the name
			// column, index 0, maps to no axis and falls back to XTableLabel.
			if (element instanceof String )
			{
				AxisProp ap = getAxisProp(fieldIndex);
				if ( ap != null)
				{
					// Visible and colour cells show no text because getCellImage draws an icon or
					// a swatch for them.
					if (!("visible".equals(element) ||
						  "foregroundRGB".equals(element)))
						return ap.getPropertyValue(element).toString();
					else
						return "";
				}
			}
			return super.getCellText(element, fieldIndex);
		}

		
		public Image getCellImage(Object element, int fieldIndex)
		{
			if (element instanceof String)
			{
				AxisProp ap = getAxisProp(fieldIndex);
				if (ap != null)
				{
					if ("visible".equals(element))
		        		return DvtUIPlugin.getDefault().getImageRegistry().get(ap.getVisible()? "check" : "uncheck");
					if ("foregroundRGB".equals(element) ) // color
					{	
						// Keyed by row plus column index, such as foregroundRGB3, so each axis
						// column keeps its own swatch.
						return getColorImage(element + String.valueOf(fieldIndex), ap.getForegroundRGB());
					}
					return null;
				}
			}
			return super.getCellImage(element, fieldIndex);
		}
		
		protected AxisProp getAxisProp(int fieldIndex)
		{
			// Inverts the column numbering of getAxesColumns: field index 2i+1 is the X axis and
			// 2i+2 the Y axis of entry i. Example: field index 4 gives n = 3, r = 1, and the Y
			// axis of entry 1. Index 0, or any index past the last axis pair, returns null.
			int n = fieldIndex - 1;//the number of column, starting from 0;
			if (n >= 0 && n < localAxes.size() * 2)
			{
				int r = n % 2;//will be 0 or 1
	    		AxisProp ap = null; 
	    		if (r == 0)//the columns with even index are for X-Axis;
	    			ap = localAxes.get(n/2).getXAxis();
	    		else if (r == 1)// the columns with odd index are for Y-Axis
	    			ap = localAxes.get(n/2).getYAxis();
	    		return ap;
			}
			return null;
		}
	}
	
	
	/**
	 * Overrides IDialog.close() to dispose of images.
	 */
	public boolean close() {
		boolean rc = super.close();
		// Images are disposed only if the dialog really closed; a refused close keeps them for
		// further painting.
		if (rc) {
			Iterator<Image> iter = imageMap.values().iterator();
			while (iter.hasNext()) {
				iter.next().dispose();
			}
			imageMap.clear();
			return rc;
		} else
			return rc;
	}
	  
    protected void okPressed()
    {
    	// Order matters: the table order is read into localChannels first, when the Fields node is
    	// selected, so saveDirtyElements writes back the reordered list. The original is updated
    	// before the graph pane is refreshed and the dialog closes.
    	cacheTableElements();
		saveDirtyElements();
		if (pane instanceof GraphPane){
			((GraphPane)pane).refresh(-1);
		}
		super.okPressed();
    }

}
