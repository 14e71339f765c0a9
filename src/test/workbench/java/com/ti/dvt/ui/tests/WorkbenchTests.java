/*
 * Runs an ordered series of checks against the live workbench once it has started. earlyStartup
 * hands runAll to a thread of its own, and check runs each test body, counts and prints a PASS or
 * FAIL line, and carries on after a failure. Test bodies reach widgets only through ui, which does
 * the work on the UI thread with syncExec and re-throws anything thrown there as an
 * AssertionError, while waitFor and settle give the views time to react. All checks share one view
 * model and its panes, so what one check leaves behind is what the next one sees, and many of them
 * set back what they changed. A log listener gathers ERROR statuses into loggedErrors, which
 * several checks compare before and after their steps, and drawing is judged from screen captures
 * through the pixel helpers at the end.
 */
package com.ti.dvt.ui.tests;

import com.ti.dvt.core.Activator;
import com.ti.dvt.datamodel.DataModelStartup;
import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.internal.GridRowMeta;
import com.ti.dvt.ui.preferences.ViewPrefConstants;
import com.ti.dvt.ui.preferences.ViewPrefPage;
import com.ti.dvt.ui.tabletree.TableTreeConfigViewer;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.bookmarks.BookMarkContributor;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewConstants;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.BarProp;
import com.ti.dvt.ui.views.core.DVTGraphProperty;
import com.ti.dvt.ui.views.core.ExtensionUtil;
import com.ti.dvt.ui.views.core.FilterAction;
import com.ti.dvt.ui.views.core.FindAction;
import com.ti.dvt.ui.views.core.FindInfo;
import com.ti.dvt.ui.views.core.GraphPane;
import com.ti.dvt.ui.views.core.GraphProp;
import com.ti.dvt.ui.views.core.IndicatorProp;
import com.ti.dvt.ui.views.core.LineBaseProp;
import com.ti.dvt.ui.views.core.LineProp;
import com.ti.dvt.ui.views.core.OpenViewAction;
import com.ti.dvt.ui.views.core.StateProp;
import com.ti.dvt.ui.views.core.TablePane;
import com.ti.dvt.ui.views.core.TableProp;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.PaneProvider;
import com.ti.dvt.ui.views.core.Range;
import com.ti.dvt.ui.views.core.ViewConnectionMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs the checks that need the running workbench, prints "N passed, N failed" and closes the workbench.
 */
public class WorkbenchTests implements IStartup {
    /**
     * Tallies for the summary line; only the dvt-workbench-tests thread changes them, through
     * check and through the catch in earlyStartup.
     */
    private int passed, failed;
    /**
     * ERROR statuses from the platform log, added by the listener that runAll registers, possibly
     * from another thread while the test thread reads the size, hence a list safe for concurrent
     * use. Checks note its size before their steps and require it unchanged afterwards; one check
     * requires it empty.
     */
    final List<IStatus> loggedErrors = new CopyOnWriteArrayList<IStatus>();

    /**
     * Called by the workbench once it has started, as an IStartup. The checks block on the UI
     * thread again and again, so they run on a thread of their own; when they end, the totals are
     * printed and the workbench is closed, which ends the run.
     */
    public void earlyStartup() {
        new Thread(() -> {
            try {
                runAll();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                // Reached only when something outside check throws, such as the wait for the view
                // model timing out; the remaining checks are then skipped and the break counts as
                // one failure.
                failed++;
            }
            System.out.println("\n" + passed + " passed, " + failed + " failed");
            Display display = PlatformUI.getWorkbench().getDisplay();
            // Closing must happen on the UI thread; asyncExec queues it there without this thread
            // waiting for the close to finish.
            display.asyncExec(() -> PlatformUI.getWorkbench().close());
        }, "dvt-workbench-tests").start();
    }

    /**
     * Runs one test body and records the outcome. Catching Throwable, not only AssertionError,
     * means an exception or error in one body still lets the next check run. The stack trace goes
     * to System.out so that it lands right after its FAIL line.
     */
    void check(String name, Runnable test) {
        try {
            test.run();
            passed++;
            System.out.println("\nPASS " + name);
        } catch (Throwable t) {
            failed++;
            System.out.println("\nFAIL " + name + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    /**
     * Runs work on the UI thread with syncExec, which blocks the caller until the work is done,
     * and gives back its result. The result and any throwable cross threads through
     * AtomicReferences because the lambda can only capture effectively final variables. Whatever
     * the work throws, exception or assertion, is re-thrown here wrapped in an AssertionError, so
     * check counts it as a failure of the calling check. Work that returns null gives null.
     */
    static <T> T ui(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                result.set(work.call());
            } catch (Throwable t) {
                error.set(t);
            }
        });
        // The error is only looked at after syncExec has returned, so the work has finished by
        // then, one way or the other.
        if (error.get() != null)
            throw new AssertionError(error.get());
        return result.get();
    }

    /** Maximises or restores the pane's view, and lets it redraw. */
    static void partState(IPane pane, int state) {
        ui(() -> {
            IWorkbenchPage page = pane.getViewPart().getSite().getPage();
            // setPartState takes the view's reference, looked up on the page that holds the view;
            // the checks pass STATE_MAXIMIZED or STATE_RESTORED.
            page.setPartState(page.getReference(pane.getViewPart()), state);
            return null;
        });
        // Nothing signals when the relayout after a state change has been drawn, so the pause
        // gives it time before pixels are read.
        settle();
    }

    /** Gives the views time to redraw after a change, where nothing can be waited for. */
    static void settle() {
        // A fixed 1.5 s park of the calling thread. It is only ever called outside ui, so the UI
        // thread stays free to lay out and paint in the meantime; parked inside ui it would hold
        // back the very redraw it waits for.
        java.util.concurrent.locks.LockSupport.parkNanos(1500000000L);
    }

    /**
     * Throws an AssertionError with the message when the condition is false; callers build the
     * message from the values they saw, so the FAIL line shows them.
     */
    static void assertTrue(String what, boolean condition) {
        if (!condition)
            throw new AssertionError(what);
    }

    /**
     * Polls value every 200 ms for up to 60 s and returns the first result that is neither null
     * nor Boolean.FALSE. A caller can therefore wait for a condition, where true ends the wait, or
     * for an object to appear, such as a dialog's Shell. An exception from value is not retried
     * but propagates at once. A condition that holds after 1 s ends the wait after about six
     * polls; one that never holds ends in an AssertionError naming what was awaited.
     */
    static <T> T waitFor(String what, Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            Thread.sleep(200);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Finds the model's first view whose id begins with the view type and a colon, then asks the
     * connection manager for its pane. The colon makes the type match whole, so "line" only
     * matches ids of the form com.ti.dvt.ui.views.line:. A model with no such view fails the
     * calling check; getViewPane's result is returned as it comes.
     */
    static IPane pane(IViewModel model, String type) {
        for (String id : model.getViewIDs())
            if (id.startsWith("com.ti.dvt.ui.views." + type + ":"))
                return ((ViewConnectionMgr) model.getConnectionMgr()).getViewPane(id);
        throw new AssertionError("no " + type + " view");
    }

    /**
     * Counts the items of the pane's Table on the UI thread, since SWT widgets may only be read
     * there. The control must be a Table at that moment: in tree mode the cast fails, which is why
     * callers check the control's type first wherever the view may be a tree.
     */
    static int tableRows(IPane table) {
        return ui(() -> ((Table) table.getControl()).getItemCount());
    }

    /**
     * Runs every check in a fixed order on the view model that DataModelStartup builds; each check
     * works on the panes as the checks before it left them.
     */
    private void runAll() throws Exception {
        // Registered before any check and never removed, so errors logged at any point of the run
        // are gathered; warnings and lower severities are left out.
        Platform.addLogListener((status, plugin) -> {
            if (status.getSeverity() == IStatus.ERROR)
                loggedErrors.add(status);
        });
        check("start-up: the plug-in, its stand-ins and the registrations", () -> {
            assertTrue("plug-in started", DvtUIPlugin.getDefault() != null && Activator.getDefault() != null);
            // Creates the objects named by the class attribute of the extensions to
            // com.ti.dvt.ui's paneProviders point; at least one of them must be a PaneProvider.
            assertTrue("PaneProvider through paneProviders", ExtensionUtil.createExtensions("com.ti.dvt.ui",
                    "paneProviders", "class").stream().anyMatch(p -> p instanceof PaneProvider));
            // Only the first element of each row is used; each id is looked up in the workbench's
            // view registry as com.ti.dvt.ui.views.<type>.
            for (String[] view : new String[][] { { "table" }, { "line" }, { "bar" }, { "area" }, { "state" },
                    { "discrete" }, { "dvtgraph" } })
                assertTrue(view[0] + " view registered", PlatformUI.getWorkbench().getViewRegistry()
                        .find("com.ti.dvt.ui.views." + view[0]) != null);
            assertTrue("shared image", ViewManager.getSharedImage(IViewConstants.FIND_IMAGE) != null);
        });
        // getModel gives null until the model is ready, and waitFor treats null as not yet. This
        // wait is outside check, so a timeout ends runAll and earlyStartup counts one failure.
        final IViewModel model = waitFor("the view model", DataModelStartup::getModel);
        // One check per view type, so each view's failure is reported on its own; the lambda can
        // capture type because an enhanced for variable is effectively final.
        for (String type : new String[] { "table", "line", "bar", "area", "state", "discrete", "dvtgraph" }) {
            check(type + " view shows the sample's records", () -> {
                IPane pane = pane(model, type);
                assertTrue("pane created", pane != null);
                // The pane is ready once its input is a data decorator and its provider reports
                // the 40 records the checks expect from the sample; while the input is not yet a
                // decorator, && keeps the count from being asked for.
                waitUnchecked("records of " + type, () -> pane.getInput() instanceof IDataDecorator
                        && pane.getDataProvider().getItemCount(pane.getInput()) == 40);
                // Beyond the count, the table must show all 40 records as rows, and graphs with an
                // X range must have ranged over at least 215 to 9827, values the check expects the
                // sample's X field to reach.
                if (type.equals("table"))
                    waitUnchecked("table rows", () -> tableRows(pane) == 40);
                else if (pane.getProperties() instanceof LineBaseProp) {
                    Range x = ((LineBaseProp) pane.getProperties()).getXRange();
                    waitUnchecked("x range over the records", () -> x.getStart() <= 215 && x.getEnd() >= 9827);
                }
            });
        }
        check("view actions stand once on a view's tool bar, and views join a group through its menu", () -> {
            IPane pane = pane(model, "line");
            IToolBarManager bar = ui(() -> pane.getViewPart().getViewSite().getActionBars().getToolBarManager());
            assertTrue("freeze action", ui(() -> bar.find("com.ti.dvt.ui.view.FreezeUpdateAction") != null));
            for (String id : new String[] { "com.ti.dvt.ui.view.MeasureMarkMode", "com.ti.dvt.ui.view.BookMarkMode",
                    "com.ti.dvt.ui.view.ViewGroupToggleAction" })
                assertTrue(id + " once", ui(() -> Arrays.stream(bar.getItems()).filter(i -> id.equals(i.getId())).count()) == 1);
            // The group manager is only reached through the concrete ViewModel class.
            com.ti.dvt.ui.views.core.ViewGroupMgr groups = ((com.ti.dvt.ui.views.core.ViewModel) model).getViewGroupMgr();
            ui(() -> {
                groups.createGroup("G1");
                for (String type : new String[] { "line", "area" }) {
                    IAction join = ((ActionContributionItem) pane(model, type).getViewPart().getViewSite().getActionBars()
                            .getMenuManager().find("com.ti.dvt.ui.view.ViewGroupAction")).getAction();
                    List<MenuItem> items = new ArrayList<MenuItem>();
                    // The action's menu creator builds the group menu under a fresh pop-up menu on
                    // the active shell; collect sends it SWT.Show so entries filled in on showing
                    // are there, and gathers every item, submenus included.
                    collect(join.getMenuCreator().getMenu(new Menu(Display.getCurrent().getActiveShell(), SWT.POP_UP)), items);
                    // get() throws when no item reads G1, which ui turns into this check's
                    // failure.
                    MenuItem g1 = items.stream().filter(i -> i.getText().equals("G1")).findFirst().get();
                    // The item is selected before the Selection event, as a click would leave it,
                    // so a listener that reads the item's selection sees it on.
                    g1.setSelection(true);
                    g1.notifyListeners(SWT.Selection, new Event());
                }
                return null;
            });
            assertTrue("joined", groups.getViewGroups().get("G1").isMember(pane)
                    && groups.getViewGroups().get("G1").isMember(pane(model, "area")));
            // Both ranges are read on this thread at each poll of the wait; only the line view is
            // zoomed, and the area view is expected to follow through the group.
            Range x = ((LineBaseProp) pane.getProperties()).getXRange();
            Range other = ((LineBaseProp) pane(model, "area").getProperties()).getXRange();
            IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
            // The extent before zooming, used by both conditions of the wait below.
            double extent = x.getExtent();
            ui(() -> {
                // The zoom command's handler acts on the active part, so the line view is
                // activated first, in the same UI call.
                pane.getViewPart().getSite().getPage().activate(pane.getViewPart());
                return handlers.executeCommand("org.eclipse.gef.zoom_in", null);
            });
            // The line's extent must shrink, and the area's must equal it to within a millionth of
            // the old extent: with an extent of 10000, the two may differ by at most 0.01.
            waitUnchecked("the other member follows the zoom", () -> x.getExtent() < extent
                    && Math.abs(other.getExtent() - x.getExtent()) < 1e-6 * extent);
            // Zoomed back out and the group deleted, so later checks find the line and area views
            // ungrouped; the zoom out is not waited for.
            ui(() -> {
                handlers.executeCommand("org.eclipse.gef.zoom_out", null);
                groups.deleteGroup("G1");
                return null;
            });
        });
        check("a filter expression runs through the decorator", () -> {
            IPane table = pane(model, "table");
            FilterAction filter = ui(() -> new FilterAction(table));
            ui(() -> {
                table.getViewPart().getSite().getPage().activate(table.getViewPart());
                // The expression keeps the records whose Channel is DMA and whose Value is above
                // 10; the wait below expects three of them in the sample.
                filter.runFilter("Channel == \"DMA\" && Value > 10");
                return null;
            });
            waitUnchecked("filtered rows", () -> tableRows(table) == 3);
            // rowsInViewMatch reads widgets, so each poll runs it through ui; the Boolean it
            // returns ends the wait once true.
            waitUnchecked("the rows in view are the decorator's records", () -> ui(() -> rowsInViewMatch(table)));
            ui(() -> {
                // A null expression clears the filter, and the wait below requires all 40 rows
                // back, so later checks see the whole table.
                filter.runFilter(null);
                return null;
            });
            waitUnchecked("all rows back", () -> tableRows(table) == 40);
        });
        check("find runs through the find service", () -> {
            IPane table = pane(model, "table");
            // FindInfo belongs to the table's properties, so the find writes its result to the
            // same object that the wait polls.
            FindInfo info = ((PaneProp) table.getProperties()).getFindInfo();
            info.setExpression("State == \"Wait\" && Count > 800");
            // -1 is not a row, so the wait for row 18 can only be met once runFind stores a
            // result.
            info.setFoundAt(-1);
            FindAction find = ui(() -> new FindAction());
            ui(() -> {
                find.setPane(table);
                find.runFind(info, null, false);
                return null;
            });
            // foundAt is the index of the row found; the expression's first match is expected at
            // row 18.
            waitUnchecked("found", () -> info.getFoundAt() == 18);
        });
        check("a saved model loads back with its views and properties", () -> {
            try {
                // A fresh temporary directory, so the files checked below can only be the ones
                // this save wrote.
                File dir = Files.createTempDirectory("dvt-model").toFile();
                // The Properties view reads each pane's descriptors, which fills their collection fields.
                for (String type : new String[] { "line", "area", "state", "discrete", "dvtgraph" })
                    ui(() -> ((org.eclipse.ui.views.properties.IPropertySource) pane(model, type).getProperties())
                            .getPropertyDescriptors());
                // save writes the model as saved.vmd and saved.vml in the directory, both of which
                // are checked next.
                assertTrue("saved", ViewManager.getDefault().save(model, dir.getPath(), "saved", false));
                assertTrue("files", new File(dir, "saved.vmd").isFile() && new File(dir, "saved.vml").isFile());
                ArrayList<Exception> errors = new ArrayList<Exception>();
                // load reports problems in errors rather than throwing, so the list must be empty
                // as well as the result non-null.
                IViewModel loaded = ui(() -> ViewManager.getDefault().load(dir.getPath(), "saved", null, true, false, errors));
                assertTrue("loaded without errors " + errors, loaded != null && errors.isEmpty());
                // Arrays.equals also requires the ids in the same order.
                assertTrue("same views", Arrays.equals(loaded.getViewIDs(), model.getViewIDs()));
                String line = Arrays.stream(loaded.getViewIDs()).filter(id -> id.contains(".line:")).findFirst().get();
                // The loaded model's own description of the line view, not the running pane, must
                // keep the X field; getPaneInfo(0) is its first page.
                LineBaseProp prop = (LineBaseProp) loaded.getViewInfo(line).getPaneInfo(0).getProperties();
                assertTrue("x field kept", "Time".equals(prop.getXFieldName()));
                // With the first loaded model set up on the running data model, loading the same
                // files again must give a name with ~0 added, as the next assertion requires.
                loaded.setUp(DataModelStartup.getDataModel());
                IViewModel again = ui(() -> ViewManager.getDefault().load(dir.getPath(), "saved", null, true, false, errors));
                assertTrue("reload named ~N: " + again.getName(), again.getName().equals("saved~0"));
                loaded.tearDown();
            } catch (java.io.IOException e) {
                // createTempDirectory throws IOException, which a Runnable can't; wrapping it
                // keeps it a failure of this check.
                throw new AssertionError(e);
            }
        });
        check("the table's find, filter, copy and end keys have their handlers", () -> {
            IPane table = pane(model, "table");
            ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
            ui(() -> {
                // Handlers are chosen for the active part, so isHandled is asked while the table's
                // view is active.
                table.getViewPart().getSite().getPage().activate(table.getViewPart());
                return null;
            });
            for (String id : new String[] { "org.eclipse.ui.edit.findReplace", "com.ti.dvt.ui.view.filter",
                    "com.ti.dvt.ui.view.copy", "com.ti.dvt.ui.view.end" })
                assertTrue(id + " handled", ui(() -> commands.getCommand(id).isHandled()));
        });
        check("a case-sensitive find with a bit mask searches", () -> {
            IPane table = pane(model, "table");
            FindInfo info = ((PaneProp) table.getProperties()).getFindInfo();
            info.setFindDetails(new FindInfo.FindDetails(4, "3", true, true, "0x3"));
            // foundAt starts at -1, no row, so only a new result can meet the wait for row 1.
            info.setFoundAt(-1);
            FindAction find = ui(() -> new FindAction());
            ui(() -> {
                ((Table) table.getControl()).deselectAll();
                find.setPane(table);
                find.runFind(info, null, false);
                return null;
            });
            waitUnchecked("found", () -> info.getFoundAt() == 1);
            // The mask is hex, with or without "0x", as the dialog's label says.
            info.setFindDetails(new FindInfo.FindDetails(4, "16", true, true, "10"));
            // Reset to -2, outside the 0 to 2 that the wait accepts, so the 1 left by the first
            // search can't meet the wait on its own.
            info.setFoundAt(-2);
            ui(() -> {
                ((Table) table.getControl()).deselectAll();
                find.runFind(info, null, false);
                return null;
            });
            waitUnchecked("found with a hex mask", () -> info.getFoundAt() >= 0 && info.getFoundAt() <= 2);
            // Clearing the details leaves the table's FindInfo without this mask for later finds.
            info.setFindDetails(null);
        });
        check("the bar graph's row modes step through the rows", () -> {
            IPane bars = pane(model, "bar");
            BarProp prop = (BarProp) bars.getProperties();
            ui(() -> {
                // One Row is set first; in this mode the tool bar must hold the row text box,
                // which the next lines look for.
                prop.setPropertyValue("barDisplayType", "One Row");
                return null;
            });
            IToolBarManager bar = ui(() -> bars.getViewPart().getViewSite().getActionBars().getToolBarManager());
            assertTrue("row text box", ui(() -> bar.find("com.ti.dvt.ui.textContributionItem") != null));
            // Multiple Rows: the auto range spans the rows whose Time is the one entered, here row 22 (Value 19.46).
            ui(() -> {
                bars.getViewPart().getSite().getPage().activate(bars.getViewPart());
                prop.setPropertyValue("barDisplayType", "Multiple Rows");
                prop.setXFieldName("Time");
                // The number of bars has no id known here, so its descriptor is found by display
                // name and set through setPropertyValue with that descriptor's id, as the
                // Properties view does.
                for (org.eclipse.ui.views.properties.IPropertyDescriptor d : prop.getPropertyDescriptors())
                    if ("Number of bars".equals(d.getDisplayName()))
                        prop.setPropertyValue(d.getId(), "1");
                prop.getValueProps().get(0).setFieldName("Value");
                prop.getDefaultRange().setAuto(true);
                // The view site's tool bar wraps each item in a SubContributionItem; getInnerItem
                // reaches the text box itself.
                com.ti.dvt.ui.internal.TextContributionItem box = (com.ti.dvt.ui.internal.TextContributionItem)
                        ((org.eclipse.jface.action.SubContributionItem) bar.find("com.ti.dvt.ui.textContributionItem")).getInnerItem();
                box.getControl().setText("5834");
                // DefaultSelection is the event Enter sends from a text field, which submits the
                // typed row time 5834.
                box.getControl().notifyListeners(SWT.DefaultSelection, new Event());
                return null;
            });
            // With auto range on, the end must lie a little above 19.46 and below 21.
            waitUnchecked("the range ends just past the matching row's value", () -> prop.getDefaultRange().getEnd() > 19.46
                    && prop.getDefaultRange().getEnd() < 21);
            ui(() -> {
                // The bar view is set back to All Rows once the range has been seen.
                prop.setPropertyValue("barDisplayType", "All Rows");
                return null;
            });
        });
        check("the DVT graph discovers the channels of the key field", () -> {
            DVTGraphProperty prop = (DVTGraphProperty) pane(model, "dvtgraph").getProperties();
            // Channels are discovered from the records, so their count is awaited; three are
            // expected from the sample's key field.
            waitUnchecked("three channels", () -> prop.getChannelProperties().size() == 3);
            // The field index each channel draws; every one must be 3, the index the message names
            // as the State field.
            List<Integer> fields = prop.getChannelProperties().stream().map(c -> c.getChannelFieldIndex(prop)).toList();
            assertTrue("channels draw the State field: " + fields, fields.stream().allMatch(f -> f == 3));
        });
        check("the fields drawn up the Y axis title the Y axis", () -> {
            // A LineProp made here, with no pane, shows that setting the fields alone titles the
            // axes of the first axes set.
            LineProp line = new LineProp();
            line.setXFieldName("Time");
            line.setYFieldName("Value");
            assertTrue("y title", "Value".equals(((com.ti.dvt.ui.views.core.AxesProp) line.getAxesProps().get(0)).getYAxis().getTitle()));
            assertTrue("x title", "Time".equals(((com.ti.dvt.ui.views.core.AxesProp) line.getAxesProps().get(0)).getXAxis().getTitle()));
            // A state graph titles its Y axis with its label field rather than a value field.
            StateProp state = new StateProp();
            state.setXFieldName("Time");
            state.setLabelFieldName("State");
            assertTrue("state y title", "State".equals(((com.ti.dvt.ui.views.core.AxesProp) state.getAxesProps().get(0)).getYAxis().getTitle()));
            assertTrue("state x title", "Time".equals(((com.ti.dvt.ui.views.core.AxesProp) state.getAxesProps().get(0)).getXAxis().getTitle()));
        });
        check("a Block cell opens BlockDialog on its bytes", () -> {
            TablePane table = (TablePane) pane(model, "table");
            TableViewer viewer = table.getTableViewer();
            ui(() -> {
                // Row 0 is brought into view so that its cell has on-screen bounds to click.
                viewer.getTable().showItem(viewer.getTable().getItem(0));
                return null;
            });
            // getTopIndex is widget state, so each poll reads it through ui.
            waitUnchecked("row 0 in view", () -> ui(() -> viewer.getTable().getTopIndex() == 0));
            int column = ui(() -> {
                int c = 0;
                // Finds the Payload column by header text; startsWith allows more text after the
                // field name. With no such column, getColumn throws once c passes the last index,
                // which fails the check.
                while (!viewer.getTable().getColumn(c).getText().startsWith("Payload"))
                    c++;
                Object row = viewer.getTable().getItem(0).getData();
                // canModify is asked with row 0's data and the property name Payload, as the
                // viewer asks before it starts an edit.
                assertTrue("Block field editable", viewer.getCellModifier().canModify(row, "Payload"));
                // A button 1 mouse-down 2 px inside the cell's top left corner, sent straight to
                // the table, is what starts the cell editor here.
                Rectangle cell = viewer.getTable().getItem(0).getBounds(c);
                Event click = new Event();
                click.button = 1;
                click.x = cell.x + 2;
                click.y = cell.y + 2;
                viewer.getTable().notifyListeners(SWT.MouseDown, click);
                return c;
            });
            // A second ui call lets the UI thread return to its event loop between the click and
            // the editor lookup, so whatever the click queued has run.
            ui(() -> {
            // The shells open before the editor's button is pressed; the dialog is the one shell
            // that is new afterwards.
            List<Shell> before = Arrays.asList(Display.getCurrent().getShells());
            Control editor = viewer.getCellEditors()[column].getControl();
            // The Block editor's control is a composite; a Selection sent to each Button child
            // presses it as a click would.
            for (Control child : ((Composite) editor).getChildren())
                if (child instanceof Button)
                    child.notifyListeners(SWT.Selection, new Event());
            Shell dialog = Arrays.stream(Display.getCurrent().getShells()).filter(s -> !before.contains(s))
                    .findFirst().orElse(null);
            assertTrue("BlockDialog open", dialog != null);
            // The dialog is closed and the edit cancelled, so row 0 keeps its bytes and the table
            // leaves edit mode.
            dialog.close();
            viewer.cancelEditing();
            return null;
            });
        });
        check("copied rows are each selected row's own record", () -> ui(() -> {
            TablePane table = (TablePane) pane(model, "table");
            Table control = (Table) table.getControl();
            // Selecting all rows makes getSelectedTableObject give every record; the selection is
            // cleared again before the assertions so later checks start without one.
            control.selectAll();
            Object[] rows = ((IStructuredSelection) table.getSelectedTableObject()).toArray();
            control.deselectAll();
            assertTrue("all rows", rows.length == 40);
            // Row i of the selection must begin with the provider's field 0 of record i, so the
            // copied rows come in table order, each with its own record.
            for (int i = 0; i < rows.length; i++)
                assertTrue("row " + i, ((Object[]) rows[i])[0]
                        .equals(table.getDataProvider().getDataField(table.getInput(), i, 0)));
            return null;
        }));
        check("a line graph without an X field draws over the record positions", () -> {
            LineBaseProp prop = (LineBaseProp) pane(model, "line").getProperties();
            // The log's size before the change; any error logged while drawing without an X field
            // shows as growth.
            int errors = loggedErrors.size();
            ui(() -> {
                // An empty name means no X field; the pause below gives the graph time to draw
                // that way before Time is set back.
                prop.setXFieldName("");
                return null;
            });
            settle();
            ui(() -> {
                prop.setXFieldName("Time");
                return null;
            });
            assertTrue("no errors drawing: " + loggedErrors, loggedErrors.size() == errors);
        });
        check("a table in tree mode groups the records of a Block-field source by its key field", () -> {
            // A table view of its own, connected to the sample's source and deleted at the end, so
            // the switches between table and tree leave the shared table pane alone.
            String id = ui(() -> ViewManager.getDefault().createView(model, "com.ti.dvt.ui.views.table", "Tree", null));
            model.getConnectionMgr().connect("sample", id);
            IPane table = ((ViewConnectionMgr) model.getConnectionMgr()).getViewPane(id);
            TableProp prop = (TableProp) table.getProperties();
            int errors = loggedErrors.size();
            ui(() -> {
                prop.setKeyFieldName("Channel");
                return null;
            });
            settle();
            // The tool bar's and the view menu's actions in their order.
            java.util.function.Supplier<List<IAction>> buttons = () -> ui(() -> barItems(table.getViewPart().getViewSite().getActionBars()).filter(IContributionItem::isVisible)
                    .map(i -> i instanceof org.eclipse.jface.action.SubContributionItem ? ((org.eclipse.jface.action.SubContributionItem) i).getInnerItem() : i)
                    .filter(i -> i instanceof ActionContributionItem).map(i -> ((ActionContributionItem) i).getAction()).toList());
            // The texts, in order, of the actions behind the visible items of the tool bar and
            // then of the view menu, each unwrapped from the SubContributionItem the view site
            // gives it; items that aren't actions, such as separators, are dropped. String.valueOf
            // turns a missing text into "null" rather than failing.
            List<String> flat = buttons.get().stream().map(a -> String.valueOf(a.getText())).toList();
            ui(() -> {
                prop.setHierarchical(true);
                return null;
            });
            // Grouped by Channel, the tree holds one top item per channel value, and three are
            // expected.
            waitUnchecked("channel groups in the open view", () -> ui(() -> table.getControl() instanceof Tree
                    && ((Tree) table.getControl()).getItemCount() == 3));
            settle();
            // Copy and End keep their keys after each switch; End goes to the tree's last group.
            IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
            // Item 1 is selected, End runs and copied fires Copy, all in one UI call with the
            // tree's view active, so both commands reach this view.
            String group = ui(() -> {
                table.getViewPart().getSite().getPage().activate(table.getViewPart());
                ((Tree) table.getControl()).setSelection(((Tree) table.getControl()).getItem(1));
                handlers.executeCommand("com.ti.dvt.ui.view.end", null);
                return copied();
            });
            assertTrue("a group's record copied in tree mode: " + group, group.contains(",CPU1,"));
            // The built tree's context menu holds the bookmark entry; bars keep its rows drawn; Scroll Lock off, and End
            // with nothing filtered in, go to the last group.
            List<MenuItem> items = new ArrayList<MenuItem>();
            String label = ui(() -> {
                // collect sends Show so the menu fills; the Hide after it closes that show again,
                // as a dismissed menu would.
                collect(((TablePane) table).getContextMenu().getMenu(), items);
                ((TablePane) table).getContextMenu().getMenu().notifyListeners(SWT.Hide, new Event());
                // The first group's label, compared after the bar and Scroll Lock changes below.
                return ((Tree) table.getControl()).getItem(0).getText(0);
            });
            assertTrue("bookmark entry", ui(() -> items.stream().anyMatch(i -> i.getText().equals("Insert a Bookmark"))));
            ui(() -> {
                // Bars on, then Scroll Lock on and off again, in one UI call; after the pause the
                // tree's first row must read as before.
                prop.setBarEnabled(true);
                prop.setScrollLock(true);
                prop.setScrollLock(false);
                return null;
            });
            settle();
            assertTrue("rows kept: " + label, !label.isEmpty() && ui(() -> ((Tree) table.getControl()).getItem(0).getText(0)).equals(label));
            // An indicator moved to another data field shows there at once: its cell is blank, the old field's is back.
            IndicatorProp indicator = new IndicatorProp();
            ui(() -> {
                indicator.setFieldName("Value");
                // The table is given a list holding this very indicator object, so changing its
                // field below reaches the table without setting the list again.
                prop.setIndicatorProps(new ArrayList<IndicatorProp>(List.of(indicator)));
                return null;
            });
            settle();
            // The field is changed and the cells are read in one UI call with no pause between, so
            // the change must show at once. Columns are found by header text: the Value cell must
            // hold text again and the Count cell must be blank.
            String[] cells = ui(() -> {
                indicator.setFieldName("Count");
                Tree tree = (Tree) table.getControl();
                List<String> headers = Arrays.stream(tree.getColumns()).map(TreeColumn::getText).toList();
                return new String[] { tree.getItem(0).getText(headers.indexOf("Value")), tree.getItem(0).getText(headers.indexOf("Count")) };
            });
            assertTrue("Value, Count: " + Arrays.toString(cells), !cells[0].isEmpty() && cells[1].isEmpty());
            FilterAction filter = ui(() -> new FilterAction(table));
            ui(() -> {
                // No record is expected with a Value above 1000, so the tree should be left
                // without groups; End then runs on the empty tree.
                filter.runFilter("Value > 1000");
                return null;
            });
            waitUnchecked("nothing filtered in", () -> ui(() -> ((Tree) table.getControl()).getItemCount() == 0));
            ui(() -> {
                handlers.executeCommand("com.ti.dvt.ui.view.end", null);
                filter.runFilter(null);
                return null;
            });
            // Clearing the filter brings the three groups back before the view returns to table
            // mode.
            waitUnchecked("the groups again", () -> ui(() -> ((Tree) table.getControl()).getItemCount() == 3));
            ui(() -> {
                prop.setHierarchical(false);
                return null;
            });
            waitUnchecked("the table again", () -> ui(() -> table.getControl() instanceof Table
                    && ((Table) table.getControl()).getItemCount() == 40));
            settle();
            // The tool bar and menu keep their actions in their places, and the Column Settings button is the table built again's own.
            List<IAction> again = buttons.get();
            // The actions of the rebuilt table, compared by text and order with those captured
            // before the switch to tree mode.
            List<String> placed = again.stream().map(a -> String.valueOf(a.getText())).toList();
            assertTrue("the buttons again: " + placed + ", before: " + flat, placed.equals(flat));
            // The Column Settings action must be the rebuilt grid's own object, found by identity
            // in the list.
            assertTrue("Column Settings of the new grid", again.contains(((TablePane) table).getTreeGrid().getDisplayStyleAction()));
            // Row 0 is selected, End runs and Copy follows; the copied text must begin with row
            // 0's first field and a comma.
            String row = ui(() -> {
                ((Table) table.getControl()).setSelection(0);
                handlers.executeCommand("com.ti.dvt.ui.view.end", null);
                return copied();
            });
            assertTrue("row 0 copied in table mode: " + row, row.startsWith(table.getDataProvider().getDataField(table.getInput(), 0, 0) + ","));
            // In the table built again, Scroll Lock turned off stays off while the table goes to the end, which GTK may
            // scroll to in steps; a scroll away from the end turns it on.
            ui(() -> {
                prop.setScrollLock(true);
                prop.setScrollLock(false);
                return null;
            });
            settle();
            // A toggle on and off leaves Scroll Lock off, and it must stay off through the redraw
            // that follows.
            assertTrue("scroll lock off", !prop.getScrollLock());
            // Moving the scroll bar to the top and sending Selection, as a drag does, is a scroll
            // away from the end, which must turn Scroll Lock on.
            ui(() -> {
                ((Table) table.getControl()).getVerticalBar().setSelection(0);
                ((Table) table.getControl()).getVerticalBar().notifyListeners(SWT.Selection, new Event());
                return null;
            });
            // Scroll Lock's state and its tool bar button must agree; the button is reached
            // through its SubContributionItem wrapper.
            assertTrue("scroll lock on, and its button", prop.getScrollLock() && ui(() -> ((ActionContributionItem) ((org.eclipse.jface.action.SubContributionItem) table
                    .getViewPart().getViewSite().getActionBars().getToolBarManager().find("com.ti.dvt.ui.views.action.scrollLock"))
                    .getInnerItem()).getAction().isChecked()));
            assertTrue("no errors switching: " + loggedErrors, loggedErrors.size() == errors);
            ui(() -> {
                // The extra view made for this check is deleted again.
                ViewManager.getDefault().deleteView(model, id);
                return null;
            });
        });
        check("setters of the Properties view tell the panes: source tracking, area integers as text, colour scheme", () -> {
            PaneProp table = (PaneProp) pane(model, "table").getProperties();
            List<String> changed = new ArrayList<String>();
            // Collects the names of the properties the table's listeners are told about.
            java.beans.PropertyChangeListener listener = e -> changed.add(e.getPropertyName());
            ui(() -> {
                table.addPropertyChangeListener(listener);
                // Toggled twice, which leaves source tracking as it was; each toggle is expected
                // to fire sourceTracking. The listener is removed in the same call, and the
                // removal's result is what ui returns.
                table.setSourceTracking(!table.getSourceTracking());
                table.setSourceTracking(!table.getSourceTracking());
                return table.removePropertyChangeListener(listener);
            });
            assertTrue("source tracking told " + changed, changed.contains("sourceTracking"));
            org.eclipse.ui.views.properties.IPropertySource area = (org.eclipse.ui.views.properties.IPropertySource)
                    pane(model, "area").getProperties();
            ui(() -> {
                Shell shell = Display.getCurrent().getActiveShell();
                // For each of the three area properties, an editor is made and given the current
                // value, as the Properties view does; then "7" is set and must read back as the
                // string "7".
                for (org.eclipse.ui.views.properties.IPropertyDescriptor d : area.getPropertyDescriptors())
                    if (Arrays.asList("Frame Size", "Waterfall Height", "Waterfall Frames").contains(d.getDisplayName())) {
                        org.eclipse.jface.viewers.CellEditor editor = d.createPropertyEditor(shell);
                        editor.setValue(area.getPropertyValue(d.getId()));
                        area.setPropertyValue(d.getId(), "7");
                        assertTrue(d.getDisplayName() + " edited", "7".equals(area.getPropertyValue(d.getId())));
                        editor.dispose();
                    }
                return null;
            });
            IPane states = pane(model, "state");
            StateProp state = (StateProp) states.getProperties();
            // The colour the states.txt scheme is expected to give a state; before the scheme is
            // set, no pixel may have it.
            RGB run = new RGB(0, 160, 0);
            ui(() -> {
                states.getViewPart().getSite().getPage().activate(states.getViewPart());
                // The colour field is set first and the scheme file afterwards, so the repaint the
                // check waits for comes from the scheme.
                state.setColorFieldName("State");
                return null;
            });
            settle();
            // Pixels are counted with the state view active, on its root canvas.
            assertTrue("no scheme yet", ui(() -> pixels(((GraphPane) states).getRootCanvas(), run)) == 0);
            ui(() -> {
                state.setColorSchemeFile("states.txt");
                return null;
            });
            waitUnchecked("repainted in the scheme's colours", () -> ui(() -> pixels(((GraphPane) states).getRootCanvas(), run)) > 0);
            ui(() -> {
                // Both set back to empty, so later checks see the state graph without a scheme.
                state.setColorSchemeFile("");
                state.setColorFieldName("");
                return null;
            });
        });
        check("data lines keep their colour over a grid", () -> {
            IPane line = pane(model, "line");
            LineBaseProp prop = (LineBaseProp) line.getProperties();
            // The first channel's colour, counted in the canvas without and with a grid; both
            // counts must be above zero.
            RGB colour = prop.getChannelProps().get(0).getForegroundRGB();
            Canvas canvas = ((GraphPane) line).getRootCanvas();
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                // The grid option is set through setPropertyValue with its id, as the Properties
                // view sets it.
                prop.setPropertyValue("GRID_OPTION", "No Grid");
                return null;
            });
            settle();
            int plain = ui(() -> pixels(canvas, colour));
            ui(() -> {
                prop.setPropertyValue("GRID_OPTION", "Automatic");
                prop.setPropertyValue("GRID_AUTO_X_OPTION_ID", "Minor");
                prop.setPropertyValue("GRID_AUTO_Y_OPTION_ID", "Minor");
                return null;
            });
            settle();
            int gridded = ui(() -> pixels(canvas, colour));
            // Grid options are set back before the assertion, so even a failure leaves the line
            // view without a grid.
            ui(() -> {
                prop.setPropertyValue("GRID_AUTO_X_OPTION_ID", "None");
                prop.setPropertyValue("GRID_AUTO_Y_OPTION_ID", "None");
                prop.setPropertyValue("GRID_OPTION", "No Grid");
                return null;
            });
            assertTrue("line pixels " + plain + " without a grid, " + gridded + " with", plain > 0 && gridded > 0);
        });
        check("a custom grid is drawn with the ranges of its own paint", () -> {
            IPane line = pane(model, "line");
            LineProp prop = (LineProp) line.getProperties();
            IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
            Canvas canvas = ((GraphPane) line).getRootCanvas();
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                // Red grid lines are what gridSpacing picks out of the capture.
                prop.setGridColor(new RGB(255, 0, 0));
                // The reference point is the current X plus half the extent and the interval one
                // tenth of the extent, both in data units: with an extent of 1000, a line every
                // 100 units.
                prop.setGridCustomXReferencePoint(prop.getXRange().getCurrent() + prop.getXRange().getExtent() / 2);
                prop.setGridCustomXInterval(prop.getXRange().getExtent() / 10);
                prop.setPropertyValue("GRID_OPTION", "Custom");
                // The custom grid is set and the view zoomed in within one UI call, with the line
                // view activated just before so the zoom command reaches it.
                return handlers.executeCommand("org.eclipse.gef.zoom_in", null);
            });
            settle();
            // Zoomed in, the same data interval covers more pixels, so the lines must stand
            // further apart than after zooming back out; 0 from gridSpacing means fewer than two
            // lines were found.
            int zoomed = ui(() -> gridSpacing(canvas));
            ui(() -> handlers.executeCommand("org.eclipse.gef.zoom_out", null));
            settle();
            int plain = ui(() -> gridSpacing(canvas));
            ui(() -> {
                prop.setPropertyValue("GRID_OPTION", "No Grid");
                return null;
            });
            assertTrue("grid lines " + zoomed + " px apart zoomed in, " + plain + " px out", zoomed > plain && plain > 0);
        });
        check("a line graph draws its plot again for a new background and for Y labels that widen", () -> {
            IPane line = pane(model, "line");
            LineProp prop = (LineProp) line.getProperties();
            Canvas canvas = ((GraphPane) line).getRootCanvas();
            RGB yellow = new RGB(255, 255, 0);
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                // Yellow must then cover more than half of the canvas: with a 400 by 300 canvas,
                // over 60000 pixels.
                prop.setBackgroundRGB(yellow);
                return null;
            });
            settle();
            int painted = ui(() -> pixels(canvas, yellow));
            int area = ui(() -> canvas.getSize().x * canvas.getSize().y);
            // Zoomed by an Alt + rubber band, the Y labels change width and the plot's left edge moves: the plot is
            // drawn where a full redraw (here for a background one step off) draws it.
            ui(() -> {
                // An Alt drag from a quarter of the width to an eighth from the right edge, 3 px
                // lower, is the rubber band zoom; the move carries BUTTON1 in its state mask, as a
                // drag with the left button held does.
                Rectangle c = canvas.getClientArea();
                Event e = new Event();
                e.button = 1;
                e.stateMask = SWT.ALT;
                e.x = c.width / 4;
                e.y = c.height / 5;
                canvas.notifyListeners(SWT.MouseDown, e);
                e.stateMask = SWT.ALT | SWT.BUTTON1;
                e.x = c.width - c.width / 8;
                e.y = c.height / 5 + 3;
                canvas.notifyListeners(SWT.MouseMove, e);
                canvas.notifyListeners(SWT.MouseUp, e);
                return null;
            });
            settle();
            // Blue pixels of the zoomed plot, compared below with those after a background of 255,
            // 255, 1; linePixels only looks at blue, so that background change doesn't enter the
            // comparison.
            List<Integer> zoomed = ui(() -> linePixels(capture(canvas)));
            ui(() -> {
                prop.setBackgroundRGB(new RGB(255, 255, 1));
                return null;
            });
            settle();
            List<Integer> redrawn = ui(() -> linePixels(capture(canvas)));
            ui(() -> {
                // White background and unzoomed ranges are put back before the assertions.
                prop.setBackgroundRGB(new RGB(255, 255, 255));
                prop.getXRange().resetZoom();
                prop.getYRange().resetZoom();
                return null;
            });
            assertTrue("plot in the new background: " + painted + " of " + area, painted > area / 2);
            assertTrue("the zoomed plot where a full redraw draws it", !zoomed.isEmpty() && zoomed.equals(redrawn));
        });
        check("categories the DVT graph made while its dialog was open stay after OK, and a colour set on a copy leaves its own", () -> {
            IPane graph = pane(model, "dvtgraph");
            DVTGraphProperty prop = (DVTGraphProperty) graph.getProperties();
            // showDialog opens the dialog without waiting for it to close and gives back its
            // Shell.
            Shell dialog = showDialog(graph, "DVTGraphPropertyView");
            // The dialog edits a copy: a colour set on it leaves the graph's own.
            org.eclipse.swt.graphics.Color background = ui(() -> prop.getBackgroundColor());
            // A colour set on a clone must leave the graph's own background, taken just before,
            // untouched; the state category is added to the graph's own properties while the
            // dialog is open.
            ui(() -> {
                ((DVTGraphProperty) prop.clone()).setBackgroundRGB(new RGB(255, 255, 0));
                // As the graph does when it paints a channel newly shown as states.
                prop.addStateCategory("Made", new ArrayList<>());
                // OK is pressed by sending Selection to the button whose text reads OK.
                find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
                return null;
            });
            settle();
            boolean kept = ui(() -> prop.getStateCategoryMap().containsKey("Made"));
            // The category made for this check is removed before the assertions, after its
            // presence has been read.
            ui(() -> prop.getStateCategoryMap().remove("Made"));
            assertTrue("the graph's category kept", kept);
            // The same Color object, and not disposed: OK must neither replace nor dispose the
            // graph's colour.
            assertTrue("the graph's colour kept", !background.isDisposed() && ui(() -> prop.getBackgroundColor()) == background);
        });
        check("rows selected together on the channel tab stay marked for an edit in one of them, and not for another row", () -> {
            Shell dialog = showDialog(pane(model, "dvtgraph"), "DVTGraphPropertyView");
            // The row background the config viewer uses for marked rows.
            RGB marked = TableTreeConfigViewer.SelectedColor;
            List<Boolean> marks = ui(() -> {
                Tree tree = find(dialog, Tree.class);
                TreeItem[] rows = tree.getItems();
                List<Boolean> seen = new ArrayList<Boolean>();
                // As clicks do: two rows, then one of them, then the third row.
                for (TreeItem[] clicked : new TreeItem[][] { { rows[0], rows[1] }, { rows[0] }, { rows[2] } }) {
                    // Each click sets the selection and sends Selection with the first clicked row
                    // as the event's item; after each, the second row's background is read.
                    tree.setSelection(clicked);
                    Event click = new Event();
                    click.item = clicked[0];
                    tree.notifyListeners(SWT.Selection, click);
                    // true when row 1 shows the marking colour.
                    seen.add(marked.equals(rows[1].getBackground(0).getRGB()));
                }
                // Cancel leaves the graph's properties as they were.
                find(dialog, Button.class, "Cancel").notifyListeners(SWT.Selection, new Event());
                return seen;
            });
            // Marked after selecting rows 0 and 1, still marked after clicking row 0 within that
            // selection, and unmarked after row 2 alone.
            assertTrue("second row marked after each click: " + marks, marks.equals(List.of(true, true, false)));
        });
        check("the DVT graph draws a change asked for while its drawing job finishes", () -> {
            IPane graph = pane(model, "dvtgraph");
            DVTGraphProperty prop = (DVTGraphProperty) graph.getProperties();
            Canvas canvas = ((GraphPane) graph).getRootCanvas();
            ui(() -> {
                graph.getViewPart().getSite().getPage().activate(graph.getViewPart());
                return null;
            });
            settle();
            // The graph drawn without borders, the image it must show again at the end.
            int[] plain = ui(() -> pixelArray(capture(canvas)));
            boolean[] drawing = { false };
            // Flags when a job whose class name ends in $DrawingJob is scheduled; the one-element
            // array lets this inner class set a flag the UI loop below reads.
            org.eclipse.core.runtime.jobs.JobChangeAdapter scheduled = new org.eclipse.core.runtime.jobs.JobChangeAdapter() {
                public void scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent event) {
                    // |= keeps the flag set once any such job has been seen.
                    drawing[0] |= event.getJob().getClass().getName().endsWith("$DrawingJob");
                }
            };
            org.eclipse.core.runtime.jobs.Job.getJobManager().addJobChangeListener(scheduled);
            ui(() -> {
                prop.setBorder(true);
                // Events run until a paint starts the drawing job for the borders, which then finishes while the UI is
                // busy; then the borders are turned off again.
                long end = System.currentTimeMillis() + 10000;
                // Dispatches events until the flag is set or 10 s pass, so the paint that starts
                // the drawing job runs here.
                while (!drawing[0] && System.currentTimeMillis() < end)
                    Display.getCurrent().readAndDispatch();
                org.eclipse.core.runtime.jobs.Job.getJobManager().removeJobChangeListener(scheduled);
                // The UI thread sleeps on purpose, staying busy for 1.5 s while the job finishes.
                Thread.sleep(1500);
                // The borders are turned off right after, while the UI thread is busy no longer;
                // the redraw that follows must end without them.
                prop.setBorder(false);
                return null;
            });
            settle();
            // The whole capture must match the earlier one pixel for pixel.
            assertTrue("drawn without borders again", Arrays.equals(plain, ui(() -> pixelArray(capture(canvas)))));
        });
        check("a legend change made while the view is hidden shows when the view is shown", () -> {
            IPane area = pane(model, "area");
            IPane table = pane(model, "table");
            GraphProp prop = (GraphProp) area.getProperties();
            ui(() -> {
                // Activating the table's view is what hides the area view here, so the description
                // is set while the area isn't shown.
                table.getViewPart().getSite().getPage().activate(table.getViewPart());
                prop.setDescription("Hidden update");
                return null;
            });
            settle();
            boolean shown = ui(() -> {
                area.getViewPart().getSite().getPage().activate(area.getViewPart());
                // Activated and checked in one UI call, so the legend must hold the new
                // description as soon as the view is shown.
                return legendShows(area.getControl(), "Hidden update");
            });
            ui(() -> {
                // The description is cleared before the assertion.
                prop.setDescription("");
                return null;
            });
            assertTrue("the legend shows the description", shown);
        });
        check("zoomed in, each discrete line crosses the graph's right edge once", () -> {
            IPane line = pane(model, "line");
            LineProp prop = (LineProp) line.getProperties();
            IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                // Drawn as discrete lines and zoomed in three times, in one UI call with the line
                // view active.
                prop.setDrawAs("Discrete line");
                for (int i = 0; i < 3; i++)
                    handlers.executeCommand("org.eclipse.gef.zoom_in", null);
                return null;
            });
            settle();
            RGB colour = prop.getChannelProps().get(0).getForegroundRGB();
            int crossings = ui(() -> {
                org.eclipse.swt.graphics.ImageData data = capture(((GraphPane) line).getRootCanvas());
                int runs = 0;
                boolean in = false;
                for (int y = 0; y < data.height; y++) {
                    // Column width - 3, just left of the canvas's right edge. A run starts where a
                    // pixel of the first channel's colour follows one that isn't, so a line
                    // crossing several pixel rows counts once: coloured rows 10 to 12 and row 40
                    // give two runs.
                    boolean on = data.palette.getRGB(data.getPixel(data.width - 3, y)).equals(colour);
                    if (on && !in)
                        runs++;
                    in = on;
                }
                return runs;
            });
            ui(() -> {
                for (int i = 0; i < 3; i++)
                    handlers.executeCommand("org.eclipse.gef.zoom_out", null);
                // Zoomed back out three times and set back to connected lines before the
                // assertion.
                prop.setDrawAs("Connected line");
                return null;
            });
            // At least one line, and at most one per channel, may cross the edge.
            assertTrue("lines at the right edge: " + crossings, crossings >= 1 && crossings <= prop.getChannelProps().size());
        });
        check("Add Measurement Mark applies the orientation that its mode menu shows", () -> ui(() -> {
            IPane line = pane(model, "line");
            IToolBarManager bar = line.getViewPart().getViewSite().getActionBars().getToolBarManager();
            // The mode action's menu is built on the line control and collected; its Both entry
            // must be the selected one.
            IAction mode = ((ActionContributionItem) bar.find("com.ti.dvt.ui.view.MeasureMarkMode")).getAction();
            List<MenuItem> items = new ArrayList<MenuItem>();
            collect(mode.getMenuCreator().getMenu(line.getControl()), items);
            assertTrue("Both shown", items.stream().anyMatch(i -> i.getText().equals("Both") && i.getSelection()));
            // run presses Add as its tool bar button would.
            run(bar.find("com.ti.dvt.ui.view.MeasureMarkAction:add"));
            // The contributor is taken first; the service's current contributor is then cleared
            // before the assertion, so it is left cleared whatever the outcome.
            com.ti.dvt.ui.views.core.MarkerContributor marks = (com.ti.dvt.ui.views.core.MarkerContributor) line
                    .getMarkerService().getMarkerContributor("measureMark");
            ((com.ti.dvt.ui.views.core.MarkerService) line.getMarkerService()).setCurrentContributor(null);
            assertTrue("both applied", marks.getShowVerticalMarker() && marks.getShowHorizontalMarker());
            return null;
        }));
        check("a calling plug-in's context-menu action stands in the context menu only", () -> {
            IPane line = pane(model, "line");
            // An action with no behaviour of its own; only its text and id are looked for.
            org.eclipse.jface.action.Action extra = new org.eclipse.jface.action.Action("Extra context action") {
            };
            extra.setId("com.ti.dvt.ui.tests.extra");
            // The provider holds the one action for the CONTEXT_MENU place with the ADD_ACTION
            // operation; the null arguments are passed as they stand.
            com.ti.dvt.ui.views.IActionProvider provider = com.ti.dvt.ui.views.DVTActionManager.createActionProvider(
                    new org.eclipse.jface.action.Action[] { extra }, "com.ti.dvt.ui.tests.provider", null, null,
                    com.ti.dvt.ui.views.IActionProvider.CONTEXT_MENU, com.ti.dvt.ui.views.IActionProvider.ADD_ACTION, null);
            try {
                // Registered for the line view's id; the pause lets the view take the provider in
                // before its menus are read.
                com.ti.dvt.ui.views.DVTActionManager.getDefault().registerActions(line.getID(), provider);
                settle();
                // The action's id must not be in the view menu.
                assertTrue("not in the view menu", ui(() -> line.getViewPart().getViewSite().getActionBars()
                        .getMenuManager().find(extra.getId()) == null));
                List<MenuItem> items = new ArrayList<MenuItem>();
                ui(() -> {
                    // The canvas's context menu is collected on the UI thread, with Show sent
                    // first so entries filled in on showing are there.
                    collect(((GraphPane) line).getRootCanvas().getMenu(), items);
                    return null;
                });
                assertTrue("in the context menu", ui(() -> items.stream().anyMatch(i -> i.getText().equals(extra.getText()))));
                com.ti.dvt.ui.views.DVTActionManager.getDefault().deRegisterActions(line.getID(), provider);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        check("a caller activates a second page context on a model's view", () -> ui(() -> {
            String area = pane(model, "area").getID();
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // The area view, whose secondary id reads Areas, is hidden and then reopened through
            // the view manager for the model's area view id.
            page.hideView(page.findViewReference("com.ti.dvt.ui.views.area", "Areas"));
            ((com.ti.dvt.ui.views.core.ViewManager) ViewManager.getDefault()).openView(model, area, null);
            com.ti.dvt.ui.views.core.PaneView view = (com.ti.dvt.ui.views.core.PaneView) page
                    .findViewReference("com.ti.dvt.ui.views.area", "Areas").getView(true);
            // The page context shown on opening, restored at the end.
            String first = view.getCurrentPageContext();
            // A new pane of the view's kind, initialised on the view, given fresh area properties
            // and added to the view model under the page context second.
            IPane second = view.getPaneInstance();
            second.init(view);
            second.loadProperties(new com.ti.dvt.ui.views.core.AreaProp());
            view.addPane2ViewModel(second, "second");
            view.activatePageContext("second");
            // Both facts are taken before the first page is activated again, so the page is put
            // back whatever the assertions find.
            boolean shown = view.getPane() == second;
            boolean modelled = view.getViewModel() == model;
            view.activatePageContext(first);
            assertTrue("second page shown", shown);
            assertTrue("the view keeps its model on the second page", modelled);
            return null;
        }));
        check("the keys act on the current page of a view with two pages", () -> {
            IPane first = pane(model, "table");
            com.ti.dvt.ui.views.core.PaneView view = (com.ti.dvt.ui.views.core.PaneView) first.getViewPart();
            // Logged errors so far, compared at the end to catch conflicting key handlers.
            int errors = loggedErrors.size();
            String context = ui(() -> view.getCurrentPageContext());
            // Makes a second page P2 with a new table pane on the table's view, shows it and
            // activates the view; the view's current pane must then differ from the first.
            IPane second = ui(() -> {
                IPane p = view.getPaneInstance();
                p.init(view);
                p.loadProperties(new TableProp());
                view.addPane2ViewModel(p, "P2");
                view.activatePageContext("P2");
                view.getSite().getPage().activate(view);
                return view.getPane();
            });
            assertTrue("a second page", second != first);
            waitUnchecked("rows on the second page", () -> tableRows(second) == 40);
            settle();
            // With the first page's rows deselected and row 5 of the second page selected, Copy
            // must copy from the page shown.
            String row = ui(() -> {
                ((Table) first.getControl()).deselectAll();
                ((Table) second.getControl()).setSelection(5);
                return copied();
            });
            // A page made without being shown leaves the keys on the current one.
            String back = ui(() -> {
                view.activatePageContext(context);
                // P3 is made without being shown while the first page is current again; Copy after
                // selecting row 2 there must still copy the first page's row.
                view.createPageContext("P3");
                ((Table) first.getControl()).setSelection(2);
                return copied();
            });
            // The view's pane and properties stay the first page's; the hidden page built again as a tree leaves its keys off.
            boolean own = ui(() -> ((ViewConnectionMgr) model.getConnectionMgr()).getViewPane(first.getID()) == first
                    && model.getViewInfo(first.getID()).getPaneInfo(0).getProperties() == first.getProperties());
            // The hidden page has a source of its own in another format, which it keeps across its switch to a tree and back.
            // Frozen as the source is given, the page hears the new format at Resume.
            ui(() -> {
                File csv = File.createTempFile("own", ".csv");
                // Four records of another format. The second page is frozen right after getting
                // them and resumed after a pause, after which it must show them: four rows whose
                // Core values A, B, A, A give two groups in tree mode.
                Files.writeString(csv.toPath(), "Tick[ns],Level,Core\n1,2,A\n2,2,B\n3,2,A\n4,2,A\n");
                second.setInput(com.ti.dvt.datamodel.CsvData.read(csv));
                second.setFreezeUpdate(true);
                return null;
            });
            settle();
            ui(() -> {
                second.setFreezeUpdate(false);
                return null;
            });
            waitUnchecked("the second page's own rows", () -> tableRows(second) == 4);
            // Header texts are cut at the first space and compared with the new format's field
            // names after the blank first header.
            waitUnchecked("the second page's own columns", () -> ui(() -> Arrays.stream(((Table) second.getControl()).getColumns())
                    .map(c -> c.getText().split(" ")[0]).toList().equals(List.of("", "Tick", "Level", "Core"))));
            settle();
            // Key field Core and tree mode are set on the hidden page, and the first page's row 3
            // is copied in the same call; the copy must be the first page's row.
            String hidden = ui(() -> {
                ((TableProp) second.getProperties()).setKeyFieldName("Core");
                ((TableProp) second.getProperties()).setHierarchical(true);
                ((Table) first.getControl()).setSelection(3);
                return copied();
            });
            waitUnchecked("the second page's groups", () -> ui(() -> ((Tree) second.getControl()).getItemCount() == 2));
            settle();
            ui(() -> {
                ((TableProp) second.getProperties()).setHierarchical(false);
                return null;
            });
            waitUnchecked("the second page's own rows again", () -> ui(() -> second.getControl() instanceof Table) && tableRows(second) == 4);
            // Field 0 of the first page's records 5, 2 and 3: the values the three copies must
            // start with.
            Object[] time = ui(() -> new Object[] { first.getDataProvider().getDataField(first.getInput(), 5, 0),
                    first.getDataProvider().getDataField(first.getInput(), 2, 0), first.getDataProvider().getDataField(first.getInput(), 3, 0) });
            assertTrue("the second page's row copied: " + row, row.startsWith(time[0] + ","));
            assertTrue("the first page's row copied again: " + back, back.startsWith(time[1] + ","));
            assertTrue("the view's own pane and properties", own);
            assertTrue("the first page's row copied after the hidden page's switch: " + hidden, hidden.startsWith(time[2] + ","));
            assertTrue("no conflicting handlers: " + loggedErrors, loggedErrors.size() == errors);
        });
        // Every ERROR logged so far fails this check; the checks after it only compare counts.
        check("the views ran without logged errors", () -> assertTrue("errors: " + loggedErrors, loggedErrors.isEmpty()));
        check("preferences give the palette, the state icons of the DVT folder and contrasting colours", () -> {
            IPreferenceStore store = DvtUIPlugin.getDefault().getPreferenceStore();
            // More than three palette colours must come from the defaults.
            assertTrue("palette", store.getInt(ViewPrefConstants.COLOR_BASE_COUNT) > 3);
            // Icon names 0 and 1 must be run and wait, and images named run and warning must be in
            // the plug-in's image registry.
            assertTrue("icons from state_icon.txt", "run".equals(store.getString(ViewPrefConstants.ICON_BASE + 0))
                    && "wait".equals(store.getString(ViewPrefConstants.ICON_BASE + 1)));
            assertTrue("icon images", ui(() -> DvtUIPlugin.getDefault().getImageRegistry().get("run") != null
                    && DvtUIPlugin.getDefault().getImageRegistry().get("warning") != null));
            RGB avoided = PreferenceConverter.getColor(store, ViewPrefConstants.COLOR_BASE + 0);
            // Two colours asked for between black and white, avoiding palette colour 0; at least
            // two must come back, and none of them that colour.
            List<RGB> best = Utils.FindNBestColors(new RGB(0, 0, 0), new RGB(255, 255, 255), 2, List.of(avoided));
            assertTrue("new colours " + best, best.size() >= 2 && !best.contains(avoided));
            // A palette edited to one colour that barely differs from the background still gives a colour.
            int count = store.getInt(ViewPrefConstants.COLOR_BASE_COUNT);
            // Every palette entry is set to 254, 254, 254, so the palette barely differs from a
            // white background.
            for (int i = 0; i < count; i++)
                PreferenceConverter.setValue(store, ViewPrefConstants.COLOR_BASE + i, new RGB(254, 254, 254));
            AtomicReference<List<RGB>> pale = new AtomicReference<List<RGB>>();
            // The search runs on its own daemon thread joined for at most 10 s, so a search that
            // doesn't end leaves pale unset and fails the check instead of holding up the run; as
            // a daemon it can't keep the JVM alive either.
            Thread picker = new Thread(() -> pale.set(Utils.FindNBestColors(new RGB(0, 0, 0), new RGB(255, 255, 255), 1,
                    new ArrayList<RGB>())));
            picker.setDaemon(true);
            picker.start();
            try {
                picker.join(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            List<RGB> found = pale.get();
            // Defaults are restored before the assertion, so later checks see the default palette.
            for (int i = 0; i < count; i++)
                store.setToDefault(ViewPrefConstants.COLOR_BASE + i);
            assertTrue("a colour from a pale palette: " + found, found != null && found.size() >= 1);
        });
        check("the line graph's property dialog opens from the view menu on its pages", () -> {
            IPane line = pane(model, "line");
            Shell dialog = showDialog(line, "LinePropView");
            // The dialog's first tree lists its pages; they must be General, Grid, Axes and
            // Fields, in that order.
            String[] pages = ui(() -> Arrays.stream(find(dialog, Tree.class).getItems()).map(TreeItem::getText).toArray(String[]::new));
            ui(() -> {
                dialog.close();
                return null;
            });
            assertTrue("pages " + Arrays.toString(pages), Arrays.equals(pages, new String[] { "General", "Grid", "Axes", "Fields" }));
        });
        check("an axis's Visible box set in a graph's Display Properties reaches the graph with OK", () -> {
            for (String[] graph : new String[][] { { "line", "LinePropView" }, { "area", "AreaPropView" }, { "dvtgraph", "DVTGraphPropertyView" } }) {
                IPane pane = pane(model, graph[0]);
                Shell dialog = showDialog(pane, graph[1]);
                ui(() -> {
                    // Dialogs with a tab folder have tab 2 selected first; then every tree item
                    // reading Axes is selected and announced with Selection, as a click would.
                    if (find(dialog, CTabFolder.class) != null)
                        find(dialog, CTabFolder.class).setSelection(2);
                    for (Tree tree : findAll(dialog, Tree.class, new ArrayList<Tree>()))
                        for (TreeItem item : tree.getItems())
                            if (item.getText().equals("Axes")) {
                                tree.setSelection(item);
                                Event select = new Event();
                                select.item = item;
                                tree.notifyListeners(SWT.Selection, select);
                            }
                    return null;
                });
                settle();
                ui(() -> {
                    // In each visible table, the cell in the X-Axis column on the Visible row gets
                    // a left click 2 px inside it, with the row selected first, which toggles the
                    // box; OK then applies the dialog.
                    for (Table table : findAll(dialog, Table.class, new ArrayList<Table>()))
                        for (int c = 0; c < table.getColumnCount(); c++)
                            for (TableItem row : table.getItems())
                                if (table.isVisible() && table.getColumn(c).getText().equals("X-Axis") && row.getText(0).equals("Visible")) {
                                    Rectangle cell = row.getBounds(c);
                                    Event click = new Event();
                                    click.button = 1;
                                    click.x = cell.x + 2;
                                    click.y = cell.y + 2;
                                    table.setSelection(row);
                                    table.notifyListeners(SWT.MouseDown, click);
                                }
                    find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
                    return null;
                });
                // Line and area graphs keep their axes in LineBaseProp, the DVT graph in
                // DVTGraphProperty.
                List<com.ti.dvt.ui.views.core.AxesProp> axes = pane.getProperties() instanceof LineBaseProp
                        ? ((LineBaseProp) pane.getProperties()).getAxesProps() : ((DVTGraphProperty) pane.getProperties()).getAxesProps();
                // The DVT graph's dialog copies its axes back in runnables queued by OK.
                boolean visible = ui(() -> axes.get(0).getXAxis().getVisible());
                ui(() -> {
                    // The axis is made visible again before the assertion, for later checks.
                    axes.get(0).getXAxis().setVisible(true);
                    return null;
                });
                assertTrue("the X axis of " + graph[0] + " hidden", !visible);
            }
        });
        check("OK in a graph's Display Properties with nothing changed leaves the graph as drawn, its Y labels too", () -> {
            for (String[] graph : new String[][] { { "line", "LinePropView" }, { "area", "AreaPropView" } }) {
                IPane pane = pane(model, graph[0]);
                Canvas canvas = ((GraphPane) pane).getRootCanvas();
                // Without the X axis nothing else changes the Y axis's range or height.
                ui(() -> {
                    pane.getViewPart().getSite().getPage().activate(pane.getViewPart());
                    ((GraphPane) pane).setAxisVisible(false, 1);
                    return null;
                });
                settle();
                org.eclipse.swt.graphics.ImageData before = ui(() -> capture(canvas));
                Shell dialog = showDialog(pane, graph[1]);
                ui(() -> {
                    find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
                    return null;
                });
                settle();
                org.eclipse.swt.graphics.ImageData after = ui(() -> capture(canvas));
                ui(() -> {
                    ((GraphPane) pane).setAxisVisible(true, 1);
                    return null;
                });
                // Axis 1 is hidden for both captures and shown again afterwards; the image bytes
                // must match exactly, so a redraw that moves the Y labels by one pixel fails.
                assertTrue("the graph of " + graph[0] + " as before", Arrays.equals(before.data, after.data));
            }
        });
        check("a table's sort stays through Freeze and Resume Data Update, which shows the rows filtered in meanwhile", () -> {
            IPane table = pane(model, "table");
            org.eclipse.swt.widgets.TableColumn value = ui(() -> {
                table.getViewPart().getSite().getPage().activate(table.getViewPart());
                // The Value column, found by header text, whose header is clicked below to sort.
                return Arrays.stream(((Table) table.getControl()).getColumns()).filter(c -> c.getText().startsWith("Value")).findFirst().get();
            });
            // Sorted means the table shows Value as its sort column and the provider's field 1
            // comes out ascending over the records, so the sort must be in the records the
            // provider serves, not only in the widget.
            Callable<Boolean> sorted = () -> {
                List<Double> values = new ArrayList<Double>();
                for (int row = 0; row < table.getDataProvider().getItemCount(table.getInput()); row++)
                    values.add(((Number) table.getDataProvider().getDataField(table.getInput(), row, 1)).doubleValue());
                return ((Table) table.getControl()).getSortColumn() == value && values.equals(values.stream().sorted().toList());
            };
            ui(() -> {
                // A Selection on the header is a click on it; the first click sorts ascending.
                value.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            waitUnchecked("sorted by Value", () -> ui(sorted));
            // As the Freeze Data Update button does, pressed twice, with a filter set between.
            FilterAction filter = ui(() -> new FilterAction(table));
            ui(() -> {
                // Frozen, then filtered, in one UI call; the provider must give the 15 records
                // with a Value of at least 10 even before Resume.
                table.setFreezeUpdate(true);
                filter.runFilter("Value >= 10");
                return null;
            });
            waitUnchecked("the filtered rows", () -> table.getDataProvider().getItemCount(table.getInput()) == 15);
            ui(() -> {
                table.setFreezeUpdate(false);
                return null;
            });
            settle();
            // The header built again for a new format would be another column.
            assertTrue("still sorted after Resume", ui(() -> !value.isDisposed() && sorted.call()));
            // After Resume the same TableColumn, not disposed, must still be the sort column, and
            // the table must show the 15 filtered rows, each holding its record.
            assertTrue("the filtered rows shown", tableRows(table) == 15 && ui(() -> rowsInViewMatch(table)));
            ui(() -> {
                filter.runFilter(null);
                return null;
            });
            waitUnchecked("all rows again", () -> tableRows(table) == 40);
            // Descending, then off.
            for (int click = 0; click < 2; click++) {
                // Two more header clicks, each followed by a pause, go through descending to
                // unsorted.
                ui(() -> {
                    value.notifyListeners(SWT.Selection, new Event());
                    return null;
                });
                settle();
            }
            waitUnchecked("unsorted again", () -> ui(() -> ((Table) table.getControl()).getSortColumn() == null));
        });
        check("a line graph frozen while its decorator is given another source of the same fields draws that source at Resume", () -> {
            IPane line = pane(model, "line");
            Canvas canvas = ((GraphPane) line).getRootCanvas();
            // The decorator the line view draws and its current source, which is put back at the
            // end.
            IDataDecorator decorator = (IDataDecorator) line.getInput();
            Object sample = decorator.getInput();
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                return null;
            });
            settle();
            ui(() -> {
                line.setFreezeUpdate(true);
                File csv = File.createTempFile("same", ".csv");
                // A source with the sample's fields, given while the view is frozen; the images
                // captured while frozen and after Resume must differ.
                Files.writeString(csv.toPath(), "Time[cycles@100000000],Value,Channel,State,Count,Payload\n215,4.87,CPU0,Idle,49,#30bb\n"
                        + "563,17.74,CPU1,Idle,219,#2cde\n827,1.02,DMA,Idle,564,#1e3f721fcb\n902,-3.84,CPU0,Idle,879,#94d649\n");
                decorator.setInput(com.ti.dvt.datamodel.CsvData.read(csv));
                return null;
            });
            settle();
            int[] frozen = ui(() -> pixelArray(capture(canvas)));
            ui(() -> {
                line.setFreezeUpdate(false);
                return null;
            });
            settle();
            int[] resumed = ui(() -> pixelArray(capture(canvas)));
            ui(() -> {
                decorator.setInput(sample);
                return null;
            });
            settle();
            assertTrue("drawn again at Resume", !Arrays.equals(frozen, resumed));
        });
        check("a cursor stays where it was put through resizes of its view, and one without Y keeps and shows none", () -> {
            IPane graph = pane(model, "dvtgraph");
            com.ti.dvt.ui.views.core.MarkerService service = (com.ti.dvt.ui.views.core.MarkerService) graph.getMarkerService();
            com.ti.dvt.ui.views.Marker cursor = service.getMarkerContributor(IMarkerContributor.CURSOR).getMarker(0);
            // The graph is shown first, so that the pixel of 902 is taken in its laid-out plot area.
            ui(() -> {
                graph.getViewPart().getSite().getPage().activate(graph.getViewPart());
                return null;
            });
            settle();
            // Clicks the DVT graph at the pixel for X 902, which places its cursor; the position
            // stored is what maximising and restoring must leave unchanged.
            click(graph, service.toXPixel(902));
            double placed = cursor.getXPosition();
            // A cursor put on the line view by the mouse is laid out again at each step of a window made lower and higher again.
            IPane line = pane(model, "line");
            com.ti.dvt.ui.views.core.MarkerService lineService = (com.ti.dvt.ui.views.core.MarkerService) line.getMarkerService();
            IMarkerContributor lineCursor = lineService.getMarkerContributor(IMarkerContributor.CURSOR);
            // The line view's cursor is put in the middle of its canvas.
            click(line, ui(() -> ((GraphPane) line).getRootCanvas().getSize().x / 2));
            // The cursor's pixel position as data values, so its expected pixel can be worked out
            // again after the window's size changes.
            double[] put = ui(() -> new double[] { lineService.toXValue((int) lineCursor.getMarker(0).getXPosition()),
                    lineService.toYValue((int) lineCursor.getMarker(0).getYPosition()) });
            Shell shell = ui(() -> line.getViewPart().getSite().getShell());
            org.eclipse.swt.graphics.Point size = ui(() -> shell.getSize());
            for (int step = -8; step <= 8; step++) {
                // The shell is made lower by 24 px per step towards the middle and higher again:
                // steps -8 and 8 give 0, step 0 gives 192, seventeen sizes in all, each set in its
                // own UI call.
                int lower = 24 * (8 - Math.abs(step));
                ui(() -> {
                    shell.setSize(size.x, size.y - lower);
                    return null;
                });
            }
            settle();
            // The selection of a view group member then gives the line view a cursor without Y.
            double[] kept = ui(() -> {
                // How far the cursor is, in pixels, from where its data values now map; both
                // offsets may be at most 1.
                double[] off = { lineCursor.getMarker(0).getXPosition() - lineService.toXPixel(put[0]),
                        lineCursor.getMarker(0).getYPosition() - lineService.toYPixel(put[1]) };
                // A selection with only an X value, 902, gives the line view the cursor whose Y
                // must then be NaN.
                lineService.setSelection(902);
                return off;
            });
            boolean yShown = ui(() -> {
                // labels is a private field of CursorContributor, read by reflection; its second
                // figure, the one the assertion takes as the Y value's, must not be visible.
                java.lang.reflect.Field labels = com.ti.dvt.ui.views.core.CursorContributor.class.getDeclaredField("labels");
                labels.setAccessible(true);
                return ((org.eclipse.draw2d.IFigure) ((List<?>) labels.get(lineCursor)).get(1)).isVisible();
            });
            // Each view is maximised and restored, with a pause after each state change.
            for (IPane each : new IPane[] { graph, line })
                for (int state : new int[] { IWorkbenchPage.STATE_MAXIMIZED, IWorkbenchPage.STATE_RESTORED })
                    partState(each, state);
            double[] after = ui(() -> {
                double[] at = { cursor.getXPosition(), lineCursor.getMarker(0).getYPosition() };
                // NaN selections and Scroll Lock off put both views back before the assertions.
                service.setSelection(Double.NaN);
                lineService.setSelection(Double.NaN);
                ((PaneProp) graph.getProperties()).setScrollLock(false);
                ((PaneProp) line.getProperties()).setScrollLock(false);
                return at;
            });
            assertTrue("the line view's cursor off its place by " + Arrays.toString(kept), Math.abs(kept[0]) <= 1 && Math.abs(kept[1]) <= 1);
            assertTrue("a Y value shown without Y", !yShown);
            // Exact equality: maximising and restoring must not move the DVT graph's cursor at
            // all.
            assertTrue("placed at " + placed + ", then at " + after[0], after[0] == placed);
            assertTrue("no Y: " + after[1], Double.isNaN(after[1]));
        });
        check("a bookmark placed just right of a DVT graph event's glyph lands on that event", () -> {
            IPane graph = pane(model, "dvtgraph");
            IActionBars bars = ui(() -> graph.getViewPart().getViewSite().getActionBars());
            BookMarkContributor marks = (BookMarkContributor) graph.getMarkerService().getMarkerContributor(IMarkerContributor.BOOKMARK);
            // CPU0's message at 902: the channel's next event is at 1709.
            ui(() -> {
                graph.getViewPart().getSite().getPage().activate(graph.getViewPart());
                // Bookmark Mode is turned on through its tool bar action with the graph's view
                // active.
                return run(bars.getToolBarManager().find("com.ti.dvt.ui.view.BookMarkMode"));
            });
            // Two pixels right of 902's pixel; the bookmark must land exactly on 902.
            click(graph, ((com.ti.dvt.ui.views.core.MarkerService) graph.getMarkerService()).toXPixel(902) + 2);
            double x = marks.getMarker(0).getXPosition();
            // All bookmarks are deleted before the assertion.
            ui(() -> run(bars.getToolBarManager().find("com.ti.dvt.ui.view.BookMarkAction:deleteall")));
            assertTrue("bookmarked at " + x, x == 902);
        });
        check("a DVT graph's narrow value glyph stands as high as its own record's value", () -> {
            try {
                // Hits alternate 90 and 10, one cycle apart, so each glyph is a bar in the channel's band.
                File csv = File.createTempFile("glyphs", ".csv");
                StringBuilder rows = new StringBuilder("t,Hits\n");
                // 200 records: even t gets 90 and odd t gets 10, so t = 100 draws 90 and t = 101
                // draws 10.
                for (int t = 0; t < 200; t++)
                    rows.append(t).append(',').append(t % 2 == 0 ? 90 : 10).append('\n');
                Files.writeString(csv.toPath(), rows);
                // The file's source is added to the running data model; its name, the file name
                // without .csv, is what the view is connected to below.
                DataModelStartup.getDataModel().addSource(com.ti.dvt.datamodel.CsvData.read(csv));
                String id = ui(() -> ViewManager.getDefault().createView(model, "com.ti.dvt.ui.views.dvtgraph", "Glyphs", null));
                IPane graph = ((ViewConnectionMgr) model.getConnectionMgr()).getViewPane(id);
                DVTGraphProperty prop = (DVTGraphProperty) graph.getProperties();
                ui(() -> {
                    prop.setXFieldName("t");
                    // Discovery off and one Hits channel shown as values, so only that channel
                    // draws.
                    prop.setChannelDiscovery(false);
                    com.ti.dvt.ui.views.core.ChannelProperty hits = new com.ti.dvt.ui.views.core.ChannelProperty();
                    hits.setFieldName("Hits");
                    hits.setPresentation(com.ti.dvt.ui.views.core.ChannelProperty.PresentationOptions.Value.ordinal());
                    prop.setChannelProperties(new ArrayList<>(List.of(hits)));
                    model.getConnectionMgr().connect(csv.getName().replace(".csv", ""), id);
                    graph.getViewPart().getSite().getPage().activate(graph.getViewPart());
                    return null;
                });
                waitUnchecked("the records", () -> graph.getDataProvider().getItemCount(graph.getInput()) == 200);
                settle();
                // The most dark pixels, as the glyphs are drawn, in a column at 100 (90) and at 101 (10), 4 px apart.
                int[] drawn = ui(() -> {
                    // For t = 100 and 101, the three pixel columns at and beside each X pixel are
                    // scanned over the top half of the image, counting pixels whose red, green and
                    // blue sum to under 200; each t keeps its darkest column's count.
                    org.eclipse.swt.graphics.ImageData shot = capture(((GraphPane) graph).getRootCanvas());
                    int[] count = new int[2];
                    for (int i = 0; i < 2; i++)
                        for (int x = -1; x <= 1; x++) {
                            int column = 0;
                            for (int y = 0; y < shot.height / 2; y++) {
                                RGB rgb = shot.palette.getRGB(shot.getPixel(((com.ti.dvt.ui.views.core.MarkerService) graph.getMarkerService())
                                        .toXPixel(100 + i) + x, y));
                                if (rgb.red + rgb.green + rgb.blue < 200)
                                    column++;
                            }
                            count[i] = Math.max(count[i], column);
                        }
                    // The view is deleted in the same UI call, right after the capture.
                    ViewManager.getDefault().deleteView(model, id);
                    return count;
                });
                // The glyph for 90 must be more than 5 dark pixels taller than the one for 10.
                assertTrue("glyphs of 90 and 10: " + Arrays.toString(drawn), drawn[0] > drawn[1] + 5);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        check("Auto Scale from an area view's menu fits its Y range to the data", () -> {
            IPane area = pane(model, "area");
            com.ti.dvt.ui.views.core.AutoRange y = ((LineBaseProp) area.getProperties()).getYRange();
            // The Y range before Auto Scale, restored at the end.
            double[] range = { y.getStart(), y.getEnd() };
            IAction auto = ui(() -> {
                area.getViewPart().getSite().getPage().activate(area.getViewPart());
                return ((ActionContributionItem) area.getViewPart().getViewSite().getActionBars().getMenuManager()
                        .find("com.ti.dvt.ui.view.AutoScaleAction")).getAction();
            });
            waitUnchecked("Auto Scale enabled", () -> ui(() -> auto.isEnabled()));
            settle();
            // run flips the check box and runs the action, as the menu item does; the second run
            // below turns Auto Scale off again.
            ui(() -> run(area.getViewPart().getViewSite().getActionBars().getMenuManager().find("com.ti.dvt.ui.view.AutoScaleAction")));
            settle();
            double[] fitted = { y.getStart(), y.getEnd() };
            boolean on = y.getAuto();
            // The Y axis is labelled for the range that the area is drawn in, as a full redraw draws it.
            Canvas canvas = ((GraphPane) area).getRootCanvas();
            // A redraw is asked for and the canvas captured in the same call, then captured again
            // after a pause; the two must match, so the axis already shows the fitted range.
            int[] shown = ui(() -> {
                canvas.redraw();
                return pixelArray(capture(canvas));
            });
            settle();
            boolean follows = Arrays.equals(shown, ui(() -> pixelArray(capture(canvas))));
            ui(() -> {
                run(area.getViewPart().getViewSite().getActionBars().getMenuManager().find("com.ti.dvt.ui.view.AutoScaleAction"));
                y.setStart(range[0]);
                y.setEnd(range[1]);
                return null;
            });
            // Auto Scale must be on and the fitted end must fall below the old end.
            assertTrue("auto, fitted: " + Arrays.toString(fitted), on && fitted[1] < range[1]);
            assertTrue("the Y axis as drawn again", follows);
        });
        for (String type : new String[] { "line", "area" })
        check("a second set of axes added on the open " + type + " view after a colour change draws one X axis for both sets and a second Y axis, which the wheel zooms with the plot drawn to its new width", () -> {
            IPane graph = pane(model, type);
            LineBaseProp prop = (LineBaseProp) graph.getProperties();
            Canvas canvas = ((GraphPane) graph).getRootCanvas();
            // The id of the Number of axis property, found by its display name.
            Object axes = Arrays.stream(prop.getPropertyDescriptors()).filter(d -> "Number of axis".equals(d.getDisplayName()))
                    .findFirst().get().getId();
            int errors = loggedErrors.size();
            ui(() -> {
                graph.getViewPart().getSite().getPage().activate(graph.getViewPart());
                // Background and foreground one step off white and black are the colour change;
                // then a second axes set is added, and its Y range is given the first's values
                // with setAll.
                prop.setBackgroundRGB(new RGB(255, 255, 254));
                prop.setForegroundRGB(new RGB(0, 0, 1));
                prop.setPropertyValue(axes, "2");
                Range first = prop.getAxesProps().get(0).getYAxis().getRange();
                prop.getAxesProps().get(1).getYAxis().getRange().setAll(first.getStart(), first.getEnd(), first.getExtent(), first.getCurrent());
                return null;
            });
            settle();
            // The first field, moved to the second set whose Y range is the first's, is drawn where it was, against the one X axis.
            com.ti.dvt.ui.views.core.LineFieldProp field = (com.ti.dvt.ui.views.core.LineFieldProp) prop.getChannelProps(true).get(0);
            // The canvas with field 0 on the first set, compared after the field moves to the
            // second set, whose range is the same.
            int[] onFirst = ui(() -> pixelArray(capture(canvas)));
            ui(() -> {
                field.setAxes("2");
                return null;
            });
            settle();
            boolean same = Arrays.equals(onFirst, ui(() -> pixelArray(capture(canvas))));
            // Maximised, the view lays its axes out anew; the wheel then widens the second Y axis's labels, which moves only the plot's
            // right edge.
            partState(graph, IWorkbenchPage.STATE_MAXIMIZED);
            double[] extents = ui(() -> {
                // horzAxisFigure is a private field of GraphPane, read by reflection; its size is
                // the number of X axes drawn, which must be 1.
                java.lang.reflect.Field horizontal = GraphPane.class.getDeclaredField("horzAxisFigure");
                horizontal.setAccessible(true);
                int horizontals = ((List<?>) horizontal.get(graph)).size();
                Range second = prop.getAxesProps().get(1).getYAxis().getRange();
                double before = second.getExtent();
                Event e = new Event();
                // The pointer moves 2 px inside the canvas's right edge, over the second Y axis,
                // before a wheel event with count 30 zooms it.
                e.x = canvas.getSize().x - 2;
                e.y = canvas.getSize().y / 2;
                canvas.notifyListeners(SWT.MouseMove, e);
                e.count = 30;
                canvas.notifyListeners(SWT.MouseWheel, e);
                // The drawing job is let finish before the relayout that the wider labels ask for, as a quick job does on screen.
                canvas.update();
                // update paints at once, and the 1 s sleep keeps the UI thread busy so the drawing
                // job can finish before the relayout is dispatched.
                Thread.sleep(1000);
                return new double[] { before, second.getExtent(), horizontals };
            });
            settle();
            // The plot is drawn where a full redraw (here for a background one step off and back) draws it.
            int[] wheeled = ui(() -> pixelArray(capture(canvas)));
            // The background goes to 253 and back to 254, the value of the wheeled capture,
            // forcing full redraws that end in the same colours, so the two images can be
            // compared.
            for (int blue : new int[] { 253, 254 }) {
                ui(() -> {
                    prop.setBackgroundRGB(new RGB(255, 255, blue));
                    return null;
                });
                settle();
            }
            int[] redrawn = ui(() -> pixelArray(capture(canvas)));
            partState(graph, IWorkbenchPage.STATE_RESTORED);
            // Field, axes count and colours are put back before the assertions.
            ui(() -> {
                field.setAxes("1");
                prop.setPropertyValue(axes, "1");
                prop.setBackgroundRGB(new RGB(255, 255, 255));
                prop.setForegroundRGB(new RGB(0, 0, 0));
                return null;
            });
            assertTrue("one X axis, as a view made with two sets has: " + extents[2], extents[2] == 1);
            assertTrue("zoomed: " + Arrays.toString(extents), extents[1] != extents[0]);
            assertTrue("the first field drawn alike on the second set", same);
            assertTrue("the wheeled plot where a full redraw draws it", Arrays.equals(wheeled, redrawn));
            assertTrue("no errors drawing the new axes: " + loggedErrors, loggedErrors.size() == errors);
        });
        check("the display-format dialog's pattern can be typed in when it opens ticked for a pattern without places", () -> {
            com.ti.dvt.ui.internal.DisplayFormatDialog dialog = ui(() -> {
                com.ti.dvt.ui.internal.DisplayFormatDialog d = new com.ti.dvt.ui.internal.DisplayFormatDialog(Display.getCurrent().getActiveShell());
                d.setBlockOnOpen(false);
                // The format is set before open, so the dialog opens with its decimal box ticked
                // for a pattern without decimal places; setBlockOnOpen(false) lets open return.
                d.set("Time cycles!us!#,##0");
                d.open();
                return d;
            });
            boolean[] state = ui(() -> {
                Button box = find(dialog.getShell(), Button.class, "Use decimal format notation");
                // The pattern combo is the CCombo offering #,##0.##; it must be editable while the
                // box is ticked.
                org.eclipse.swt.custom.CCombo pattern = findAll(dialog.getShell(), org.eclipse.swt.custom.CCombo.class, new ArrayList<>()).stream()
                        .filter(c -> Arrays.asList(c.getItems()).contains("#,##0.##")).findFirst().get();
                boolean[] b = { box.getSelection(), pattern.getEditable() };
                dialog.close();
                return b;
            });
            assertTrue("ticked and editable: " + Arrays.toString(state), state[0] && state[1]);
        });
        check("freeze, legend and properties actions of a view", () -> {
            IPane line = pane(model, "line");
            IActionBars bars = ui(() -> line.getViewPart().getViewSite().getActionBars());
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                return null;
            });
            // run flips the freeze check box and runs the action; the second run resumes updates.
            ui(() -> run(bars.getToolBarManager().find("com.ti.dvt.ui.view.FreezeUpdateAction")));
            assertTrue("frozen", line.getFreezeUpdate());
            ui(() -> run(bars.getToolBarManager().find("com.ti.dvt.ui.view.FreezeUpdateAction")));
            assertTrue("updating", !line.getFreezeUpdate());
            GraphProp prop = (GraphProp) line.getProperties();
            boolean legend = prop.getShowLegend();
            // Toggled twice, leaving the legend as it was.
            ui(() -> run(bars.getMenuManager().find("com.ti.dvt.ui.view.ShowLegendAction")));
            assertTrue("legend toggled", prop.getShowLegend() != legend);
            ui(() -> run(bars.getMenuManager().find("com.ti.dvt.ui.view.ShowLegendAction")));
            // The Properties view must then be found on the page.
            ui(() -> run(bars.getMenuManager().find("com.ti.dvt.ui.view.showProperty:PropertySheet")));
            assertTrue("Properties view", ui(() -> line.getViewPart().getSite().getPage()
                    .findView("org.eclipse.ui.views.PropertySheet") != null));
        });
        check("views connect, disconnect, and are created and deleted through the model", () -> {
            String id = ui(() -> ViewManager.getDefault().createView(model, "com.ti.dvt.ui.views.table", "Extra", null));
            assertTrue("created", id != null && Arrays.asList(model.getViewIDs()).contains(id));
            // Connected by source name; the extra view must be fed the 40 records, and lose its
            // input once disconnected.
            model.getConnectionMgr().connect("sample", id);
            IPane extra = ((ViewConnectionMgr) model.getConnectionMgr()).getViewPane(id);
            waitUnchecked("extra fed", () -> tableRows(extra) == 40);
            ui(() -> {
                model.getConnectionMgr().disconnect("sample", id);
                return null;
            });
            waitUnchecked("no input", () -> ui(() -> extra.getInput() == null));
            ui(() -> {
                ViewManager.getDefault().deleteView(model, id);
                return null;
            });
            assertTrue("deleted", !Arrays.asList(model.getViewIDs()).contains(id));
        });
        check("zoom in and out by their keys' commands", () -> {
            IPane line = pane(model, "line");
            Range x = ((LineBaseProp) line.getProperties()).getXRange();
            IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                return null;
            });
            double extent = x.getExtent();
            ui(() -> handlers.executeCommand("org.eclipse.gef.zoom_in", null));
            // Commands run through ui return before the assertion, so the extent must already be
            // smaller, and after zooming out back within a millionth of where it was.
            assertTrue("zoomed in " + x.getExtent(), x.getExtent() < extent);
            ui(() -> handlers.executeCommand("org.eclipse.gef.zoom_out", null));
            assertTrue("zoomed out " + x.getExtent(), Math.abs(x.getExtent() - extent) < 1e-6 * extent);
        });
        check("a bookmark is added from the context menu where the graph was right-clicked, and removed again", () -> {
            IPane line = pane(model, "line");
            IActionBars bars = ui(() -> line.getViewPart().getViewSite().getActionBars());
            BookMarkContributor marks = (BookMarkContributor) line.getMarkerService()
                    .getMarkerContributor(IMarkerContributor.BOOKMARK);
            ui(() -> {
                line.getViewPart().getSite().getPage().activate(line.getViewPart());
                Canvas canvas = ((GraphPane) line).getRootCanvas();
                Event click = new Event();
                // Button 3 down and up at the centre is the right-click that sets where the
                // bookmark goes.
                click.button = 3;
                click.x = canvas.getSize().x / 2;
                click.y = canvas.getSize().y / 2;
                canvas.notifyListeners(SWT.MouseDown, click);
                canvas.notifyListeners(SWT.MouseUp, click);
                List<MenuItem> items = new ArrayList<MenuItem>();
                // The Add Bookmark item found in the collected context menu is pressed.
                collect(canvas.getMenu(), items);
                items.stream().filter(i -> i.getText().equals("Add Bookmark")).findFirst().get()
                        .notifyListeners(SWT.Selection, new Event());
                return null;
            });
            assertTrue("added " + marks.getMarkerCount(), marks.getMarkerCount() == 1);
            ui(() -> run(bars.getToolBarManager().find("com.ti.dvt.ui.view.BookMarkAction:deleteall")));
            assertTrue("removed", marks.getMarkerCount() == 0);
        });
        check("a table's bars hold only its own Bookmark Mode, which bookmarks the row then selected", () -> {
            String id = ui(() -> ViewManager.getDefault().createView(model, "com.ti.dvt.ui.views.table", "Marks", null));
            model.getConnectionMgr().connect("sample", id);
            IPane table = ((ViewConnectionMgr) model.getConnectionMgr()).getViewPane(id);
            waitUnchecked("the rows", () -> tableRows(table) == 40);
            IActionBars bars = ui(() -> table.getViewPart().getViewSite().getActionBars());
            // Ids of tool bar and menu items containing BookMark, duplicates merged; the table
            // must have BookMarkMode and nothing else.
            List<String> entries = ui(() -> barItems(bars).map(IContributionItem::getId).filter(i -> i != null && i.contains("BookMark")).distinct().toList());
            List<com.ti.dvt.ui.views.Marker> marks = ((TableProp) table.getProperties()).getBookmarks();
            ui(() -> {
                run(bars.getToolBarManager().find("com.ti.dvt.ui.view.BookMarkMode"));
                Table rows = (Table) table.getControl();
                // Row 4 is selected and announced, as a click would, with Bookmark Mode on.
                rows.setSelection(4);
                Event click = new Event();
                click.item = rows.getItem(4);
                rows.notifyListeners(SWT.Selection, click);
                return null;
            });
            settle();
            String name = marks.isEmpty() ? "none" : marks.get(0).getName();
            ui(() -> {
                ViewManager.getDefault().deleteView(model, id);
                return null;
            });
            assertTrue("bookmark entries: " + entries, entries.equals(List.of("com.ti.dvt.ui.view.BookMarkMode")));
            // Row 4 counts from 0 and the bookmark name from 1, hence BKM-ROW-5.
            assertTrue("bookmarked: " + name, name.equals("BKM-ROW-5"));
        });
        check("the Open Views pull-down lists the model's views and opens them", () -> ui(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();
            // The Bars view is hidden so that Open All Views has a view to reopen.
            page.hideView(page.findViewReference("com.ti.dvt.ui.views.bar", "Bars"));
            OpenViewAction open = new OpenViewAction();
            open.init(window);
            // getMenu builds the pull-down on the window's shell; collect fills it through Show.
            Menu menu = open.getMenu(window.getShell());
            List<MenuItem> items = new ArrayList<MenuItem>();
            collect(menu, items);
            assertTrue("lists the views", items.stream().anyMatch(i -> i.getText().contains("Bars")));
            items.stream().filter(i -> i.getText().equals("Open All Views")).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            assertTrue("reopened", page.findViewReference("com.ti.dvt.ui.views.bar", "Bars") != null);
            menu.dispose();
            return null;
        }));
        check("a palette colour chosen in the preference page's editor is stored, and so are restored defaults", () -> ui(() -> {
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
                    "com.ti.dvt.ui.preferences.ViewPrefPage", null, null);
            // Opened without blocking, so the page can be driven from this call.
            dialog.setBlockOnOpen(false);
            dialog.open();
            ViewPrefPage page = (ViewPrefPage) dialog.getSelectedPage();
            TableCursor cursor = find(dialog.getShell(), TableCursor.class);
            // The grid's TableViewer is reached through the JFace ViewerColumn its first column
            // stores under org.eclipse.jface.columnViewer.
            TableViewer grid = (TableViewer) ((ViewerColumn) ((Table) cursor.getParent()).getColumn(0)
                    .getData("org.eclipse.jface.columnViewer")).getViewer();
            cursor.setSelection(0, 0);
            Event enter = new Event();
            enter.character = SWT.CR;
            // Enter on the cursor's cell 0, 0 opens the colour cell editor.
            cursor.notifyListeners(SWT.KeyDown, enter);
            assertTrue("editor open", grid.isCellEditorActive());
            RGB chosen = new RGB(1, 2, 3);
            grid.getCellEditors()[0].setValue(chosen);
            // The value is set on the editor and a FocusOut on its button applies it, as leaving
            // the editor does; performOk then stores the palette.
            find((Composite) grid.getCellEditors()[0].getControl(), Button.class).notifyListeners(SWT.FocusOut, new Event());
            page.performOk();
            IPreferenceStore store = DvtUIPlugin.getDefault().getPreferenceStore();
            assertTrue("stored", chosen.equals(PreferenceConverter.getColor(store, ViewPrefConstants.COLOR_BASE + 0)));
            Button restore = find(dialog.getShell(), Button.class, "Restore Defaults");
            // Restore Defaults, then performOk, must store the default colour again.
            restore.notifyListeners(SWT.Selection, new Event());
            page.performOk();
            dialog.close();
            assertTrue("defaults stored", PreferenceConverter.getDefaultColor(store, ViewPrefConstants.COLOR_BASE + 0)
                    .equals(PreferenceConverter.getColor(store, ViewPrefConstants.COLOR_BASE + 0)));
            return null;
        }));
        // Last: its views take the same view ids (by title) as the sample's, and deleting them closes those.
        check("views of a CSV with other fields and a unit-less X draw the fields its format gives", () -> {
            try {
                File csv = File.createTempFile("other", ".csv");
                // Four records: the second's mode holds a presentation the Records view is
                // expected to paint, the third has no temp, the fourth no mode, and c's unit is
                // cycles at 0.
                Files.writeString(csv.toPath(), "mode,t,temp,c[cycles@0]\nheat,1,20.5,1\nROW{bgcolor:#FF0000;bar:50#00FF00},4,21.0,2\nheat,9,,3\n,12,20.0,4\n");
                DataModelStartup.getDataModel().addSource(com.ti.dvt.datamodel.CsvData.read(csv));
                String source = csv.getName().replace(".csv", "");
                int errors = loggedErrors.size();
                // DataModelStartup.create builds a view model for the new source; its views must
                // pick t as X, temp as values and mode for the states, the bars and the channels.
                IViewModel other = ui(() -> DataModelStartup.create(source));
                LineBaseProp line = (LineBaseProp) pane(other, "line").getProperties();
                assertTrue("x and values", "t".equals(line.getXFieldName())
                        && "temp".equals(line.getChannelProps().get(0).getFieldName()));
                assertTrue("states", "mode".equals(((StateProp) pane(other, "state").getProperties())
                        .getChannelProps().get(0).getFieldName()));
                BarProp bars = (BarProp) pane(other, "bar").getProperties();
                assertTrue("bar", "mode".equals(bars.getBarFieldName()) && "temp".equals(bars.getValueProps().get(0).getFieldName()));
                assertTrue("channels", "mode".equals(((DVTGraphProperty) pane(other, "dvtgraph").getProperties()).getYFieldName()));
                ((com.ti.dvt.ui.views.core.AreaProp) pane(other, "area").getProperties()).setFrameSize(4);
                for (String type : new String[] { "line", "area", "bar", "dvtgraph", "table" })
                    ui(() -> {
                        pane(other, type).getViewPart().getSite().getPage().activate(pane(other, type).getViewPart());
                        return null;
                    });
                // A new page of a view made by createView has no X field yet.
                ui(() -> {
                    String blank = ViewManager.getDefault().createView(other, "com.ti.dvt.ui.views.line", "Blank", null);
                    other.getConnectionMgr().connect(source, blank);
                    ((com.ti.dvt.ui.views.core.PaneView) ((ViewConnectionMgr) other.getConnectionMgr()).getViewPane(blank)
                            .getViewPart()).activatePageContext("P2");
                    return null;
                });
                // t runs 1 to 12, so an X range ending at 9 or more covers the records.
                waitUnchecked("x range", () -> line.getXRange().getEnd() >= 9);
                settle();
                // The area and the bars draw their own fields, which here are not fields 0 and 1.
                GraphPane areaGraph = (GraphPane) pane(other, "area");
                ui(() -> {
                    areaGraph.getViewPart().getSite().getPage().activate(areaGraph.getViewPart());
                    return null;
                });
                settle();
                assertTrue("the area", ui(() -> pixels(areaGraph.getRootCanvas(), new RGB(255, 0, 0))) > 0);
                // The third row has no temp: its row stays empty and the fourth bar stands in its own row.
                GraphPane barGraph = (GraphPane) pane(other, "bar");
                ui(() -> {
                    barGraph.getViewPart().getSite().getPage().activate(barGraph.getViewPart());
                    return null;
                });
                partState(barGraph, IWorkbenchPage.STATE_MAXIMIZED);
                List<Integer> tops = ui(() -> {
                    org.eclipse.swt.graphics.ImageData shot = capture(barGraph.getRootCanvas());
                    java.util.TreeSet<Integer> rows = new java.util.TreeSet<Integer>();
                    // Rows holding blue pixels; a top is a row whose row above holds none. Rows 50
                    // to 52, 70, 71 and 110 give tops 50, 70, 110, and 110 - 70 = 2 × (70 - 50) is
                    // what the assertion needs when the empty row leaves a double gap.
                    for (int at : linePixels(shot))
                        rows.add(at / shot.width);
                    return rows.stream().filter(y -> !rows.contains(y - 1)).collect(java.util.stream.Collectors.toList());
                });
                partState(barGraph, IWorkbenchPage.STATE_RESTORED);
                assertTrue("bar tops " + tops, tops.size() == 3 && tops.get(2) - tops.get(1) == 2 * (tops.get(1) - tops.get(0)));
                // The Presentation Field, then bars, set on the open Records view repaint its rows (one mode is empty).
                IPane records = pane(other, "table");
                TableProp shown = (TableProp) records.getProperties();
                ui(() -> {
                    records.getViewPart().getSite().getPage().activate(records.getViewPart());
                    // Row 1's text is read with the view active, before the Presentation Field is
                    // set.
                    return ((Table) records.getControl()).getItem(1).getText(1);
                });
                settle();
                ui(() -> {
                    shown.setPresentationFieldName("mode");
                    return null;
                });
                settle();
                // Row 1, the record with the presentation, must paint its cell in RGB(255, 0, 0).
                assertTrue("the row's colour", ui(() -> ((Table) records.getControl()).getItem(1).getBackground(1).getRGB()
                        .equals(new RGB(255, 0, 0))));
                ui(() -> {
                    shown.setBarEnabled(true);
                    return null;
                });
                settle();
                assertTrue("the row's bars", ui(() -> pixels(records.getControl(), new RGB(0, 255, 0))) > 0);
                assertTrue("drawn without errors: " + loggedErrors, loggedErrors.size() == errors);
                // Cycles without a frequency can't be shown in ms: the view's warning stays on its status line.
                com.ti.dvt.ui.views.core.Pane values = (com.ti.dvt.ui.views.core.Pane) pane(other, "line");
                ui(() -> {
                    values.getViewPart().getSite().getPage().activate(values.getViewPart());
                    // X field c in ms: cycles at frequency 0 can't be converted, so the view shows
                    // a warning on its status line.
                    line.setXFieldName("c");
                    line.setXUnit("ms");
                    return null;
                });
                // The status line is built again when what it shows changes, so the label may be a disposed one for a moment.
                waitUnchecked("the warning", () -> ui(() -> !values.getStatusText().isDisposed() && values.getStatusText().isVisible()));
                settle();
                assertTrue("the warning stays", ui(() -> !values.getStatusText().isDisposed() && values.getStatusText().isVisible()
                        && values.getStatusText().getText().contains("frequency") && values.getStatusIcon().getImage() != null));
                // A caller's view whose provider shows progress and then hides it keeps that warning.
                boolean[] progress = { true };
                // A provider whose progress visibility the check switches through progress[0],
                // served by a data model subclass for every producer.
                com.ti.dvt.datamodel.CsvDataProvider provider = new com.ti.dvt.datamodel.CsvDataProvider() {
                    public boolean getProgressVisible(Object input) {
                        return progress[0];
                    }
                };
                com.ti.dvt.datamodel.CsvDataModel framework = new com.ti.dvt.datamodel.CsvDataModel() {
                    public com.ti.dvt.ui.views.AbstractDataProvider getDataProvider(Object producerSymbol) {
                        return provider;
                    }
                };
                framework.addSource(com.ti.dvt.datamodel.CsvData.read(csv));
                IViewModel caller = ui(() -> {
                    IViewModel m = ViewManager.getDefault().createModel();
                    m.setUp(framework);
                    m.getConnectionMgr().connect(source, ViewManager.getDefault().createView(m, "com.ti.dvt.ui.views.line", "Progress", null));
                    return m;
                });
                com.ti.dvt.ui.views.core.Pane own = (com.ti.dvt.ui.views.core.Pane) pane(caller, "line");
                ui(() -> {
                    own.getViewPart().getSite().getPage().activate(own.getViewPart());
                    ((LineBaseProp) own.getProperties()).setXFieldName("c");
                    ((LineBaseProp) own.getProperties()).setXUnit("ms");
                    return null;
                });
                waitUnchecked("the caller's warning", () -> ui(() -> !own.getStatusText().isDisposed() && own.getStatusText().isVisible()));
                boolean kept = ui(() -> {
                    // The status is refreshed with progress showing and again with it hidden; the
                    // warning must survive both.
                    own.refreshStatusBar();
                    progress[0] = false;
                    own.refreshStatusBar();
                    return !own.getStatusText().isDisposed() && own.getStatusText().isVisible();
                });
                ui(() -> {
                    // The caller model's single view is deleted before the assertion.
                    ViewManager.getDefault().deleteView(caller, caller.getViewIDs()[0]);
                    return null;
                });
                assertTrue("the warning after the progress", kept);
                ui(() -> {
                    // All of the second model's views are deleted.
                    for (String id : other.getViewIDs())
                        ViewManager.getDefault().deleteView(other, id);
                    return null;
                });
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The first control of the type under the control, with the text (mnemonics aside) if one is given. */
    static <T extends Control> T find(Composite parent, Class<T> type, String... text) {
        for (Control child : parent.getChildren()) {
            // Depth first; with a text given, the child is cast to Button, so text is only passed
            // with Button as the type. & is dropped before comparing, so "&OK" matches "OK". null
            // when nothing matches.
            if (type.isInstance(child) && (text.length == 0 || ((Button) child).getText().replace("&", "").equals(text[0])))
                return type.cast(child);
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Whether each row in view holds the decorator's record at its index, the record that it draws. The rows are
     * found by position (GTK coordinates below the header), which, unlike the item's text or bounds, fetches none.
     */
    static boolean rowsInViewMatch(IPane pane) {
        Table table = (Table) pane.getControl();
        int shown = 0;
        // Probes one point per row height from 1 px down to the client height less the header:
        // height 300, header 25 and rows 20 high give 14 probes, at 1, 21 to 261. Points with no
        // row are skipped; any shown row without a GridRowMeta, or with a field unequal to the
        // provider's record at its index, fails. No row shown at all gives false.
        for (int y = 1; y < table.getClientArea().height - table.getHeaderHeight(); y += table.getItemHeight()) {
            TableItem item = table.getItem(new org.eclipse.swt.graphics.Point(1, y));
            if (item == null)
                continue;
            shown++;
            int row = table.indexOf(item);
            if (!(item.getData() instanceof GridRowMeta))
                return false;
            Object[] record = (Object[]) ((GridRowMeta) item.getData()).getContent();
            for (int field = 0; field < record.length; field++)
                if (!record[field].equals(pane.getDataProvider().getDataField(pane.getInput(), row, field)))
                    return false;
        }
        return shown > 0;
    }

    /** The control as drawn on the screen. */
    static org.eclipse.swt.graphics.ImageData capture(Control control) {
        // An image of the control's size filled by copyArea from a GC on the control, so what is
        // read is what the screen shows; this must run on the UI thread.
        org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(control.getDisplay(),
                control.getSize().x, control.getSize().y);
        org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(control);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        // ImageData is taken before the image is disposed, so the returned data outlives it.
        org.eclipse.swt.graphics.ImageData data = image.getImageData();
        image.dispose();
        return data;
    }

    /** The distance between the first two vertical lines of the control drawn reddish, as grid lines in red are. */
    static int gridSpacing(Control control) {
        org.eclipse.swt.graphics.ImageData shot = capture(control);
        List<Integer> lines = new ArrayList<Integer>();
        // A column counts as a line when more than a third of its pixels are reddish, red above
        // both green and blue by over 30; a column within 2 px of the last line is the same line.
        // Lines at 40, 41 and 90 give [40, 90] and a spacing of 50; fewer than two give 0.
        for (int x = 0; x < shot.width && lines.size() < 2; x++) {
            int rows = 0;
            for (int y = 0; y < shot.height; y++) {
                RGB rgb = shot.palette.getRGB(shot.getPixel(x, y));
                if (rgb.red > rgb.green + 30 && rgb.red > rgb.blue + 30)
                    rows++;
            }
            if (rows > shot.height / 3 && (lines.isEmpty() || x > lines.get(lines.size() - 1) + 2))
                lines.add(x);
        }
        return lines.size() < 2 ? 0 : lines.get(1) - lines.get(0);
    }

    /** Whether a legend under the control holds a label with the text. */
    static boolean legendShows(Control control, String text) {
        // A FigureCanvas whose contents are a legend figure answers from its direct Label
        // children; any other composite is searched through its children.
        if (control instanceof org.eclipse.draw2d.FigureCanvas
                && ((org.eclipse.draw2d.FigureCanvas) control).getContents() instanceof GraphPane.LegendFigure)
            return ((org.eclipse.draw2d.FigureCanvas) control).getContents().getChildren().stream()
                    .anyMatch(f -> f instanceof org.eclipse.draw2d.Label && text.equals(((org.eclipse.draw2d.Label) f).getText()));
        return control instanceof Composite && Arrays.stream(((Composite) control).getChildren()).anyMatch(c -> legendShows(c, text));
    }

    /** How many pixels of the control, as drawn on the screen, have the colour. */
    static int pixels(Control control, RGB colour) {
        // Colours must match exactly, so blended edge pixels of another shade don't count.
        org.eclipse.swt.graphics.ImageData data = capture(control);
        int count = 0;
        for (int y = 0; y < data.height; y++)
            for (int x = 0; x < data.width; x++)
                if (data.palette.getRGB(data.getPixel(x, y)).equals(colour))
                    count++;
        return count;
    }

    /** The pixels of the image, row by row. */
    static int[] pixelArray(org.eclipse.swt.graphics.ImageData shot) {
        int[] pixels = new int[shot.width * shot.height];
        // Each row is read into the array at offset y × width, so the result is row-major; the
        // values are raw pixel values, comparable only between captures of the same kind.
        for (int y = 0; y < shot.height; y++)
            shot.getPixels(0, y, shot.width, pixels, y * shot.width);
        return pixels;
    }

    /** The positions of the control's pixels drawn in a blue, as the data lines are. */
    static List<Integer> linePixels(org.eclipse.swt.graphics.ImageData shot) {
        List<Integer> found = new ArrayList<Integer>();
        for (int y = 0; y < shot.height; y++)
            for (int x = 0; x < shot.width; x++) {
                RGB rgb = shot.palette.getRGB(shot.getPixel(x, y));
                // Blue counts when it exceeds red and green by over 80; each position is y × width
                // + x, so lists from captures of the same size can be compared as they are.
                if (rgb.blue > rgb.red + 80 && rgb.blue > rgb.green + 80)
                    found.add(y * shot.width + x);
            }
        return found;
    }

    /** Runs the copy command in the active part and gives the clipboard's text, "" when nothing was copied. */
    static String copied() throws Exception {
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(Display.getCurrent());
        // The clipboard is cleared first, so text left from an earlier copy can't pass for this
        // one's; Display.getCurrent means this must run on the UI thread.
        clipboard.clearContents();
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ti.dvt.ui.view.copy", null);
        Object text = clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
        clipboard.dispose();
        return text == null ? "" : (String) text;
    }

    /** The items of a view's tool bar and then of its menu, in their order. */
    static java.util.stream.Stream<IContributionItem> barItems(IActionBars bars) {
        // Tool bar items come before menu items, each in its manager's order.
        return java.util.stream.Stream.of(bars.getToolBarManager(), bars.getMenuManager()).flatMap(m -> Arrays.stream(m.getItems()));
    }

    /** Runs a contributed action as its tool bar or menu item would. */
    static Object run(IContributionItem item) {
        IAction action = ((ActionContributionItem) item).getAction();
        // runWithEvent alone doesn't flip a check box action, so the flip is done first, as the
        // tool bar item or menu item does before running it.
        if (action.getStyle() == IAction.AS_CHECK_BOX)
            action.setChecked(!action.isChecked());
        action.runWithEvent(new Event());
        // Returns null so a call can be the value of a ui lambda.
        return null;
    }

    /** Activates the graph's view, moves the pointer to x half way down its canvas and clicks the left button there. */
    static void click(IPane graph, int x) {
        Canvas canvas = ((GraphPane) graph).getRootCanvas();
        // The pointer moves first and the pause lets the view react to it before the press; the
        // same event is then sent as down and up with button 1.
        Event at = ui(() -> {
            graph.getViewPart().getSite().getPage().activate(graph.getViewPart());
            Event e = new Event();
            e.x = x;
            e.y = canvas.getSize().y / 2;
            canvas.notifyListeners(SWT.MouseMove, e);
            return e;
        });
        settle();
        ui(() -> {
            at.button = 1;
            canvas.notifyListeners(SWT.MouseDown, at);
            canvas.notifyListeners(SWT.MouseUp, at);
            return null;
        });
    }

    /**
     * Sends Show first, so menus that fill themselves on showing have their items, then gathers
     * items depth first, each item before the items of its submenu.
     */
    static void collect(Menu menu, List<MenuItem> items) {
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            items.add(item);
            if (item.getMenu() != null)
                collect(item.getMenu(), items);
        }
    }

    /** Opens a graph's Display Properties dialog from its view menu. */
    static Shell showDialog(IPane pane, String propView) {
        IAction show = ui(() -> ((ActionContributionItem) pane.getViewPart().getViewSite().getActionBars()
                .getMenuManager().find("com.ti.dvt.ui.view.showProperty:com.ti.dvt.ui.views.core." + propView)).getAction());
        // The action runs through asyncExec because the dialog may run its own event loop while
        // open, which would keep a syncExec from returning. The wait then takes a visible shell
        // with a parent and an OK button as the dialog.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> show.runWithEvent(new Event()));
        return waitUnchecked("the dialog of " + propView, () -> ui(() -> Arrays.stream(Display.getCurrent().getShells())
                .filter(s -> s.isVisible() && s.getParent() != null && find(s, Button.class, "OK") != null).findFirst().orElse(null)));
    }

    /**
     * Depth first, adding every control of the type to found, which is also returned.
     */
    static <T extends Control> List<T> findAll(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Composite)
                findAll((Composite) child, type, found);
        }
        return found;
    }

    /**
     * Turns the checked exceptions of waitFor and of value into AssertionErrors, so it can be
     * called in a Runnable; an AssertionError such as a timeout passes through unchanged.
     */
    static <T> T waitUnchecked(String what, Callable<T> value) {
        try {
            return waitFor(what, value);
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
