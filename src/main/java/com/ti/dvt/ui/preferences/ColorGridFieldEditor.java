/*
 * Lets a preference page edit a list of colors. The colors show as small swatch images in a table
 * grid of 20 fixed columns, with one color per cell. doLoad or doLoadDefault reads a count key and
 * the indexed color keys into rgbs, then hands the list to the table viewer. That makes
 * ColorProvider rebuild its row numbers and one swatch image per color. ColorProvider's cell
 * modifier turns a row and column into the list index row * 20 + column, edits rgbs in place, and
 * lets the cell just past the last color append a new one. doStore writes the count and every
 * color back. doFillIntoGrid must run before any load, because loading uses colorTable.
 */
package com.ti.dvt.ui.preferences;

import com.ti.dvt.ui.internal.XTable;

import java.util.ArrayList;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class ColorGridFieldEditor extends FieldEditor {		
	
	/**
	 * Key of the integer preference that holds how many colors there are; each color is stored
	 * under getPreferenceName() followed by its index.
	 */
	protected String prefCountName;

	/**
	 * Number of swatches per row. doFillIntoGrid sets it to 20. ColorProvider divides by it, so it
	 * must be set before any list is given to the viewer.
	 */
	protected int tableColumns;
	
	/**
	 * Colors in preference index order. This stays null until the first load. ColorProvider
	 * changes it in place, and doStore writes back whatever it holds.
	 */
	protected ArrayList<RGB> rgbs;
	
	protected XTable colorTable;
	
	protected TableCursor tableCursor;
	
	/**
	 * Leaves prefCountName and the inherited preference name unset, so the load and store methods
	 * have no keys to work with.
	 */
	protected ColorGridFieldEditor() {
	}

	public ColorGridFieldEditor(String countName, String name,
			String labelText, Composite parent) {
		super(name, labelText, parent);
		prefCountName = countName;
	}

	/**
	 * The table is this editor's only control, so it takes the whole span.
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData)colorTable.getLayoutData()).horizontalSpan = numColumns;
	}
	
	/**
	 * One object fills every viewer role. Each row element is an Integer row number, and each
	 * column property is a column number in text form, so every role uses the same index row *
	 * tableColumns + column.
	 */
	class ColorProvider extends LabelProvider
										implements IStructuredContentProvider, 
															ITableLabelProvider, 
															ITableColorProvider, 
															ICellModifier {
		/**
		 * Swatch images kept at the same indexes as the colors. This object owns and disposes
		 * them.
		 */
		ArrayList<Image> images = new ArrayList<Image>();
		
		Integer[] rowIndices;
		
		public Object[] getElements(Object inputElement) {
			return rowIndices;
		}
		
		public void dispose() {
			super.dispose();
			disposeImages();
		}
		
		private void disposeImages() {
			for (int i=0; i<images.size(); i++) {
				images.get(i).dispose();
			}
			images.clear();			
		}
		
		/**
		 * Disposes the old swatches first so that replacing the list does not leak images. Any
		 * input that is not a list leaves rowIndices as it was.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			disposeImages();
			if (!(newInput instanceof ArrayList)) {
				return;
			}
			ArrayList<RGB> list = (ArrayList<RGB>)newInput;
			// Rounds up, so a partly filled last row still gets a row: 216 colors over 20 columns
			// gives (216 + 19) / 20 = 11 rows.
			int rows = (list.size() + (tableColumns-1))/tableColumns;
			rowIndices = new Integer[rows];
			for (int i=0; i<rows; i++) {
				rowIndices[i] = new Integer(i);
			}
			
			images.ensureCapacity(list.size());
			for (int i=0; i<list.size();i++) {
				images.add(
						createImage(
								createImageData(
										colorTable.getTableViewer().getTable(), 
										list.get(i))));
			}
		}
		
	    /**
	     * The mask comes from transparentPixel, so every pixel with value 0 draws as transparent.
	     */
	    private Image createImage(ImageData id) {
				ImageData mask = id.getTransparencyMask();
				return new Image(colorTable.getDisplay(), id, mask);
	    }
	    
	    /**
	     * The square's side is the font ascent, capped at the row height minus 1. It is centred
	     * vertically and sits 3 pixels in from the left edge of an image that is 6 pixels wider
	     * than the square. For example, an ascent of 13 and a row height of 18 give a 13-pixel
	     * square inside a 19 by 17 image, offset by (3, 2).
	     */
	    private ImageData createImageData(Control w, RGB color) {
	    	GC gc = new GC(w);
			FontMetrics fm = gc.getFontMetrics();
			int size = fm.getAscent();
			gc.dispose();
			int indent = 6;
			int extent = 16;
			if (w instanceof Table) {
				extent = ((Table)w).getItemHeight()-1;
			}
			else if (w instanceof Tree) {
				extent = ((Tree)w).getItemHeight()-1;
			}

			if (size > extent) {
				size = extent;
			}		
			
			int width = indent+size;
			int height = extent;
			int xoffset = indent/2;
			int yoffset = (height-size)/2;
	
			// Create an image representing the color
			RGB black = new RGB(0, 0, 0);
			// Index 0 is the transparent background, index 1 is the black outline and index 2 is
			// the chosen color.
			PaletteData dataPalette = new PaletteData(new RGB[] { black, black, color });
			ImageData data = new ImageData(width, height, 4, dataPalette);
			data.transparentPixel = 0;
			
			int end = size-1;
			for (int y=0; y<size; y++) {
				for (int x=0; x<size; x++) {
					if ((x==0) || (y==0) ||
							(x == end) || (y == end)) {
						// Draw the outline
						data.setPixel(x + xoffset, y + yoffset, 1);
					} else {
						// Draw the color pixel
						data.setPixel(x + xoffset, y + yoffset, 2);
					}
				}
			}
			return data;
		}

		/**
		 * Row 1, column 3 maps to index 23. Cells past the last color get no image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			int row = ((Integer)element).intValue();
			int index = row * tableColumns + columnIndex;
			if ((index < 0) || (index >= images.size())) {
				return null;
			}
			return (images.get(index));			
		}
		/**
		 * Returns no text, so only the swatch shows in each cell.
		 */
		public String getColumnText(Object element, int columnIndex) {
			return "";
		}
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
		
		/**
		 * One color editor per column. The viewer matches them to the column properties by
		 * position.
		 */
		public CellEditor[] createCellEditors(Composite parent) {
			CellEditor[] editors = new CellEditor[tableColumns];
			for (int i=0;i<editors.length;i++) {
				editors[i] = new ColorCellEditor(parent);
			}
			return editors;
		}
		
		/**
		 * The cell directly after the last color can also be edited, so that a new color can be
		 * appended.
		 */
		public boolean canModify(Object element, String property) {
			if (rgbs==null) {
				return false;
			}
			int row = ((Integer)element).intValue();
			int col = Integer.parseInt(property);
			int at = row * tableColumns + col;
			if ((at>=0) && (at<rgbs.size())) {
				return true;
			}
			if (at==rgbs.size()) {
				return true;
			}
			return false;
		}
		
		/**
		 * An appended cell opens its editor on the JFace default color.
		 */
		public Object getValue(Object element, String property) {
			if (rgbs==null) {
				return null;
			}
			try {
				int row = ((Integer)element).intValue();
				int col = Integer.parseInt(property);
				int at = row * tableColumns + col;
				if ((at>=0) && (at<rgbs.size())) {
					return rgbs.get(at);
				}
				if (at==rgbs.size()) {
					return PreferenceConverter.COLOR_DEFAULT_DEFAULT;
				}
				return null;
			}
			catch (NumberFormatException nfe) {
				return null;
			}			
		}
		
		/**
		 * Here the viewer passes the TableItem and not the row element, so the row number is read
		 * from the item's data. Appending adds null placeholders to both lists first, so that the
		 * set calls below find a slot.
		 */
		public void modify(Object element, String property, Object value) {
			if (rgbs==null) {
				return;
			}
			Object data = null;
			if (element instanceof TableItem) {
				data = ((TableItem)element).getData();
			}
			if (data instanceof Integer) {
				try {
					int row = ((Integer)data).intValue();
					int col = Integer.parseInt(property);
					int at = row * tableColumns + col;
					if (at>rgbs.size()) {
						return;
					}
					if (at == rgbs.size()) {
						rgbs.add(null);
						images.add(null);
					}
					if ((at>=0) && (at<rgbs.size())) {
						rgbs.set(at, (RGB)value);
						Image image = images.get(at);
						if (image != null) {
							image.dispose();
						}
						images.set(at, 
								createImage(
										createImageData(
												colorTable.getTableViewer().getTable(), 
												rgbs.get(at))));
					}
				}
				catch (NumberFormatException nfe) {					
				}
				// Refreshes only the edited cell's column, and runs even when the column number
				// cannot be parsed.
				colorTable.getTableViewer().update(data, 
						new String[] {
							property
				});
			}
		}
	}
	
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		
		colorTable = new XTable(parent, 
				0,
				100354,
				-2147483647) {
			protected void handleAddItem() {
				super.handleAddItem();
			}
			protected void handleDeleteItem() {
				TableItem item = tableCursor.getRow();
				tableCursor.getColumn();
				colorTable.getTableViewer().getTable().indexOf(item);
			}
			protected void handleMoveDown() {
				super.handleMoveDown();
			}
			protected void handleMoveUp() {
				super.handleMoveUp();
			}
		};

		colorTable.getLabel().setText(getLabelText());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = numColumns;
		// Fixes the table's height at 100 vertical dialog units; no extra vertical space is taken.
		int s = convertVerticalDLUsToPixels (colorTable, 100);
		data.heightHint = s;
		colorTable.setLayoutData(data);

		TableViewer tv = colorTable.getTableViewer();
		
		Table table = tv.getTable();
		table.setHeaderVisible(false);
		// Fixes the grid at 20 columns, each 18 pixels wide, which cannot be moved or resized.
		tableColumns = 20;
		String[] names = new String[tableColumns];
		table.getItemHeight();
		int size = 18;
		for (int i=0; i<tableColumns; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setWidth(size);
			tc.setMoveable(false);
			tc.setResizable(false);
			// Column properties are "0" to "19", which ColorProvider parses back into column
			// numbers.
			names[i] = String.valueOf(i);
		}

		ColorProvider presenter = new ColorProvider();
		tv.setContentProvider(presenter);
		tv.setColumnProperties(names);
		tv.setCellEditors(presenter.createCellEditors(table));
		tv.setCellModifier(presenter);
		tv.setLabelProvider(presenter);
		
		tableCursor = new TableCursor(table, SWT.NONE);
		this.colorTable.setTableCursor(tableCursor);
		// The cursor takes the focus from an editor opened by a click, so Enter on the cursor's
		// cell opens it.
		tableCursor.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				tv.editElement(tableCursor.getRow().getData(), tableCursor.getColumn());
			}
		});
	}
	
	/**
	 * Reads keys such as colorBase0 through colorBase(count - 1). The existing list is cleared and
	 * reused rather than replaced. The setInput call rebuilds the rows and swatches.
	 */
	protected void doLoad() {
		IPreferenceStore store = getPreferenceStore();
		int count = store.getInt(prefCountName);
		String name = getPreferenceName();
		if (rgbs==null) {
			rgbs = new ArrayList<RGB>(count);
		}
		else {
			rgbs.clear();
			rgbs.ensureCapacity(count);
		}
		for (int i=0; i<count; i++) {
			rgbs.add(
					PreferenceConverter.getColor(store, name+i));
		}
		colorTable.getTableViewer().setInput(rgbs);
	}
	
	/**
	 * Works the same way as doLoad but reads the store's default values. It is used by the page's
	 * restore-defaults action.
	 */
	protected void doLoadDefault() {
		IPreferenceStore store = getPreferenceStore();
		int count = store.getDefaultInt(prefCountName);
		String name = getPreferenceName();
		if (rgbs==null) {
			rgbs = new ArrayList<RGB>(count);
		}
		else {
			rgbs.clear();
			rgbs.ensureCapacity(count);
		}
		for (int i=0; i<count; i++) {
			rgbs.add(
					PreferenceConverter.getDefaultColor(store, name+i));
		}
		colorTable.getTableViewer().setInput(rgbs);
	}
	
	/**
	 * Writes the count first and then one color per index, taking the size from the current list.
	 */
	protected void doStore() {
		if (rgbs==null) {
			return;
		}
		IPreferenceStore store = getPreferenceStore();
		store.setValue(prefCountName, rgbs.size());
		String name = getPreferenceName();
		for (int i=0; i<rgbs.size(); i++) {
			PreferenceConverter.setValue(store, name+i, rgbs.get(i));
		}
	}
	
	/**
	 * Stores the presented colors also when they are the defaults: FieldEditor.store would reset
	 * only the preference name itself, not the indexed keys that doStore writes.
	 */
	public void store() {
		doStore();
	}

	/**
	 * Only the table counts as a control, and adjustForNumColumns makes it span every column.
	 */
	public int getNumberOfControls() {
		return 1;
	}
}
