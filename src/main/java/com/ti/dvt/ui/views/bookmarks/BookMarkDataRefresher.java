package com.ti.dvt.ui.views.bookmarks;

/**
 * Interface used for implementing a data refresh capability that is invoked
 * before jumping to a bookmark.
 * 
 */

public interface BookMarkDataRefresher {
	
    /** 
     * Implements a data refresh operation described by the Object supplied.
     * 
     * @param o Object describing the data to refresh (for example a record id field name)
     * @return True if data refresh succeeded, False otherwise
     */

    abstract boolean refresh(Object o);
    
}
