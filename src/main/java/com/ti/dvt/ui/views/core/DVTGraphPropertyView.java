/*
 * Modal, resizable dialog that edits a graph's DVTGraphProperty on a working copy and copies the
 * edits back to the caller's object on Apply or OK. init builds the working copy prop and per-axis
 * clones in localAxes, and three tabs show channels, state/event categories and an appearance tree
 * grid over that copy. In the Appearance tab, the tree holds Appearance, Grid and Axes group
 * nodes. XTableContent turns the selected node into table rows of property-key strings and picks
 * columns and a label provider by node kind. On edit it writes to the copy and records the key in
 * dirtyElements or, for an axis column, in dirtyAxis. saveDirtyElements later replays channels,
 * categories, dirty axis keys and dirty general keys onto originalProp, and cached color swatch
 * images are disposed when the dialog closes.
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

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Lives for one dialog session: originalProp is the caller's object, prop is the working copy the
 * tables read and write, and localAxes holds the axis clones that axis columns edit.
 */
class DVTGraphPropertyView extends TrayDialog {

	/**
	 * Label provider for the Axes table: column 0 is the property name, then each axis pair takes
	 * two columns, odd field indexes for X and even for Y, matching the field indexes set in
	 * getAxesColumns.
	 */
	class AxesTableLabel extends XTableLabel {
		
		AxesTableLabel() { 
		}
		
		/**
		 * In an axis column, text comes from that axis' property value. visible and foregroundRGB
		 * show only an image, and Y columns show "-" for scale and displayFormat, the same cells
		 * canModify makes read-only.
		 */
		public String getCellText(Object element, int fieldIndex) {
			if (element instanceof String) {
				// find retval for axis
				if (fieldIndex > 0 && fieldIndex%2 == 0) {
					// even column indicates Y axis
					String str = (String) element;
					if ("scale".equals(str) || "displayFormat".equals(str)) {
						// no axis display for "scale"
						return "-";
					}
				}
				// Out-of-range columns, including the name column, get null here and fall through
				// to the base label.
				AxisProp ap = getAxisProp(fieldIndex);
				if (ap != null) {
					if ("visible".equals(element) || "foregroundRGB".equals(element)) {
						// no axis display for "visible" or "foregroundRGB"
						return "";
					}
					return ap.getPropertyValue(element).toString();
				}
			}
			return super.getCellText(element, fieldIndex);		
		}
		
		/**
		 * Visible cells show a check or uncheck image from the plugin image registry.
		 * foregroundRGB cells show a swatch keyed by the key plus the field index, e.g.
		 * "foregroundRGB3", so each axis column keeps its own cached image.
		 */
		public Image getCellImage(Object element, int fieldIndex) {
			if (element instanceof String) {
				// find retval for axis
				AxisProp ap = getAxisProp(fieldIndex);
				if (ap != null) {
					if ("visible".equals(element)) {
						return (Image) DvtUIPlugin.getDefault().getImageRegistry().get(ap.getVisible() ? "check" : "uncheck");
					}
					else if ("foregroundRGB".equals(element)) {
						return getColorImage(element + String.valueOf(fieldIndex), ap.getForegroundRGB());
					}
					// Other keys in an axis column get no image.
					return null;
				}
			}
			return super.getCellImage(element, fieldIndex);
		}
		
		/**
		 * Maps a table field index to the axis it shows. With two axis pairs, field 3 gives n=2,
		 * parity 0, localAxes.get(1).getXAxis(); field 4 gives n=3, parity 1,
		 * localAxes.get(1).getYAxis(); field 0 or 5 gives null.
		 */
		protected AxisProp getAxisProp(int fieldIndex) {
			// column index check
			int n = fieldIndex - 1; // ignore property name column
			if (n < 0 || n >= localAxes.size()*2) {
				return null;
			}
			int parity = n%2; // !=0 ==> y-axis
			AxisProp ap = null;
			if (parity == 0) {
				ap = localAxes.get(n/2).getXAxis();
			}
			else if (parity == 1) {
				ap = localAxes.get(n/2).getYAxis();
			}
			return ap;
		}
		
	}
	
	/**
	 * Builds the fixed tree of group nodes. Each node's rep is the string constant itself, and
	 * getTableMeta and getElements match on it by identity.
	 */
	class DVTGraphPropertyTreeContentProvider extends TreeContentProvider {
		TreeNode nodeToSelect = null;
		
		protected void initialize(Object parent, TreeNode root) {
			// add group nodes
			root.addChild(new TreeNode(APPEARANCE_NODE, null, APPEARANCE_NODE));
			root.addChild(new TreeNode(GRID_NODE, null, GRID_NODE));
			root.addChild(new TreeNode(AXES_NODE, null, AXES_NODE));
			// The Appearance node is remembered so createDialogArea can select it once the tree is
			// expanded.
			nodeToSelect = root.getChildren()[0];
		}
		
	}
	
	/**
	 * Tree grid whose tree sorter and display-style hooks do nothing.
	 */
	class DVTGraphPropertyTreeGrid extends TreeGrid {
		
		public DVTGraphPropertyTreeGrid(Composite parent, int style) {
			super(parent, style);
		}
		
		protected void hookTreeSorter() {
			// do nothing
		}
		
		protected void createDisplayStyleAction() {
			// do nothing
		}
		
		/**
		 * Enables move up/down only when the first selected element is the channels node or a
		 * state category node (an EventPresentationProperty node whose rep is a list); any other
		 * TreeNode selection disables them.
		 */
		protected void updateActions(IStructuredSelection sel) {		
			if (!(sel instanceof StructuredSelection)) {
				return;
			}
			Object e = ((StructuredSelection) sel).getFirstElement();
			if (!(e instanceof TreeNode)) {
				return;
			}
			boolean enable = false;
			TreeNode n = (TreeNode) e;
			// Enable move actions only for channels or state categories
			if (n.getRep() == localChannels || 
					(n.getAdapterType() == EventPresentationProperty.class && 
					n.getRep() instanceof ArrayList)) {
				enable = true;
			}			
			for (ToolItem ti : toolBar.getItems()) {
				Object id = ti.getData(toolItemID);
				// Tool items are told apart by the Integer stored under toolItemID; an item
				// without one gets -1 and is left as is.
				int val = (id instanceof Integer) ? ((Integer) id).intValue() : -1;
				if (val == DVTGraphPropertyView.TOOLITEM_MOVEUP || 
						val == DVTGraphPropertyView.TOOLITEM_MOVEDOWN) {
					ti.setEnabled(enable);
				}
			}
		}
		 
	}
	
	/**
	 * Table side of the tree grid: for the selected tree node it supplies rows, column layout,
	 * label provider, sorter and cell editing, all on the dialog's working copy. GridMeta and
	 * label provider instances are created lazily and reused, and their identity tells the other
	 * methods which node kind is shown.
	 */
	class XTableContent extends TableContentProvider {
		
		GridMeta stateMeta;
		GridMeta gridMeta;
		GridMeta generalMeta;
		GridMeta axesMeta;
		GridMeta fieldMeta;
		XTableLabel labelProvider;
		XTableLabel axesLabelProvider;
		DynamicCellEditor dynamicCellEditor;
		ViewerSorter lastSorter;
		
		/**
		 * Returns the first selected TreeNode of a StructuredSelection, or null for any other
		 * input or for an empty selection.
		 */
		TreeNode getInputNode(Object input) {
			if (!(input instanceof StructuredSelection)) {
				return null;
			}
			Object e = ((StructuredSelection) input).getFirstElement();
			if (e instanceof TreeNode) {
				return (TreeNode) e;
			}
			return null;
		}
		
		/**
		 * Accepts either a TreeNode or a selection. State map and state category nodes share
		 * stateMeta, the group nodes and the channels node each get their own meta, and unknown
		 * nodes give null.
		 */
		public GridMeta getTableMeta(Object input) {
			TreeNode n;
			
			if (input instanceof TreeNode) {
				n = (TreeNode) input;
			}
			else {
				n = getInputNode(input);
			}
			if (n == null) {
				return null;
			}
			
			// links node type to table view type
			if (n.getRep() == localStateMap) {			
				if (stateMeta == null) {
					stateMeta = new GridMeta();
				}
				return stateMeta;
			} else if (n.getAdapterType() == EventPresentationProperty.class && 
					n.getRep() instanceof ArrayList) {
				if (stateMeta == null) {
					stateMeta = new GridMeta();
				}
				return stateMeta;
			} else if (n.getRep() == APPEARANCE_NODE) {
				if (generalMeta == null) {
					generalMeta = new GridMeta();
				}
				return generalMeta;
			} else if (n.getRep() == GRID_NODE) {			
				if (gridMeta == null) {
					gridMeta = new GridMeta();
				}
				return gridMeta;
			} else if (n.getRep() == AXES_NODE) {
				if (axesMeta == null) {
					axesMeta = new GridMeta();
				}
				return axesMeta;
			} else if (n.getRep() == localChannels) {		
				if (fieldMeta == null) {
					fieldMeta = new GridMeta();
				}
				return fieldMeta;
			}
			return null;
		}
		
		/**
		 * Columns are picked by the identity of the meta from getTableMeta: the Appearance meta
		 * gets the name/value pair 220 pixels wide, and the Axes meta gets one column per axis
		 * that can be visible.
		 */
		public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int tableWidth) {
			if (gridMeta == generalMeta) {
				return getPropValColumns(gridMeta, parent, tableWidth);
			} 
			else if (gridMeta == axesMeta) {
				return getAxesColumns(gridMeta, parent, tableWidth);
			} 
			else if (gridMeta == gridMeta) {
				return getGridColumns(gridMeta, parent, tableWidth);
			} 
			return emptyColumn;
		}
		
		/**
		 * Two columns 120 pixels wide: a fixed name column with no editor and a value column
		 * edited through the shared DynamicCellEditor. Array slots follow the PropValColumnIndex
		 * ordinals.
		 */
		GridColumnMeta[] getGridColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			GridColumnMeta[] list = new GridColumnMeta[propValColumns.length];
			int i;
			GridColumnMeta meta = new GridColumnMeta();
			i = PropValColumnIndex.NAME.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(120);
			meta.setMovable(false);
			meta.setFieldIndex(i);
			meta.setEditor(null);
			list[i] = meta;			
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

		/**
		 * Same layout as getGridColumns, but each column is 220 pixels wide.
		 */
		GridColumnMeta[] getPropValColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			GridColumnMeta[] list = new GridColumnMeta[propValColumns.length];
			int i;
			GridColumnMeta meta = new GridColumnMeta();
			i = PropValColumnIndex.NAME.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(220);
			meta.setMovable(false);
			meta.setFieldIndex(i);
			meta.setEditor(null);
			list[i] = meta;			
			meta = new GridColumnMeta();
			i = PropValColumnIndex.VALUE.ordinal();
			meta.setDisplayName(propValColumns[i]);
			meta.setPropertyName(propValColumns[i]);
			meta.setWidth(220);
			meta.setFieldIndex(i);
			meta.setEditor(getDynamicEditor(parent));
			list[i] = meta;			
			return list;
		}

		/**
		 * Builds the name column plus one column per axis whose getAllowVisible is true. Property
		 * names are "axisx<i>" and "axisy<i>" and field indexes are i*2+1 and i*2+2, so
		 * getAxisProp and the index parsing in getValue and modify find the same AxesProp. An axis
		 * that can't be visible gets no column, but the field indexes of the others are unchanged.
		 */
		GridColumnMeta[] getAxesColumns(GridMeta gridMeta, Composite parent, int tableWidth) {
			ArrayList<AxesProp> apList = localAxes;
			ArrayList<GridColumnMeta> list = new ArrayList<GridColumnMeta>(2*apList.size()+1);
			int xAxisCount = 0;
			int yAxisCount = 0;

			// Counting first lets the column names below depend on how many X and Y columns will
			// appear.
			for (int i = 0; i < apList.size(); i++) {
				AxesProp ap = apList.get(i);
				if (ap.getXAxis().getAllowVisible()) {
					xAxisCount++;
				}
				if (ap.getYAxis().getAllowVisible()) {
					yAxisCount++;
				}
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

			for (i = 0; i < apList.size(); i++) {
				AxisProp ap = apList.get(i).getXAxis();
				if (ap.getAllowVisible()) {
					meta = new GridColumnMeta();
					String name = null;
					// Example: one X axis gives "X-Axis"; two give "Primary X-Axis" for i == 0 and
					// "Secondary X-Axis" otherwise; three give "X-Axis 1", "X-Axis 2" and "X-Axis
					// 3".
					if (xAxisCount == 1) {
						name = "X-Axis";
					}
					else if (xAxisCount == 2) {
						name = (i == 0) ? "Primary X-Axis" : "Secondary X-Axis";
					}
					else {
						name = "X-Axis "+(i+1);
					}
					meta.setDisplayName(name);
					meta.setPropertyName(xAxisPropPrefix + i);
					meta.setWidth(70);
					meta.setFieldIndex(i*2+1);
					meta.setEditor(getDynamicEditor(parent));
					list.add(meta);
				}

				ap = apList.get(i).getYAxis();
				if (ap.getAllowVisible()) {
					meta = new GridColumnMeta();
					String name = null;
					if (yAxisCount == 1) {
						name = "Y-Axis";
					}
					else if (yAxisCount == 2) {
						name = (i == 0) ? "Primary Y-Axis" : "Secondary Y-Axis";
					}
					else {
						name = "Y-Axis "+(i+1);
					}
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

		/**
		 * Axes tables get AxesTableLabel, which reads per-axis values; every other table shares
		 * one XTableLabel.
		 */
		public IBaseLabelProvider getLabelProvider(Object input, GridMeta gridMeta) {
			if (gridMeta == axesMeta) {
				if (axesLabelProvider == null) {
					axesLabelProvider = new AxesTableLabel();
				}
				return axesLabelProvider;
			}
			if (labelProvider == null) {
				labelProvider = new XTableLabel();
			}
			return labelProvider;
		}		

		/**
		 * State category rows keep their list order. A null input returns the sorter chosen for
		 * the previous input.
		 */
		public ViewerSorter getSorter(Object input) {
			if (input != null) {
				TreeNode n = getInputNode(input);
				if (n.getAdapterType() == EventPresentationProperty.class && 
						n.getRep() instanceof ArrayList) {
					// no sorting for state categories
					lastSorter = null;
				}
				else {
					lastSorter = superGetSorter(n);
				}
			}
			return lastSorter;
		}
		
		/**
		 * Channel rows are also left unsorted, and other nodes get the base class sorter. A null
		 * node leaves lastSorter unchanged.
		 */
		public ViewerSorter superGetSorter(Object input) {
			TreeNode n = null;
			
			if (input instanceof TreeNode) {
				n = (TreeNode) input;
			}
			else {
				n = getInputNode(input);
			}
			if (n != null) {
				if (n.getRep() == localChannels) {
					lastSorter = null;
				}
				else {
					lastSorter = super.getSorter(input);
				}
			}
			return lastSorter;
		}

		/**
		 * Decides whether a cell can be edited and, as a side effect, installs the cell editor for
		 * the row's key into the one DynamicCellEditor shared by every value and axis column.
		 * JFace asks canModify before it opens an editor, so the right editor is in place when
		 * editing starts. Name cells and Y-axis scale/displayFormat cells are read-only, other
		 * string keys are editable, and non-string rows go to the base class.
		 */
		public boolean canModify(Object element, String property) {
			boolean canModify = false;
			if (element instanceof String) {
				// Value cells are editable, except scale and display format of y-axes
				if (("scale".equals(element) || "displayFormat".equals(element)) && property.contains(yAxisPropPrefix)) {
					// N/A for y-axes
					canModify = false;
				}
				else {
					if (property.equals(propValColumns[PropValColumnIndex.NAME.ordinal()])) {
						return false;
					}
					// Colors use a ColorCellEditor and boolean flags a CheckboxCellEditor; each
					// edit builds a new editor instance.
					if ("backgroundRGB".equals(element) || "foregroundRGB".equals(element)) {
						dynamicCellEditor.setEditor(new ColorCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("hierarchical".equals(element)) {
						dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("border".equals(element)) {
						dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("transition".equals(element)) {
						dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("showLegend".equals(element)) {
						dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("dual Color Background".equals(element)) {
						dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("title".equals(element)) {
						dynamicCellEditor.setEditor(new TextCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("unit".equals(element)) {
						// The unit combo lists "Time", ticks and cycles in that order, and modify
						// maps a selected index of 0, 1 or anything else back to those names.
						dynamicCellEditor.setEditor(new ComboBoxCellEditor(dynamicCellEditor.getParentControl(), 
								new String[] {"Time", TimeUnit.Unit.ticks.name(), TimeUnit.Unit.cycles.name()}, SWT.READ_ONLY) {
							CCombo combo;
							protected Control createControl(Composite parent) {
								combo = (CCombo) super.createControl(parent);
								return combo;
							}
							// A selection index of -1 means no list item is chosen, so the combo's
							// text is returned instead of an index.
							protected Object doGetValue() {
								Object value = super.doGetValue();
								if (((Integer) value).intValue() == -1) {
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
						});
					}
					if ("visible".equals(element)) {
						dynamicCellEditor.setEditor(new CheckboxCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("scale".equals(element)) {
						ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), AxisProp.scaleOptions, SWT.READ_ONLY);
						ce.setValueClass(String.class);
						dynamicCellEditor.setEditor(ce);
					}
					if ("displayFormat".equals(element)) {
						DisplayFormatCellEditor ce = new DisplayFormatCellEditor(dynamicCellEditor.getParentControl());
						dynamicCellEditor.setEditor(ce);
					}
					if ("GRID_OPTION".equals(element)) {
						ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), PaneProp.getGridOptions(), SWT.READ_ONLY);
						ce.setValueClass(String.class);
						dynamicCellEditor.setEditor(ce);
					}
					if ("GRID_COLOR".equals(element)) {
						dynamicCellEditor.setEditor(new ColorCellEditor(dynamicCellEditor.getParentControl()));
					}
					// Custom grid reference and interval values are typed in as text.
					if ("GRID_CUSTOM_X_REFERENCE_ID".equals(element) ||
							"GRID_CUSTOM_X_INTERVAL_ID".equals(element) ||
							"GRID_CUSTOM_Y_REFERENCE_ID".equals(element) ||
							"GRID_CUSTOM_Y_INTERVAL_ID".equals(element)) {
						dynamicCellEditor.setEditor(new TextCellEditor(dynamicCellEditor.getParentControl()));
					}
					if ("GRID_AUTO_X_OPTION_ID".equals(element)) {
						ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), new String[] {"None", "Major", "Minor"}, SWT.READ_ONLY);
						ce.setValueClass(String.class);
						dynamicCellEditor.setEditor(ce);
					}
					if ("GRID_AUTO_Y_OPTION_ID".equals(element)) {
						ComboCellEditor ce = new ComboCellEditor(dynamicCellEditor.getParentControl(), new String[] {"None", "Major", "Minor"}, SWT.READ_ONLY);
						ce.setValueClass(String.class);
						dynamicCellEditor.setEditor(ce);
					}
					canModify = true;
				}
			} else {
				canModify = super.canModify(element, property);
			}

			return canModify;
		}
		
		/**
		 * The Name column returns a readable label for each known key, which XTableLabel shows as
		 * the row name, and the Value column reads the working copy. Axis columns parse the index
		 * after the "axisx"/"axisy" prefix: "axisy1" gives n = 1 and localAxes.get(1).getYAxis().
		 * Unknown keys, unreadable or out-of-range indexes and non-string rows go to the base
		 * class.
		 */
		public Object getValue(Object element, String property) {
			if (element instanceof String) {
				if (property.equals(propValColumns[PropValColumnIndex.NAME.ordinal()])) {
					if ("backgroundRGB".equals(element)) return "Background Color";
					if ("foregroundRGB".equals(element)) return "Foreground Color";
					if ("hierarchical".equals(element)) return "Hierarchical";
					if ("border".equals(element)) return "Draw Border Around Shapes/States";
					if ("transition".equals(element)) return "Draw State Transitions";
					if ("showLegend".equals(element)) return "Show Legend";
					if ("dual Color Background".equals(element)) return "Dual Color Background";
					if ("visible".equals(element)) return "Visible";
					if ("scale".equals(element)) return "Scale";
					if ("displayFormat".equals(element)) return "Display format";
					if ("title".equals(element)) return "Title";
					if ("unit".equals(element)) return "Unit";
					if ("GRID_OPTION".equals(element)) return "Grid Option";
					if ("GRID_COLOR".equals(element)) return "Grid Color";	
					if ("GRID_CUSTOM_X_REFERENCE_ID".equals(element)) return "X Reference Point";
					if ("GRID_CUSTOM_X_INTERVAL_ID".equals(element)) return "X Interval";
					if ("GRID_CUSTOM_Y_REFERENCE_ID".equals(element)) return "Y Reference Point";
					if ("GRID_CUSTOM_Y_INTERVAL_ID".equals(element)) return "Y Interval";
					if ("GRID_AUTO_X_OPTION_ID".equals(element)) return "X Grid";
					if ("GRID_AUTO_Y_OPTION_ID".equals(element)) return "Y Grid";
				}
				else if (property.equals(propValColumns[PropValColumnIndex.VALUE.ordinal()])) {
					return prop.getPropertyValue(element);
				}
				else if (property.startsWith(axisPropPrefix) && property.length() > axisPropPrefix.length()) {
					try {
						// Both prefixes are five characters long, so the X prefix length also
						// works for Y columns.
						int n = Integer.parseInt(property.substring(xAxisPropPrefix.length(), property.length()));
						if (n >= 0 && n < localAxes.size()) {
							AxisProp ap = null;
							if (property.contains(xAxisPropPrefix)) {
								ap = localAxes.get(n).getXAxis();
							}
							else if (property.contains(yAxisPropPrefix)) {
								ap = localAxes.get(n).getYAxis();
							}
							if (ap != null) {
								return ap.getPropertyValue(element);
							}
						}
					} catch (NumberFormatException e) {
					}
				}
			}
			return super.getValue(element, property);
		}
		
		/**
		 * Writes an edited cell back. Value column edits go to prop and record the key in
		 * dirtyElements, axis column edits go to the cloned AxisProp in localAxes and are recorded
		 * in dirtyAxis, and LineFieldProp rows are set by column name. None of this reaches
		 * originalProp until saveDirtyElements runs.
		 */
		public void modify(Object element, String property, Object value) {
			// element is an item in the table view
			Object data = null;
			if (element instanceof TableItem) {
				data = ((TableItem) element).getData();
			}
			if (data instanceof String) {
				if (property.equals(propValColumns[PropValColumnIndex.VALUE.ordinal()])) {
					prop.setPropertyValue(data, value);
					dirtyElements.add(data);
				}
				else if (property.startsWith(axisPropPrefix) && property.length() > axisPropPrefix.length()) {
					// The axis column is recorded before parsing, so it stays dirty even when the
					// index can't be read. Each column keeps every key edited in it.
					markAxisDirty(property, data);
					
					// propagate change to local axis prop
					try {
						int n = Integer.parseInt(property.substring(xAxisPropPrefix.length(), property.length()));
						if (n >= 0 && n < localAxes.size()) {
							AxisProp ap = null;
							if (property.contains(xAxisPropPrefix)) {
								ap = localAxes.get(n).getXAxis();
							}
							else if (property.contains(yAxisPropPrefix)) {
								ap = localAxes.get(n).getYAxis();
							}							
							if (ap != null) {
								String v;
								// The unit combo may hand back its selected index: 0, 1 and
								// anything else map to "Time", ticks and cycles, the combo's item
								// order.
								if (value instanceof Integer) {
									if (((Integer) value).intValue() == 0) {
										v = "Time";
									}
									else if (((Integer) value).intValue() == 1) {
										v = TimeUnit.Unit.ticks.name();
									}
									else {
										v = TimeUnit.Unit.cycles.name();
									}
								}
								else {
									v = value.toString();
								}
								// a unit choice also updates the display format
								if (v.equals("Time") || 
										v.equals(TimeUnit.Unit.ticks.name()) ||
										v.equals(TimeUnit.Unit.cycles.name())) {
									String displayFmt = ap.getDisplayFormat();
									String displayFormatName = "";
									String displayFormatInputUnit = "";
									String displayFormatOutputUnit = "";
									String displayFormatString = "";
									// An existing format is reused only when it starts with
									// FmtUtil.TIME and its remainder splits into exactly three "!"
									// tokens; otherwise all three parts start empty and take
									// defaults.
									if(displayFmt.startsWith(FmtUtil.TIME)){
										displayFormatName  = FmtUtil.TIME;
										String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
										StringTokenizer st = new StringTokenizer(df, "!");
										if(st.countTokens() == 3){
											displayFormatInputUnit = st.nextToken();
											displayFormatOutputUnit = st.nextToken();
											displayFormatString = st.nextToken();
										}
									}
									// Time keeps any parsed input unit (ns when there is none),
									// sets the output unit to FmtUtil.AUTO, and keeps the pattern
									// or defaults it to "#,##0"; v itself becomes FmtUtil.AUTO.
									if (v.equals("Time")) {
										v = FmtUtil.AUTO;
										displayFormatName = FmtUtil.TIME;
										if(displayFormatInputUnit.length() == 0){
											displayFormatInputUnit = TimeUnit.Unit.ns.name();
										}
										displayFormatOutputUnit = FmtUtil.AUTO;
										if(displayFormatString.length()==0){
											displayFormatString = "#,##0";
										}
										displayFmt = displayFormatName + " " + displayFormatInputUnit + "!" + displayFormatOutputUnit + "!" + displayFormatString;
										ap.setDisplayFormat(displayFmt);
										// The displayFormat key is kept beside the unit key put above.
										markAxisDirty(property, "displayFormat");
									} else {
										// For ticks or cycles, the output unit is v and an empty
										// input unit also becomes v. Example: with no parsed
										// format, choosing ticks gives FmtUtil.TIME + "
										// ticks!ticks!#,##0".
										displayFormatName  = FmtUtil.TIME;
										if(displayFormatInputUnit.length()==0){
											displayFormatInputUnit = v;
										}
										displayFormatOutputUnit = v;
										if(displayFormatString.length()==0){
											displayFormatString = "#,##0";
										}
										displayFmt = displayFormatName + " " + displayFormatInputUnit + "!" + displayFormatOutputUnit + "!" + displayFormatString;
										ap.setDisplayFormat(displayFmt);
										markAxisDirty(property, "displayFormat");
									}
								
									// A v equal to "auto" is stored as the unit "Time"; any other
									// v is stored as it stands.
									if (v.equals("auto")) {
										ap.setPropertyValue(data, "Time");
									} else {
										ap.setPropertyValue(data, v);
										
									}
								}
								else {
									// Values that are not unit names are stored unchanged.
									ap.setPropertyValue(data, value);
								}
							}
						}
					} catch (NumberFormatException e) {
					}
				}
				// Only the edited column of this row is updated in the viewer.
				treegrid.getTableViewer().update(data, new String[] {property});
			}
			else if (data instanceof LineFieldProp) {
				LineFieldProp p = (LineFieldProp) data;
				p.setPropertyValue(property, value);
				treegrid.getTableViewer().update(p, new  String[] {property});
			}
			super.modify(element, property, value);
			// Changing the grid option changes which rows getElements returns, so the whole table
			// is refreshed.
			if (data.equals("GRID_OPTION")){
				treegrid.getTableViewer().refresh();
			}
		}

		/**
		 * Rows are the node's objects: EventPresentationProperty entries for a state category
		 * (looked up by the node's display text), fixed key lists for Appearance and Axes, and the
		 * channel list for the channels node. Grid rows depend on the current option: "No Grid"
		 * gives GRID_OPTION and GRID_COLOR, "Automatic" adds the X auto option, "Custom" adds the
		 * X reference and interval, and any other option gives no rows.
		 */
		public Object[] getElements(Object inputElement) {
			TreeNode n;
			if (inputElement instanceof TreeNode) {
				n = (TreeNode) inputElement;
			}
			else {
				n = getInputNode(inputElement);
			}
			if (n == null) {
				return super.getElements(inputElement);
			}
			Object rep = n.getRep();
			if (n.getAdapterType() == EventPresentationProperty.class && 
					n.getRep() instanceof ArrayList) {
				ArrayList<EventPresentationProperty> list = localStateMap.get(n.getDisplayText());
				return list.toArray();
			} else if (rep == APPEARANCE_NODE) {			
				rep = new ArrayList<String>();
				((ArrayList<String>)rep).add("backgroundRGB");
				((ArrayList<String>)rep).add("foregroundRGB");
				((ArrayList<String>)rep).add("hierarchical");
				((ArrayList<String>)rep).add("dual Color Background");
				((ArrayList<String>)rep).add("border");
				((ArrayList<String>)rep).add("transition");
				((ArrayList<String>)rep).add("showLegend");
				return ((ArrayList<String>)rep).toArray();
			} else if (rep == GRID_NODE) {
				rep = new ArrayList<String>();
				// currentGridOption is read again from the working copy each time the Grid rows
				// are built.
				currentGridOption = prop.getGridOption();
				if (currentGridOption.equals("No Grid")){
					((ArrayList<String>)rep).add("GRID_OPTION");
					((ArrayList<String>)rep).add("GRID_COLOR");
				} else if (currentGridOption.equals("Automatic")) {
					((ArrayList<String>)rep).add("GRID_OPTION");
					((ArrayList<String>)rep).add("GRID_COLOR");
					((ArrayList<String>)rep).add("GRID_AUTO_X_OPTION_ID");
				} else if (currentGridOption.equals("Custom")) {
					((ArrayList<String>)rep).add("GRID_OPTION");
					((ArrayList<String>)rep).add("GRID_COLOR");
					((ArrayList<String>)rep).add("GRID_CUSTOM_X_REFERENCE_ID");
					((ArrayList<String>)rep).add("GRID_CUSTOM_X_INTERVAL_ID");
				}
				return ((ArrayList<String>)rep).toArray();
			} else if (rep == AXES_NODE) {
				rep = new ArrayList<String>();
				((ArrayList<String>)rep).add("visible");
				((ArrayList<String>)rep).add("scale");
				((ArrayList<String>)rep).add("displayFormat");
				((ArrayList<String>)rep).add("title");
				((ArrayList<String>)rep).add("unit");
				return ((ArrayList<String>)rep).toArray();
			} else if (rep == localChannels) {
				return localChannels.toArray();
			}
			return super.getElements(n);
		}

		/**
		 * Creates the shared DynamicCellEditor on the first call with a non-null parent. Each
		 * editable column gets this same instance, and canModify swaps its inner editor.
		 */
		DynamicCellEditor getDynamicEditor(Composite parent) {
			if (dynamicCellEditor == null && parent != null) {
				dynamicCellEditor = new DynamicCellEditor(parent);
			}
			return dynamicCellEditor;
		}
		
	}
	
	/**
	 * Label provider for name/value tables: name text comes from the readable labels in
	 * XTableContent.getValue, value text comes from the working copy, and color keys show a swatch
	 * image.
	 */
	class XTableLabel extends TableDecorator {

		public String getCellText(Object element, int fieldIndex) {
			String backgroundStr = "backgroundRGB";
			String foregroundStr = "foregroundRGB";
			if (element instanceof String) {
				if (fieldIndex == PropValColumnIndex.NAME.ordinal()) {
					IContentProvider contentProvider = treegrid.getTableViewer().getContentProvider();
					if (contentProvider instanceof XTableContent) {
						Object o = ((XTableContent) contentProvider).getValue(element, propValColumns[fieldIndex]);
						return o.toString();
					}
				}
				else if (fieldIndex == PropValColumnIndex.VALUE.ordinal()) {
					// Color keys fall through to the base text, so the swatch stands for their
					// value.
					if (!backgroundStr.equals(element) && !foregroundStr.equals(element)) {
						return prop.getPropertyValue(element).toString();
					}
				}
			}
			return super.getCellText(element, fieldIndex);
		}
		
		/**
		 * Swatches are drawn for backgroundRGB, foregroundRGB and GRID_COLOR in the Value column.
		 */
		public Image getCellImage(Object element, int fieldIndex) {
			String backgroundStr = "backgroundRGB";
			String foregroundStr = "foregroundRGB";

			if (element instanceof String) {
				// prop
				if (fieldIndex == PropValColumnIndex.VALUE.ordinal()) {
					if (backgroundStr.equals(element))
						return getColorImage(element, prop.getBackgroundRGB());
					else if (foregroundStr.equals(element))
						return getColorImage(element, prop.getForegroundRGB());
					else if ("GRID_COLOR".equals(element)){
						return getColorImage(element, prop.getGridColor());
					}
				}
			}
			else if (element instanceof String) {
				if (fieldIndex == PropValColumnIndex.VALUE.ordinal()) {
					if (backgroundStr.equals(element)) {
						return getColorImage(element, prop.getBackgroundRGB());
					}
					else if (foregroundStr.equals(element)) {
						return getColorImage(element, prop.getForegroundRGB());
					}
				}
			}
			return super.getCellImage(element, fieldIndex);
		}

		/**
		 * Builds a swatch image from rgb and caches it under key. An earlier image for the same
		 * key is disposed first, so each key holds at most one live image until close disposes the
		 * rest.
		 */
		final Image getColorImage(Object key, RGB rgb) {
			Image image = imageMap.get(key);
			if (image != null) {
				image.dispose();
			}
			ImageData imageData = createColorImage(treegrid.getTableViewer().getTable(), rgb, SWT.DEFAULT);
			ImageData mask = imageData.getTransparencyMask();
			image = new Image(treegrid.getDisplay(), imageData, mask);
			imageMap.put(key, image);
			return image;
		}
		
		public Color getCellColor(Object element, int fieldIndex, boolean foreground) {
			return super.getCellColor(element, fieldIndex, foreground);
		}

	}
	
	static enum LineFieldColumnIndex { NAME, VISIBLE, COLOR, DISPLAY_AS };
	
	/**
	 * Ordinals index propValColumns and serve as the name/value field indexes.
	 */
	static enum PropValColumnIndex { NAME, VALUE };
	
	/**
	 * Color swatch cache keyed by property key, or by key plus field index for axis columns;
	 * images are disposed when replaced and on close.
	 */
	HashMap<Object, Image> imageMap = new HashMap<Object, Image>();
	
	/**
	 * Holds the Appearance tab's tool items, each tagged with a TOOLITEM_* id under toolItemID.
	 */
	ToolBar toolBar = null;
	public static final int TOOLITEM_NEW 	  	= 0;
	public static final int TOOLITEM_DELETE 	= 1;
	public static final int TOOLITEM_MOVEUP 	= 2;
	public static final int TOOLITEM_MOVEDOWN 	= 3;
	public static final int TOOLITEM_AUTOFIT    = 4;
	public static final String toolItemID = "TOOLITEM_ID";
	
	/**
	 * Used both as group-node display text and as node rep. They are matched by identity, so these
	 * same constants must be passed to TreeNode.
	 */
	private static final String APPEARANCE_NODE = "Appearance";
	private static final String GRID_NODE = "Grid";
	private static final String AXES_NODE = "Axes";
	
	/**
	 * Working copy edited by the tables and by the channel and category views.
	 */
	DVTGraphProperty prop;
	/**
	 * The caller's property object; only saveDirtyElements writes to it.
	 */
	DVTGraphProperty originalProp;
	DVTChannelPropertyView channelPropertyView;
	DVTEventCategoryPropertyView eventCategoryPropertyView;
	
	/**
	 * Property keys changed in the table view, copied to the original
	 * property on save.
	 */
	HashSet<Object> dirtyElements = new HashSet<Object>();
	/**
	 * Maps a changed axis column to the set of changed axis property keys.
	 */
	HashMap<String, HashSet<Object>> dirtyAxis = new HashMap<String, HashSet<Object>>();
	/**
	 * Per-axis clones edited by axis columns. Index i matches the column names
	 * "axisx<i>"/"axisy<i>" and the position in originalProp's axes list.
	 */
	ArrayList<AxesProp> localAxes;
	ArrayList<ChannelProperty> localChannels;
	/**
	 * State categories of the working copy keyed by name; state category nodes look up their rows
	 * here by display text.
	 */
	HashMap<String, ArrayList<EventPresentationProperty>> localStateMap;
	/**
	 * Category names present when the dialog opened; saveDirtyElements uses them to tell which
	 * categories were added to the original since then.
	 */
	HashSet<String> openedCategories;
	/**
	 * Each column name serves as both display name and column property name.
	 */
	String[] propValColumns = {"Property", "Value"};
	/**
	 * Axis column properties are "axisx<i>" or "axisy<i>"; the shared "axis" prefix tells them
	 * apart from the name and value columns.
	 */
	static final String axisPropPrefix = "axis";
	static final String xAxisPropPrefix = axisPropPrefix + "x";
	static final String yAxisPropPrefix = axisPropPrefix + "y";
	String[] lineFieldColumns = {"Field Name", "Visible", "Color", "Display data as"};
	private IPane pane;
	TreeGrid treegrid;
	
	/**
	 * The last grid option read by getElements.
	 */
	private String currentGridOption;

	/**
	 * init runs before the shell exists, so configureShell can read prop's title.
	 */
	public DVTGraphPropertyView(Shell parentShell, IPane pane) {
		super(parentShell);
		this.pane = pane;
		init(pane.getProperties());
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		String s = prop.getTitle();
		// The suffix is added only to a non-empty title. A null title gives an empty shell text.
		if (s != null && s.length() > 0) {
			s += " Properties";
		}
		shell.setText(s != null ? s : "");
	}
	
	/**
	 * Sets up the working state. originalProp keeps the caller's object, and localAxes is filled
	 * with AxesProp clones taken from the cloned copy. prop is then replaced by an object rebuilt
	 * from p through XMLEncoder/XMLDecoder, giving newly built objects for the dialog to edit.
	 */
	void init(Object p) {
		if (p instanceof DVTGraphProperty) {
			originalProp = (DVTGraphProperty) p;
			try {
				prop = (DVTGraphProperty) originalProp.clone();
			} catch (CloneNotSupportedException e) {}
		}
		ArrayList<AxesProp> axes = prop.getAxesProps();
		localAxes = new ArrayList<AxesProp>(axes.size());
		try {
			for (int i = 0; i < axes.size(); i++) {
				localAxes.add((AxesProp) axes.get(i).clone());
			}
		} catch (CloneNotSupportedException e) {}	
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(output);
		encoder.writeObject(p);
		encoder.flush();
		encoder.close();
		ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
		XMLDecoder decoder = new XMLDecoder(input);
		prop = (DVTGraphProperty) decoder.readObject();
		decoder.close();	
		// The decoded copy gets the original's content provider by reference.
		prop.setContentProvider(originalProp.getContentProvider());
		
		localStateMap = prop.getStateCategoryMap();
		// Snapshot of category names taken now, before any edits.
		openedCategories = new HashSet<String>(localStateMap.keySet());
		localChannels = prop.getChannelProperties();
	}

	/**
	 * Auto Fit is the only item created here; its id is TOOLITEM_AUTOFIT, so updateActions leaves
	 * it enabled.
	 */
	protected void createToolBar(Composite parent) {		
		toolBar = new ToolBar(parent, SWT.FLAT);
	    ToolItem ti = new ToolItem(toolBar, SWT.PUSH);
	    ti.setData(toolItemID, new Integer(TOOLITEM_AUTOFIT));
	    ti.setToolTipText("Auto Fit");
	    ti.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("auto_fit"));
	    ti.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				treegrid.autoFit();
			}		
	    });

	    // Right-aligned in the tab's one-column grid, above the tree grid created after it.
	    GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
	    toolBar.setLayoutData(data);
	}
		
	// This method returns a new child of class DVTGraphPropertyTreeGrid
	DVTGraphPropertyTreeGrid createTreeGrid(Composite parent) {
		return new DVTGraphPropertyTreeGrid(parent, SWT.BORDER);
	}
	
	// This method returns a new child of class DVTGraphPropertyTreeContentProvider
	DVTGraphPropertyTreeContentProvider createTreeContent() {
		return new DVTGraphPropertyTreeContentProvider();
	}
		
	// This method returns a new child of class XTableContent
	XTableContent createTableContent() {
		return new XTableContent();
	}
		
	@Override
	public boolean close() {
		boolean rc = super.close();
		if (rc) {
			Iterator<Image> iter = imageMap.values().iterator();
			while (iter.hasNext()) {
				iter.next().dispose();
			}
			imageMap.clear();
		}
		return rc;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		if (prop == null) {
			return composite;
		}

		composite.setLayout(new FillLayout());
	
		// create the tab folder
		CTabFolder tabFolder = new CTabFolder(composite, SWT.BORDER);
		tabFolder.setTabPosition(SWT.BOTTOM);
		tabFolder.setSimple(false);
		tabFolder.setLayout(new FillLayout());
		
		//######################show the channels tab#######################//
		{
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
			
			Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			tabComposite.setLayout(new FillLayout());
			tabItem.setControl(tabComposite);
			tabItem.setText("Channels");
			
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			// This GridLayout replaces the FillLayout set just above.
			tabComposite.setLayout(layout);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH
					| GridData.GRAB_VERTICAL);
			data.widthHint = 400;
			data.heightHint = 200;
			tabComposite.setLayoutData(data);
			tabItem.setImage(DvtUIPlugin.getImageDescriptor("icons/state.gif").createImage());
			
			// The channel view is given prop; applyPressed calls its okPressed.
			channelPropertyView = new DVTChannelPropertyView(tabComposite , prop);
			channelPropertyView.initGUI();
		}
		
		//################show the event category tab##################//
		{
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);

			Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			tabItem.setControl(tabComposite);
			tabItem.setText("State/Event Categories");
			
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			tabComposite.setLayout(layout);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH
					| GridData.GRAB_VERTICAL);
			data.widthHint = 400;
			data.heightHint = 200;
			tabComposite.setLayoutData(data);
			
			eventCategoryPropertyView = new DVTEventCategoryPropertyView(tabComposite , prop);
			eventCategoryPropertyView.initGUI();
			// The help context is attached to the whole dialog area, not just this tab.
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, 
					DvtUIPlugin.getDefault().getBundle().getSymbolicName()+".dvtGraphProp");
		}
		
		// ##############create the TableTree gridview##################//
		{
			CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);

			Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			tabItem.setControl(tabComposite);
			tabItem.setText("Appearance");
			
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			tabComposite.setLayout(layout);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH
					| GridData.GRAB_VERTICAL);
			data.widthHint = 400;
			data.heightHint = 200;
			tabComposite.setLayoutData(data);
		
			createToolBar(tabComposite);

			treegrid = createTreeGrid(tabComposite);
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH
					| GridData.GRAB_VERTICAL);
			treegrid.setLayoutData(gridData);
			
			DVTGraphPropertyTreeContentProvider treecontent = createTreeContent();
			// Both providers get the tree grid as context before createControl is handed them.
			treecontent.setContext(treegrid);
			XTableContent tablecontent = createTableContent();
			tablecontent.setContext(treegrid);
			
			treegrid.createControl(0, true, false, 
					treecontent, 
					TreeGrid.defaultTreeStyle, 
					tablecontent, 
					TreeGrid.defaultTableStyle);
			// Set viewer input
			TreeViewer treeViewer = treegrid.getTreeViewer();
			treeViewer.setInput(prop);
			// The tree is expanded before the Appearance node is selected and revealed.
			treeViewer.expandAll();
			TreeNode toSelNode = ((DVTGraphPropertyTreeContentProvider) treeViewer.getContentProvider()).nodeToSelect;
			if (toSelNode != null) {
				treeViewer.setSelection(new StructuredSelection(toSelNode), true);
			}
		}
		
		//default select the "Channels" tab
		tabFolder.setSelection(0);

		return composite;
	}

	/**
	 * Copies the edited properties back to the original property.
	 */
	void saveDirtyElements() {
		// Copies edits onto originalProp in this order: channels, state categories, dirty axis
		// keys, then dirty general keys. Channels and categories come from an XML round-trip copy
		// of prop, so originalProp receives new objects rather than the ones this dialog keeps
		// editing.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(output);
		encoder.writeObject(prop);
		encoder.flush();
		encoder.close();
		ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
		XMLDecoder decoder = new XMLDecoder(input);
		DVTGraphProperty clonedProp = (DVTGraphProperty) decoder.readObject();
		decoder.close();
		
		ArrayList<ChannelProperty> cps = clonedProp.getChannelProperties();
		originalProp.setChannelProperties(cps);

		for (ChannelProperty channelProperty : cps) {
			// Only channels flagged as modified record a user override on the original.
			if (channelProperty.getModified()) {
				channelProperty.saveUserOverride(originalProp);
			}
		}
		// Categories the graph made since the dialog opened are kept.
		HashMap<String, ArrayList<EventPresentationProperty>> categories = clonedProp.getStateCategoryMap();
		// Example: a category added to the original after opening is in neither openedCategories
		// nor the copy, so it is added. A category removed in the dialog that existed at opening
		// stays removed.
		for (String made : originalProp.getStateCategoryMap().keySet())
			if (!openedCategories.contains(made))
				categories.putIfAbsent(made, originalProp.getStateCategory(made));
		originalProp.setStateCategoryMap(categories);
		
		// Each dirtyAxis key is a column property such as "axisx0" or "axisy1"; the axis index
		// follows the "axisx"/"axisy" prefix.
		for (String property : dirtyAxis.keySet()) {
			try {
				// Example: "axisx0" gives n = 0 and copies each dirty key from
				// localAxes.get(0).getXAxis() to the first X axis of the original.
				int n = Integer.parseInt(property.substring(xAxisPropPrefix.length(), property.length()));
				if (n >= 0 && n < localAxes.size()) {
					if (property.contains(xAxisPropPrefix)) {
						for (Object key : dirtyAxis.get(property)) {
							Object o = localAxes.get(n).getXAxis().getPropertyValue(key);
							((AxesProp) originalProp.getAxesProps().get(n)).getXAxis().setPropertyValue(key, o);
						}
					}
					else if (property.contains(yAxisPropPrefix)) {
						for (Object key : dirtyAxis.get(property)) {
							Object o = localAxes.get(n).getYAxis().getPropertyValue(key);
							((AxesProp) originalProp.getAxesProps().get(n)).getYAxis().setPropertyValue(key, o);
						}
					}
				}
			} catch (NumberFormatException e) {
			}
		}
		// Axis keys are cleared after copying. dirtyElements is kept, so a later save copies those
		// general keys again.
		dirtyAxis.clear();
		
		// General keys are copied from prop one key at a time.
		Iterator<Object> iterator = dirtyElements.iterator();
		while (iterator.hasNext()) {
			Object element = (Object) iterator.next();
			originalProp.setPropertyValue(element, prop.getPropertyValue(element));			
		}
		
	}

	/**
	 * Records key under the axis column property and creates the set on first use; the set ignores
	 * repeats.
	 */
	private void markAxisDirty(String property, Object key) {
		HashSet<Object> keys = dirtyAxis.get(property);
		if (keys == null) {
			keys = new HashSet<Object>();
			dirtyAxis.put(property, keys);
		}
		keys.add(key);
	}

	/**
	 * Button id for Apply, handled in buttonPressed.
	 */
	public static final int APPLY = 2;

	@Override
	protected void okPressed() {
		// Apply runs before the dialog closes; the saves it queues run after this event returns.
		applyPressed();
		
		super.okPressed();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case APPLY:
			applyPressed();
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Apply button comes before the default buttons
		createButton(parent, APPLY, "Apply", true);
		// The true argument above makes Apply the default button, so Enter applies instead of
		// pressing OK.
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * The channel and category views commit first, at once. saveDirtyElements is queued twice with
	 * asyncExec and runs later on the UI thread; the second run finds dirtyAxis empty and repeats
	 * the channel, category and general copies.
	 */
	private void applyPressed() {
		channelPropertyView.okPressed();
		eventCategoryPropertyView.okPressed();
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				saveDirtyElements();
			}
		});
		Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {
				saveDirtyElements();
			}
		});
	}
}
