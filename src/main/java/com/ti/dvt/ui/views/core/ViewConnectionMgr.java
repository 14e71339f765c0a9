package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IConnectionMgr;
import com.ti.dvt.ui.views.IDataModellFramework;
import com.ti.dvt.ui.views.IPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines connections from data sources to target view panes.
 * <p>
 * Uses the data modeling framework and view model to keep connections up to
 * date.
 */
public class ViewConnectionMgr implements IConnectionMgr {
	/**
	 * Connections are unique per source and target pair; connect returns the existing one instead
	 * of adding a duplicate.
	 */
	private ArrayList<ViewConnection> connections = new ArrayList<ViewConnection>();

	private ChangeListener propChangeListener;

	private IDataModellFramework dataModel;

	private ViewModel viewModel;

	/**
	 * Call when framework (model and view) is established.
	 */
	void setUp(IDataModellFramework dm, ViewModel vm) {
		// One listener is reused so it can be removed from the old models before being added to
		// new ones.
		if (propChangeListener == null) {
			propChangeListener = new ChangeListener();
		}

		if (dataModel != dm) {
			if (dataModel != null) {
				dataModel.removeConfigChangeListener(propChangeListener);
				dataModel.removePropertyChangeListener(propChangeListener);
			}
			dataModel = dm;
			if (dataModel != null) {
				dataModel.addPropertyChangeListener(propChangeListener);
				dataModel.addConfigChangeListener(propChangeListener);
			}
		}

		if (viewModel != vm) {
			if (viewModel != null) {
				viewModel.removePropertyChangeListener(propChangeListener);
			}
			viewModel = vm;

			// re-enable elements
			for (int i=0; i< connections.size(); i++) {
				ViewConnection conn = (ViewConnection) connections.get(i);
				activateTarget(conn.getSource(), conn.getTarget(), true);
			}

			// The listener is added only after reactivation, so that pass fires no view-model
			// events to it.
			if (viewModel != null) {
				viewModel.addPropertyChangeListener(propChangeListener);
			}
		}
	}

	/**
	 * Call when framework (model and view) is torn down (before new one is
	 * established).
	 */
	void tearDown() {
		if (dataModel != null) {
			dataModel.removeConfigChangeListener(propChangeListener);
			dataModel.removePropertyChangeListener(propChangeListener);
			dataModel = null;
		}

		if (viewModel != null) {
			viewModel.removePropertyChangeListener(propChangeListener);
			viewModel = null;
		}

		// Connections are dropped; a later setUp has nothing to reactivate unless setConnections
		// is called.
		connections.clear(); 
	}

	private void firePropertyChange(PropertyChangeEvent evt) {
		if (viewModel == null) {
			return;
		}
		viewModel.firePropertyChange(evt);
	}

	public ArrayList<ViewConnection> getConnections() { return connections; }
	/**
	 * The list is used as given, not copied; callers share it with this manager.
	 */
	public void setConnections(ArrayList<ViewConnection> conn) { connections = conn; }

	public int canConnect(Object source, Object target) {
		return queryConnect(source, target, null);
	}

	/**
	 * Returns the existing connection for a duplicate, the new or reconnected
	 * connection, or null if no connection can be made.
	 */
	public IConnection connect(Object source, Object target) {
		ArrayList<IConnection> result = new ArrayList<IConnection>(1);
		int rc = queryConnect(source, target, result);
		if (rc == 0) {
			// duplicate or not connectable
			return (result.size() > 0) ? result.get(0) : null;
		}
		if (rc == 1) {
			// can connect
			ViewConnection conn = new ViewConnection();
			conn.setSource(source);
			conn.setTarget(target);
			connections.add(conn);
			activateTarget(source, target, true);
			firePropertyChange(new PropertyChangeEvent(conn, "new", null, conn));
			return conn;
		} else if (rc == 2) {
			// needs to yield
			IConnection conn = (result.size() > 0) ? result.get(0) : null;
			if (conn != null) {
				reconnectSource(conn, source);
			}
			return conn;
		}
		return null;
	}

	/**
	 * First, check for an identical connection.
	 */
	private int queryConnect(Object source, Object target, ArrayList<IConnection> details) {
		if (details != null) details.clear(); 
		if (source == null || target == null) {
			return 0;
		}

		ArrayList<IConnection> targetList = new ArrayList<IConnection>();
		for (int i=connections.size(); --i>=0; ) {
			IConnection conn = (IConnection)connections.get(i);
			// Stored sources and targets must be non-null or this throws; connect only adds
			// non-null ones.
			boolean sourceMatch = conn.getSource().equals(source);
			boolean targetMatch = conn.getTarget().equals(target);
			if (sourceMatch && targetMatch) {
				// exact match
				if (details != null) details.add(conn);  // should contain only one element
				return 0;
			} else if (targetMatch) {
				// target connected to another source; the pane can choose to accept or reject on type check
				targetList.add(conn);
			}
		}

		// get source
		Object sourceInstance = getSourceInstance(source);

		IPane pane = getTargetInstance(target);
		if (pane == null) {
			// conn cannot stand by itself if target is bad
			return 0;
		}

		// the target pane decides whether it accepts the input,
		// possibly by yielding an existing connection
		int rc = pane.acceptInput(sourceInstance, targetList);
		if (rc == 2 && details != null) {
			// need to yield to targetList connection
			details.addAll(targetList);
		}
		return rc;
	}

	/**
	 * This removes the connection from source to target.
	 */
	public void disconnect(Object source, Object target) {
		for (int i=connections.size(); --i>=0; ) {
			ViewConnection conn = (ViewConnection)connections.get(i);
			if (conn.getSource().equals(source) && conn.getTarget().equals(target)) {
				connections.remove(i);
				activateTarget(source, target, false);
				firePropertyChange(new PropertyChangeEvent(conn, "delete", conn, null));
				// break instead of continue because connect ensures uniqueness of conns
				break;
			}
		}
	}

	/**
	 * This removes a connection from source.
	 */
	public void disconnectSource(Object source) {
		for (int i=connections.size(); --i>=0; ) {
			ViewConnection conn = (ViewConnection)connections.get(i);
			if (conn.getSource().equals(source)) {
				Object target = conn.getTarget();
				connections.remove(i);
				activateTarget(source, target, false);
				firePropertyChange(new PropertyChangeEvent(conn, "delete", conn, null));
				break;
			}
		}
	}

	/**
	 * This removes a connection to target.
	 */
	public void disconnectTarget(Object target) {
		for (int i=connections.size(); --i>=0; ) {
			ViewConnection conn = (ViewConnection)connections.get(i);
			if (conn.getTarget().equals(target)) {
				Object source= conn.getSource();
				connections.remove(i);
				activateTarget(source, target, false);
				firePropertyChange(new PropertyChangeEvent(conn, "delete", conn, null));
				break;
			}
		}
	}

	/**
	 * Change the source of a connection.
	 */
	public void reconnectSource(IConnection conn, Object newSource) {
		if (!(conn instanceof ViewConnection) || newSource == null) {
			return;
		}
		if (newSource.equals(conn.getSource())) {
			return;
		}

		Object oldSource = conn.getSource(); 
		((ViewConnection)conn).setSource(newSource);
		// Deactivation runs first, then activation, so the pane ends up with the new source as
		// input.
		activateTarget(oldSource, conn.getTarget(), false);
		activateTarget(newSource, conn.getTarget(), true);
		firePropertyChange(new PropertyChangeEvent(conn, "source", oldSource, newSource));
	}

	/**
	 * Change the target of a connection.
	 */
	public void reconnectTarget(IConnection conn, Object newTarget) {
		if (!(conn instanceof ViewConnection) || newTarget == null) return;
		if (newTarget.equals(conn.getTarget())) {
			return;
		}

		Object oldTarget = conn.getTarget();
		((ViewConnection)conn).setTarget(newTarget);
		activateTarget(conn.getSource(), oldTarget, false);
		activateTarget(conn.getSource(), newTarget, true);
		firePropertyChange(new PropertyChangeEvent(conn, "target", oldTarget, newTarget));
	}

	/**
	 * Get info about all targets for a source.
	 */
	public ArrayList<ViewConnection> getSourceConnections(Object source) {
		ArrayList<ViewConnection> result = new ArrayList<ViewConnection>();
		// connections can be null only after setConnections(null).
		if ((connections == null) || (source == null)) {
			return result;
		}

		for (int i=0; i<connections.size(); i++) {
			ViewConnection conn = (ViewConnection)connections.get(i);
			if (source.equals(conn.getSource())) {
				result.add(conn);
			}
		}

		return result;
	}

	/**
	 * Get info about all sources for a target.
	 */
	public ArrayList<ViewConnection> getTargetConnections(Object target) {
		ArrayList<ViewConnection> result = new ArrayList<ViewConnection>();
		if ((connections == null) || (target == null)) {
			return result;
		}

		for (int i=0; i<connections.size(); i++) {
			ViewConnection conn = (ViewConnection)connections.get(i);
			if (target.equals(conn.getTarget())) {
				result.add(conn);
			}
		}

		return result;
	}

	/**
	 * Enable or disable a pane that receives input from a source instance.
	 */
	void activateTarget(Object source, Object target, boolean activate) {
		IPane pane = getTargetInstance(target);
		if (pane == null) {
			return;
		}

		if (activate) {
			// if source is defined, try to get the associated instance and connect it
			// otherwise, find all instances associated with target and see which connect
			if (source != null) {
				// An unknown source name gives null input, which leaves the pane without data.
				pane.setInput(getSourceInstance(source));
			} else if (dataModel != null) {
				ArrayList<ViewConnection> list = getTargetConnections(pane.getID());
				for (int i=0; i<list.size(); i++) {
					Object src = ((ViewConnection)list.get(i)).getSource();
					pane.setInput(getSourceInstance(src));
				}
			}
		} else {
			// Deactivation clears the pane input regardless of which source it held.
			pane.setInput(null);
		}
	}

	private Object getSourceInstance(Object source) {
		if (source instanceof String) {
			// Requires a data model; called with none set, this throws a NullPointerException.
			return dataModel.findInstanceByName((String)source);
		}
		return null;
	}

	private IPane getTargetInstance(Object target) {
		IPane pane = null;
		if (target instanceof IPane) {
			pane = (IPane)target;
		} else if ((target instanceof String) && (viewModel != null)) {
			String id = (String)target;
			ViewInfo viewInfo = viewModel.getViewInfo(id);
			if (viewInfo != null) {
				PaneInfo paneInfo = viewInfo.getPaneInfo(id);
				if (paneInfo != null) {
					pane = paneInfo.getPane();
				}
			}
		}
		return pane;
	}

	/**
	 * Get the pane for the selected view.
	 */
	public IPane getViewPane(String viewID) {
		IPane pane = null;
		// Requires setUp with a view model; otherwise this throws a NullPointerException.
		ViewInfo viewInfo = viewModel.getViewInfo(viewID);
		if (viewInfo != null) {
			PaneInfo paneInfo = viewInfo.getPaneInfo(viewID);
			if (paneInfo != null) {
				return paneInfo.getPane(); 
			}
		}
		return pane;
	}

	class ChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			Object evtSource = evt.getSource();
			String propName = evt.getPropertyName();
			if (evtSource instanceof ViewModel) {
				if ("delete".equals(propName)) {
					// View model delete events carry the removed pane ID as the old value; a null
					// value removes connections to all panes no longer present.
					handleTargetChange((String)evt.getOldValue());
				}
			} else {
				delegateSourceChange(evt);
			}
		}
	}

	/**
	 * Handle changes in the data model: drop connections to removed sources and
	 * follow renamed sources.
	 */
	void delegateSourceChange(PropertyChangeEvent evt) {
		if (dataModel == null) {
			return;
		}

		Object evtSource = evt.getSource();
		String propName = evt.getPropertyName();
		if (dataModel.isConfigChange(evtSource, propName)) {
			// remove invalid sources, even if they were not active
			handleSourceChange();
		} else if (dataModel.isElementChange(evtSource, propName)) {
			if ("name".equals(propName)) {
				// preserve order
				ArrayList<ViewConnection> conns = getSourceConnections(evt.getOldValue());
				for (int i=0; i<conns.size(); i++) {
					ViewConnection conn = (ViewConnection)conns.get(i);
					conn.setSource(evt.getNewValue());
				}
			}
		}
	}

	/**
	 * Delete connections whose source no longer exists in the data model.
	 */
	void handleSourceChange() {
		if (dataModel == null) {
			return;
		}

		// The loop runs backward so removals do not shift indices still to be visited.
		for (int i = connections.size(); --i >= 0;) {
			ViewConnection conn = (ViewConnection) connections.get(i);
			if (getSourceInstance(conn.getSource()) == null) {
				connections.remove(i);
				activateTarget(conn.getSource(), conn.getTarget(), false);
				firePropertyChange(new PropertyChangeEvent(conn, "delete", conn, null));
			}
		}
	}

	/**
	 * Delete connections to the given target, or, if id is null, to all targets
	 * that no longer exist in the view model.
	 */
	void handleTargetChange(String id) {
		if ((viewModel == null) || (connections.size() == 0)) { return; }

		if (id != null) {
			for (int i = connections.size(); --i >= 0;) {
				ViewConnection conn = (ViewConnection) connections.get(i);
				if (id.equals(conn.getTarget())) {
					connections.remove(i);
					activateTarget(conn.getSource(), conn.getTarget(), false);
					firePropertyChange(new PropertyChangeEvent(conn, "delete", conn, null));
				}
			}
			return;
		}

		HashSet<String> temp = getPaneIDs();
		for (int i = connections.size(); --i >= 0;) {
			ViewConnection conn = (ViewConnection) connections.get(i);
			if (!temp.contains(conn.getTarget())) {
				connections.remove(i);
				activateTarget(conn.getSource(), conn.getTarget(), false);
				firePropertyChange(new PropertyChangeEvent(conn, "delete", conn, null));
			}
		}
	}

	/**
	 * @return allPaneIDs in viewModel
	 */
	private HashSet<String> getPaneIDs() {
		HashSet<String> ids = new HashSet<String>();

		Map<String, ViewInfo> map = viewModel.getViewInfoMap();
		Iterator<ViewInfo> iterator = map.values().iterator();
		while (iterator.hasNext()) {
			ViewInfo viewInfo = (ViewInfo) iterator.next();
			ArrayList<PaneInfo> paneInfoColl = viewInfo.getPaneInfoColl();
			for (int i = 0; i < paneInfoColl.size(); i++) {
				PaneInfo paneInfo = paneInfoColl.get(i);
				ids.add(paneInfo.getID());
			}
		}
		return ids;
	}

	public void reconnectTargets(String oldTarget, String newTarget) {
 
		// Targets are changed in place, not removed, so the for-each loop is not disturbed.
		for (ViewConnection viewConnection : connections) {
 
			// All connections to the old target move, each firing its own event.
			if (viewConnection.getTarget().equals(oldTarget)) {
				viewConnection.setTarget(newTarget);
				activateTarget(viewConnection.getSource(), oldTarget, false);
				activateTarget(viewConnection.getSource(), newTarget, true);
				firePropertyChange(new PropertyChangeEvent(viewConnection, "target",
						oldTarget, newTarget));
			}
		}
	}
}
