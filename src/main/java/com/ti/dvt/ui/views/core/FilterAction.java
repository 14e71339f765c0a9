/*
 * Drop-down toolbar action that filters a pane's content by an expression kept in the pane's
 * FilterInfo. When no filter job is running, clicking opens a FilterDialog. The drop-down lists
 * that dialog action followed by the expressions stored in dialog settings. Applying an expression
 * stores it, sets the icon and checked state, and schedules the pane's FilterSortJob with a
 * listener that tracks the running state in jobFlag and updates the icon when the job ends. For
 * non-hierarchical table panes, the visible rows are then cleared on the UI thread.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Display;

public class FilterAction extends com.ti.dvt.ui.internal.DropDownAction {
    /**
     * Opens the filter dialog. It is registered with the pane's handler registry and placed first
     * in the drop-down list.
     */
    private Action expressionAction;

    IPane pane;

    /**
     * The one dialog currently tracked, if any. It is cleared by closeDialogue, and the job
     * listener uses it to reset the dialog's button text.
     */
    FilterDialog dlg = null;

    public FilterAction(IPane p) {
        super(null, true, false);
        pane = p;
        setActionDefinitionId("com.ti.dvt.ui.view.filterExpr");

        setToolTipText("Filter");

        // Sets the enabled or disabled filter icon before expressionAction exists; updateUI does
        // not use that field.
        updateUI(getFilterInfo());

        expressionAction = new Action("Filter...") {

            @Override
            public void run() {

                final FilterInfo filterInfo = getFilterInfo();
                final Object input = FilterAction.this.pane.getInput();

                if (filterInfo == null)
                    return;

                // An earlier dialog is closed and forgotten before a new one opens, so only one is
                // tracked.
                if (dlg != null) {
                    dlg.close();
                    closeDialogue();
                }

                // filterInfo not null
                dlg = new FilterDialog(FilterAction.this.pane.getControl().getShell(), "Set Filter Expression",
                        FilterAction.this.pane, filterInfo.getExpression());
                final AbstractDataProvider dataProvider = FilterAction.this.pane.getDataProvider();
                // The dialog is seeded with the current expression, the data provider's format for
                // the pane's current input, and this action.
                dlg.setFormat(dataProvider.getFormat(input));
                dlg.setAction(FilterAction.this);
                dlg.open();
            }
        };

        setId("Filter");
        pane.getHandlerRegistry().addAction(expressionAction);
    }

    public void runFilter(String expression) {
        final FilterInfo filterInfo = getFilterInfo();
        if (filterInfo == null)
            return;
        // The expression is read back from filterInfo rather than taken from the argument. A null
        // result turns the filter off and unchecks the button.
        filterInfo.setExpression(expression);
        final String expr = filterInfo.getExpression();

        setEnable(filterInfo, (expr != null));
        setChecked(expr != null);

        runFilter();
        rebuildMenu();
    }

    public void closeDialogue() {
        dlg = null;
    }

    public void cancelJob(String error) {
        if (pane instanceof Pane) {
            final FilterSortJob filterSortJob = ((Pane) (pane)).getFilterSortJob();
            filterSortJob.cancel();
        }
    }

    @Override
    public void run() {
        final FilterInfo filterInfo = getFilterInfo();
        if (filterInfo == null)
            return;

        // While a filter job runs, jobFlag is true and clicking does nothing.
        if (!jobFlag) {
            expressionAction.run();
            return;
        }

    }

    private FilterInfo getFilterInfo() {
        if (pane == null)
            return null;

        final Object prop = pane.getProperties();

        if (!(prop instanceof PaneProp))
            return null;

        return ((PaneProp) prop).getFilterInfo();
    }

    /**
     * The icon is updated only when the enabled state actually changes.
     */
    private void setEnable(FilterInfo filterInfo, boolean value) {
        if (filterInfo == null || filterInfo.getEnable() == value)
            return;

        filterInfo.setEnable(value);
        updateUI(filterInfo);
    }

    private void updateUI(FilterInfo filterInfo) {
        if (filterInfo == null)
            return;

        setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry()
                .getDescriptor(filterInfo.getEnable() ? "filter" : "filter_disable"));
        setToolTipText("Filter");
    }

    private void runFilter() {

        if (!(pane instanceof Pane))
            return;

        final FilterSortJob filterSortJob = ((Pane) pane).getFilterSortJob();

        if (filterSortJob != null) {
            // A new listener is added on each run and removes itself in done, so listeners from
            // earlier runs do not pile up.
            filterSortJob.addJobChangeListener(new IJobChangeListener() {
                @Override
                public void aboutToRun(IJobChangeEvent event) {
                }

                @Override
                public void awake(IJobChangeEvent event) {
                }

                @Override
                public void done(IJobChangeEvent event) {
                    final IStatus status = event.getResult();
                    filterSortJob.removeJobChangeListener(this);

                    if (dlg != null)
                        dlg.setFindButtonText("Filter");

                    // Cleared before the status checks, so the button can open the dialog again
                    // whatever the outcome.
                    setJobFlag(false);

                    final FilterInfo filterInfo = getFilterInfo();
                    // A successful run refreshes the icon and a cancelled run turns the filter
                    // off. Any other result leaves the filter state as it was.
                    if (filterInfo != null && status.isOK()) {

                        updateUI(filterInfo);

                    } else if (filterInfo != null && status.getSeverity() == IStatus.CANCEL) {

                        setEnable(filterInfo, false);
                    }

                    // Only flat table panes are refreshed. The refresh runs on a separate thread
                    // that waits 50 ms, then touches the table through syncExec on the UI thread.
                    if (pane instanceof TablePane && !((TableProp) ((TablePane) pane).getProperties()).getHierarchical()) {

                        final Thread refreshThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(50);
                                    Display.getDefault().syncExec(new Runnable() {

                                        @Override
                                        public void run() {

                                            final TablePane tablePane = (TablePane) pane;
                                            final int numVisibleItems = 70;

                                            final int itemCount = tablePane.getTableViewer().getTable().getItemCount();
                                            final int topIndex = tablePane.getTableViewer().getTable().getTopIndex();
                                            // Clears at most 71 rows from the top index onward,
                                            // clamped to the last row. For example, 40 rows with
                                            // top index 0 gives the range 0 to 39.
                                            int bottomIndex = topIndex + numVisibleItems;
                                            if (bottomIndex >= itemCount)
                                                bottomIndex = itemCount - 1;

                                            tablePane.getTableViewer().getTable().clear(topIndex, bottomIndex);
                                        }

                                    });
                                } catch (final Exception e) {

                                }

                            }

                        });

                        refreshThread.start();
                    }

                }

                @Override
                public void running(IJobChangeEvent event) {
                    // Set when the job starts, which stops run() from opening another dialog until
                    // done.
                    setJobFlag(true);
                }

                @Override
                public void scheduled(IJobChangeEvent event) {

                }

                @Override
                public void sleeping(IJobChangeEvent event) {
                }
            });
            // An exception here is only printed, and the job is still scheduled.
            try {
                filterSortJob.setUser(false);
            } catch (final Exception e) {

                System.err.println(e.getMessage());
            }
            filterSortJob.schedule(true, 0, true);
        }

    }

    // --Dynamic-list-------------------------------------------------
    @Override
    protected Action[] getItemActions() {
        // Stays empty when there are no dialog settings at all.
        Action[] items = new Action[0];

        String title = "Set Filter Expression";
        if (pane != null && pane.getViewPart() != null) {
            final IViewInfo info = pane.getViewPart().getViewInfo();
            if (info != null) {
                title += " in " + info.getTitle();
            }
        }

        IDialogSettings ds = DvtUIPlugin.getDefault().getDialogSettings();
        // Stored expressions come from the FilterExpression section, or from the root settings
        // when that section is absent. For example, two stored expressions give three items: the
        // dialog action, then one action per expression.
        final IDialogSettings section = ds.getSection("FilterExpression");
        if (section != null)
            ds = section;
        if (ds != null) {
            final String[] s = ds.getArray("expression");
            if (s != null) {
                items = new Action[s.length + 1];
                items[0] = expressionAction;
                for (int i = 0; i < s.length; i += 1) {
                    items[i + 1] = new DropDownAction(s[i]);
                }
            } else {
                items = new Action[1];
                items[0] = expressionAction;
            }
        }

        setItemActions(items);
        return items;
    }

    /**
     * Menu entry for one stored expression; its text is the expression itself.
     */
    public class DropDownAction extends Action {
        public DropDownAction(String text) {
            super(text);
        }

        @Override
        public void run() {
            // Reapplies the expression through runFilter, then refreshes the icon from the current
            // FilterInfo.
            runFilter(getText());
            updateUI(getFilterInfo());
        }
    }

    /**
     * @return the jobFlag
     */

    public boolean isJobFlag() {
        return jobFlag;
    }

    /**
     * @param jobFlag the jobFlag to set
     */

    public synchronized void setJobFlag(boolean jobFlag) {
        this.jobFlag = jobFlag;
    }

    /**
     * True between the job's running and done notifications.
     */
    boolean jobFlag = false;

}
