package com.ti.dvt.ui.views;

import com.ti.dvt.ui.DvtUIPlugin;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Entry point for creating, loading, saving and deleting view models and views. getDefault returns
 * the core implementation.
 */
public abstract class ViewManager
{
	/**
	 * @return default view provider service
	 */
	public static ViewManager getDefault()
	{
		return com.ti.dvt.ui.views.core.ViewManager.getDefault();
	}

	/**
	 * An convenience method which returns the shared image managed by View UI.
	 * For a complete list-out of shared images provided by View UI bundle, see
	 * <code>ISharedImages</code> and <code>ViewConstants</code>. Right
	 * now, this is just case-sensitive proxy implementation to
	 * <code>getSharedImage()</code>in
	 * 
	 * @see org.eclipse.ui.PlatformUI
	 * @see IViewConstants
	 * @see ISharedImages
	 * @see org.eclipse.ui.ISharedImages
	 */
	public static Image getSharedImage(String id)
	{
		// Looks up the image in the plugin's image registry by ID, using the IViewConstants image
		// keys.
		return DvtUIPlugin.getDefault().getImageRegistry().get(id);
	}

	/**
	 * An convenience method which returns the shared image descriptor managed
	 * by View UI. For a complete list-out of shared images provided by View UI
	 * bundle, see <code>ISharedImages</code> and <code>ViewConstants</code>.
	 * Right now, this is just case-sensitive proxy implementation to
	 * <code>getSharedImage()</code>in
	 * 
	 * @see org.eclipse.ui.PlatformUI
	 * @see IViewConstants
	 * @see ISharedImages
	 * @see org.eclipse.ui.ISharedImages
	 */
	public static ImageDescriptor getSharedImageDescriptor(String id)
	{
		// Returns the descriptor for the same registry key used by getSharedImage.
		return DvtUIPlugin.getDefault().getImageRegistry().getDescriptor(id);
	}

	/**
	 * Creates an empty model set
	 * 
	 * @return an empty model set
	 */
	public abstract IViewModel createModel();

	/**
	 * Loads the model set persisted at the given directory and returns it
	 * 
	 * @param errors
	 *            to add any errors occured during load such as exceptions
	 * @return the loaded view model
	 */
	public abstract IViewModel load(String category, String location,
			ClassLoader legacyLoader, boolean replace, boolean reload,
			ArrayList<Exception> errors);

	/**
	 * Saves the given model set
	 * 
	 * @param model
	 *            model set to be persisted
	 * @return true if the model set was saved
	 */
	public abstract boolean save(IViewModel model, String sourcesLocation,
			String targetLocation, boolean reload);

	/**
	 * @param window
	 *            window in which a view instance will open
	 * @return view id created for the view
	 */
	public abstract String createView(IViewModel model, String viewType,
			String title, IWorkbenchWindow window);

	/**
	 * Deletes a view instance with viewId in model set
	 * 
	 * @param model
	 * @param viewID
	 */
	public abstract void deleteView(IViewModel model, String viewID);

}
