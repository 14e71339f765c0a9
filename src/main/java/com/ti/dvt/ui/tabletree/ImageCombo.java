/*
 * Builds a combo from a CLabel that shows the chosen item's text and icon, next to an arrow
 * button; a mouse press on the label or a press of the arrow opens or closes a borderless popup
 * shell holding a table of all items. The selection index lives in the combo, not in the popup,
 * which is created anew on each drop-down and disposed on close or when it loses activation. Items
 * and images are parallel arrays; an item whose index has no image is shown without one.
 */
package com.ti.dvt.ui.tabletree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A read-only drop-down whose items each show an icon and a text. Choosing an item sends
 * SWT.Selection to the combo's listeners.
 */
public class ImageCombo extends Composite {

	private CLabel label;
	private Button arrow;
	private Shell popup;
	private String[] items = new String[0];
	private Image[] images = new Image[0];
	private int selection = -1;

	public ImageCombo(Composite parent, int style) {
		// Of the style bits only SWT.BORDER reaches the composite; SWT.BORDER | SWT.READ_ONLY, for
		// example, becomes SWT.BORDER.
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);
		label = new CLabel(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		Listener toggle = new Listener() {
			public void handleEvent(Event event) {
				dropDown(!isDropped());
			}
		};
		label.addListener(SWT.MouseDown, toggle);
		arrow.addListener(SWT.Selection, toggle);
	}

	public void setItems(String[] items, Image[] images) {
		this.items = items;
		this.images = images == null ? new Image[0] : images;
		select(-1);
	}

	public String[] getItems() {
		return items;
	}

	public void select(int index) {
		// Any index outside the items, such as 5 with three items, clears both the selection and
		// the label.
		selection = index >= 0 && index < items.length ? index : -1;
		label.setText(selection < 0 ? "" : items[selection]);
		label.setImage(selection < 0 || selection >= images.length ? null : images[selection]);
	}

	public int getSelectionIndex() {
		return selection;
	}

	public String getText() {
		return label.getText();
	}

	/**
	 * Selects the item of that text; a text that is no item is shown without a selection.
	 */
	public void setText(String text) {
		// indexOf gives -1 for a text that is no item, which select turns into an empty label
		// before the text itself is shown.
		select(java.util.Arrays.asList(items).indexOf(text));
		if (selection < 0)
			label.setText(text == null ? "" : text);
	}

	public boolean isDropped() {
		return popup != null && !popup.isDisposed() && popup.isVisible();
	}

	void dropDown(boolean drop) {
		if (!drop) {
			if (popup != null && !popup.isDisposed())
				popup.dispose();
			return;
		}
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		final Table list = new Table(popup, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		for (int i = 0; i < items.length; i++) {
			TableItem item = new TableItem(list, SWT.NONE);
			item.setText(items[i]);
			if (i < images.length)
				item.setImage(images[i]);
		}
		if (selection >= 0)
			list.setSelection(selection);
		list.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				select(list.getSelectionIndex());
				// Closing before notifying lets the listeners already see isDropped() as false.
				dropDown(false);
				notifyListeners(SWT.Selection, new Event());
			}
		});
		popup.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				dropDown(false);
			}
		});
		// getBounds is relative to the parent, so it is mapped to display coordinates, in which
		// the popup shell is placed just below the combo.
		Rectangle bounds = getDisplay().map(getParent(), null, getBounds());
		Point size = list.computeSize(Math.max(bounds.width, 60), SWT.DEFAULT);
		// The popup is at least 60 pixels wide and at most 200 high; a longer list scrolls.
		popup.setBounds(bounds.x, bounds.y + bounds.height, size.x, Math.min(size.y, 200));
		popup.open();
		list.setFocus();
	}
}
