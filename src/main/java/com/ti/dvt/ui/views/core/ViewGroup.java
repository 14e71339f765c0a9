package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.HashSet;
import java.util.Iterator;

/**
 * View group object.  Each group has a common name, and a list of views (by ID) that are
 * associated with the group.  The group will also actively process range change notifications
 * from views that are part of the group, so that it can activate other views within the same group.
 */
public class ViewGroup
{
	/**
	 * Name of the group.
	 */
	private String name = "";

	/**
	 * This field is a collection of IDs for all the views in the group.
	 */
	private HashSet<String> memberIDs = new HashSet<String>();

	/**
	 * This field manages the couple membership.  I.e. a view is "in the couple"
	 * if it is actively being responded to when changes happen in other views in the group.
	 */
	private HashSet<IPane> coupleSet = new HashSet<IPane>();

	/**
	 * Created lazily by getPaneListener(); one shared instance is registered on every coupled
	 * pane, so removing it from a pane undoes exactly the registration doCouple made.
	 */
	private PaneListener paneListener;

	/**
	 * This field is a property listener list.  It is notified of membership and couple changes
	 * in the group.
	 */
	private PropertyChangeSupport propertyListeners;

	/**
	 * This field is a vetoable listener.  It is currently used to support name changes.
	 */
	private VetoableChangeListener vetoableListener;

	/**
	 * In documentation to this class, a "view" and a "pane" are be synonymous.  The system always assumes
	 * a 1-to-1 mapping between a view and a pane, so they can be used interchangeably unless otherwise
	 * clarified.
	 */
	public ViewGroup() {
	}

	/**
	 * Meant to be called prior to destroying this instance.
	 * The behavior of a ViewGroup is undefined once this method is called
	 */
	void tearDown() {
		// Detaches the shared listener from every coupled pane, so no pane keeps forwarding range
		// changes into a group that is being destroyed.
		decoupleAll();
		vetoableListener = null;
		propertyListeners = null;
	}

	public void setPropertyListeners(PropertyChangeSupport listeners) {
		propertyListeners = listeners;
	}

	private void firePropertyChange(final PropertyChangeEvent evt) {
		if (propertyListeners == null) {
			return;
		}
		propertyListeners.firePropertyChange(evt);
	}

	void setVetoableChangeListener(final VetoableChangeListener vetoListener) {
		vetoableListener = vetoListener;
	}

	private void fireVetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
		if (vetoableListener == null) {
			return;
		}
		vetoableListener.vetoableChange(evt);
	}

	/**
	 * @see #name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see #name
	 */
	public void setName(final String value) throws PropertyVetoException {
		final String old = name;
		// The validator may throw here to veto; name is only assigned after it passes, so a vetoed
		// rename leaves the old name in place.
		fireVetoableChange(new PropertyChangeEvent(this, "name", old, value));
		name = value;
	}

	/**
	 * @see #memberIDs
	 */
	public void setMemberIDs(final HashSet<String> value) {
		// Panes coupled under the old ID set would otherwise keep their listener and stay coupled
		// to a group they no longer belong to.
		decoupleAll();
		memberIDs = value;
	}

	/**
	 * @see #memberIDs
	 */
	public HashSet<String> getMemberIDs() {
		return memberIDs;
	}

	/**
	 * Determine if the specified pane is in this group.
	 * THREAD: any
	 */
	public boolean isMember(final IPane pane) {
		if (pane == null) {
			return false;
		}
		return isMember(pane.getID());
	}

	/**
	 * Determine if the pane specified by id is in this group.
	 * THREAD: any
	 */
	public boolean isMember(final String id) {
		return memberIDs.contains(id);
	}

	/**
	 * Add a pane to this group.
	 * THREAD: main
	 */
	public void addMember(final IPane pane) {
		if (pane == null) {
			return;
		}
		final String id = pane.getID();
		// HashSet.add returns false for a duplicate ID, so re-adding an existing member neither
		// couples again nor fires a second "add" event.
		if (memberIDs.add(id)) {
			doCouple(pane, true);

			firePropertyChange(new PropertyChangeEvent(this,
					"add", null, id));
		}
	}

	/**
	 * Add a pane to this group via its id.
	 * THREAD: main
	 */
	public void addMember(final String id) {
		if (id == null) {
			return;
		}
		// Unlike the pane overload, this only records the ID; nothing is coupled until
		// activateMember is called with the pane.
		if (memberIDs.add(id)) {
			firePropertyChange(new PropertyChangeEvent(this,
					"add", null, id));
		}
	}

	/**
	 * Remove a pane from this group.
	 * THREAD: main
	 */
	public void removeMember(final IPane pane) {
		if (pane == null) {
			return;
		}
		final String id = pane.getID();
		if (memberIDs.remove(id)) {
			doCouple(pane, false);

			firePropertyChange(new PropertyChangeEvent(this,
					"remove", id, null));
		}
	}

	/**
	 * Can signal to stop receiving range change requests by calling with active false.
	 * THREAD: any
	 */
	public void activateMember(final IPane pane, final boolean active) {
		if (pane == null) {
			return;
		}
		final String id = pane.getID();
		// Non-members are ignored, so activation from the manager, which visits every group, only
		// couples a pane into groups that list its ID.
		if (memberIDs.contains(id)) {
			couple(pane, active);
		}
	}

	/**
	 * Determine if the pane is currently coupled.
	 * THREAD: any
	 */
	public boolean isCoupled(final IPane pane) {
		return coupleSet.contains(pane);
	}

	/**
	 * Add or remove pane as a couple.
	 * THREAD: main
	 */
	protected void couple(final IPane pane, final boolean enable) {
		if (pane == null) {
			return;
		}
		if (doCouple(pane, enable)) {
			Object oldValue = null;
			Object newValue = null;
			if (enable) {
				newValue = pane.getID();
			}
			else {
				oldValue = pane.getID();
			}
			firePropertyChange(new PropertyChangeEvent(this,
					COUPLE_ID, oldValue, newValue));
		}
	}

	/**
	 * Returns true if a pane is added or removed as a couple.
	 * THREAD: main
	 */
	private boolean doCouple(final IPane pane, final boolean enable) {
		boolean rc = false;
		if (enable) {
			if (coupleSet.add(pane)) {
				// First couple, register for range change
				pane.addRangeChangeListener(getPaneListener());
				rc = true;
			}
		}
		else {
			// The listener is removed even when the pane was not in the couple set, so a decouple
			// always leaves the pane unregistered.
			rc = coupleSet.remove(pane);

			// Remove range change regardless of return code
			pane.removeRangeChangeListener(getPaneListener());
		}
		return rc;
	}

	/**
	 * Decouple all panes.
	 * THREAD: main
	 */
	private void decoupleAll() {
		if (coupleSet.isEmpty()) {
			return;
		}

		final PaneListener listener = getPaneListener();
		for (final Iterator<IPane> iterator = coupleSet.iterator();
				iterator.hasNext();) {
			final IPane pane = iterator.next();
			pane.removeRangeChangeListener(listener);
		}
		// The set is cleared after the loop, not inside it, because removing during the for-each
		// iteration would break the iterator.
		coupleSet.clear();
	}

	private PaneListener getPaneListener() {
		if (paneListener == null) {
			paneListener = new PaneListener();
		}
		return paneListener;
	}

	/**
	 * Process pane range changes.  If received from one of the coupled members, forward to all
	 * other coupled members.
	 */
	private class PaneListener
	implements PropertyChangeListener {
		private volatile boolean ignore;
		public void propertyChange(final PropertyChangeEvent evt) {
			// Ignore listener re-entrances.  Should only occur if either
			// nested listener notifications, or multiple threads.  Both
			// should be avoided, but if they occur, have a safety net in place
			if (ignore) {
				return;
			}
			// Set before forwarding so that a coupled pane reacting to the forwarded event with
			// its own range change is not echoed back around the group.
			ignore = true;


			if (evt.getPropertyName().equals("rangeChange")) {
				// Forward to other participants in this couple
				for (final Iterator<IPane> iterator = coupleSet.iterator();
						iterator.hasNext();) {
					final IPane pane = iterator.next();
					// The pane that raised the change is skipped, so it is not told about its own
					// update.
					if (evt.getSource() != pane) {
						try {
							pane.rangeChangeNotified(evt);
						}
						catch (final Exception e) {
							// Safety net for responsiveness.  One failure shall not
							// keep other coupled members from updating.
						}
					}
				}
			}

			// Reached on every path because every exception from a pane is caught above; otherwise
			// the flag would stay set and silence the group for good.
			ignore = false;

		}
	}

	/**
	 * Appends the given suffix to the ID of every member view.
	 */
	public void appendViewIDs(final String append)
	{
		// IDs are copied out first because the set is cleared before the suffixed IDs are added
		// back. For example, with members {"a", "b"} and suffix "_1", the result is {"a_1",
		// "b_1"}.
		String[] oldIds = memberIDs.toArray(new String[memberIDs.size()]);
		memberIDs.clear();
		for (String oldId : oldIds)
			memberIDs.add(oldId + append);
	}

	public void appendViewID(String viewID, String append)
	{
		// The suffixed ID is added even when viewID was not a member.
		memberIDs.remove(viewID);
		memberIDs.add(viewID + append);
	}

	/**
	 * Id used by property listeners when responding to a couple/decouple request.
	 */
	static final String COUPLE_ID = "couple";

}
