package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.DvtUIPlugin;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * TreeGrid extends/builds on top of TreeViewer and TableViewer to provide 
 * many more customized features. 
 * <p>The TreeGrid is the base class for more customized tree and grid viewers.
 * The default is to create a tree for the left side and a table for the right
 * side, displayed using a SashForm. 
 *
 */

public class TreeGrid extends Composite {
    // statics
    /**
    * Both the tree and the table viewer are visible, using 
    * a SashForm.
    */
    public static final int TREE_GRID_MODE = 0;
    /**
    * Only the tree viewer is visible.
    */
    public static final int TREE_MODE = 1;
    /**
    * Only the table viewer is visible.
    */
    public static final int TABLE_MODE = 2;

    // SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
    public static int defaultTreeStyle = 770;
    // SWT.MULTI | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
    public static int defaultTableStyle = 99074;

    // keys for GridColumnMeta in TableColumn.setData(String, Object) and
    // TreeColumn.setData(String, Object).
    public static final String COLUMN_META = "GridColumnMeta";
        
    // key for GridMeta in Table.setData(String, Object)
    public static final String GRID_META = "GridMeta";
    
    // variables
    protected SashForm mainSashForm;
    protected TreeViewer treeViewer;
    protected TableViewer tableViewer;
    protected MenuManager treeMenuManager;
    protected MenuManager tableMenuManager;
    protected int viewMode = TREE_GRID_MODE;
    protected Action viewModeAction;
    private boolean autoFitMode;
    private Action autoFitModeAction;
    private Action autoFitAction;
    private Action refreshAction;
    private boolean showRowHeader;
    public static int rowHeaderWidth = 40;

    private Action showRowHeaderAction;
    private Action sortPriorityAction;
    private SelectionAdapter tableHeaderListener;
    private ControlAdapter tableControlListener;
    protected Action displayStyleAction;
    protected TableTreeSorter tableTreeSorter;


    /**
     * Creates a new tree grid control instance.
     * @param parent the parent of this tree grid
     * @param style the style to apply to the outermost composite of this tree grid.
     */
    public TreeGrid(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Create the control. If fixedViewMode is false, or if viewMode is TREE_GRID_MODE,
     * the control is created like this:
     * <pre>
     * _______________________
     * |  Sash Form          |
     * |Tree |    Table      |
     * |     |               |
     * |     |               |
     * |_____|_______________|
     * </pre>
     * <p>If fixed mode and tree is selected, the tree is created like this
     * <pre>
     * _______________________
     * | Tree                |
     * |                     |
     * |                     |
     * |                     |
     * |_____________________|
     * </pre>
     * <p>If fixed mode and table is selected, the table is created like this
     * <pre>
     * _______________________
     * | Table               |
     * |                     |
     * |                     |
     * |                     |
     * |_____________________|
     * </pre>
     * @param viewMode the Tree Grid view mode.
     * @param fixedViewMode if true, the view mode cannot be changed.
     * @param itemBar not used.
     * @param treeContent the Tree content provider to apply to the TreeViewer
     * @param treeStyle the SWT style to apply to the TreeViewer
     * @param tableContent the table content provider to apply to the TableViewer
     * @param tableStyle the SWT style to apply to the TableViewer
     */
    public void createControl(int viewMode, boolean fixedViewMode,
            boolean itemBar,
            ITreeContentProvider treeContent,
            int treeStyle,
            TableContentBase tableContent,
            int tableStyle) {

        setLayout(new FillLayout());

        Composite control = this;
        // Only a changeable or TREE_GRID_MODE control gets a SashForm. isFixedViewMode() later
        // infers "fixed" purely from mainSashForm being null, so this test defines what counts as
        // fixed.
        if (!fixedViewMode || viewMode == TREE_GRID_MODE) {
            mainSashForm = new SashForm(this, SWT.HORIZONTAL);
            control = mainSashForm;
        }
        // In a fixed TABLE_MODE the tree is never created, so treeViewer stays null and every
        // later use of it must be guarded.
        if (!fixedViewMode || viewMode == TREE_GRID_MODE || viewMode == TREE_MODE) {
            createTreeViewer(control, treeContent, treeStyle);
        }
        if (!fixedViewMode || viewMode == TREE_GRID_MODE || viewMode == TABLE_MODE) {
            createTableViewer(control, tableContent, tableStyle);
        }
        // This must run after the sash is created, because makeActions() asks isFixedViewMode(),
        // which depends on mainSashForm.
        makeActions();
        hookContextMenu();
        // This is called last so that the view mode action created above gets its checked state
        // synced and the sash weights are applied.
        setViewMode(viewMode);
    }

    /**
     * Creates the tree viewer using the control Composite and the given parameters.
     * Postcondition: treeViewer set.
     */
    public void createTreeViewer(Composite control, ITreeContentProvider content, int treeStyle) {
        treeViewer = new TreeViewer(control, treeStyle);
        treeViewer.setContentProvider(content);
        hookTreeLabelProvider();
        hookTreeSorter();
        // A post-selection listener fires after the selection settles, so fast keyboard navigation
        // does not reload the table on every intermediate row.
        treeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                Viewer tableView = getTableViewer();
                if (tableView != null) {
                    // The table is driven by the tree: the whole tree selection becomes the
                    // table's input.
                    tableView.setInput(event.getSelection());
                }
                // The cast assumes a structured selection, which is what a TreeViewer reports.
                updateActions(
                        (IStructuredSelection)event.getSelection());
            }
        });
    }

    /**
     * Calls treeViewer.setLabelProvider(new TreeDecorator());
     * <p>May be overridden to provide a specific label provider.
     */
    protected void hookTreeLabelProvider() {
        treeViewer.setLabelProvider(new TreeDecorator());
    }

    /**
     * Calls treeViewer.setSorter(tableTreeSorter) 
     * Field tableTreeSorter is provided and updated automatically when a column 
     * header is clicked to sort.
     * <p>May be overridden to provide a specific sorter.
     */
    protected void hookTreeSorter() {
        tableTreeSorter = new TableTreeSorter();
        treeViewer.setSorter(tableTreeSorter);
    }

    /**
     * By default this sorter is hooked up to the tree. Only the last column clicked on is sorted.
     */
    public class TableTreeSorter extends ViewerSorter {
        /**
         * Starting at SWT.NONE makes compare() return 0 for every pair, so the tree keeps its
         * content order until a header is clicked.
         */
        private int propertyIndex = 0;
        private int direction = SWT.NONE;

        public void setColumn(int column, final int dir) {
            propertyIndex = column;
            direction = dir;
        }

        public int compare(Viewer viewer, final Object e1, final Object e2) {
            final GridRowMeta r1 = (GridRowMeta)e1;
            final GridRowMeta r2 = (GridRowMeta)e2;
            // Each row must be a GridRowMeta whose content is an Object[] and whose entry at
            // propertyIndex is a non-null Comparable. Any other row shape throws here.
            final Comparable c1 = (Comparable)((Object[])r1.getContent())[propertyIndex];
            final Comparable c2 = (Comparable)((Object[])r2.getContent())[propertyIndex];
            final int rc = c1.compareTo(c2);

            // If descending order, flip the direction
            if (direction == SWT.UP) {
                return rc;
            } else if (direction == SWT.DOWN) {
                return -rc;
            }
            // Don't sort
            return 0;
        }

    }
    /**
     * Creates the table viewer using the control Composite and the given parameters.
     * Postcondition: tableViewer set.
     */
    public void createTableViewer(Composite control, 
            TableContentBase content, int tableStyle) {
        tableViewer = new TableViewer(control, tableStyle);
        tableViewer.setContentProvider(content);
        tableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateActions(
                        (IStructuredSelection)event.getSelection());
            }
        });
    }

    /** 
     * Calls createXXXAction() methods to create Actions for the TreeGrid.
     * These actions are then available to be placed in a menu.
     * <p>Sub-classes should override this method if they add any new static
     * actions.
     */
    protected void makeActions() {
        // A fixed grid has no view mode action, so viewModeAction stays null. Code that uses it
        // checks for null or uses instanceof.
        if (!isFixedViewMode()) {
            viewModeAction = createViewModeAction();
        }
        createAutoFitAction();
        createRefreshAction();
        createRowHeaderAction();
        createSortPriorityAction();
        createTableHeaderListener();
        createDisplayStyleAction();
    }

    /**
     * Hooks up a Context Menu to the tree and table. 
     */
    protected void hookContextMenu() {
        if (treeViewer != null) {
            treeMenuManager = new MenuManager("#PopupMenu");
            // The menu is cleared before each showing, and then fillTreeContextMenu rebuilds it,
            // so overrides can add items that depend on the current state.
            treeMenuManager.setRemoveAllWhenShown(true);
            treeMenuManager.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    fillTreeContextMenu(manager);
                }
            });
            // Each viewer gets its own MenuManager, so the tree and table menus can differ.
            final Menu menu = treeMenuManager.createContextMenu(
                    treeViewer.getControl());
            treeViewer.getControl().setMenu(menu);
        }
        if (tableViewer != null) {
            tableMenuManager = new MenuManager("#PopupMenu");
            tableMenuManager.setRemoveAllWhenShown(true);
            tableMenuManager.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    fillTableContextMenu(manager);
                }
            });
            final Menu menu = tableMenuManager.createContextMenu(
                    tableViewer.getControl());
            tableViewer.getControl().setMenu(menu);
        }
    }

    /**
     * Override to add to pulldown toolbar or menu. 
     * <p> By default this method add actions rowHeaderAction and sortPriorityAction
     * If overridding this method, call the superclass method.
     * @param manager IMenuManager for the pulldown menu or toolbar.
     * @see #getRowHeaderAction()
     * @see #getSortPriorityAction()
     */
    public void fillLocalPullDown(final IMenuManager manager) {
        // Actions are added only if they were created, which lets subclasses skip creating any of
        // them.
        if (showRowHeaderAction != null) {
            manager.add(showRowHeaderAction);
        }
        if (sortPriorityAction != null) {
            manager.add(sortPriorityAction);
        }
    }

    /**
     * Override to add to pulldown toolbar. 
     * <p> By default this method add actions autoFitAction, refreshAction,
     * and viewModeAction.
     * If overridding this method, call the superclass method.
     * @param manager IToolBarManager for the pulldown menu or toolbar.
     * @see #getAutoFitAction()
     * @see #getRefreshAction()
     * @see #getViewModeAction()
     */
    public void fillLocalToolBar(final IToolBarManager manager) {
        if (autoFitAction != null) {
            manager.add(autoFitAction);
        }
        if (refreshAction != null) {
            manager.add(refreshAction);
        }
        if (viewModeAction != null) {
            manager.add(viewModeAction);
        }
    }

    /**
     * Override to add to the tree popup. 
     * Called when the tree's context menu is about to be shown.
     * <p> By default this method add action refreshAction.
     * If overridding this method, call the superclass method.
     * @param manager IMenuManager for the popup menu.
     * @see #getRefreshAction()
     */
    public void fillTreeContextMenu(final IMenuManager manager) {
        if (refreshAction != null) {
            manager.add(refreshAction);
        }
    }

    /**
     * Override to add to the table popup. 
     * Called when the table's context menu is about to be shown.
     * <p> By default this method add actions autoFitModeAction, displayStyleAction, 
     * and refreshAction.
     * If overridding this method, call the superclass method.
     * @param manager IMenuManager for the popup menu.
     * @see #getDisplayStyleAction()
     * @see #getRefreshAction()
     */
    public void fillTableContextMenu(final IMenuManager manager) {
        // A null action is skipped, so the menu holds only the actions that exist.
        if (autoFitModeAction != null) {
            manager.add(autoFitModeAction);
        }
        if (displayStyleAction != null) {
            manager.add(displayStyleAction);
        }
        if (refreshAction != null) {
            manager.add(refreshAction);
        }
    }


    /** 
     * Override if there are enable states on the action bars and menus that need to
     * change be in sync with selection changes in the tree/table.
     * @param selection the selection from the tree or table 
     */
    protected void updateActions(IStructuredSelection selection) {
    }

    /**
     * Returns the TreeViewer
     */
    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    /**
     * Returns the TableViewer
     */
    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /** 
     * Override to do optimized table viewer as given by the tree input.
     * Return null if not handled.
     * @param obj the input to generate a table result for.
     */
    public TableViewer getTableViewer(Object obj) {
        return null;
    }

    /**
     * Returns the TreeViewer's MenuManager.
     * @return MenuManager
     */
    public MenuManager getTreeMenuManager() {
        return treeMenuManager;
    }

    /**
     * Returns the TableViewer's MenuManager.
     * @return MenuManager
     */
    public MenuManager getTableMenuManager() {
        return tableMenuManager;
    }

    /**
     * DropDownAction for changing the view mode in the tree grid.
     * <p> A tree grid can be in Tree Mode, Table Mode, or Tree Grid Mode
     * In the sash-form, the left hand side of the control is the tree
     * and the right is the table.
     */
    public class ViewModeDropDownAction extends DropDownAction {

        /**
         * Create the drop down action with the default texts and tool tips.
         * @param parentIsControl passed to DropDownAction
         * @param parentIsMenu passed to DropDownAction
         */
        ViewModeDropDownAction(boolean parentIsControl, boolean parentIsMenu) {
            // The order of these label pairs must match the mode constants, because item index
            // equals the mode value.
            this(parentIsControl, parentIsMenu, 
                    "Tree Grid", "Show Tree Grid", "Tree", "Show Tree", 
                    "Table", "Show Table");
        }

        /**
         * Create the drop down action.
         * @param parentIsControl passed to DropDownAction
         * @param parentIsMenu passed to DropDownAction
         */
        ViewModeDropDownAction(boolean parentIsControl, boolean parentIsMenu,
                String treeGridText, String treeGridToolTip,
                String treeText, String treeToolTip,
                String tableText, String tableToolTip) {
            super(null, parentIsControl, parentIsMenu);
            makeActions(treeGridText, treeGridToolTip, 
                    treeText, treeToolTip,
                    tableText, tableToolTip);
            setText("View Mode");
            setToolTipText("Select View Mode");
            setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().
                    getDescriptor("toggledetail"));
        }

        /**
         * Calls DropDownAction.setItemActions(IAction[])
         */
        private void makeActions(String treeGridText, String treeGridToolTip,
                String treeText, String treeToolTip,
                String tableText, String tableToolTip) {
            // Index 0, 1 and 2 correspond to TREE_GRID_MODE, TREE_MODE and TABLE_MODE.
            Action[] items = new Action[3];
            // Tree Grid View
            items[0] = new Action(treeGridText, IAction.AS_RADIO_BUTTON) {
                public void run() {
                    setViewMode(TREE_GRID_MODE);
                }
            };
            items[0].setToolTipText(treeGridToolTip);
            // Tree Only View
            items[1] = new Action(treeText, IAction.AS_RADIO_BUTTON) {
                public void run() {
                    setViewMode(TREE_MODE);
                }
            };
            items[1].setToolTipText(treeToolTip);
            // Table Only View
            items[2] = new Action(tableText, IAction.AS_RADIO_BUTTON) {
                public void run() {
                    setViewMode(TABLE_MODE);
                }
            };
            items[2].setToolTipText(tableToolTip);

            int mode = getViewMode();
            // The range check keeps an unexpected mode value from indexing outside items. In that
            // case no radio item is checked.
            if (mode >= 0 && mode <= TABLE_MODE) {
                items[mode].setChecked(true);
            }

            setItemActions(items);
        }

        /**
         * Callback method called by TreeGrid to update the state of the
         * drop down action. This implemenation checks the radio button
         * corresponding to the current viewmode. 
         */
        public void updateAction() {
            Action[] items = getItemActions();
            int mode = getViewMode();
            // This relies on item index equaling the mode constant. Exactly one item ends up
            // checked for modes 0 to 2, and none for any other value.
            for (int i = 0; i < items.length; i++) {
                items[i].setChecked(i == mode);
            }
        }
    }

    /**
     * Check box action that toggles the tree grid between two view modes,
     * with a tool tip for each mode.
     */
    public class ViewModeToggleAction extends Action {
        private int checkMode;
        private int uncheckMode;
        private String checkModeToolTip;
        private String uncheckModeToolTip;

        public ViewModeToggleAction(int checkViewMode, int uncheckViewMode,
                String text, String checkViewModeToolTip, String uncheckViewModeToolTip) {
            super(text, IAction.AS_CHECK_BOX);
            checkMode = checkViewMode;
            uncheckMode = uncheckViewMode;
            checkModeToolTip = checkViewModeToolTip;
            uncheckModeToolTip = uncheckViewModeToolTip;
            setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("toggledetail"));
            // Called in the constructor so the initial check state and tooltip reflect the grid's
            // current mode.
            updateAction();
        }

        public void run() {
            // The check box state has already flipped by the time run() is called, so checked
            // means switch to checkMode.
            if (isChecked()) {
                setViewMode(checkMode);
            }
            else {
                setViewMode(uncheckMode);
            }
            updateAction();
        }

        public void updateAction() {
            if (getViewMode()==checkMode) {
                setToolTipText(checkModeToolTip);
            }
            else {
                setToolTipText(uncheckModeToolTip);
            }
            // The checked state is re-derived from the real mode, so it stays correct even if
            // setViewMode was called from elsewhere.
            setChecked(getViewMode() == checkMode);
        }
    }

    /**
     * By default this returns a new ViewModeDropDownAction.
     * Only called when the view mode is not fixed.
     */
    protected Action createViewModeAction() {
        return new ViewModeDropDownAction(true, true);
    }

    /**
     * Returns the viewModeAction.
     */
    public Action getViewModeAction() {
        return viewModeAction;
    }

    /**
     * Returns true if the tree grid does not allow the view mode
     * to be changed.
     * Precondition: none
     * Postcondition: parameter returned.
     */
    public boolean isFixedViewMode() {
        // Fixed means no SashForm exists. Only a SashForm layout can switch modes, by changing
        // weights.
        if (mainSashForm == null) {
            return true;
        }
        return false;
    }

    /** 
     * Returns the viewMode. 
     * Precondition: none
     * Postcondition: parameter returned
     * @return TREE_GRID_MODE(0), TREE_MODE (1), TABLE_MODE(2)
     */
    public int getViewMode() {
        return viewMode;
    }

    /** 
     * Sets the viewMode. 
     * Precondition: none
     * Postcondition: parameter set.
     * This will layout the composites according to the mode given.
     * @param mode: TREE_GRID_MODE(0), TREE_MODE (1), TABLE_MODE(2)
     */
    public void setViewMode(int mode) {
        // The mode is stored even without a sash, so getViewMode() reports the fixed mode.
        viewMode = mode;
        if (mainSashForm != null) {
            if (mode == TREE_GRID_MODE) {
                // Weights follow creation order, tree first and then table. A mode is shown by
                // giving the other viewer zero weight rather than disposing it, so both viewers
                // stay alive across switches.
                mainSashForm.setWeights(new int[] {30,70});
            }
            else if (mode == TREE_MODE) {
                mainSashForm.setWeights(new int[] {100,0});
            }
            else if (mode == TABLE_MODE) {
                mainSashForm.setWeights(new int[] {0, 100});
            }
            if (tableViewer != null) {
                // The table is reloaded from the current tree selection. The tree's listener only
                // fires on a change, and the table may have been hidden while that selection was
                // made. This assumes treeViewer is non-null whenever the sash exists, which holds
                // because a non-fixed grid creates both viewers.
                tableViewer.setInput(treeViewer.getSelection());
            }
        }
        // Both kinds of view mode action are resynced so their check marks follow mode changes
        // made in code.
        if (viewModeAction instanceof ViewModeDropDownAction) {
            ((ViewModeDropDownAction)viewModeAction).updateAction();
        }
        else if (viewModeAction instanceof ViewModeToggleAction) {
            ((ViewModeToggleAction)viewModeAction).updateAction();
        }
    }

    /**
     * This action performs an automatic fit of the columns in 
     * the tree and the table by calling autoFit().
     */  
    protected void createAutoFitAction() {
        autoFitAction = new Action("Auto Fit") {
            public void run() {
                autoFit();
            }
        };
        autoFitAction.setImageDescriptor(
                DvtUIPlugin.getDefault().getImageRegistry().
                getDescriptor("auto_fit"));
        autoFitAction.setToolTipText("Auto Fit Columns");

        // The id lets the action be found in, or removed from, a contribution manager.
        autoFitAction.setId("Auto Fit");
    }

    /**
     * Returns the autoFitAction.
     */
    public Action getAutoFitAction() {
        return autoFitAction;
    }

    /**
     * Get auto fit setting.
     * @see #setAutoFitMode(boolean)
     * @return True if enabled.
     */
    public boolean getAutoFitMode() {
        return autoFitMode;
    }

    /**
     * Set auto fit setting.
     * <p>If autoFitMode is turned on, the columns are fitted right away.
     * @param mode True to set enabled.
     */
    public void setAutoFitMode(boolean mode) {
        autoFitMode = mode;
        // Turning the mode on fits right away. Turning it off leaves the current widths unchanged.
        if (autoFitMode) {
            autoFit();
        }
    }

    /**
     * Fits the columns. By default this method calls pack() on the columns of both
     * the treeViewer and tableViewer if they exist.
     * <p> Only columns whose GridColumnMeta (set with setData(COLUMN_META, meta))
     * is visible are packed; hidden row header columns of the table are skipped.
     */
    public void autoFit() {
        TreeViewer tv = getTreeViewer();
        if (tv != null) {
            TreeColumn[] ca = tv.getTree().getColumns();
            for (int i = 0; i < ca.length; i++) {
                GridColumnMeta x = (GridColumnMeta)ca[i].getData(COLUMN_META);
                // Columns without a GridColumnMeta, or with meta marked invisible, keep their
                // width. Hidden columns stay hidden instead of being packed open.
                if (x != null && x.getVisible()) {
                    ca[i].pack();
                }
            }
        }
        TableViewer tableView = getTableViewer();
        if (tableView != null && tableView.getTable() != null) {
            int headerCount = 0;
            // When the row header is hidden its columns have width 0. Packing them would make them
            // visible again, so they are skipped.
            if (!getShowRowHeader() && 
                    tableView.getContentProvider() instanceof TableContentBase) {
                // Skip the hidden row header columns
                headerCount = ((TableContentBase)tableView.getContentProvider()).getRowHeaderCount();
            }
            TableColumn[] ca = tableView.getTable().getColumns();
            // For example, with 2 row header columns hidden, packing starts at column 2.
            for (int i = headerCount; i < ca.length; i++) {
                GridColumnMeta x = (GridColumnMeta)ca[i].getData(COLUMN_META);
                if (x != null && x.getVisible()) {
                    ca[i].pack();
                }
            }
        }
    }

    /**
     *  Calls refresh(). 
     */
    protected void createRefreshAction() {
        refreshAction = new Action("Refresh") {
            public void run() {
                refresh();
            }
        };
        // The standard refresh command id lets the workbench's refresh key binding trigger this
        // action.
        refreshAction.setActionDefinitionId("org.eclipse.ui.file.refresh");
        refreshAction.setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().
                getDescriptor("refresh"));
        refreshAction.setId("com.ti.dvt.ui.views.core.refresh");
        refreshAction.setToolTipText("Refresh");
    }

    /**
     * Returns the refreshAction created with this TreeGrid.
     */
    public Action getRefreshAction() {
        return refreshAction;
    }
    
    /**
     * Default implementation of refresh restores the tree selection. 
     */
    public void refresh() {
        if (getTreeViewer() != null) {
            final TreeViewer viewer = getTreeViewer();
            // The tree's content provider must be a TreeContentProvider, or this cast throws.
            final TreeContentProvider provider = (TreeContentProvider)viewer.getContentProvider();
            // The selection is captured before invalidating. After the refresh the old node
            // objects may no longer be in the tree.
            final ISelection sel = viewer.getSelection();

            // The provider's cached nodes are dropped first, so viewer.refresh() rebuilds from
            // fresh data instead of stale cache.
            provider.invalidate();
            viewer.refresh();
            
            if (sel instanceof IStructuredSelection) {
                // Old selected elements are mapped to their matching nodes in the rebuilt tree, so
                // the selection survives the refresh. If nothing matches, the selection becomes
                // empty.
                final ArrayList<TreeNode> result = provider.findNodes((IStructuredSelection) sel);
                viewer.setSelection(new StructuredSelection(result));
            }
        }
        else if (getTableViewer() != null) {
            // The table is refreshed directly only when there is no tree. Otherwise the table
            // follows the tree's selection.
            getTableViewer().refresh();
        }
    }

    /**
     * If you need to refresh the tree when an object changes (refresh, or column format change), 
     * you may need to override this methed. The default implementation does nothing.
     * @param obj the input to the TreeGrid when the object was changed. Obtained by
     * calling getInput on either the treeViewer or the tableViewer.
     */
    public void refresh(Object obj) {
    }

    /**
     * Calls setShowRowHeader(!getShowRowHeader())
     */
    protected void createRowHeaderAction() {
        showRowHeaderAction = new Action("Row Count", IAction.AS_CHECK_BOX) {
            public void run() {
                setShowRowHeader(!getShowRowHeader());
            }
        };
        showRowHeaderAction.setChecked(getShowRowHeader());
        showRowHeaderAction.setToolTipText("Toggle Row Count");
    }

    /**
     * Returns the showRowHeaderAction.
     */
    public Action getRowHeaderAction() {
        return showRowHeaderAction;
    }

    /**
     * Returns if the row header is visible.  
     * @see #setShowRowHeader(boolean)
     */
    public boolean getShowRowHeader() {
        return showRowHeader;
    }

    /**
     * Sets if the row header is visible. The row header is made of the 
     * first columns of the table viewer if the getTableViewer().
     * getContentProvider() method returns a TableContentBase object.
     * <p>The columns are made visible or invisible with a call to
     * TableColumn.setWidth(int).
     * @param  visible the new setting, passed to showRowHeader(boolean)
     */
    public void setShowRowHeader(boolean visible) {
        showRowHeader = visible;
        showRowHeader(visible);
    }

    /**
     * Shows or hides the row header.
     * @see #setShowRowHeader(boolean) which uses this method.
     * @param visible true = show, false = hide
     */
    public void showRowHeader(boolean visible) {
        TableViewer tableView = getTableViewer();
        if (tableView != null) {
            if (!(tableView.getContentProvider() instanceof TableContentBase)) {
                return;
            }
            int count = ((TableContentBase)tableView.getContentProvider()).
                getRowHeaderCount();
            // A provider with no row header columns has nothing to show or hide.
            if (count == 0) {
                return;
            }
            // Show or hide the first n columns
            Table table = tableView.getTable();
            int rows = table.getItemCount();
            for (int i = 0; i < count; i++) {
                TableColumn tc = table.getColumn(i);
                GridColumnMeta cm = (GridColumnMeta)tc.getData(COLUMN_META);
                // Hidden header columns are made non-resizable so the user cannot drag a
                // zero-width column open.
                tc.setResizable(visible);
                if (visible) {
                    // The stored meta width is restored first. When rows exist, pack() then sizes
                    // the column to its content, and with no rows the meta width stays. This
                    // assumes every header column carries a GridColumnMeta.
                    tc.setWidth(cm.getWidth());
                    if (rows > 0) {
                        tc.pack();
                    }
                }
                else {
                    // A width of 0 hides the column while keeping its index, so the data column
                    // indexes that follow do not shift.
                    tc.setWidth(0);
                }
            }
        }
    }

    protected void createSortPriorityAction() {
        sortPriorityAction = new Action("Sorting Priorites...") {
            public void run() {
                TableViewer tableView = getTableViewer();
                if (tableView != null) {
                    final MultiSorter sorter = getSorter(tableView);
                    // The dialog is offered only for a MultiSorter that allows several criteria.
                    // Otherwise the action does nothing.
                    if (sorter == null || !sorter.allowMultiCriteria()) {
                        return;
                    }
                    
                    // Get the columns to sort
                    final TableColumn[] tcs = tableView.getTable().getColumns();
                    
                    // The field names come from the column header texts, including any row header
                    // columns.
                    final String[] fields = new String[tcs.length];
                    for (int i = 0; i < tcs.length; i++) {
                        fields[i] = tcs[i].getText();
                    }
                    
                    // Open the dialog
                    final TableSortDialog dlg = new TableSortDialog(getShell(), sorter, fields);
                    // The view is refreshed only when the dialog was confirmed and actually
                    // changed the sorter.
                    if (dlg.open() == Window.OK && dlg.isDirty()) {
                        sortRefresh(tableView, tableView.getInput());
                    }
                }
                else {
                    // The tree is used only when no table exists.
                    TreeViewer treeViewer = getTreeViewer();
                    if (treeViewer != null) {
                        final MultiSorter sorter = getSorter(treeViewer);
                        if (sorter == null || !sorter.allowMultiCriteria()) {
                            return;
                        }
                        
                        final TreeColumn[] tcs = treeViewer.getTree().getColumns();
                        
                        final String[] fields = new String[tcs.length];
                        for (int i = 0; i < tcs.length; i++) {
                            fields[i] = tcs[i].getText();
                        }
                        
                        // Open the dialog
                        final TableSortDialog dlg = new TableSortDialog(getShell(), sorter, fields);
                        if (dlg.open() == Window.OK && dlg.isDirty()) {
                            sortRefresh(treeViewer, treeViewer.getInput());
                        }
                    }
                }
            }
        };
        sortPriorityAction.setToolTipText("Set Advanced Sorting Priorites");
    }

    public Action getSortPriorityAction() {
        return sortPriorityAction;
    }

    final MultiSorter getSorter(final TableViewer viewer) {
        // Fall back to the content provider's sorter if the viewer has none
        ViewerSorter viewerSorter = viewer.getSorter();
        // A sorter set on the viewer takes precedence. Otherwise the content provider's sorter is
        // used, if it supplies one.
        if (viewerSorter == null && viewer.getContentProvider() instanceof TableContentBase) {
            viewerSorter = ((TableContentBase)viewer.getContentProvider()).getSorter(null);
        }
        
        // Any sorter that is not a MultiSorter, including null, yields null, and callers treat
        // that as no advanced sorting.
        if (viewerSorter instanceof MultiSorter) {
            return (MultiSorter)viewerSorter;
        }
        return null;
    }

    final MultiSorter getSorter(TreeViewer viewer) {
         // Fall back to the content provider's sorter if the viewer has none
         ViewerSorter viewerSorter = viewer.getSorter();
         if (viewerSorter == null && viewer.getContentProvider() instanceof TableContentBase) {
             viewerSorter = ((TableContentBase)viewer.getContentProvider()).getSorter(null);
         }
         
         if (viewerSorter instanceof MultiSorter) {
             return (MultiSorter)viewerSorter;
         }
         return null;
    }

    protected void updateSortUI(int oldTopPriority) {
        final TableViewer tableView = getTableViewer();
        if (tableView != null) {
            final MultiSorter sorter = getSorter(tableView);

            if (sorter == null) {
                return;
            }
        
            Table t = tableView.getTable();
            if (t != null) {
                final TableColumn oldTC = tableView.getTable().getSortColumn();
                TableColumn tc = null;
                
                // Ignore row header count
                int header = 0;
                // Sorter priorities are field indexes that exclude the row header columns, so the
                // header count is added to get the table column.
                if (tableView.getContentProvider() instanceof TableContentBase) {
                    header = ((TableContentBase)tableView.getContentProvider()).
                                getRowHeaderCount();
                }
                
                int topPriority = sorter.getTopPriority();
                // For example, with 1 header column and top priority 2, the sort arrow goes on
                // table column 3. Out-of-range or disabled sorting falls through and clears the
                // sort column.
                if ((topPriority >= 0) && ((topPriority + header) < t.getColumnCount()) && sorter.getEnable()) {
                    tc = t.getColumn(topPriority + header);
                    // If sorter is on, we toggle the SWT selected direction, if
                    // the column was already selected, or always set the direction
                    // if we are on a different column than previously selected.
                    // don't toggle the actual sort direction,
                    // that happens when the action is performed.
                    if (oldTC == tc) {
                        if (tableView.getTable().getSortDirection() == SWT.UP) {
                            tableView.getTable().
                                setSortDirection(SWT.DOWN);
                        }
                        else if (tableView.getTable().getSortDirection() == SWT.DOWN) {
                            tableView.getTable().
                                setSortDirection(SWT.DOWN);
                        }
                        else {
                            // With no current direction, the sort indicator is removed.
                            tableView.getTable().setSortColumn(null);
                        }
                    }
                    else {
                        // A newly chosen column always starts ascending in the header indicator.
                        t.setSortColumn(tc);
                        tableView.getTable().setSortDirection(SWT.UP);
                    }
                }
                else if (tc == null) {
                    t.setSortColumn(null);
                }
            }
        }   
    }
    /**
     * The default only re-runs the viewer's sort. Subclasses may override this to rebuild input,
     * for example using viewerInput.
     */
    protected void sortRefresh(Viewer viewer, Object viewerInput) {
        viewer.refresh();
    }

    protected void createTableHeaderListener() {
        tableHeaderListener =  new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableViewer tableView = getTableViewer();
                if (tableView != null) {
                    final MultiSorter sorter = getSorter(tableView);
        			// Without a MultiSorter a header click is ignored.
        			if (sorter==null) return;

                    // Every column this listener is attached to must carry a GridColumnMeta. Its
                    // field index, not the column index, is what the sorter uses.
                    final GridColumnMeta meta = (GridColumnMeta)e.widget.getData(COLUMN_META);
                    // This value is captured before it is changed, then passed to updateSortUI.
                    final int oldSortByFieldIndex = sorter.getTopPriority();
                    
                    final TableColumn newSortColumn = (TableColumn)e.widget;
                    final TableColumn oldSortColumn = tableView.getTable().getSortColumn();
                    
                    // Clicking the same column cycles ascending, then descending, then off. When
                    // the sorter is disabled, the next click goes to the else branch and starts
                    // ascending again.
                    if (newSortColumn == oldSortColumn && sorter.getEnable()) {
                        // The user clicked on the same column again, toggle the sort order 
                        // on that column - Single Column Sorting Only - user can't 
                        // sort by individual columns, only on 1 column at a time
                        sorter.setTopPriority(meta.getFieldIndex());
                        int oldSortDirection = tableView.getTable().getSortDirection();
                        if (oldSortDirection == SWT.UP) {
                            sorter.toggleTopPriority();
                        }
                        else if (oldSortDirection == SWT.DOWN) {
                            // turn sorting off after the descending order
                            sorter.setEnable( false );
                        }
                    }
                    else {
                        // set the sort based on the column clicked
                        sorter.setEnable(true);
                        sorter.setTopPriority(meta.getFieldIndex());
                    }
                    // The header indicator is updated before the refresh, so the arrow matches the
                    // order the rows are about to take.
                    updateSortUI(oldSortByFieldIndex);
                    sortRefresh(tableView, tableView.getInput());
                }
                else {
                    TreeViewer treeViewer = getTreeViewer();
                    // The tree is sorted by a single column only
                    treeViewer.setSorter(tableTreeSorter);
                    if (treeViewer != null) {
                        // SWT direction cycles from UP, DOWN, NONE
                        int dir = treeViewer.getTree().getSortDirection();
                        if (dir == SWT.UP) {
                            dir = SWT.DOWN;
                        }
                        else if (dir == SWT.DOWN) {
                            dir = SWT.NONE;
                        }
                        else if (dir == SWT.NONE){
                            dir = SWT.UP;
                        }
                        final GridColumnMeta meta = 
                            (GridColumnMeta)e.widget.getData(COLUMN_META);
                        // The field index is used directly as the index into each row's Object[]
                        // content in TableTreeSorter.compare.
                        tableTreeSorter.setColumn(meta.getFieldIndex(), dir);
                        treeViewer.getTree().setSortDirection(dir);
                        treeViewer.getTree().setSortColumn((TreeColumn)e.widget);
                        // A full refresh is required because the sorter object stays the same
                        // while its column and direction change, so the viewer would not re-sort
                        // by itself.
                        treeViewer.refresh();
                    }
                }
            }
        };
        tableControlListener = new ControlAdapter() {
            public void controlMoved(ControlEvent e) {
                tableControlMoved();
                // The hooks run before the adapter's own handling. Subclasses override
                // tableControlMoved or tableControlResized rather than this adapter.
                super.controlMoved(e);
            }
            public void controlResized(ControlEvent e) {
                tableControlResized();
                super.controlResized(e);
            }
        };
    }
    protected void tableControlMoved() {
    }
    protected void tableControlResized() {
    }
    /**
     * Returns a selection listener to hookup to each TableColumn's widgetSelected() method 
     * that will set the sorting properly
     * @return SelectionListener 
     */
    public SelectionListener getTableHeaderListener() {
            return tableHeaderListener;
    }
    /**
     * Returns a listener to be hookup to tableViewer.getTable() controlMoved() and
     * controlResized() events, which call tableControlMoved() and tableControlResized().
     * @return ControlListener
     */
    public ControlListener getTableControlListener() {
            return tableControlListener;
    }
    protected void createDisplayStyleAction() {
        displayStyleAction = new Action("Column Settings...") {
            public void run() {
                TableViewer tableView = getTableViewer();
                if (tableView != null && tableView.getTable() != null) {
                    // Row header columns are excluded from the dialog, so only data columns are
                    // editable.
                    int startColumn = 0;

                    GridColumnMeta[] defaults = null;
                    TableContentBase cp = null;
                    if (tableView.getContentProvider() instanceof TableContentBase) {
                        cp = (TableContentBase)tableView.getContentProvider();
                        startColumn = cp.getRowHeaderCount();
                        final Table table = tableView.getTable();
                        final GridMeta gridMeta = (GridMeta)table.getData(GRID_META);
                        // Default column settings are computed against the table's current pixel
                        // width.
                        defaults = cp.getDefaultColumnMeta(
                                tableView.getInput(), gridMeta, table.getSize().x);
                    }
                    final TableColumn[] tc = tableView.getTable().getColumns();
                    // For example, 6 columns with 2 header columns give 4 entries, where meta[0]
                    // belongs to column 2.
                    final GridColumnMeta[] meta = new GridColumnMeta[tc.length-startColumn];
                    for (int i = startColumn; i < tc.length; i++) {
                        meta[i-startColumn] = (GridColumnMeta)tc[i].getData(COLUMN_META);
                    }
                    final Object tableInput = tableView.getInput();
                    // Open the dialog
                    final NumberFormatDialog dlg = new NumberFormatDialog(getShell(), meta, defaults);
                    if (dlg.open() != Window.OK) {
                        return;
                    }
                    // The dialog fills changeDefault as an output list alongside the returned
                    // changes.
                    final ArrayList<GridColumnMeta> changeDefault = new ArrayList<GridColumnMeta>();
                    final ArrayList<GridColumnMeta> change = dlg.getChangedColumnMeta(changeDefault);
                    // An empty change list skips the apply step and the refresh.
                    if (change.size() == 0) {
                        return;
                    }
                    // Values were changed, so perform update
                    if (cp != null) {
                        // Changes are applied to the provider first, then pushed to each matching
                        // column widget.
                        cp.applyGridColumnChanges(tableInput, change, changeDefault);
                        for (int i = 0; i < change.size(); i++) {
                            GridColumnMeta cm = change.get(i);
                            for (int j = 0; j < tc.length; j++) {
                                GridColumnMeta x = (GridColumnMeta)tc[j].getData(COLUMN_META);
                                // The match is by object identity. The dialog's changed entries
                                // must be the same GridColumnMeta instances that are stored on the
                                // columns.
                                if (cm == x) {
                                    cp.updateColumn(cm, tc[j]);
                                    break;
                                }
                            }
                        }
                    }
                    // Without a TableContentBase provider, the table is only refreshed and no
                    // column is updated.
                    tableView.refresh();
                }
            }
        };
        displayStyleAction.setToolTipText("Column Settings");
    }
    public Action getDisplayStyleAction() {
        return displayStyleAction;
    }
    void showMessage(String title, String message, int mesgType) {
        final Shell parent = getShell();
        // Message type 1 is an error, 2 is information and 4 is a warning. Any other value shows
        // nothing.
        switch (mesgType) {
        case 1: // error
            MessageDialog.openError(parent, title, message);
            break;
        case 2: // information
            MessageDialog.openInformation(parent, title, message);
            break;
        case 4: // warning
            MessageDialog.openWarning(parent, title, message);
            break;
        }
    }
}
