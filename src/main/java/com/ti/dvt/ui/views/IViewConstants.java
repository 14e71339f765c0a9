package com.ti.dvt.ui.views;

/**
 * Constants for ui views
 * 
 * 
 */
public interface IViewConstants
{

	/**
	 * Container context menu id of new.
	 */
	public static final String NEW_ID = "new";

	/**
	 * Container context menu id of delete.
	 */
	public static final String DELETE_ID = "delete";
	
	/**
	 * Container context menu id of add.
	 */
	public static final String ADD_ID = "add";
	
	/**
	 * Container context menu id of remove.
	 */
	public static final String REMOVE_ID = "remove";
	
	/**
	 * ID of the name entry.
	 */
	public static final String NAME_ID = "name";
	
	/**
	 * The name field id of the new view page of the wizard dialog.
	 */
	public static final String NAME_FIELD_ID = "nameField";
	
	/**
	 * An image registry constant for the add image.
	 */
	public static final String ADD_IMAGE = "add";
	
	/**
	 * An image registry constant for the delete image.
	 */
	public static final String DELETE_IMAGE = "delete";

	/**
	 * An image registry constant for the delete all image.
	 */
	public static final String DELETE_ALL_IMAGE = "delete_all";

	/**
	 * An image registry constant for the remove image.
	 */
	public static final String REMOVE_IMAGE = "remove";

	/**
	 * An image registry constant for the remove all image.
	 */
	public static final String REMOVE_ALL_IMAGE = "remove_all";

	/**
	 * An image registry constant for the horizontal center align image.
	 */
	public static final String ALIGN_HORZ_CENTER_IMAGE = "align_horz_center";

	/**
	 * An image registry constant for the horizontal range align image.
	 */
	public static final String ALIGN_HORZ_RANGE_IMAGE = "align_horz_range";
	
	/**
	 * An image registry constant for the auto-fit image.
	 */
	public static final String AUTO_FIT_IMAGE = "auto_fit";

	/**
	 * An image registry constant for the check image.
	 */
	public static final String CHECK_IMAGE = "check";

	/**
	 * An image registry constant for the un-check image.
	 */
	public static final String UNCHECK_IMAGE = "uncheck";

	/**
	 * An image registry constant for the check in grey image.
	 */
	public static final String CHECK_GREY_IMAGE = "check_grey";

	/**
	 * An image registry constant for the find image.
	 */
	public static final String FIND_IMAGE = "find";

	/**
	 * An image registry constant for the search image.
	 */
	public static final String SEARCH_IMAGE = "search";

	/**
	 * An image registry constant for the filter image.
	 */
	public static final String FILTER_IMAGE = "filter";

	/**
	 * An image registry constant for the filter disabling image.
	 */
	public static final String FILTER_DISABLE_IMAGE = "filter_disable";

	/**
	 * An image registry constant for the freeze (suspend). When suspension is
	 * turned on, the display should fix the display range and freeze updates
	 * regarding the arrival of new data collection results.
	 */
	public static final String FREEZE_IMAGE = "suspend";

	/**
	 * An image registry constant for the next navigation image.
	 */
	public static final String NEXT_NAV_IMAGE = "next_nav";

	/**
	 * An image registry constant for the previous navigation image.
	 */
	public static final String PREVIOUS_NAV_IMAGE = "prev_nav";

	/**
	 * An image registry constant for the refresh image.
	 */
	public static final String REFRESH_IMAGE = "refresh";

	/**
	 * An image registry constant for the ASCEND image.
	 */
	public static final String SORT_ASCEND_IMAGE = "ascend";

	/**
	 * An image registry constant for the ASCEND dimmed image.
	 */
	public static final String SORT_ASCEND_DIM_IMAGE = "ascend_dim";

	/**
	 * An image registry constant for the DESCEND image.
	 */
	public static final String SORT_DESCEND_IMAGE = "descend";

	/**
	 * An image registry constant for the Show/Hide tool bar cycles detail image.
	 */
	public static final String TOGGLE_DETAIL_IMAGE = "toggledetail";

	/**
	 * An image registry constant for the Zoom In image.
	 */
	public static final String ZOOM_IN_IMAGE = "zoomin";

	/**
	 * An image registry constant for the Zoom Out image.
	 */
	public static final String ZOOM_OUT_IMAGE = "zoomout";
	
	/**
	 * An image registry constant for the Zoom options image.
	 */
	public static final String ZOOM_OPTIONS_IMAGE = "zoom_options";

	/**
	 * An image registry constant for spin forward image.
	 */
	public static final String SPIN_FORWARD_IMAGE = "spinForward";
	
	/**
	 * An image registry constant for spin backward image.
	 */
	public static final String SPIN_BACKWARD_IMAGE = "spinBackward";
	
	/**
	 * An image registry constant for move y axis to left side image.
	 */
	public static final String MOVE_LEFT_Y_AXIS_IMAGE = "arrow_left";
	
	/**
	 * An image registry constant for move y axis to right side image.
	 */
	public static final String MOVE_RIGHT_Y_AXIS_IMAGE = "arrow_right";
	
	/**
	 * An image registry constant for scroll lock image
	 */
	public static final String SCROLL_LOCK_IMAGE = "scroll_lock";
}
