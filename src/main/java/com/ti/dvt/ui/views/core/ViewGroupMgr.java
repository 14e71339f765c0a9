package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * View group manager class.  Views in a view group are maintained by their IDs.
 */
public class ViewGroupMgr {
	private PropertyChangeSupport propertyListeners;

	/**
	 * This field holds a collection of ViewGroup objects, keyed by group name.
	 */
	private Map<String, ViewGroup> viewGroups = new HashMap<String, ViewGroup>();

	/**
	 * Name validator.  Used to make sure view group names are unique, so they can be used as Map keys.
	 * It is created on demand and hooked up as a listener on each group.
	 */
	private GroupNameValidator groupNameValidator;

	/**
	 * Default constructor
	 */
	public ViewGroupMgr() {
	}

	void setUp() {
		final GroupNameValidator nameValidator = getGroupNameValidator();
		final PropertyChangeSupport listeners = getPropertyListeners();
		for (final Iterator<Map.Entry<String, ViewGroup>> iterator =
				viewGroups.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry<String, ViewGroup> entry = iterator.next();
			final String name = entry.getKey();
			final ViewGroup group = entry.getValue();

			// Use the map key as the group name before the validator is
			// hooked up
			try {
				// The validator is not attached yet, so this setName cannot be vetoed or trigger
				// re-keying while the map is being iterated; changing the map here would break the
				// iterator.
				group.setName(name);
			}
			catch (final PropertyVetoException e) {
				// Ignore
			}
			group.setVetoableChangeListener(nameValidator);
			group.setPropertyListeners(listeners);
		}
	}

	/**
	 * Meant to be called prior to destroying this instance.
	 * The behavior of a ViewGroupMgr is undefined once this method is called
	 */
	void tearDown() {
		deleteAllGroups();
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		getPropertyListeners().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		if (propertyListeners == null) {
			return;
		}
		propertyListeners.removePropertyChangeListener(listener);
	}

	private PropertyChangeSupport getPropertyListeners() {
		if (propertyListeners == null) {
			propertyListeners = new PropertyChangeSupport(this);
		}
		return propertyListeners;
	}

	private void firePropertyChange(final PropertyChangeEvent evt) {
		if (propertyListeners == null) {
			return;
		}
		propertyListeners.firePropertyChange(evt);
	}

	/**
	 * @see #viewGroups
	 */
	public Map<String, ViewGroup> getViewGroups() {
		return viewGroups;
	}

	/**
	 * @see #viewGroups
	 */
	public void setViewGroups(final Map<String, ViewGroup> value) {
		deleteAllGroups();
		viewGroups = value;
	}

	/**
	 * Create a new group.
	 * THREAD: main
	 */
	public void createGroup(final String name) {
		try {
			final ViewGroup group = new ViewGroup();
			group.setVetoableChangeListener(getGroupNameValidator());
			group.setName(name);
			group.setPropertyListeners(getPropertyListeners());
			// setName ran before put, so the validator saw no existing entry under the old name
			// and did not move anything in the map.
			viewGroups.put(name, group);
			firePropertyChange(new PropertyChangeEvent(this,
					"new", null, name));
		}
		catch (final PropertyVetoException e) {
			// Ignore, simply don't create and add
		}
	}

	/**
	 * Delete a group from the manager.
	 * THREAD: main
	 */
	public void deleteGroup(final String name) {
		// Removing from the map before tearDown makes the group unreachable to the manager before
		// it is torn down.
		final ViewGroup group = viewGroups.remove(name);
		if (group == null) {
			return;
		}

		group.tearDown();
		firePropertyChange(new PropertyChangeEvent(this,
				"delete", name, null));
	}

	/**
	 * Refresh the group manager by removing all groups.
	 * THREAD: main
	 */
	private void deleteAllGroups() {
		for (final Iterator<ViewGroup> it = viewGroups.values().iterator();
				it.hasNext();) {
			final ViewGroup group = it.next();
			// tearDown nulls each group's listeners, so groups fire nothing after this; the single
			// "delete" event below uses null for both names to mean all groups.
			group.tearDown();
		}
		viewGroups.clear();
		firePropertyChange(new PropertyChangeEvent(this,
				"delete", null, null));
	}

	/**
	 * Activate a pane in all associated groups
	 * THREAD: any
	 */
	public void activateGroupMember(final IPane pane) {
		if (pane == null) {
			return;
		}

		// A pane whose properties are a PaneProp with grouping disabled never re-couples. Other
		// property types are always allowed.
		if ((pane.getProperties() instanceof PaneProp) &&
				!((PaneProp) pane.getProperties()).getEnableGroup()) {
			return;
		}

		for (final Iterator<ViewGroup> iterator = viewGroups.values().iterator();
				iterator.hasNext();) {
			final ViewGroup group = iterator.next();
			group.activateMember(pane, true);
		}
	}

	/**
	 * Decouple a pane from all associated groups
	 * THREAD: main
	 */
	public void decoupleGroupMember(final IPane pane) {
		if (pane == null) {
			return;
		}
		for (final Iterator<ViewGroup> iterator = viewGroups.values().iterator();
				iterator.hasNext();) {
			final ViewGroup group = iterator.next();
			group.couple(pane, false);
		}
	}

	/**
	 * Vetoable change listener used by the group manager to make sure view
	 * group names are unique.  When unique, the group is reassociated in the
	 * manager using the new name.  This class is also used as an input and
	 * cell editor validator.
	 */
	public class GroupNameValidator
	implements VetoableChangeListener, IInputValidator, ICellEditorValidator {
		/*
		 * @see VetoableChangeListener#vetoableChange
		 */
		public void vetoableChange(final PropertyChangeEvent evt)
		throws PropertyVetoException {
			if (!"name".equals(evt.getPropertyName())) {
				return;
			}

			final String value = (String) evt.getNewValue();
			final String error = isValid(value);
			if (error != null) {
				throw new PropertyVetoException(error, evt);
			}

			// Reassociate the group in the map under its new name
			final ViewGroup group = viewGroups.remove(evt.getOldValue());
			// A null group means the rename came from a group not yet in the map, as in
			// createGroup, so nothing is re-keyed and no event fires.
			if (group != null) {
				viewGroups.put(value, group);
				firePropertyChange(evt);
			}
		}

		/*
		 * @see IInputValidator#isValid
		 */
		public String isValid(final String value) {
			if ((value == null) || (value.length() == 0) ||
					(value.indexOf('<') >= 0) || (value.indexOf('>') >= 0)) {
				return "Group name cannot be empty, or contain '<' and '>'";
			}
			// An unchanged name also fails here, since it is already a key, so renaming a group to
			// its current name is vetoed.
			if (viewGroups.containsKey(value)) {
				return "Group name must be unique";
			}
			return null;
		}

		/*
		 * @see ICellEditorValidator#isValid
		 */
		public String isValid(final Object value) {
			if (value instanceof String) {
				return isValid((String) value);
			}
			return "Invalid value";
		}
	}

	public GroupNameValidator getGroupNameValidator() {
		if (groupNameValidator == null) {
			groupNameValidator = new GroupNameValidator();
		}
		return groupNameValidator;
	}
}
