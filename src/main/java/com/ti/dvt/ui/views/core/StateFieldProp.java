package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Accessors for StateField are typically used in sequence of partial channels
 * to compute the data value for a state. The state is an integer and it can be
 * mapped to a label in order to be handy in the visualization cards.
 */
public class StateFieldProp extends ChannelProp {
	final static String STATECAT_NAME_ID = "stateCatName";

	final static String stateCategoryNameDefault = "Category_1";

	private String stateCategoryName = stateCategoryNameDefault;

	/**
	 * Content provider for the state category combo box.
	 */
	protected ComboCellEditor.IContentProvider stateCatProvider;

	/**
	 * Sets a content provider for state categories.
	 * 
	 * @param p
	 *            invokes by the input content provider when the fields are
	 *            initialized.
	 * @category internal
	 */
	void setStateCatProvider(ComboCellEditor.IContentProvider p) {
		stateCatProvider = p;
	}

	/**
	 * Get the state category name of the stateField.
	 * 
	 * @return the stateCategoryFieldName
	 */
	public String getStateCategoryName() {
		return stateCategoryName;
	}

	/**
	 * Get stateCategoryName default.
	 * 
	 * @return stateCategoryName default value.
	 */
	public final String getStateCategoryNameDefault() {
		return stateCategoryNameDefault;
	}

	/**
	 * Set state category name for the state field. Null or unchanged values
	 * are ignored.
	 * 
	 * @param value
	 *            is the state Category name.
	 */
	public void setStateCategoryName(String value) {
		// Null and unchanged names return early, so no event fires for them.
		if (value == null
				|| (stateCategoryName != null && stateCategoryName
						.equals(value))) {
			return;
		}

		String old = stateCategoryName;
		stateCategoryName = value;

		firePropertyChange(this, STATECAT_NAME_ID, old, stateCategoryName);
	}

	/**
	 * @category internal
	 */
	@Override
	protected void buildPropertyDescriptors(
			final ArrayList<IPropertyDescriptor> result) {
		// Descriptors are added in the order shown in the property sheet.
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				"fieldName", "Data field", fieldProvider, String.class), "",
				"Set data field"), result);
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				STATECAT_NAME_ID, "State Category", stateCatProvider,
				String.class),
				"", // category
				"Set data field"), // description
				result);
		toPropertyDescriptor(new PropMeta(
				new CheckBoxPropertyDescriptor(DISCRETE_ID, "Discrete"), "",
				"Toggle Discrete/Same Line"), result);
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
				HIERARCHY_CATEGORY_ID, "Hierarchy"), "",
				"If set override data field value that is used for hierarchical grouping",
				null, null, null), result);
	}

	/**
	 * Gets property value for set of properties supported by this object.
	 * 
	 * @param id
	 *            property id.
	 * @return property value.
	 */
	@Override
	public Object getPropertyValue(Object id) {
		// The ids handled here are checked first; any other id goes to ChannelProp.
		if (id.equals(STATECAT_NAME_ID))
			return getStateCategoryName();
		else if (id.equals(DISCRETE_ID))
			return getDiscrete();
		else if (id.equals(HIERARCHY_CATEGORY_ID))
			return getHierarchyCategory();
		else
			return super.getPropertyValue(id);
	}

	/**
	 * @category internal
	 */
	@Override
	public Object getDefaultPropertyValue(Object id) {
		if (id.equals(STATECAT_NAME_ID))
			return getStateCategoryNameDefault();
		else if (id.equals(DISCRETE_ID))
			return getDiscreteDefault();
		else if (id.equals(HIERARCHY_CATEGORY_ID))
			return getHierarchyCategoryDefault();
		else
			return super.getDefaultPropertyValue(id);
	}

	/**
	 * Set property value for id with new value specified.
	 * 
	 * @param id
	 *            for property accessor
	 * @param value
	 *            new value to set for property id.
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		if (id.equals(STATECAT_NAME_ID))
			setStateCategoryName((String) value);
		else if (id.equals(DISCRETE_ID))
			setDiscrete((Boolean) value);
		else if (id.equals(HIERARCHY_CATEGORY_ID))
			setHierarchyCategory((String) value);
		else
			super.setPropertyValue(id, value);
		
	}

	/**
	 * @category internal
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	final static String DISCRETE_ID = "discrete";
	
	/**
	 * Possible values:
	 * default discrete==false "A,B,C,D-A,B,C,D-..." 
	 * discrete==true: "[A],[B],[C],[D]-[A],[B],[C],[D]..."
	 */
	private final boolean discreteDefault = false;
	private boolean discrete = discreteDefault;
	
	/**
	 * Possible values:
	 * default discrete==false "A,B,C,D-A,B,C,D-..." 
	 * discrete==true: "[A],[B],[C],[D]-[A],[B],[C],[D]..."
	 * @return discrete setting
	 */
	public boolean getDiscrete() {
		return discrete;
	}

	/**
	 * Unlike the other setters, this one fires no property change.
	 */
	public void setDiscrete(boolean discrete) {
		this.discrete = discrete;
	}
	
	public boolean getDiscreteDefault() {
		return discreteDefault;
	}
	
	final static String HIERARCHY_CATEGORY_ID = "hierarchyCategory";
	
	private final String hierarchyCategoryDefault = "";
	private String hierarchyCategory = hierarchyCategoryDefault;
	

	/**
	 * Set the hierarchy category name that is overriding the data field name 
	 * in case it was set. Behavior is undefined if tree pane has no hierarchies.
	 * @param hierarchyCategory is the name for the hierarchy category
	 */
	public void setHierarchyCategory(String hierarchyCategory) {
		// Fires even when the value is unchanged and does not reject null.
		String old = this.hierarchyCategory;
		this.hierarchyCategory = hierarchyCategory;
		firePropertyChange(this, HIERARCHY_CATEGORY_ID, old, hierarchyCategory);
	}

	/**
	 * Get the hierarchy category name that is overriding the data field name 
	 * in case it was set. Behavior is undefined if tree pane has no hierarchies.
	 * @return category name to use for hierarchy
	 */
	public String getHierarchyCategory() {
		return hierarchyCategory;
	}
	
	public String getHierarchyCategoryDefault() {
		return hierarchyCategoryDefault;
	}
	
	public boolean isHierarchyCategorySet() {
		// Throws if hierarchyCategory was set to null.
		return !hierarchyCategory.equals("");
	}
}
