package com.ti.dvt.ui.views;

/**
 * A connection contract
 *
 */
public interface IConnection
{

	/**
	 * Get source symbol identifier
	 * 
	 * @return source symbol identifier, or null if the symbol does not exist
	 */
	Object getSource();

	/**
	 * Get destination symbol identifier
	 * 
	 * @return destination symbol identifier, or null if the symbol does not exist
	 */
	Object getTarget();

	/**
	 * Keys that name which end of a connection is being reconnected.
	 */
	public static final String RECONNECT_SOURCE_ID = "source";

	public static final String RECONNECT_TARGET_ID = "target";

}
