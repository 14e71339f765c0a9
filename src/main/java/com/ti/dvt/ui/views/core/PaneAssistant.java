package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Base class for adding auxiliary functionality (assistance) to pane instances.
 */
public abstract class PaneAssistant {
	
	/**
	 * This is the target pane for which then assistance is being provided.
	 */
	protected IPane pane;

	/**
	 * Creates a new pane assistant to assist the specified pane.
	 * @param p The target pane to assist.
	 */
	public PaneAssistant(IPane p) {
		// Every assistant needs a target pane, so construction fails fast instead of leaving pane
		// null.
		if (p == null) {
			throw new IllegalArgumentException("Cannot create assitant with no target pane");
		}
		pane = p;
	}
	
	/**
	 * returns the preference store for this plugin
	 * 
	 * @return preference store  
	 */
	 protected IPreferenceStore getPreferenceStore() 
	 {
		 return DvtUIPlugin.getDefault().getPreferenceStore();
	 }
	
	/**
	 * For a table pane, if the column/attribute is changed, the user may need to modify the table setting. Force the pane's format change before actual data's are coming in.
	 * 
	 * @param fmt the data format 
	 * @see PaneDataListener#onNewFormat(com.ti.dvt.ui.views.IDataProvider.IFormat)
	 */
	public abstract void onNewFormat(IDataProvider.IFormat fmt);
	/**
	 * Receives notification that new data is available for a data provider that serves data to this pane. 
	 * @param ref A provider-specific reference to provided data.
	 * @param iRecord Unsigned integer >=0 if this notification corresponds to a specific record index, -1 if not.
	 * @param hint Hinting bit flags set to 0 by default. See {@link IDataProvider.IDataListener} for documented flag bits.
	 * @see PaneDataListener#onUpdate(Object, int, int)
	 */
	public void onUpdate(Object ref, int iRecord, int hint) {
	}
	
	boolean detectIndicatorFieldName(PaneProp prop) {
		String s = prop.getIndicatorFieldDetectName();
		// An empty or null detect name means indicator field detection is turned off.
		if ( s == null || s.length() <= 0) return false;
		return true;
	}
	
	boolean isIndicatorFieldName(PaneProp prop, String name) {
		String s = prop.getIndicatorFieldDetectName();
		return match(name, s);
		
	}
	
	IndicatorProp.EventProp addEventValue(IndicatorProp ip, int val) {
		// Returns null when event detection is off or addEventProp rejects the value.
		if ( !ip.getEventDetect()) return null;
		try {
			// Fetched before the new prop is added, so the icon search below compares only against
			// existing props.
			ArrayList<IndicatorProp.EventProp> oldProps = ip.getEventProps();
			IndicatorProp.EventProp ep = ip.addEventProp(val);
			if ( ep != null) {
				String[] options = ep.getIconOptions();
				// Gives the new prop the first icon option no existing prop uses; if all are used
				// its icon is left unchanged.
				for (int i=0; i<options.length; i++) {
					String option = options[i];
					boolean used = false;
					for (int j=0; j<oldProps.size(); j++) {
						if (option.equals(oldProps.get(j).getIcon())) {
							used = true;
							break;
						}
					}
					if (!used) {
						ep.setIcon(option);
						break;
					}
				}
			}
			return ep;
		}
		catch(IllegalArgumentException e) {
			return null;
		}
	}
	
//	true if s match the pattern. The pattern can be:
//	a regular expression
//	simple name 
//	name + wildcard letters *, + or ? ( each is replaced with ".*", ".+" or ".?" )
//	list of names and the above, separated by comma
	static boolean match(String s, String pattern) {
		// "*" alone would be an invalid regex, so it is treated as match-all up front.
		if ( pattern.equals("*") ) return true;
		boolean match = false;
		try {
			// Patterns that fail to compile as a regex fall through to the comma list and wildcard
			// handling.
			match = s.matches(pattern);
		}
		catch(Exception e) {
		}
		if (match) return match;
		
		try {
			String[] list = pattern.split(",");
			for (int i=0; i<list.length; i++) {
				String item = list[i].trim();
				if ( s.equals(item) ) return true;
				StringBuffer sb = new StringBuffer(item.length());
				int begin = 0;
				for (int c=0; c<item.length(); c++) {
					char ch = item.charAt(c);
					// Each wildcard gets a dot prefixed, e.g. "cpu*" becomes "cpu.*" and "a?b"
					// becomes "a.?b"; other characters are kept as regex text.
					if (ch == '*' || ch == '+' || ch == '?') {
						sb.append(item.substring(begin, c));
						sb.append('.');
						sb.append(ch);
						begin = c+1;
					}
				}
				if (begin < item.length()) {
					sb.append(item.substring(begin));
				}
				String temp = sb.toString();
				match = s.matches(temp);
				if ( match ) return match;
			}
			return s.matches(pattern);
		}
		catch(Exception e) {
			return false;
		}
	}

}
