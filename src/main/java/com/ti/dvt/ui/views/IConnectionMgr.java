package com.ti.dvt.ui.views;

import java.util.ArrayList;

/**
 * A connection manager contract
 *
 */
public interface IConnectionMgr
{

	/**
	 * Get all source connections.
	 * 
	 * @param targetDescription
	 * @return the source connection list
	 */
	ArrayList<? extends IConnection> getSourceConnections(
			Object targetDescription);

	/**
	 * Get all target connections.
	 * 
	 * @param targetDescription
	 * @return the target connection list
	 */
	ArrayList<? extends IConnection> getTargetConnections(
			Object targetDescription);

	/**
	 * @param sourceDescription
	 * @param targetDescription
	 * @return status code that specifies if it is possible to create a
	 *         connection between the symbols whose names are provided. In
	 *         particular, REJECT means that it is not possible to create a
	 *         connection between the symbols, ACCEPT means that it is possible
	 *         to create a connection between the symbols, and FAILURE means
	 *         that an error occurred so we could not verify if the connection
	 *         between the two symbols is possible.
	 */
	int canConnect(Object sourceDescription, Object targetDescription);

	/**
	 * @param sourceDescription
	 * @param targetDescription
	 *            connect a source symbol to a destination symbol
	 */
	IConnection connect(Object sourceDescription, Object targetDescription);

	/**
	 * @param sourceDescription
	 * @param targetDescription
	 *            disconnect a source symbol from a destination symbol
	 */
	void disconnect(Object sourceDescription, Object targetDescription);

	/**
	 * @param connection
	 * @param sourceDescription
	 *            reconnect the source of an existing connection
	 */
	void reconnectSource(IConnection connection, Object sourceDescription);

	/**
	 * @param connection
	 * @param targetDescription
	 *            reconnects the target of an existing connection
	 */
	void reconnectTarget(IConnection connection, Object targetDescription);

	/**
	 * @param sourceDescription
	 * @param targetDescription
	 *            reconnects the targets of existing connections
	 */
	void reconnectTargets(String sourceDescription, String targetDescription);
}
