/*
 * Plug-in activator that holds the shared instance, forces the DVT core plug-in to load, reads a
 * debug option that gates trace output, and fills the image registry by reflection over
 * IViewConstants. Unless the "scripting" system property is true, a nested perspective listener is
 * attached to every open workbench window in start and detached in stop; it hides DVT views that
 * still carry a default title whenever a perspective is activated or changed. The constructor must
 * run before start, because start, getImageDescriptor and getPluginStateLocation all go through
 * getDefault. earlyStartup only creates the UserSettingHelper singleton.
 */
package com.ti.dvt.ui;

import com.ti.dvt.core.Activator;
import com.ti.dvt.ui.preferences.ViewPrefInitializer;
import com.ti.dvt.ui.views.IViewConstants;
import com.ti.util.debug.ConsolePrinter;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DvtUIPlugin extends AbstractUIPlugin implements IStartup {

    // The shared instance
    private static DvtUIPlugin plugin;

    /**
     * Prefix and suffix for image paths, so an IViewConstants value "x" is loaded from
     * "icons/internal/x.gif".
     */
    private static final String iconDir = "icons/internal/"; //$NON-NLS-1$

    private static final String iconExt = ".gif"; //$NON-NLS-1$

    /**
     * Stays null in scripting mode; start and stop test it before touching the workbench.
     */
    private ZombiePerspectiveListener zombiePerspectiveListner = null;

    /**
     * Boolean.valueOf gives false for a missing property, so the listener is used unless
     * "scripting" is set to true.
     */
    private static boolean scripting = Boolean.valueOf(System.getProperty("scripting")).booleanValue();

    /**
     * The constructor
     */
    public DvtUIPlugin() {
        // Set first so that getDefault returns this instance once start runs.
        plugin = this;

        // Forces activation of DVT core plug-in
        Activator.getDefault();

        // With scripting on, no listener exists and no workbench windows are touched.
        if (!scripting) {
            zombiePerspectiveListner = new ZombiePerspectiveListener();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        ConsolePrinter.print("---DvtUIPlugin start");
        super.start(context);
        // symbolicName and debug must be set here before trace can print; a missing
        // "<symbolicName>/debug" option reads as false.
        symbolicName = getDefault().getBundle().getSymbolicName();
        debug = Boolean.valueOf(Platform.getDebugOption(symbolicName + "/debug")).booleanValue();
        // Attached only after super.start, so the workbench windows that are already open get the
        // listener and have their active page cleaned at once.
        if (zombiePerspectiveListner != null) {
            zombiePerspectiveListner.addPerspectiveListener();
        }
        ConsolePrinter.print("---DvtUIPlugin early startup");

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // After this, getDefault returns null, so getImageDescriptor would fail, and
        // getPluginStateLocation catches the resulting exception and returns "".
        super.stop(context);
        if (zombiePerspectiveListner != null) {
            zombiePerspectiveListner.removePerspectiveListener();
        }
        plugin = null;
    }

    /**
     * Written by start from the platform debug option.
     */
    public static boolean debug = false;

    /**
     * Empty until start runs.
     */
    private static String symbolicName = "";

    public static void trace(String message) {
        // Prints only when the platform runs in debug mode and the plug-in's own option is true,
        // as for example "[14:03:07:125]:[<symbolicName>]:message".
        if (Platform.inDebugMode() && debug) {
            System.out.println(MessageFormat.format("[{0,time,HH:mm:ss:SSS}]:[" + symbolicName + "]:{1}", new Date(),
                    message));
        }
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static DvtUIPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // Requires the plug-in to be constructed, since it reads the bundle through getDefault.
        return AbstractUIPlugin.imageDescriptorFromPlugin(getDefault().getBundle().getSymbolicName(), path);
    }

    /**
     * Create the image registry from the IViewConstants
     * 
     * @param reg the <code>ImageRegistry</code> passed in by <code>AbstractUIPlugin</code>.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Every public String field whose name ends in "_IMAGE" is registered under its own value
        // as key; a reflection error ends the loop silently, keeping the images already put.
        try {
            Field[] fields = IViewConstants.class.getFields();

            for (int i = 0; i < fields.length; i++) {
                if ((fields[i].getType() == String.class) && fields[i].getName().endsWith("_IMAGE")) {
                    // Passing null reads the static field value.
                    String value = fields[i].get(null).toString();
                    reg.put(value, getImageDescriptor(iconDir + value + iconExt));
                }
            }
        }
        catch (IllegalArgumentException e) {
        }
        catch (IllegalAccessException e) {
        }
        // Runs whether or not the reflection loop finished.
        ViewPrefInitializer.initIcon(getPreferenceStore());
    }

    public static String getPluginStateLocation() {
        try {
            // Returns "" instead of a path when the state location cannot be obtained.
            return getDefault().getStateLocation().toOSString();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (RuntimeException rEx) {
            rEx.printStackTrace();
        }
        return "";
    }

    /**
     * Inner class, so it can call the plug-in's trace method.
     */
    public class ZombiePerspectiveListener implements IPerspectiveListener {

        /*
         * Add PerspectiveListener to all opened workbench windows
         */
        @SuppressWarnings("unused")
        public void addPerspectiveListener() {
            // Covers only the windows open at this call; one opened later gets no listener from
            // here.
            final IWorkbench workbench = PlatformUI.getWorkbench();
            for (IWorkbenchWindow workbenchWindow : workbench.getWorkbenchWindows()) {
                workbenchWindow.addPerspectiveListener(this);

                // getActivePage() can be null for a window with no page, so such windows are skipped.
                final IWorkbenchPage activePage = workbenchWindow.getActivePage();
                if (activePage != null) {
                    closeZombieDVTViews(activePage);
                }
            }
        }

        /*
         * Remove PerspectiveListener from all opened workbench windows
         */
        @SuppressWarnings("unused")
        public void removePerspectiveListener() {
            final IWorkbench workbench = PlatformUI.getWorkbench();
            for (IWorkbenchWindow workbenchWindow : workbench.getWorkbenchWindows()) {
                workbenchWindow.removePerspectiveListener(this);
            }
        }

        /**
         * Both perspective events rerun the same cleanup on the page.
         */
        @SuppressWarnings("unused")
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor) {
            closeZombieDVTViews(page);
        }

        @SuppressWarnings("unused")
        public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor, String changeId) {
            closeZombieDVTViews(page);
        }

        /*
         * Hides DVT views of the page that still carry one of the default view titles.
         */
        public void closeZombieDVTViews(IWorkbenchPage page) {
            // A view is hidden only when its id contains ".dvt." and its title equals one of the
            // six titles exactly: id "x.dvt.y" titled "Line Graph" is hidden, while "Line Graph -
            // CPU" stays open.
            final IViewReference[] views = page.getViewReferences();

            for (int i = 0; i < views.length; i++) {
                String viewID = views[i].getId();
                if (viewID.contains(".dvt.")) {
                    String title = views[i].getTitle();

                    if (title.equals("Table") || title.equals("DVT Graph") || title.equals("Line Graph") || title.equals("Area Graph")
                            || title.equals("State Graph") || title.equals("Discrete Line Graph")) {
                        trace("-> Closing Zombie " + title + " view: " + viewID);
                        page.hideView(views[i]);
                    }
                }
            }

        }

    };

    /**
     * Creating the helper starts its deferred listener registration; any failure is printed so
     * that startup goes on.
     */
    @Override
    public void earlyStartup() {
        try {
            UserSettingHelper.getDefault();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
