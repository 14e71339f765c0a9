package com.ti.dvt.ui.views;

/**
 * Search contract used by a pane's find action. Callers set the input, direction, wrap and start
 * point first, and then call one of the find methods.
 */
public interface IFindService
{
	/**
	 * Find service accepts different types of input objects depending on the
	 * associated ViewInfo type. In general, only the input that is compatible
	 * with the ViewInfo type will be passed to its find service. For example,
	 * input object to data view find service is a key array object that matched
	 * records or rows. The details for each type can be found at the underlying
	 * request API.
	 */
	public void setInput(Object input);

	/**
	 * The feedback callback lets a long search report progress and stop early when canceled.
	 */
	public void setProgressFeedback(IProgressFeedback feedback);

	/**
	 * Set the search range to be forward (from startAt to end) or backward
	 * (from startAt to beginning)
	 */
	public boolean getForward();

	/**
	 * True searches from startAt toward the end, false searches from startAt toward the beginning.
	 */
	public void setForward(boolean v);

	/**
	 * This matched items limit tells the data provider the largest result set
	 * service can accept. The limit presumably is substantially smaller than
	 * the full data size and may even need to be requested on demand
	 */
	public int getMatchedItemsLimit();

	/**
	 * Caps how many matches the provider may return in one result set.
	 */
	public void setMatchedItemsLimit(int maxRecords);

	/**
	 * Returns the wrap flag set by setWrap.
	 */
	public boolean getWrap();

	/**
	 * Set search wrap property. If true the search will wrap around if it
	 * reaches either end of the search range
	 */
	public void setWrap(boolean v);

	/**
	 * Returns the index set by setStartAt, where the next search begins.
	 */
	public int getStartAt();

	/**
	 * Set the starting point in the value search range
	 */
	public void setStartAt(int index);

	/**
	 * Return the found item (integer) indices.
	 */
	public int[] getFoundItems();

	/**
	 * Post expression request to provider using findByExpression, the provider
	 * would expect one of the valid API interface
	 * {@link com.ti.dvt.model.IRequest}
	 * 
	 * return -1 if no match is found
	 */
	public int findByExpression(String text);

	/**
	 * Post field specific criteria to find index. The find implies the
	 * association between a value set that describes field values and an item.
	 * Subclass that deals with cases where items and value set are not
	 * structured need to override this method.
	 * 
	 * @param field
	 *            denotes the field index. field = -1 means
	 *            "match anywhere in any field in single field mode", The
	 *            definition of "match anywhere" depends on the mode of
	 *            GraphModel. In "multiple-field" mode, it maps to matching the
	 *            record id(if available) or the x value of the event. In
	 *            "single-field" mode, it maps to matching the index value of
	 *            sample
	 * @param value
	 *            denotes the value in search
	 * @param matchCase
	 *            denote if the search is case-sensitive
	 * @param matchWholeWord
	 *            denote if the search only matches the whole word
	 * @return -1 if no match is found
	 */
	public int findByField(int field, String value, boolean matchCase,
			boolean matchWholeWord);

	/**
	 * Return the index of the first occurrence distance before key was found in
	 * the search space. The expected API type is {@link IKeyRequest}
	 */
	public int findByField(int field, double value);

	/**
	 * @param fieldIndex
	 *            index of the field to search
	 * @param key
	 *            key value for matching
	 * @param flags
	 *            Return the location of the start of a match for searchKey
	 *            within the filedIndex field of dataArray. The search starts at
	 *            position startAt and can be performed forward or backward
	 *            depending upon the search forward flags. If wrap is true, the
	 *            search will continue until the beginning or end of the search
	 *            range is reached. If the cellLength is specified (not zero),
	 *            the search will start at startAt (or the beginning/end of the
	 *            search) and check each cell starting at that pixel and length
	 *            pixels wide for the target value. Cells will be individually
	 *            checked until the end of the searchSpace is reached. If a
	 *            cellBuffer is specified, it will be written with the found
	 *            cell(s). FindService implementations are responsible for
	 *            honoring the various combinations; if the searchKey is not
	 *            found, return 0. Note: dataArray and search key array are 0
	 *            based. Other arrays are 1 based for compatibility with
	 *            emulators and file systems.
	 */

	public int findByField(int fieldIndex, long key, int flags);

}
