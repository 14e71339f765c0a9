/*
 * Property dialog for a state graph that extends the line property dialog with state categories,
 * state fields and state values. init clones the incoming StateProp and clones each category's
 * values into localStateMap, so edits touch only copies. saveDirtyElements writes the map back to
 * the original prop when it differs. The tree provider adds a "State Categories" node whose
 * children, sorted by name, each wrap one category list. The table content and label providers
 * handle those nodes and the StateFieldProp and StateValueProp rows, and defer to the line dialog
 * for everything else.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.TreeNode;
import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings({"rawtypes","unchecked"})
class StatePropView extends LinePropView {

	// Column order of the state value table. Ordinals index stateColumns and serve as field
	// indexes in getStateColumns and XTableLabel.
	enum StateColumnIndex {
		NAME, VALUE, VISIBLE, COLOR
	};
	
	// Column order of the state field table, used the same way with stateFieldColumns.
	enum StateFieldColumnIndex {
		NAME, VISIBLE, CATNAME
	};
	
	// Display text of the tree node whose representation is localStateMap itself.
	private final String STATE_CATS_NODE = "State Categories";
	// Working copy that maps each category name to its cloned values. The providers read it, and
	// cacheTableElements replaces lists in it.
	HashMap<String, ArrayList<StateValueProp>> localStateMap;

	/* header titles of table columns, in enum StateFieldColumnIndex order */
	String stateFieldColumns[] = {"Field Name", "Visible", "Category Name"};
	
	/* header titles of table columns, in enum StateColumnIndex order */
	String stateColumns[] = {"Label", "Value", "Visible", "Color"};
	
	public StatePropView(Shell parentShell, IPane pane) {
		super(parentShell, pane);
	}
	
	// Only a StateProp argument replaces originalProp and prop; if cloning fails, prop keeps its
	// earlier value.
	void init(Object p){
		if(p instanceof StateProp){
			originalProp = (StateProp)p;
			/* make global prop local, this makes 
			 * the global prop not be changed until real commit */
			try{
				prop = (StateProp)originalProp.clone();
			}catch(CloneNotSupportedException e){
				
			}
		}
		if(prop instanceof StateProp){
			// The map is copied only when prop is a StateProp, and super.init runs only after
			// localStateMap is filled.
			HashMap<String, ArrayList<StateValueProp>> stateCatMap = ((StateProp)prop).getStateCategoryMap();
			localStateMap = new HashMap<String, ArrayList<StateValueProp>>();
			Iterator iterator = stateCatMap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, ArrayList<StateValueProp>> entry;
				entry = (Map.Entry<String, ArrayList<StateValueProp>>)iterator.next();
				ArrayList<StateValueProp> srcList = entry.getValue();
				ArrayList<StateValueProp> copyList = new ArrayList<StateValueProp>(srcList.size());
				try{
					// Each value is cloned on its own so that edits to a row never reach the
					// original lists. If a clone fails, the list keeps only the values copied so
					// far.
					for(int i = 0; i < srcList.size(); i++)
						copyList.add((StateValueProp)srcList.get(i).clone());
				}catch(CloneNotSupportedException e){
					
				}
				localStateMap.put(entry.getKey(), copyList);
			}
		}
		super.init(p);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		// The help context id is the plugin bundle's symbolic name followed by ".stateProp".
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, DvtUIPlugin.getDefault().
				getBundle().getSymbolicName()+".stateProp");
		return composite;
	}
	
	@Override
	StatePropertyTreeGrid createTreeGrid(Composite parent){
		return new StatePropertyTreeGrid(parent, SWT.BORDER);
	}
	
	@Override
	StatePropertyTreeContentProvider createTreeContent(){
		return new StatePropertyTreeContentProvider();
	}

	@Override
	StatePropView.XTableContent createTableContent(){
		return new StatePropView.XTableContent();
	}
	
	@Override
	void cacheTableElements(TreeNode n, ArrayList elements){
		// Category nodes are recognized by adapter type StateValueProp with an ArrayList
		// representation. The list replaces the category only if every element is a
		// StateValueProp; an empty list passes and is stored.
		if(n.getAdapterType() == StateValueProp.class && n.getRep() instanceof ArrayList){
			String catName = n.getDisplayText();
			for(int i = 0; i < elements.size(); i++)
				if(!(elements.get(i) instanceof StateValueProp))
					return;
			localStateMap.put(catName, elements);
		}else
			super.cacheTableElements(n, elements);
	}
	
	@Override
	void saveDirtyElements(){
		super.saveDirtyElements();
		
		if(originalProp instanceof StateProp){
			StateProp p = (StateProp)originalProp;
			// Uses equals, so the original map is replaced only when the working copy differs in
			// content.
			if(!p.getStateCategoryMap().equals(localStateMap))
				p.setStateCategoryMap(localStateMap);
		}
	}

	class StatePropertyTreeGrid extends LinePropertyTreeGrid {
		public StatePropertyTreeGrid(Composite parent, int style) {
			super(parent, style);
		}
		
		boolean needToolBar(TreeNode n){
			boolean enable = super.needToolBar(n);
			// Category nodes get a toolbar even when the line grid would not show one.
			if(!enable && n.getAdapterType() == StateValueProp.class && n.getRep() instanceof ArrayList)
				enable = true;
			return enable;
		}
	}
	
	class StatePropertyTreeContentProvider extends LinePropertyTreeContentProvider {

		/* This updates the tree structure based on parent obj */
		protected void initialize(Object parent, TreeNode root){
			super.initialize(parent, root);
			
			if(parent instanceof StateProp){
				/* create state categories node and its children */
				TreeNode n = new TreeNode(STATE_CATS_NODE, null, localStateMap);
				root.addChild(n);
				Object ar[] = localStateMap.entrySet().toArray();
				// Sorts by category name so the children appear alphabetically, whatever the
				// HashMap iteration order is.
				Arrays.sort(ar, new Comparator(){
					/* we sort the state name */
					@Override
					public int compare(Object o1, Object o2){
						Map.Entry<String, ArrayList<StateValueProp>> e1 = (Map.Entry<String, ArrayList<StateValueProp>>)o1;
						Map.Entry<String, ArrayList<StateValueProp>> e2 = (Map.Entry<String, ArrayList<StateValueProp>>)o2;
						return e1.getKey().compareTo(e2.getKey());
					}
				});
				for(int i = 0;i < ar.length;i++){
					Map.Entry<String, ArrayList<StateValueProp>> e = (Map.Entry<String, ArrayList<StateValueProp>>)ar[i];
					n.addChild(
							new TreeNode(e.getKey(), StateValueProp.class, 
									(ArrayList<StateValueProp>)e.getValue()));
				}
			}			
		}
	}

	class XTableContent extends LinePropView.XTableContent {
		
		/**
		 * Created lazily and shared by the categories root and each category node. getColumnMeta
		 * picks the state columns by identity with this object.
		 */
		GridMeta stateMeta;
		
		/**
		 * Accepts either a TreeNode or an object resolved through getInputNode, and returns null
		 * when no node is found.
		 */
		public GridMeta getTableMeta(Object input){
			TreeNode n;
			if(input instanceof TreeNode)
				n = (TreeNode)input;
			else
				n = getInputNode(input);
			if(n == null)
				return null;
			if(n.getRep() == localStateMap){
				if(stateMeta == null)
					stateMeta = new GridMeta();
				return stateMeta;
			}else if(n.getAdapterType() == StateValueProp.class && n.getRep() instanceof ArrayList){
				if(stateMeta == null)
					stateMeta = new GridMeta();
				return stateMeta;
			}else
				return super.getTableMeta(n);
		}
		
		public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int tableWidth) {
			if(gridMeta == stateMeta)
				return getStateColumns(gridMeta, parent, tableWidth);
			else
				return super.getColumnMeta(input, gridMeta, parent, tableWidth);
		
		}
		
		/**
		 * Column layout for state field rows, with positions following StateFieldColumnIndex
		 * ordinals. The category column is a read-only combo whose choices come from the prop's
		 * state category provider, and it edits String values.
		 */
		GridColumnMeta[] getFieldColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			GridColumnMeta[] list = new GridColumnMeta[stateFieldColumns.length];
			GridColumnMeta meta;
			int i;
			
			// "Field Name"
			meta = new GridColumnMeta();
			i = StateFieldColumnIndex.NAME.ordinal();
			meta.setDisplayName(stateFieldColumns[i]);
			meta.setPropertyName("fieldName");
			meta.setWidth(100);
			meta.setMovable(true);
			meta.setResizable(true);
			meta.setFieldIndex(i);
			meta.setEditor(new TextCellEditor(parent));
			list[i] = meta;
			
			// "Visible"
			meta = new GridColumnMeta();
			i = StateFieldColumnIndex.VISIBLE.ordinal();
			meta.setDisplayName(stateFieldColumns[i]);
			meta.setPropertyName("visible");
			meta.setWidth(50);
			meta.setAlignment(SWT.CENTER);
			meta.setMovable(true);
			meta.setResizable(false);
			meta.setFieldIndex(i);
			meta.setEditor(new CheckboxCellEditor(parent));
			list[i] = meta;

			// "Category Name"
			meta = new GridColumnMeta();
			i = StateFieldColumnIndex.CATNAME.ordinal();
			meta.setDisplayName(stateFieldColumns[i]);
			meta.setPropertyName("stateCatName");
			meta.setWidth(100);
			meta.setMovable(true);
			meta.setResizable(true);
			meta.setFieldIndex(i);
			ComboCellEditor ce = new ComboCellEditor(parent, new String[0], SWT.READ_ONLY);
			ce.setContentProvider(((StateProp)prop).getStateCatProvider());
			ce.setValueClass(String.class);
			meta.setEditor(ce);
			list[i] = meta;
			
			return list;
		}
		
		/**
		 * Columns for state value rows: text editors for label and value, a checkbox for visible,
		 * and a color picker for rgb, placed by StateColumnIndex ordinals.
		 */
		private GridColumnMeta[] getStateColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			GridColumnMeta[] list = new GridColumnMeta[stateColumns.length];
			GridColumnMeta meta;
			int i;
			
			// "Label"
			meta = new GridColumnMeta();
			i = StateColumnIndex.NAME.ordinal();
			meta.setDisplayName(stateColumns[i]);
			meta.setPropertyName("label");
			meta.setWidth(100);
			meta.setMovable(true);
			meta.setResizable(true);
			meta.setFieldIndex(i);
			meta.setEditor(new TextCellEditor(parent));
			list[i] = meta;

			// "Value"
			meta = new GridColumnMeta();
			i = StateColumnIndex.VALUE.ordinal();
			meta.setDisplayName(stateColumns[i]);
			meta.setPropertyName("value");
			meta.setWidth(60);
			meta.setMovable(true);
			meta.setResizable(true);
			meta.setFieldIndex(i);
			meta.setEditor(new TextCellEditor(parent));
			list[i] = meta;

			// "Visible"
			meta = new GridColumnMeta();
			i = StateColumnIndex.VISIBLE.ordinal();
			meta.setDisplayName(stateColumns[i]);
			meta.setPropertyName("visible");
			meta.setWidth(50);
			meta.setAlignment(SWT.CENTER);
			meta.setMovable(true);
			meta.setResizable(false);
			meta.setFieldIndex(i);
			meta.setEditor(new CheckboxCellEditor(parent));
			list[i] = meta;

			// "Color"
			meta = new GridColumnMeta();
			i = StateColumnIndex.COLOR.ordinal();
			meta.setDisplayName(stateColumns[i]);
			meta.setPropertyName("rgb");
			meta.setWidth(40);
			meta.setMovable(true);
			meta.setResizable(false);
			meta.setFieldIndex(i);
			meta.setEditor(new ColorCellEditor(parent));
			list[i] = meta;
			
			return list;
		}

		/**
		 * The axes grid gets the state axes label; every other grid gets the shared XTableLabel.
		 * Each is created once and then reused.
		 */
		public IBaseLabelProvider getLabelProvider(Object input, GridMeta gridMeta) {
			if(gridMeta == axesMeta){
				if(axesLabelProvider == null)
					axesLabelProvider = new StatePropView.AxesTableLabel();
				return axesLabelProvider;
			}
			/* use cached labelProvider object */
			if(labelProvider == null)
				labelProvider = new StatePropView.XTableLabel();
			return labelProvider;
		}

		/**
		 * Category nodes get no sorter, so values keep their list order. A null input returns the
		 * sorter from the previous call.
		 */
		public ViewerSorter getSorter(Object input) {
			if(input != null){
				TreeNode n = getInputNode(input);
				if(n.getAdapterType() == StateValueProp.class && n.getRep() instanceof ArrayList)
					lastSorter = null;
				else
					lastSorter = super.getSorter(n);
			}
			return lastSorter;
		}
		
		/**
		 * Field name, label and value are read-only, and the other properties of state rows are
		 * editable. Scale and displayFormat rows cannot be edited in a column whose property
		 * contains "axisy".
		 */
		public boolean canModify(Object element, String property) {
			if(element instanceof String){
				if(("scale".equals(element) || "displayFormat".equals(element)) && 
						property.contains("axisy"))
						return false;
			}else if(element instanceof StateFieldProp){
				if(property.equals("fieldName"))
					return false;
				else
					return true;
			}else if(element instanceof StateValueProp){
				if(property.equals("label") || property.equals("value"))
					return false;
				else
					return true;
			}
			/* invoke super to deal with regular case */
			return super.canModify(element, property);
		}
		
		public Object getValue(Object element, String property) {
			if(element instanceof StateFieldProp)
				return ((StateFieldProp)element).getPropertyValue(property);
			else if(element instanceof StateValueProp)
				return ((StateValueProp)element).getPropertyValue(property);
			else
				return super.getValue(element, property);
		}

		/**
		 * The cell editor passes a TableItem whose data is the row object. A state row is set and
		 * then refreshed for that one property, and super.modify still runs for every element.
		 */
		public void modify(Object element, String property, Object value) {
			Object data = null;
			
			if(element instanceof TableItem)
				data = ((TableItem)element).getData();
			
			if(data instanceof StateFieldProp){
				StateFieldProp p = (StateFieldProp)data;
				p.setPropertyValue(property, value);
				treegrid.getTableViewer().update(p, new String[]{property});
			}else if(data instanceof StateValueProp){
				StateValueProp p = (StateValueProp)data;
				p.setPropertyValue(property, value);
				treegrid.getTableViewer().update(p, new String[]{property});
			}
			super.modify(element, property, value);
		}
		
		public Object[] getElements(Object inputElement) {
			TreeNode n;
			if(inputElement instanceof TreeNode)
				n = (TreeNode)inputElement;
			else
				n = getInputNode(inputElement);

			if(n == null){
				return super.getElements(inputElement);
			}else{
				n.getRep();
				if (n.getAdapterType() == StateValueProp.class && n.getRep() instanceof ArrayList){ 
					// Rows come from localStateMap by the node's display text, so the lists stored
					// by cacheTableElements are the ones shown.
					ArrayList<StateValueProp> list = localStateMap.get(n.getDisplayText());
					return (Object[])list.toArray();
				}
				
				return super.getElements(n);
			}
		}
	}
	
	class XTableLabel extends LinePropView.XTableLabel {
		/**
		 * A null label lets the line dialog decide the text. The value column shows text only when
		 * the value is defined.
		 */
		public String getCellText(Object element, int fieldIndex) {
			String label = null;
			if(element instanceof StateFieldProp){
				StateFieldProp p = (StateFieldProp)element;
				if(fieldIndex == StateFieldColumnIndex.NAME.ordinal())
					label = p.getFieldName();
				else if(fieldIndex == StateFieldColumnIndex.CATNAME.ordinal())
					label = p.getStateCategoryName();
			}else if(element instanceof StateValueProp){
				StateValueProp p = (StateValueProp)element;
				if(fieldIndex == StateColumnIndex.NAME.ordinal())
					label = p.getLabel();
				else if(fieldIndex == StateColumnIndex.VALUE.ordinal() && p.getValueDefined())
					label = String.valueOf(p.getValue());
			}
			if(label == null)
				return super.getCellText(element, fieldIndex);
			else
				return label;
		}
		
		/**
		 * Visible columns show the registry image "check" or "uncheck"; the color column draws a
		 * swatch of the value's RGB.
		 */
		public Image getCellImage(Object element, int fieldIndex) {
			if(element instanceof StateFieldProp){
				StateFieldProp p = (StateFieldProp)element;
				if(fieldIndex == StateFieldColumnIndex.VISIBLE.ordinal())
					return DvtUIPlugin.getDefault().getImageRegistry().get(p.getVisible() ? "check" : "uncheck");
			}else if(element instanceof StateValueProp){
				StateValueProp p = (StateValueProp)element;
				if(fieldIndex == StateColumnIndex.VISIBLE.ordinal())
					return DvtUIPlugin.getDefault().getImageRegistry().get(p.getVisible() ? "check" : "uncheck");
				else if(fieldIndex == StateColumnIndex.COLOR.ordinal())
					return getColorImage(p, p.getRGB());
			}
			return super.getCellImage(element, fieldIndex);
		}
	}

	class AxesTableLabel extends LinePropView.AxesTableLabel {
		public String getCellText(Object element, int fieldIndex) {
			/* When we drill to axis node, even though we hide scale/displayFormat value
			 * column, the other columns values still are shown. We need to hide them.
			 */
			if(element instanceof String){
				// For rows named scale or displayFormat, every even column after column 0 (e.g. 2
				// and 4) shows "-", while odd columns pass through.
				if(fieldIndex > 0 && fieldIndex % 2 == 0 && ("scale".equals(element) || "displayFormat".equals(element)))
					return "-";
			}
			return super.getCellText(element, fieldIndex);
		}
	}

}
