package com.ti.dvt.ui.tabletree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A cell editor like ComboBoxCellEditor whose items each carry an image. Its value is the index
 * of the selected item, -1 when the text matches no item.
 */
public class ImageComboCellEditor extends CellEditor {

	private String[] items = new String[0];
	private Image[] images;
	private ImageCombo combo;

	public ImageComboCellEditor(Composite parent, String[] items, Image[] images, int style) {
		super(parent, style);
		// CellEditor's constructor has already created the combo through createControl. images
		// must be set before setItems hands them on.
		this.images = images;
		setItems(items);
	}

	public void setItems(String[] items) {
		this.items = items;
		combo.setItems(items, images);
	}

	public String[] getItems() {
		return items;
	}

	protected Control createControl(Composite parent) {
		combo = new ImageCombo(parent, getStyle());
		combo.setFont(parent.getFont());
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				markDirty();
				// Choosing an item applies it and ends editing at once.
				fireApplyEditorValue();
				deactivate();
			}
		});
		KeyAdapter escape = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.ESC)
					fireCancelEditor();
			}
		};
		FocusAdapter focus = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// While the list is open, losing focus to it does not end the edit.
				if (!combo.isDropped())
					ImageComboCellEditor.this.focusLost();
			}
		};
		// The label and arrow hold the focus and keys, not the composite, so the listeners go on
		// them.
		for (Control child : combo.getChildren()) {
			child.addKeyListener(escape);
			child.addFocusListener(focus);
		}
		return combo;
	}

	/**
	 * The editor handles the focus itself and ignores its loss while the list is dropped down; the
	 * viewer's own focus listener would apply the old value when the list takes the focus.
	 */
	public boolean dependsOnExternalFocusListener() {
		return false;
	}

	protected Object doGetValue() {
		// Gives -1 when nothing is selected.
		return Integer.valueOf(combo.getSelectionIndex());
	}

	protected void doSetFocus() {
		combo.setFocus();
	}

	protected void doSetValue(Object value) {
		// The value must be an Integer index; any other type throws.
		combo.select(((Integer) value).intValue());
	}
}
