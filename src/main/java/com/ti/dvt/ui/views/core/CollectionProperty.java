package com.ti.dvt.ui.views.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.ti.dvt.ui.DvtUIPlugin;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class is particularly useful when you have a table of objects and need a way to navigate
 * and manage those objects.
 *<br>
 * @param <E> The type of object contained in the collection
 */
class CollectionProperty<E> implements IPropertySource, IPropertySource2{

	/*--------------------------------*/
	// Fields
	/*--------------------------------*/
	// Hold the collection
	private ArrayList<E> coll;
	// The label to use for each item we list
	private String itemBaseName;
	private Object defaultValue;

	/*--------------------------------*/
	// Constructor
	/*--------------------------------*/
	/**
	 * 
	 * @param c Collection to manage
	 * @param itemLabelBaseName Label to use for items.  Feel free to set to null for system default.
	 * Items are labeled as itemBaseName + " " + "01"
	 * @param defValue The default collection value.
	 */
	CollectionProperty(ArrayList<E> c, String itemLabelBaseName, Object defValue){
		// Get the collection
		this.coll=c;
		// Get the itemLabelBaseName
		this.itemBaseName=(itemLabelBaseName == null) ? 
								"Item " : (itemLabelBaseName+" ");
		// Get the accompanying default collection
		this.defaultValue = defValue;
	}

	/*--------------------------------*/
	// Overrides
	/*--------------------------------*/
	@Override
	public boolean equals(Object obj) {

		// When compared with a Collection, this compares list contents, so a CollectionProperty
		// equals its own list. Anything else falls back to identity.
		if (obj instanceof Collection){
			return coll.equals(obj);
		}
		return super.equals(obj);
	}
	/**
	 * Convenient to see the collection size in the table entry viewer
	 * To get the collection use <code>getCollection</code> method
	 */
	@Override
	public Object getEditableValue() {
		// The table cell shows the item count, for example "3" for three elements.
		return Integer.toString(coll.size());
	}
	/**
	 * Convenient to see the collection size in the table entry viewer
	 * To get the collection use <code>getCollection</code> method
	 */
	@Override
	public String toString() {
		return Integer.toString(coll.size());
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Create and array of IPropertyDescriptor at the size of the elements on the collection
		IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[coll.size()];
		int i=0;
		// TextPropertyDescriptor is just an IPropertyDescriptor using text as values
		for(E id:coll) {
			// the .toString for the items at the collection is prob not showing readable value
			String s=String.valueOf(i+1);
			// Pads the one-based index to two digits so labels sort as text: 1 gives "Item 01", 12
			// gives "Item 12", 100 gives "Item 100".
			if (s.length()==1){
				s="0"+s;
			}
			s=itemBaseName+s;
			// The element itself is the property id, so getPropertyValue hands it back and the
			// cell editor shows and removes that element.
			TextPropertyDescriptor textPropertyDescriptor = new TextPropertyDescriptor(id,s) {

				@Override
				public void setCategory(String category) {
					super.setCategory(category);
				}

				@Override
				public void setDescription(String description) {
					super.setDescription(description);
				}

				/**
				 * @see TextPropertyDescriptor#createPropertyEditor(Composite)
				 */
				@Override
				public CellEditor createPropertyEditor(Composite parent) {
					return new CellEditor(parent){

						private Label label;
						private Object value;

						/**
						 * @see CellEditor#createControl(Composite)
						 */
						@Override
						protected Control createControl(Composite parent) {

							Composite composite = new Composite(parent, getStyle());
							RowLayout r=new RowLayout();
							r.marginBottom=0;
							r.marginTop=0;
							composite.setLayout(r);

							RowData rd=new RowData(25, 16);
							label = new Label(composite,1);
							// Create the remove button
							Button remove = new Button(composite, SWT.PUSH);
							remove.setLayoutData(rd);
							remove.setToolTipText("Remove");
							remove.setImage(DvtUIPlugin.getDefault().getImageRegistry().get("delete"));

							// Pressing the button removes the element shown in this row from the
							// backing list.
							remove.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {

									// Call the remove method 
									CollectionProperty.this.remove(doGetValue());
								}
							});
							return composite;
						}

						/**
						 * @see CellEditor#dispose()
						 */
						@Override
						public void dispose() {
							super.dispose();
						}

						/**
						 * @see CellEditor#doSetFocus()
						 */
						@Override
						protected void doSetFocus() {
							return;
						}

						/**
						 * @see CellEditor#doGetValue()
						 */
						@Override
						protected Object doGetValue() {
							return value;
						}

						/**
						 * @see CellEditor#doSetValue(Object)
						 */
						@Override
						protected void doSetValue(Object value){
							// The value is the list element, so the label shows its toString. A
							// null value would throw here.
							label.setText(value.toString());
							this.value = value;
						}

					};
				}
			};
			propertyDescriptors[i++]=textPropertyDescriptor;
		}

		return propertyDescriptors;
	}
	// Return pre-chosen values
	public Object getDefaultPropertyValue(Object pId) {
		// Only return a value when "this" is the one calling
		// If we return value even when "name" is checking, we overwrite the defaults
		if (pId==this) {
			return defaultValue;
		}
		else {
			return null;
		}
	}
	// Return the value shown on the properties window table
	@Override
	public Object getPropertyValue(Object id) {
		return id;
	}
	/**
	 * Items always count as set and are never resettable. Reset and set do nothing, so editing in
	 * the sheet never changes the list.
	 */
	public boolean isPropertySet(Object pId) {
		return true;
	}
	public void resetPropertyValue(Object pId) {
		return;
	}
	@Override
	public void setPropertyValue(Object id, Object value) {
		return;
	}
	public boolean isPropertyResettable(Object id) {
		return false;
	}

	/*--------------------------------*/
	// Methods
	/*--------------------------------*/
	/**
	 * The collection maintained by this class
	 * @return Collection
	 */
	public Collection<E> getCollection(){
		return coll;
	}

	final void remove(Object value){
		Iterator<E> it = coll.iterator();
		while (it.hasNext()){
			E obj = it.next();
			// Matching is by toString, so every element whose text equals the value's text is
			// removed, not only the first. The value must not be null. Removing through the
			// iterator keeps the loop valid while the list shrinks.
			if (obj.toString().equals((value.toString()))){
				it.remove();
			}
		}
	}

	@SuppressWarnings("unused") // Todo: Feature not implemented
	private void insert(Object value){
		System.out.println("Insert is not implemented yet");
	}

	@SuppressWarnings("unused") // Todo: Feature not implemented
	private void moveUp(Object value){
		System.out.println("Move Up is not implemented yet");
	}

	@SuppressWarnings("unused") // Todo: Feature not implemented
	private void moveDown(Object value){
		System.out.println("Move Down not implemented yet");
	}

}
