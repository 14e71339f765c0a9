/*
 * Holds a view's description: an internal id, a title, a title field, a slash-separated category
 * path, and the list of its pane infos. The title, title field and category setters send
 * PropertyChangeEvents through a PropertyChangeSupport that is created when the first listener is
 * added. setTitle first passes its event to a single vetoable listener, which can throw
 * PropertyVetoException to cancel the change before the field is written. Panes can be looked up
 * by index or by ID, and getType derives the view type from the id.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;

//--------------------------------------------------------------------------------
// class ViewInfo
///////////////////////////////////////////////////////////////////////////////////

public class ViewInfo implements IViewInfo
{
	private String               id;                // set only during creation

	/**
	 * Starting with empty strings lets the setters call equals on the current value without a null
	 * check.
	 */
	private String               title         = new String();	// title of view
	private String               titleField    = new String();  // display field
	private String               viewCategory  = new String();
	private ArrayList<PaneInfo>  paneInfoColl  = new ArrayList<PaneInfo>(2);
	/**
	 * Stays null until a listener is added; the fire and remove methods treat null as having no
	 * listeners.
	 */
	private PropertyChangeSupport propertyListeners; // listen for property changes
	private VetoableChangeListener vetoableListener;

	//------------------------------------------------------------------------------
	// ViewInfo initID
	//------------------------------------------------------------------------------
	/**
	 * Use by view manager only
	 * id is set only during creation
	 * @param value
	 */

    void initID(String value)
    {
    	id = value;
    }

	//------------------------------------------------------------------------------
	// ViewInfo getID
	//------------------------------------------------------------------------------
    /**
     * Use by ViewManager only
     * return internal ID of View Info.
     * @return String
     * @see #getType()
     */

	String getID()
	{
		return id;
	}

	//------------------------------------------------------------------------------
	// ViewInfo addPropertyChangeListener
	//------------------------------------------------------------------------------
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// A null listener is ignored, so it never triggers creation of the support object.
		if (listener == null) return;

		if (propertyListeners == null)
			propertyListeners = new PropertyChangeSupport(this);

		propertyListeners.addPropertyChangeListener(listener);
	}

	//------------------------------------------------------------------------------
	// ViewInfo removeChangeListener
	//------------------------------------------------------------------------------
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
			   if (listener == null) return;
			   if (propertyListeners == null) return;
		propertyListeners.removePropertyChangeListener(listener);
	}

	//------------------------------------------------------------------------------
	// ViewInfo firePropertyChange
	//------------------------------------------------------------------------------
	private void firePropertyChange(PropertyChangeEvent evt)
	{
		if (propertyListeners == null) return;
		propertyListeners.firePropertyChange(evt);
	}

	//------------------------------------------------------------------------------
	// ViewInfo setVetoableChangeListener
	//------------------------------------------------------------------------------
    /**
     * This ViewInfo implementation accepts a single VetoableListener and cannot
     * be used as broadcaster; a new listener replaces the previous one.
     */
	            void setVetoableChangeListener(VetoableChangeListener listener)
	            {
	                // Passing null removes the veto check altogether.
	                vetoableListener = listener;
	            }

	//------------------------------------------------------------------------------
	// ViewInfo fireVetoableChange
	//------------------------------------------------------------------------------

	private void fireVetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
	{
			   if (vetoableListener == null) return;
		vetoableListener.vetoableChange(evt);
	}

	// Property: title
	//------------------------------------------------------------------------------
	// ViewInfo setTitle
	//------------------------------------------------------------------------------
		public void   setTitle(String value)
		throws        PropertyVetoException
		{
			// Setting the same title sends no events.
			if (title.equals(value)) return;

			final String        old = title;
			// The event is named "name" rather than "title", so listeners must match on "name".
			final PropertyChangeEvent evt = new PropertyChangeEvent(this, "name", old, value);
			   // The veto comes before the assignment: if it throws, the title stays as it was and
			   // no property event is sent.
			   fireVetoableChange(evt);
			       title = value;
			   firePropertyChange(evt);
		}

	//------------------------------------------------------------------------------
	// ViewInfo getTitle
	//------------------------------------------------------------------------------

		public String getTitle()
		{
			return title;
		}

	// Property: titleField
    //------------------------------------------------------------------------------
	// ViewInfo setTitleField
	//------------------------------------------------------------------------------

		public void   setTitleField(String value)
		{
			if (titleField.equals(value)) return;

			final String        old = titleField;
			// The title field has no veto step and its event is named "nameField".
			final PropertyChangeEvent evt = new PropertyChangeEvent(this, "nameField", old, value);
			       titleField = value;
			   firePropertyChange(evt);
		}

	//------------------------------------------------------------------------------
	// ViewInfo getTitleField
	//------------------------------------------------------------------------------

		public String getTitleField()
		{
			return titleField;
		}

	// Property: viewCategory
	//------------------------------------------------------------------------------
	// ViewInfo setViewCategory
	//------------------------------------------------------------------------------
	public void   setViewCategory(String value) throws IllegalArgumentException
	{
		// A null value is ignored; the equality check uses the value before trimming.
		if (value == null || viewCategory.equals(value)) return;

		// Validation checks the trimmed text; an empty result passes without any checks and clears
		// the category.
		final String s = value.trim();

		if(s.length()>0) {
			if(s.charAt(0)=='/')
				throw new IllegalArgumentException("cannot start with '/'");
			if(s.charAt(s.length()-1)=='/')
				throw new IllegalArgumentException("cannot end with '/");

			// Starting at -2 keeps the i-1 tests from matching at index 0. For example, "a/b c" is
			// accepted, but "a //b", "a//b" and "a/ b" each throw at the offending character.
			int slash = -2;
			int space = -2;

			for(int i=0; i<s.length(); i++) {
				final char c = s.charAt(i);

				if(c=='/') {
					if(space==i-1)
						throw new IllegalArgumentException("cannot have a space before '/'");
					if(slash==i-1)
						throw new IllegalArgumentException("cannot have a '/' before '/'");

					slash = i;
				} else if(c==' ') {
					if(slash==i-1)
						throw new IllegalArgumentException("cannot have a '/' before a space");

					space = i;
				}
			}
		}

		final String old = viewCategory;
			     // The trimmed text is stored, while the event below carries the value as it was
			     // passed in.
			     viewCategory = s;
		final PropertyChangeEvent evt = new PropertyChangeEvent(this, "viewCategoryName", old, value);
			   firePropertyChange(evt);
	}

	//------------------------------------------------------------------------------
	// ViewInfo getViewCategory
	//------------------------------------------------------------------------------

	public String getViewCategory()
	{
		return viewCategory;
	}

	// Property: paneInfoColl
	//------------------------------------------------------------------------------
	// ViewInfo setPaneInfoColl
	//------------------------------------------------------------------------------
	public void setPaneInfoColl(ArrayList<PaneInfo> value)
	{
		// Stores the given list itself, so later lookups and addPaneInfo work on the caller's
		// list.
		paneInfoColl = value;
	}

	//------------------------------------------------------------------------------
	// ViewInfo getPaneInfoColl
	//------------------------------------------------------------------------------

	public ArrayList<PaneInfo> getPaneInfoColl()
	{
		// Returns the live list, so callers that change it change this view's panes.
		return paneInfoColl;
	}

	//------------------------------------------------------------------------------
	// ViewInfo getPaneCount
	//------------------------------------------------------------------------------
	public int getPaneCount()
	{
		return paneInfoColl.size();
	}

	//------------------------------------------------------------------------------
	// ViewInfo getPaneInfo
	//------------------------------------------------------------------------------

	public PaneInfo getPaneInfo(int index)
	{
		// An index out of range returns null instead of throwing.
		if(index>=0 && index<getPaneCount()) {
			return paneInfoColl.get(index);
		}
		
		return null;
	}

	//------------------------------------------------------------------------------
	// ViewInfo getPaneInfo
	//------------------------------------------------------------------------------
	public PaneInfo getPaneInfo(String paneId)
	{
		// A null ID finds nothing; if IDs repeat, the first match in list order wins.
		if(paneId==null) return null;
		
		for(int i=0; i<paneInfoColl.size(); i++) {
			PaneInfo paneInfo = paneInfoColl.get(i);
			
			if(paneId.equals(paneInfo.getID())) {
				return paneInfo;
			}
		}

		return null;
	}

	//------------------------------------------------------------------------------
	// ViewInfo addPaneInfo
	//------------------------------------------------------------------------------
	/**
	 * Creates a PaneInfo for the given pane and adds it to this view info.
	 * @return PaneInfo
	 */
	PaneInfo addPaneInfo(IPane pane)
	{
		// The new info takes the pane's ID and is appended without any duplicate check, so
		// getPaneInfo(String) will return an earlier entry with the same ID.
		PaneInfo paneInfo = new PaneInfo();
		paneInfo.setID(pane.getID());
		paneInfo.initPane(pane);
		paneInfoColl.add(paneInfo);
		return paneInfo;
	}

	//------------------------------------------------------------------------------
	// ViewInfo getType
	//------------------------------------------------------------------------------
	/**
	 * Return primary ID of view info.
	 * The primary id is extracted from the internal ID.
	 * @return String
	 */
    public String getType()
    {
    	// The type is derived from the internal id set by initID, so it is only meaningful after
    	// that call.
    	return ViewManager.extractPrimaryId( id );
    }

}  // class ViewInfo
