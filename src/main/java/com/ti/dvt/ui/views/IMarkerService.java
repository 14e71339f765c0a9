package com.ti.dvt.ui.views;

/**
 * IMarkerService has two primary uses:
 * <ol>
 * <li>To allow un-known, external contributors set their marker related
 * settings.</li>
 * <li>To allow marker contributors to discover each other, for inter-marker
 * propagations. For example, a timeline slider panel and an overview
 * panel use this service to propagate the sync marks.</li>
 * </ol>
 * 
 * The two base marker types are {@link IMarkerContributor#BOOKMARK} and
 * {@link IMarkerContributor#MEASURE_MARK}
 */
public interface IMarkerService
{
	/**
	 * Looks up the contributor registered for a marker type, such as IMarkerContributor.BOOKMARK,
	 * so that contributors can find each other.
	 */
	public IMarkerContributor getMarkerContributor(Object markerType);

}
