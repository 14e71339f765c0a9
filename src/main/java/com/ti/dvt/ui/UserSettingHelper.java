/*
 * Singleton workbench, window and part listener that also holds static state shared by the DVT
 * views: the CPU context, the workspace and default directory paths, a pre-shutdown flag and a
 * list of closed views. The constructor defers listener registration to the UI thread via
 * asyncExec, so nothing is registered when getDefault first returns. After that, windowOpened and
 * windowClosed attach and detach the part listener per window, partVisible removes a view from the
 * closed list, and preShutdown sets the flag and clears the workspace directory. The static name
 * builders turn a view's ids and a page context into XML file names under a save directory.
 */
package com.ti.dvt.ui;

import com.ti.dvt.ui.views.core.PaneView;
import com.ti.util.File.FileUtil;
import com.ti.util.debug.ConsolePrinter;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/*
 * Listens to workbench, window and part events, builds the file names of saved view settings and manages the DVT workspace
 * and default directories under the plug-in state location.
 */
@SuppressWarnings("deprecation")
public class UserSettingHelper implements IWindowListener, IPartListener2, IWorkbenchListener {
    /**
     * Also assigned in the constructor so the deferred runnable can register this instance.
     */
    private static UserSettingHelper userSettingHelper = null;
    /**
     * Stored and returned as is by setCpuContext and getCpuContext.
     */
    private static String cpuContext = null;

    private static String dvtWorkspaceDirectory = null;
    /**
     * Turns true only when mkdirs creates the directory; if it already exists the flag stays false
     * and the path is rebuilt on each call.
     */
    private static boolean dvtWrkspcDirCreated = false; //ask only one time

    private static String dvtDefaultDirectory = null;
    private static boolean dvtDefaultDirCreated = false; //ask only one time

    /**
     * partVisible removes a view from this list when it becomes visible again.
     */
    private static ArrayList<PaneView> closedDvtViews = new ArrayList<PaneView>();

    /**
     * Singleton implementation of UserSettingHelper
     *
     */
    public static UserSettingHelper getDefault() {
        // The JVM initializes Nested once, on the first call here, so only one instance is created
        // even with concurrent first calls.
        return (Nested.userSettingHelper);
    }

    /*
     * Singleton implementation of UserSettingHelper
     */
    @SuppressWarnings("unused")
    private static class Nested {
        final static UserSettingHelper userSettingHelper = new UserSettingHelper();
    }

    /**
     * Constructor
     */
    private UserSettingHelper() {
        // Registration runs later on the UI thread and stops at the first null workbench, window
        // or part service; a runtime error there is printed, not thrown.
        userSettingHelper = this;        
        try {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    try {
                        if (PlatformUI.getWorkbench() == null)
                            return;
                        PlatformUI.getWorkbench().addWorkbenchListener(userSettingHelper);

                        if (PlatformUI.getWorkbench() == null)
                            return;
                        PlatformUI.getWorkbench().addWindowListener(userSettingHelper);

                        if (PlatformUI.getWorkbench() == null)
                            return;
                        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
                            return;
                        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService() == null)
                            return;
                        // Only the window active at that moment gets a part listener here; windows
                        // opened later get one through windowOpened.
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(userSettingHelper);

                    }
                    catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void windowActivated(IWorkbenchWindow window) {

    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        ConsolePrinter.print("---WorkbenchWindow closing");
        // Pairs with windowOpened, so a closed window keeps no reference to this listener.
        window.getPartService().removePartListener(userSettingHelper);
    }

    @SuppressWarnings("unused")
    @Override
    public void windowDeactivated(IWorkbenchWindow window) {

    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        ConsolePrinter.print("---WorkbenchWindow  Opening");
        window.getPartService().addPartListener(userSettingHelper);

    }

    /**
     * This method returns properties file name.
     */
    public static String getPropertiesFileName(PaneView paneview, String saveDirectory, String pageContext) {

        // The first pattern matches one backslash and the replacement yields a literal dot, so
        // "a\b/c" becomes "a.b.c" and the name is "<dir><viewId>=<secondaryId>==a.b.c.xml";
        // saveDirectory must already end with a separator.
        String pageContext2 = pageContext.replaceAll("\\\\", "\\.");
        pageContext2 = pageContext2.replaceAll("/", "\\.");
        // A null secondary id is concatenated as the text "null".
        String fileName = saveDirectory + paneview.getViewSite().getId() + "=" + paneview.getViewSite().getSecondaryId() + "==" + pageContext2 + ".xml";

        return (fileName);
    }

    /**
     * This method returns view default properties file name.
     */
    public static String getDefaultPropertiesFileName(String solutionName, PaneView paneview, String saveDirectory, String pageContext) {
        // Same as getPropertiesFileName but prefixed with the solution name; the view must have a
        // non-null secondary id, since new String(null) throws.
        String pageContext2 = pageContext.replaceAll("\\\\", "\\.");
        pageContext2 = pageContext2.replaceAll("/", "\\.");
        String secondaryID = new String(paneview.getViewSite().getSecondaryId());
        int tildaIndex = secondaryID.indexOf("~");
        // Cuts at the first "~" only when it is not the first character: "graph~3" becomes
        // "graph", "~3" is kept.
        if (tildaIndex > 0) {
            secondaryID = secondaryID.substring(0, tildaIndex);
        }

        String fileName = saveDirectory + solutionName + "=" + paneview.getViewSite().getId() + "=" + secondaryID + "==" + pageContext2 + ".xml";

        return (fileName);
    }

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {}

    @SuppressWarnings("unused")
    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {}

    @SuppressWarnings("unused")
    @Override
    public void partClosed(IWorkbenchPartReference partRef) {}

    @SuppressWarnings("unused")
    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {}

    @SuppressWarnings("unused")
    @Override
    public void partHidden(IWorkbenchPartReference partRef) {}

    @SuppressWarnings("unused")
    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {}

    @SuppressWarnings("unused")
    @Override
    public void partOpened(IWorkbenchPartReference partRef) {}

    /**
     * Part Listener interface
     */

    @SuppressWarnings("unused")
    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
        // Passing false does not create the part, so an uncreated view returns null and fails the
        // instanceof test.
        IWorkbenchPart part = partRef.getPart(false);
        if (part instanceof PaneView) {
            PaneView lastViewVisible = (PaneView) part;
            closedDvtViews.remove(lastViewVisible);
            ConsolePrinter.print("Showing View: " + lastViewVisible.getViewSite().getId() + ":" + lastViewVisible.getViewSite().getSecondaryId());

        }
    }

    public static void setCpuContext(String context) {
        cpuContext = context;
    }

    public static String getCpuContext() {
        return cpuContext;
    }

    @Override
    public void postShutdown(IWorkbench workbench) {
        ConsolePrinter.print("Post Shutdown");
    }

    private static boolean preShutdown = false;

    @Override
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        ConsolePrinter.print("---Pre Shutting down");
        // Set before the directory is cleared, so callers checking isPreShutdown see it for the
        // rest of shutdown; returning true lets shutdown proceed.
        preShutdown = true;
        // Calling the getter may itself create the workspace directory.
        if (getDvtWorkspaceDirectory() != null) {
            FileUtil.deleteChildren(getDvtWorkspaceDirectory());
        }

        return true;
    }

    public static boolean isPreShutdown() {
        return preShutdown;
    }

    /**
     * If needed, creates a workspace directory, under current plug-in state location directory, to save files inside. returns full path of the workspace
     * directory.
     * 
     * @return full path of the workspace directory
     */
    public static String getDvtWorkspaceDirectory() {
        // With state location "/s" the path is "/s/workspace/"; an empty state location gives a
        // path starting at the separator.
        if (!dvtWrkspcDirCreated) {
            dvtWorkspaceDirectory = DvtUIPlugin.getPluginStateLocation() + File.separator + "workspace" + File.separator;
            File dvtWrkspcDir = new File(dvtWorkspaceDirectory);
            if (!dvtWrkspcDir.exists()) {
                dvtWrkspcDirCreated = dvtWrkspcDir.mkdirs();
            }
        }
        return dvtWorkspaceDirectory;
    }

    /**
     * If needed; Creates the default directory, under current plug-in state location directory, to save files inside. returns full path of the default
     * directory.
     * 
     * @return full path of the default directory
     */
    public static String getDvtDefaultDirectory() {
        // Same scheme as the workspace directory, under "default"; the flag turns true only if
        // mkdirs succeeds.
        if (!dvtDefaultDirCreated) {
            dvtDefaultDirectory = DvtUIPlugin.getPluginStateLocation() + File.separator + "default" + File.separator;
            File dvtDefaultDir = new File(dvtDefaultDirectory);
            if (!dvtDefaultDir.exists()) {
                dvtDefaultDirCreated = dvtDefaultDir.mkdirs();
            }
        }
        return dvtDefaultDirectory;
    }

}
