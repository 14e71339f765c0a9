package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.GridColumnMeta;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Column settings of a table view, kept in TableMeta and saved with the view model.
 */
public class TableColumnMeta extends GridColumnMeta {

	static {
		// The image and the cell editor belong to the running table, not to the saved settings.
		try {
			BeanInfo info = Introspector.getBeanInfo(TableColumnMeta.class);
			// XMLEncoder skips properties whose descriptor is marked transient. Introspector
			// caches this BeanInfo, so the flag is seen when saving.
			for (PropertyDescriptor pd : info.getPropertyDescriptors())
				if ("image".equals(pd.getName()) || "editor".equals(pd.getName()))
					pd.setValue("transient", Boolean.TRUE);
		} catch (IntrospectionException e) {
		}
	}

	public TableColumnMeta() {
		super();
	}

	/**
	 * True when the settings a user can change equal the defaults, so the column needs no
	 * persisting.
	 */
	public boolean equalPersistence(TableColumnMeta defaults) {
		// Only user-changeable settings are compared. Widths must be exactly equal.
		return getVisible() == defaults.getVisible() && getWidth() == defaults.getWidth()
				&& getAlignment() == defaults.getAlignment()
				&& Objects.equals(getDisplayFormat(), defaults.getDisplayFormat())
				&& Objects.equals(getUnit(), defaults.getUnit())
				&& Objects.equals(getBackgroundRGB(), defaults.getBackgroundRGB())
				&& Objects.equals(getForegroundRGB(), defaults.getForegroundRGB())
				&& Objects.equals(getFontDesc(), defaults.getFontDesc()) && isBar() == defaults.isBar()
				&& equalBarInfos(getBarInfos(), defaults.getBarInfos());
	}

	private static boolean equalBarInfos(ArrayList<BarInfo> a, ArrayList<BarInfo> b) {
		// null equals only null; a null list and an empty list differ.
		if (a == null || b == null)
			return a == b;
		if (a.size() != b.size())
			return false;
		// Bars are compared in order, so the same bars in another order differ.
		for (int i = 0; i < a.size(); i++)
			if (a.get(i).getMin() != b.get(i).getMin() || a.get(i).getMax() != b.get(i).getMax()
					|| !Objects.equals(a.get(i).getRgb(), b.get(i).getRgb()))
				return false;
		return true;
	}
}
