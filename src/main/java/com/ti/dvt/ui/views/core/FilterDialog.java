/*
 * Builds a filter expression for a pane in a non-modal, resizable dialog and hands it to a
 * FilterAction that runs the filter. The first tab builds one clause from a field, an operator, a
 * value, an optional hex bit mask and a case option. The second tab has the same clause builder
 * plus And/Or buttons that splice the clause into a free-text expression combo, which keeps a
 * history and proposes field names. Every control change goes through updateUI, which refreshes
 * field lists, operator choices and enablement, then validateInput, which reads the active tab
 * through readUI and checks it with FilterExpressionHelper against the pane's input. okPressed
 * saves history and settings, waits for the pane's running filter/sort job, relabels the Filter
 * button as Abort and starts the filter; filterDone later restores the button from any thread.
 * Control values and geometry persist in a settings section named after the dialog title, while
 * expression history lives in a shared "FilterExpression" section.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Filter Expression Constructor
 */
public class FilterDialog extends Dialog {
    /**
     * Supplies the view title appended to the dialog title, the input that every expression is
     * validated against, and, for a TablePane, the column visibility that limits the field lists;
     * validation dereferences it, so it must be set before any non-empty expression is checked.
     */
    protected IPane pane = null;
    /**
     * Created only by the four-argument constructor; while it is null, validateInput skips
     * expression validation.
     */
    protected FilterExpressionHelper exprHelper = null;
    /**
     * Set through setAction; only when it is a FilterAction do Filter, Clear, Abort and close
     * reach the filter engine.
     */
    Action action;
    FilterSortJob filterJob;
    public String title = null;
    public String toottipField = "Filter by Field";
    public String toottipExpression = "Filter by Expression";

    // Default sizes; recomputed when the dialog area is created
    protected int SIZE_VERTICAL = 398;
    /**
     * Becomes the whole shell's preferred width in createDialogArea, where SIZE_VERTICAL becomes
     * the expression tab's preferred height minus the field tab's, the amount the shell shrinks or
     * grows by on a tab change.
     */
    protected int SIZE_HORIZONTAL = 185;

    /**
     * The shared "FilterExpression" section that holds the expression history under "expression"
     * and "expression0"; geometry and control values go to the per-title section from
     * getDialogSettings instead.
     */
    public IDialogSettings dlgSettings;
    /**
     * Bounds restored by loadSettings; configureShell applies them only when they were set before
     * the shell was configured, since loadSettings runs later, inside createDialogArea.
     */
    public Rectangle rect;

    /**
     * Tab item one is the field tab and two the expression tab; their creation order makes their
     * folder indices equal FIELD_TAG_INDEX and EXPRESSION_TAG_INDEX, which loadSettings relies on
     * when it calls setSelection with a saved index.
     */
    protected TabFolder tabFolder;
    protected TabItem one, two;
    /**
     * fieldTab and expressionTab are kept so their preferred heights can be compared; buttonbar
     * holds the Filter, Clear, Close and Clear History buttons in place of the standard bar.
     */
    Composite fieldTab, expressionTab, dialogue, buttonbar;

    /**
     * Button IDs created by constructorActions; createButton registers them so their clicks arrive
     * in buttonPressed, which splices the helper clause into the expression.
     */
    public int AND_ID = 22;
    public int OR_ID = 23;
    public String AND_text = "And";
    public String OR_text = "Or";

    // Saved Filter values
    static final String TAGINDEX = "tagIndex"; //$NON-NLS-1$
    /**
     * Keys in the per-title settings section; names ending in 1 hold the field tab's controls
     * (array index 0), names ending in 2 the expression tab's helper controls (index 1), and
     * EXPRESSION_ID holds the free-text expression.
     */
    static final String FIELD_NAME_1_ID = "fieldName1"; //$NON-NLS-1$
    static final String FIELD_NAME_2_ID = "fieldName2"; //$NON-NLS-1$
    static final String OPERATOR_1_ID = "operatorName1"; //$NON-NLS-1$
    static final String OPERATOR_2_ID = "operatorName2"; //$NON-NLS-1$
    static final String FIELD_VALUE_1_ID = "fieldValue1"; //$NON-NLS-1$
    static final String FIELD_VALUE_2_ID = "fieldValue2"; //$NON-NLS-1$
    static final String USE_BITS_MASK_1_ID = "useBitsMask1"; //$NON-NLS-1$
    static final String USE_BITS_MASK_2_ID = "useBitsMask2"; //$NON-NLS-1$
    static final String BITS_MASK_1_ID = "bitsMask1"; //$NON-NLS-1$
    static final String BITS_MASK_2_ID = "bitsMask2"; //$NON-NLS-1$
    static final String CASE_SENSITIVE_1_ID = "caseSensitive1"; //$NON-NLS-1$
    static final String CASE_SENSITIVE_2_ID = "caseSensitive2"; //$NON-NLS-1$
    static final String EXACT_MATCH_1_ID = "exactMatch1"; //$NON-NLS-1$
    static final String EXACT_MATCH_2_ID = "exactMatch2"; //$NON-NLS-1$
    static final String EXPRESSION_ID = "Expression"; //$NON-NLS-1$

    // Filter operator labels
    static final String CONTAINS_ID = "contains"; //$NON-NLS-1$
    /**
     * These labels are both shown to the user and compared by updateCaseSensitive to decide
     * enablement, so changing a label changes which controls are enabled for it.
     */
    static final String NOT_CONTAINS_ID = "does not contain"; //$NON-NLS-1$
    static final String EQUALS_ID = "equals"; //$NON-NLS-1$
    static final String NOT_EQUAL_ID = "does not equal"; //$NON-NLS-1$
    static final String EMPTY_ID = "is empty"; //$NON-NLS-1$
    static final String NOT_EMPTY_ID = "is not empty"; //$NON-NLS-1$

    // Filter operator source strings
    private String[] numericOperations = { ">", "<", ">=", "<=", "==", "!=", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "non-empty", "empty" }; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Offered for fields that are neither numeric nor boolean; numericOperations above is offered
     * for integral, floating or Number fields, and its "non-empty" and "empty" entries are matched
     * verbatim in updateCaseSensitive.
     */
    private String[] stringOperations = { CONTAINS_ID, NOT_CONTAINS_ID, EQUALS_ID, NOT_EQUAL_ID, EMPTY_ID, NOT_EMPTY_ID };

    // Boolean string codes
    static final String BOOL_TRUE = "true"; //$NON-NLS-1$
    static final String BOOL_FALSE = "false"; //$NON-NLS-1$
    static final String BOOL_ON = "on"; //$NON-NLS-1$
    static final String BOOL_OFF = "off"; //$NON-NLS-1$
    /**
     * Offered for boolean fields, whose value box updateOperator disables and fills with "true",
     * so the operator alone picks true or false.
     */
    private String[] booleanOperations = { "==", "!=", }; //$NON-NLS-1$ //$NON-NLS-2$

    // TAB Index
    static final int FIELD_TAG_INDEX = 0;
    /**
     * Tab indices double as indices into every per-tab control array and into statusControl, so
     * the field tab's widgets sit at 0 and the expression helper's widgets at 1.
     */
    static final int EXPRESSION_TAG_INDEX = 1;

    /**
     * Chooses which control set readUI reads, which status label setStatusMessage writes and which
     * keys saveSettings writes; set by TabSelectionAdapter and restored by loadSettings.
     */
    public int currentTab = 0;

    // Field Name Control
    public Combo[] fieldName = new Combo[2];
    /**
     * fieldNameValue and the other ...Value fields below are caches rewritten by each readUI and
     * readConstructorUI call, so they hold whichever controls were read last.
     */
    public String fieldNameValue = "Field Name"; //$NON-NLS-1$
    public Combo valueControl;
    /**
     * Selection start in the expression combo, recorded on mouse down and key press; -1 until
     * either happens, which makes And/Or wrap the whole expression instead of inserting.
     */
    public int cursorposition = -1;
    public String expressionValue = null;
    /**
     * Shown in the expression combo by loadSettings only when no expression was saved for this
     * title.
     */
    protected String initialValue = null;
    static final String fieldNameDefault = "Field Name"; //$NON-NLS-1$
    static final int fieldNameDefaultIndex = 0;

    // Operator Control
    public Combo[] operator = new Combo[2];
    public String operatorValue = "Operator"; //$NON-NLS-1$
    static final String operatorDefault = "Operator"; //$NON-NLS-1$

    // Field Value Control
    public Text[] fieldValue = new Text[2];
    public String fieldValueData = "Field Value"; //$NON-NLS-1$
    static final String fieldValueDefault = "Field Value"; //$NON-NLS-1$

    // Use Bit Mask Button
    public Button[] useBitsMask = new Button[2];
    public Boolean useBitsMaskValue = false;
    static final boolean useBitsMaskDefault = false;

    // Bits Mask Control
    public Text[] bitMask = new Text[2];
    public String bitMaskValue = ""; //$NON-NLS-1$
    static final String bitMaskDefault = ""; //$NON-NLS-1$

    // Case Sensitive Button
    public Button[] caseSensitive = new Button[2];
    public Boolean caseSensitiveValue = false;
    static final boolean caseSensitiveDefault = false;

    // Button IDs
    protected int CLEAR_HISTORY_ID = 1025;
    protected int FILTER_ID = 1026;
    protected int CLEAR_ID = 1027;

    // Format
    public IDataProvider.IFormat format;

    // Status Control
    protected Label[] statusControl = new Label[2];
    protected Label[] expressionStatus = new Label[2];
    /**
     * Labelled "Filter" normally and "Abort" while a filter runs; okPressed branches on this text,
     * so the label doubles as run state.
     */
    protected Button OKButton;

    /**
     * Shared by both tabs' combos and check boxes; it passes currentTab as the index, and updateUI
     * then compares the widget against the controls at that index.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
            updateUI(e.widget, currentTab);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    };

    /**
     * Attached to the value and bit-mask text fields; programmatic setText calls also fire it, so
     * restoring settings revalidates as it goes.
     */
    private ModifyListener modifyListener = new ModifyListener() {
        public void modifyText(final ModifyEvent e) {
            updateUI(e.widget, currentTab);
        }
    };

    /**
     * Keeps currentTab, the Clear History button and the shell height in step with the selected
     * tab. Clear History is enabled only on the expression tab and only when the history combo has
     * items. The height change assumes each event is a real switch: with a field tab 200 pixels
     * tall and an expression tab 350 tall, SIZE_VERTICAL is 150, so a 500-pixel shell becomes 350
     * on the field tab and 500 again on the expression tab.
     */
    public class TabSelectionAdapter extends SelectionAdapter {
        /**
         * Dialog whose shell is resized on each tab change.
         */
        Dialog data;

        public TabSelectionAdapter(Dialog dialog) {
            data = dialog;
        }

        public void widgetSelected(final SelectionEvent event) {
            if (event.item instanceof TabItem) {
                TabItem test = (TabItem) event.item;

                if (test == two) {
                    // Update EXPRESSION TAB
                    currentTab = EXPRESSION_TAG_INDEX;
                    if (valueControl.getItemCount() == 0) {
                        getButton(CLEAR_HISTORY_ID).setEnabled(false);
                    }
                    else {
                        getButton(CLEAR_HISTORY_ID).setEnabled(true);
                    }
                }
                else {
                    // Update FIELD TAB
                    currentTab = FIELD_TAG_INDEX;
                    getButton(CLEAR_HISTORY_ID).setEnabled(false);
                }
                // Refreshes and revalidates before resizing, so the status and Filter button
                // reflect the newly shown tab.
                updateUI(test, currentTab);
                if (currentTab == FIELD_TAG_INDEX) {
                    data.getShell().setSize((data.getShell().getBounds()).width, (data.getShell().getBounds()).height - SIZE_VERTICAL);
                }
                else {
                    data.getShell().setSize((data.getShell().getBounds()).width, (data.getShell().getBounds()).height + SIZE_VERTICAL);
                }

            }
        }
    }

    /**
     * Set <tt>IDataProvider.IFormat</tt> through which filtering should happen.
     * 
     * @param fmt
     *            Format
     */
    public void setFormat(IDataProvider.IFormat fmt) {
        // Must run before the dialog is opened, since building the expression tab reads the
        // format's field names.
        this.format = fmt;
    }

    /**
     * Leaves pane, exprHelper and dlgSettings null; with dlgSettings null, loadSettings returns
     * without restoring anything.
     */
    protected FilterDialog(Shell parentShell) {
        super(parentShell);
    }

    FilterDialog(Shell parentShell, String dialogTitle, IPane pane, String initialValue) {
        super(parentShell);
        this.pane = pane;
        this.exprHelper = new FilterExpressionHelper();
        this.title = dialogTitle;
        // For "Filter" in a view titled "Log", the shell title becomes "Filter in Log", which also
        // names the per-title settings section, so each view keeps its own saved values.
        if (pane != null && pane.getViewPart() != null) {
            IViewInfo info = pane.getViewPart().getViewInfo();
            if (info != null) {
                this.title = this.title + " in " + info.getTitle(); //$NON-NLS-1$
            }
        }
        // default behaviour constructor
        int style = this.getShellStyle();
        // ensure it is not application modal
        style &= ~(SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL);
        // make it resizable
        style |= SWT.RESIZE;
        this.setShellStyle(style);
        // this dialog should not block
        setBlockOnOpen(false);
        // Created on first use; this section is the same for every instance regardless of title,
        // so all filter dialogs share one expression history.
        IDialogSettings settings = DvtUIPlugin.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection("FilterExpression"); //$NON-NLS-1$
        if (section == null) {
            section = settings.addNewSection("FilterExpression"); //$NON-NLS-1$
        }
        dlgSettings = section;

        // A null initialValue leaves the field null, and loadSettings then leaves the expression
        // combo empty unless a saved expression exists.
        if (initialValue != null) {
            this.initialValue = initialValue;
        }
    }

    // Configure Shell
    protected void configureShell(Shell shell) {
        // JFace calls this while creating the shell, before createDialogArea, so rect applies only
        // when a caller set it beforehand.
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
        if (rect != null) {
            shell.setBounds(rect);
        }
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // Builds the button bar first, because the tab contents and updateUI call getButton and
        // touch OKButton. It then builds both tabs, computes their height difference, sizes the
        // shell for the current tab, and only after every control exists does it refresh, restore
        // saved settings and reflect a running filter.
        final Composite composite = (Composite) super.createDialogArea(parent);
        dialogue = composite;

        // Created after the dialog area inside the same parent, so the buttons sit below the tabs,
        // aligned to the bottom right.
        buttonbar = new Composite(parent, SWT.NONE);

        GridLayout layoutbutton = new GridLayout();
        // JFace's createButton adds one column to its parent's GridLayout for each button, so
        // starting at zero puts all buttons in a single row.
        layoutbutton.numColumns = 0;
        layoutbutton.makeColumnsEqualWidth = true;
        layoutbutton.marginWidth = 0;
        layoutbutton.marginHeight = 0;
        this.buttonbar.setLayout(layoutbutton);

        GridData data = new GridData(GridData.VERTICAL_ALIGN_END | GridData.HORIZONTAL_ALIGN_END);

        this.buttonbar.setLayoutData(data);
        this.buttonbar.setFont(parent.getFont());

        createSearchButtonBar(buttonbar, true);

        // TabFolder
        tabFolder = new TabFolder(composite, 11);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;

        composite.setLayout(layout);

        // FIELD TAB
        one = new TabItem(tabFolder, 0);
        one.setText("Use Field"); //$NON-NLS-1$
        one.setToolTipText(toottipField);
        one.setControl(getFieldTabControl(tabFolder));

        // EXPRESSION TAB
        two = new TabItem(tabFolder, 0);
        two.setText("Use Expression"); //$NON-NLS-1$
        two.setToolTipText(toottipExpression);
        two.setControl(getExpressionTabControl(tabFolder));

        tabFolder.addSelectionListener(new TabSelectionAdapter(this));

        // Sizes are measured with both tabs built: the shell's size fits the taller expression
        // tab, and the difference of the two tabs' heights gives SIZE_VERTICAL.
        Point computedSize = parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        Point computedSize4 = fieldTab.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point computedSize5 = expressionTab.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        SIZE_VERTICAL = computedSize5.y - computedSize4.y;
        SIZE_HORIZONTAL = computedSize.x;

        // currentTab is still the constructor's value here because loadSettings has not run yet;
        // loadSettings later replaces this size with saved bounds when they exist.
        if (currentTab == FIELD_TAG_INDEX) {
            parent.getShell().setSize(computedSize.x, computedSize.y - SIZE_VERTICAL);
        }
        else {
            parent.getShell().setSize(computedSize);
        }

        // A null widget makes updateUI fill both tabs' field lists from the format and validate
        // before any saved values are put back.
        updateUI(null, currentTab);
        loadSettings();
        // If the action reports a job already running, the button reads Abort so the next click
        // cancels it.
        loadButtonStaus();

        // Clear History starts disabled on the field tab or when there is no history;
        // TabSelectionAdapter re-evaluates it on each switch.
        if (valueControl.getItemCount() == 0 || currentTab == FIELD_TAG_INDEX) {
            getButton(CLEAR_HISTORY_ID).setEnabled(false);
        }
        return composite;
    }

    /**
     * Field tab content: the clause builder at index 0, the option-group hook and status label 0.
     */
    private Control getFieldTabControl(TabFolder tabFolder) {
        fieldTab = new Composite(tabFolder, SWT.NONE);
        fieldTab.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        fieldTab.setLayout(layout);

        expressionConstructorControl(fieldTab, FIELD_TAG_INDEX);

        createOptionGroup(fieldTab, FIELD_TAG_INDEX);

        createStatusBar(fieldTab, FIELD_TAG_INDEX);

        return fieldTab;
    }

    /**
     * Expression tab content, top to bottom: the helper group at index 1, the And/Or buttons, the
     * expression combo with history, the option-group hook and status label 1.
     */
    private Control getExpressionTabControl(TabFolder tabFolder) {
        expressionTab = new Composite(tabFolder, SWT.NONE);
        expressionTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;

        expressionTab.setLayout(layout);

        getExpressionGroup(expressionTab);

        constructorActions(expressionTab);

        getExpressionField(expressionTab);

        // Draw Filter Option Group
        createOptionGroup(expressionTab, EXPRESSION_TAG_INDEX);

        // Draw Status Bar
        createStatusBar(expressionTab, EXPRESSION_TAG_INDEX);

        return expressionTab;
    }

    /**
     * Builds the labelled expression combo. It fills the combo from history, attaches field-name
     * proposals and installs listeners that revalidate on every edit and record the caret for
     * And/Or insertion.
     */
    private Control getExpressionField(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        GridLayout layout = new GridLayout();
        layout.numColumns = 7;
        layout.marginWidth = 0;
        layout.marginHeight = convertVerticalDLUsToPixels(7);
        composite.setLayout(layout);
        Label label = new Label(composite, SWT.NONE);
        label.setText("Expression"); //$NON-NLS-1$
        label.setFont(new Font(null, "none", 10, SWT.BOLD));
        GridData valuegrid = new GridData(SWT.FILL, SWT.CENTER, true, false);
        valuegrid.grabExcessHorizontalSpace = false;
        label.setLayoutData(valuegrid);

        valueControl = new Combo(composite, 769);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);

        // Loads the history items and shows items[0]; the text is cleared again before this method
        // returns, so the visible expression comes only from loadSettings.
        initializeCombo(dlgSettings, "expression", valueControl); //$NON-NLS-1$

        try {
            // Proposals open on typing '#' or '(' or on Ctrl+Space.
            final char[] autoActivationCharacters = new char[] { '#', '(' };
            final KeyStroke keyStroke = KeyStroke.getInstance("Ctrl+Space");
            // Dereferences format, which is why setFormat must precede dialog creation.
            final String[] fieldNames = new String[format.getFieldCount()];
            for (int i = 0; i < fieldNames.length; i++)
                fieldNames[i] = format.getFieldName(i);
            final SimpleContentProposalProvider proposalProvider = new SimpleContentProposalProvider(fieldNames);
            // With filtering on, the proposal list narrows to names that start with the text typed
            // so far.
            proposalProvider.setFiltering(true);
            // The adapter attaches itself to the combo, so no reference to it needs to be kept.
            new ContentProposalAdapter(valueControl, new ComboContentAdapter(), proposalProvider, keyStroke, autoActivationCharacters);
        } catch (ParseException pExp) { // unlikely
        }

        valueControl.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                validateInput();
            }
        });
        valueControl.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
            }

            // Only the selection start is kept; And/Or later insert the clause at this offset.
            public void mouseDown(MouseEvent e) {
                if (e.getSource() == valueControl) {
                    cursorposition = valueControl.getSelection().x;
                }
            }

            public void mouseUp(MouseEvent e) {
            }
        });

        valueControl.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                if (e.getSource() == valueControl) {
                    cursorposition = valueControl.getSelection().x;
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });
        valueControl.setLayoutData(data);

        // Clears the history text that initializeCombo put in.
        valueControl.setText("");

        if (valueControl != null) {
            valueControl.setFocus();
        }
        applyDialogFont(composite);
        composite.setLayout(layout);
        return composite;
    }

    /**
     * Wraps the index-1 clause builder in a titled group so it reads as a helper for the free-text
     * expression below it.
     */
    private Control getExpressionGroup(Composite parent) {
        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        group.setLayout(layout);

        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        group.setText("Expression Helper"); //$NON-NLS-1$

        expressionConstructorControl(group, EXPRESSION_TAG_INDEX);

        return group;
    }

    /**
     * Holds the And/Or buttons right-aligned; createButton adds one grid column per button and
     * routes their clicks to buttonPressed.
     */
    private Control constructorActions(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 0; // will grow
        layout.makeColumnsEqualWidth = true;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());
        createButton(composite, AND_ID, AND_text, false);
        createButton(composite, OR_ID, OR_text, false);
        return composite;
    }

    /**
     * Creates the six clause controls for one tab and stores them at tagindex in the shared
     * arrays. They sit in a three-column grid: field, operator and value on the first row, the
     * bit-mask check box and a two-column mask field on the second, and the case check box across
     * all three on the third. The starting texts "Field Name", "Operator" and "Field Value" are
     * real control text rather than hints, so they stay until the user or updateOperator and
     * updateField replace them.
     */
    private Control expressionConstructorControl(Composite parent, int tagindex) {

        Composite composite = new Composite(parent, SWT.NO_REDRAW_RESIZE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        // Field Name Control
        fieldName[tagindex] = new Combo(composite, 777);
        fieldName[tagindex].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fieldName[tagindex].setText(fieldNameDefault);
        fieldName[tagindex].addSelectionListener(this.selectionListener); // call update when combo is selected
        // Operator Control
        operator[tagindex] = new Combo(composite, 777);
        operator[tagindex].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        operator[tagindex].setText("Operator"); //$NON-NLS-1$
        operator[tagindex].addSelectionListener(this.selectionListener); // call update when combo is selected
        // Field Value Control
        fieldValue[tagindex] = new Text(composite, SWT.SINGLE | SWT.BORDER);
        fieldValue[tagindex].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fieldValue[tagindex].setText(fieldValueDefault);
        fieldValue[tagindex].addModifyListener(this.modifyListener); // call update when text is modified

        // Use Bits Mask Button
        useBitsMask[tagindex] = new Button(composite, SWT.CHECK);
        useBitsMask[tagindex].setText("Use Bits Mask (hex):"); //$NON-NLS-1$
        useBitsMask[tagindex].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        useBitsMask[tagindex].addSelectionListener(this.selectionListener); // call update when checked
        // The mask text stays enabled until updateUserBitsMask runs for this index.
        useBitsMask[tagindex].setSelection(false);

        // Bit Mask Control
        GridData bitMaskGrid = new GridData(SWT.FILL, SWT.CENTER, true, false);
        bitMaskGrid.horizontalSpan = 2;
        bitMask[tagindex] = new Text(composite, SWT.SINGLE | SWT.BORDER);
        bitMask[tagindex].setLayoutData(bitMaskGrid);
        bitMask[tagindex].setText(bitMaskDefault);
        bitMask[tagindex].addModifyListener(this.modifyListener); // call update when text is modified

        // Case Sensitive Check
        caseSensitive[tagindex] = new Button(composite, SWT.CHECK);
        caseSensitive[tagindex].setText("Case Sensitive"); //$NON-NLS-1$
        caseSensitive[tagindex].setSelection(false);
        GridData caseSensitiveGrid = new GridData(SWT.LEFT, SWT.TOP, false, false);
        caseSensitiveGrid.horizontalSpan = 3;
        caseSensitive[tagindex].setLayoutData(caseSensitiveGrid);

        caseSensitive[tagindex].addSelectionListener(this.selectionListener);

        return composite;
    }

    /**
     * Returning null suppresses the standard bottom bar; createDialogArea builds the same buttons
     * in its own buttonbar, and getButton still finds them because createButton registers each ID.
     */
    protected Control createButtonBar(Composite parent) {
        return null;
    }

    /**
     * When addclearhistory is true, Clear History is added after Filter, Clear and Close.
     */
    protected Control createSearchButtonBar(Composite parent, boolean addclearhistory) {
        createButtonsForButtonBar(parent);
        if (addclearhistory) {
            createButton(parent, CLEAR_HISTORY_ID, "Clear History", false); //$NON-NLS-1$
        }
        return parent;
    }

    /**
     * OK_ID keeps the label "Filter" and reaches okPressed through the base class's buttonPressed;
     * CANCEL_ID reaches cancelPressed, which closes the dialog.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        String buttontitle = "Filter";//$NON-NLS-1$
        OKButton = createButton(parent, IDialogConstants.OK_ID, buttontitle, true);
        createButton(parent, this.CLEAR_ID, "Clear", false); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    /**
     * The long blank default text gives the label a wide preferred size, so later messages have
     * room without a relayout.
     */
    protected Control createStatusBar(Composite parent, int index) {
        Composite composite = new Composite(parent, 0);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        statusControl[index] = new Label(composite, SWT.LEFT | SWT.WRAP);
        statusControl[index].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        String statusMesgDefault = "                                                                                                                            "; //$NON-NLS-1$
        statusControl[index].setText(statusMesgDefault);

        return composite;
    }

    /**
     * Create filter options in the group, if any.
     */
    protected Composite createOptionGroup(Composite parent, int index) {
        return parent;
    }

    /**
     * Clear History empties the history and disables itself, and Clear runs an empty filter.
     * And/Or splice the helper clause into the expression with "&&" or "||", while every other ID
     * goes to the base class. readConstructorUI returns "" for an invalid clause, so And/Or then
     * change nothing.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == this.CLEAR_HISTORY_ID) {
            clearHistoryPressed();
            getButton(this.CLEAR_HISTORY_ID).setEnabled(false);
        }
        else if (buttonId == this.CLEAR_ID) {
            clearPressed();
        }
        else if (buttonId == AND_ID) {
            String text = readConstructorUI();
            if (text == null || text.length() == 0) {
                // do nothing
            }
            else {
                // getSelectionIndex gives the selected history item, or -1 when the text is being
                // edited. A selected history item gets the clause appended; in the -1 case, the
                // caret position recorded by the mouse and key listeners is used instead.
                int cursor = cursorposition;
                if (valueControl.getSelectionIndex() != -1) {
                    cursor = -1;
                }
                // For expression "a>1" with no selected history item and cursorposition -1, And
                // gives "(a>1) && (clause)".
                valueControl.setText(constructString(valueControl.getText(), text, "&&", cursor)); //$NON-NLS-1$
            }
        }
        else if (buttonId == OR_ID) {
            String text = readConstructorUI();
            if (text == null || text.length() == 0) {
                // do nothing
            }
            else {
                int cursor = cursorposition;
                if (valueControl.getSelectionIndex() != -1) {
                    cursor = -1;
                }
                valueControl.setText(constructString(valueControl.getText(), text, "||", cursor)); //$NON-NLS-1$
            }
        }

        else {
            // OK and Close are handled by the base class
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Merges a clause into an expression. An empty expression yields the clause alone; position -1
     * appends and 0 prepends, each side wrapped in parentheses and joined by the spaced operator.
     * Any other position inserts "(text)" at that offset and tries four spellings in turn,
     * returning the first that the validator accepts for the pane's input. The position must lie
     * within the expression's length for the substring calls.
     */
    protected String constructString(String expression, String text, String operator, int cursorposition) {
        if (expression == null || (expression.length() == 0)) {
            return text;
        }
        else if (expression != null && cursorposition == -1) {
            return '(' + expression + ')' + " " + operator + " " + '(' + text + ')';
        }
        else if (expression != null && cursorposition == 0) {
            return '(' + text + ')' + " " + operator + " " + '(' + expression + ')';
        }
        else {
            // For expression "x>1", text "y<2", operator "&&" and position 3, the candidates are
            // "x>1&&(y<2)&&", "x>1&&(y<2)", "x>1(y<2)&&" and "x>1(y<2)"; if none validates, the
            // expression comes back unchanged.
            String optext = '(' + text + ')';
            // CASE 1: Operator on Left And Right
            if (FilterExpressionHelper
                    .expressionValidate(
                            expression.substring(0, cursorposition) + operator + optext + operator + expression.substring(cursorposition, expression.length()), pane
                                    .getInput()) == null) {
                return expression.substring(0, cursorposition) + operator + optext + operator + expression.substring(cursorposition, expression.length());
            }

            // CASE 2: Operator on Left
            if (FilterExpressionHelper.expressionValidate(
                    expression.substring(0, cursorposition) + operator + optext + expression.substring(cursorposition, expression.length()), pane.getInput()) == null) {
                return expression.substring(0, cursorposition) + operator + optext + expression.substring(cursorposition, expression.length());
            }

            // CASE 3: Operator on Right
            if (FilterExpressionHelper.expressionValidate(
                    expression.substring(0, cursorposition) + optext + operator + expression.substring(cursorposition, expression.length()), pane.getInput()) == null) {
                return expression.substring(0, cursorposition) + optext + operator + expression.substring(cursorposition, expression.length());
            }

            // CASE 4: No Operator
            if (FilterExpressionHelper.expressionValidate(expression.substring(0, cursorposition) + optext + expression.substring(cursorposition, expression.length()),
                    pane.getInput()) == null) {
                return expression.substring(0, cursorposition) + optext + expression.substring(cursorposition, expression.length());
            }

        }
        return expression;

    }

    /**
     * Empties the combo's items and text and overwrites both history keys, "expression" and
     * "expression0", with null in the shared section.
     */
    protected void clearHistoryPressed() {
        valueControl.removeAll();
        removeCombo(dlgSettings, "expression"); //$NON-NLS-1$
        valueControl.setText(""); //$NON-NLS-1$
    }

    /**
     * Passes an empty expression to the action's runFilter; the dialog's controls keep their
     * contents.
     */
    protected void clearPressed() {
        if (action != null && action instanceof FilterAction) {
            ((FilterAction) action).runFilter("");
        }
    }

    /**
     * function prepares the string expression and sends for evaluation to the action
     */
    protected void okPressed() {
        if (!OKButton.getText().equals("Abort")) {
            String expression = readUI();
            if (expression == null || expression.length() == 0) {
                // The user has hit the OK button with no current expression for filter
                saveSettings();
            }
            else {
                String retVal = FilterExpressionHelper.expressionValidate(expression, pane.getInput());
                setStatusMessage(retVal != null, retVal);
                if (retVal == null) {
                    if (valueControl != null) {
                        saveCombo(dlgSettings, "expression", valueControl); //$NON-NLS-1$
                        // Adding the expression to the history may turn Clear History on.
                        getButton(this.CLEAR_HISTORY_ID).setEnabled(valueControl.getItemCount() > 0);
                    }
                    saveSettings();
                }
            }
            if (action != null && action instanceof FilterAction) {
                // Cancels and joins the pane's job, then polls its state up to nine more times,
                // sleeping 1, 2, and so on up to 9 ms, at most 45 ms in total, until it reports
                // Job.NONE; interrupts are swallowed so the wait carries on.
                if (pane instanceof Pane) {
                    ((Pane) pane).cancelFilterSortJob();
                    FilterSortJob filterSortjob = ((Pane) pane).getFilterSortJob();
                    try {
                        filterSortjob.join();
                    } catch (InterruptedException e) {
                    }
                    int trials = 1;
                    while (trials < 10 && filterSortjob.getState() != Job.NONE) {
                        try {
                            Thread.sleep(trials);
                            trials++;
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Relabelled before the filter starts, so a second click during the run takes the
                // abort branch; filterDone sets it back to "Filter".
                OKButton.setText("Abort");
                // getValue delegates to readUI, which already reads the active tab's controls.
                if (currentTab == 0) {
                    ((FilterAction) action).runFilter(getValue());
                }
                else {
                    ((FilterAction) action).runFilter(getValue());
                }
            }
        }
        else {
            abortPressed();
        }
    }

    /**
     * Tells the FilterAction the dialog is going away before the base class closes the shell.
     */
    public boolean close() {
        if (action != null && action instanceof FilterAction) {
            ((FilterAction) action).closeDialogue();
        }
        return super.close();
    }

    /**
     * Abort the Filter Action..
     */
    protected void abortPressed() {
        if (action instanceof FilterAction) {
            ((FilterAction) action).cancelJob("");
        }
        filterDone(true, null);
    }

    /*
     * callback from the filter engine once the filter processing is done
     */
    void filterDone(final boolean aborted, final String error) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new UIRunnable(getShell()) {
                public void doRun() {
                    OKButton.setText("Filter");
                    String s = null;
                    if (aborted) {
                        s = "Aborted";
                    }
                    else if (error != null) {
                        s = error;
                    }
                    setStatusMessage((error != null), s);
                }
            });
        }
    }

    /**
     * Sets the Filter button label from any thread through the same blocking syncExec path as
     * filterDone.
     */
    public void setFindButtonText(final String text) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new UIRunnable(getShell()) {
                public void doRun() {
                    OKButton.setText(text);
                }
            });
        }
    }

    /**
     * Public entry for the current expression, read from whichever tab is active.
     */
    public String getValue() {
        return readUI();
    }

    /**
     * Per-title section holding geometry and control values, created on first use; because the
     * title includes the view's title, each view keeps its own values.
     */
    protected IDialogSettings getDialogSettings() {
        IDialogSettings settings = DvtUIPlugin.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(title);
        if (section == null) {
            section = settings.addNewSection(title);
        }
        return section;
    }

    /**
     * Lets a dialog reopened during a running filter show Abort instead of Filter.
     */
    protected void loadButtonStaus() {
        if (this.action instanceof FilterAction) {
            if (((FilterAction) this.action).isJobFlag()) {
                this.OKButton.setText("Abort");
            }
        }
    }

    /**
     * Restores saved geometry, tab and control values from the per-title section, returning at
     * once when dlgSettings is null. IDialogSettings.getInt throws NumberFormatException for a
     * missing key, so with no saved geometry rect is reset to null and the computed size stays.
     * Each field name is restored before its operator because updateUI replaces the operator list
     * for that field's type, and each value after its operator because updateOperator may
     * overwrite the value box.
     */
    protected void loadSettings() {

        if (dlgSettings == null)
            return;

        IDialogSettings s = getDialogSettings();

        try {
            int x = s.getInt("x"); //$NON-NLS-1$
            int y = s.getInt("y"); //$NON-NLS-1$
            int w = s.getInt("w"); //$NON-NLS-1$
            int h = s.getInt("h"); //$NON-NLS-1$
            rect = new Rectangle(x, y, w, h);
            getShell().setSize(rect.width, rect.height);
            getShell().setLocation(rect.x, rect.y);
        }
        catch (NumberFormatException e) {
            rect = null;
        }

        if (s.get(TAGINDEX) != null) {
            // tabFolder.setSelection does not fire the selection listener, so currentTab is set
            // directly here.
            this.currentTab = s.getInt(TAGINDEX);
            tabFolder.setSelection(this.currentTab);
        }

        if (s.get(FIELD_NAME_1_ID) != null) {
            // A saved field name that is no longer in the list gives indexOf -1, and Combo.select
            // ignores an out-of-range index, so the combo keeps its current text.
            this.fieldName[0].select(this.fieldName[0].indexOf(s.get(FIELD_NAME_1_ID)));
            updateUI(this.fieldName[0], 0);
        }
        if (s.get(OPERATOR_1_ID) != null) {
            this.operator[0].select(this.operator[0].indexOf(s.get(OPERATOR_1_ID)));
            updateUI(this.operator[0], 0);
        }
        if (s.get(FIELD_VALUE_1_ID) != null) {
            this.fieldValue[0].setText(s.get(FIELD_VALUE_1_ID));
        }
        if (s.get(USE_BITS_MASK_1_ID) != null) {
            this.useBitsMask[0].setSelection(s.getBoolean(USE_BITS_MASK_1_ID));
            updateUI(this.useBitsMask[0], 0);
        }
        if (s.get(BITS_MASK_1_ID) != null) {
            this.bitMask[0].setText(s.get(BITS_MASK_1_ID));
        }
        if (s.get(CASE_SENSITIVE_1_ID) != null) {
            this.caseSensitive[0].setSelection(s.getBoolean(CASE_SENSITIVE_1_ID));
        }
        if (s.get(EXPRESSION_ID) != null) {
            // Setting the text fires the combo's modify listener, so the restored expression is
            // validated at once.
            this.valueControl.setText(s.get(EXPRESSION_ID));
        }
        else if (initialValue != null) {
            this.valueControl.setText(initialValue);
        }

        if (s.get(FIELD_NAME_2_ID) != null) {
            this.fieldName[1].select(this.fieldName[1].indexOf(s.get(FIELD_NAME_2_ID)));
            updateUI(this.fieldName[1], 1);
        }
        if (s.get(OPERATOR_2_ID) != null) {
            this.operator[1].select(this.operator[1].indexOf(s.get(OPERATOR_2_ID)));
            updateUI(this.operator[1], 1);
        }
        if (s.get(FIELD_VALUE_2_ID) != null) {
            this.fieldValue[1].setText(s.get(FIELD_VALUE_2_ID));
        }
        if (s.get(USE_BITS_MASK_2_ID) != null) {
            this.useBitsMask[1].setSelection(s.getBoolean(USE_BITS_MASK_2_ID));
            updateUI(this.useBitsMask[1], 1);
        }
        if (s.get(BITS_MASK_2_ID) != null) {
            this.bitMask[1].setText(s.get(BITS_MASK_2_ID));
        }
        if (s.get(CASE_SENSITIVE_2_ID) != null) {
            this.caseSensitive[1].setSelection(s.getBoolean(CASE_SENSITIVE_2_ID));
        }
    }

    /**
     * Writes geometry and the tab index each time, but only the active tab's control values, so
     * the other tab's saved values stay as they were; the free-text expression is saved only from
     * the expression tab.
     */
    protected void saveSettings() {

        IDialogSettings settings = getDialogSettings();
        Rectangle r = getShell().getBounds();
        settings.put("x", r.x); //$NON-NLS-1$
        settings.put("y", r.y); //$NON-NLS-1$
        settings.put("w", r.width); //$NON-NLS-1$
        settings.put("h", r.height); //$NON-NLS-1$

        settings.put(TAGINDEX, this.currentTab);
        if (this.currentTab == FIELD_TAG_INDEX) {
            settings.put(FIELD_NAME_1_ID, this.fieldName[this.currentTab].getText());
            settings.put(OPERATOR_1_ID, this.operator[this.currentTab].getText());
            settings.put(FIELD_VALUE_1_ID, this.fieldValue[this.currentTab].getText());
            settings.put(USE_BITS_MASK_1_ID, this.useBitsMask[this.currentTab].getSelection());
            settings.put(BITS_MASK_1_ID, this.bitMask[this.currentTab].getText());
            settings.put(CASE_SENSITIVE_1_ID, this.caseSensitive[this.currentTab].getSelection());
        }
        else {
            settings.put(FIELD_NAME_2_ID, this.fieldName[this.currentTab].getText());
            settings.put(OPERATOR_2_ID, this.operator[this.currentTab].getText());
            settings.put(FIELD_VALUE_2_ID, this.fieldValue[this.currentTab].getText());
            settings.put(USE_BITS_MASK_2_ID, this.useBitsMask[this.currentTab].getSelection());
            settings.put(BITS_MASK_2_ID, this.bitMask[this.currentTab].getText());
            settings.put(CASE_SENSITIVE_2_ID, this.caseSensitive[this.currentTab].getSelection());
            settings.put(EXPRESSION_ID, this.valueControl.getText());
        }
    }

    /**
     * Initialize given <code>Combo</code> with the items stored in the given <code>IDialogSettings</code>
     * 
     * @param settings
     * @param key
     * @param combo
     */
    protected void initializeCombo(IDialogSettings settings, String key, Combo combo) {
        String[] items = settings.getArray(key);
        if (items == null) {
            return;
        }
        combo.setItems(items);
        if (items.length > 0) {
            combo.setText(items[0]);
        }
        else {
            combo.setText(""); //$NON-NLS-1$
        }
    }

    /**
     * Updated <code>IDialogSettings</code> with the given <code>Combo</code> (after eliminating any leading/trailing whitespace)
     * 
     * @param settings
     * @param key
     * @param combo
     */
    protected void saveCombo(IDialogSettings settings, String key, Combo combo) {
        String text = combo.getText().trim();
        if (text.length() > 0) {
            int index = combo.indexOf(text);
            if (index == -1) {
                combo.add(text);
            }
            settings.put(key + 0, text);
            String[] items = combo.getItems();
            settings.put(key, items);
        }
    }

    /**
     * Clears the <code>Combo</code> history stored in <code>IDialogSettings</code> under the given key
     * 
     * @param settings
     * @param key
     */
    protected void removeCombo(IDialogSettings settings, String key) {
        String s = null;
        settings.put(key + 0, s);
        String[] items = null;
        settings.put(key, items);
    }

    /**
     * Updates the UI based on input event
     */
    protected void updateUI(Widget e, int index) {

        Widget widget = null;

        boolean updateFieldCombo = false;
        if (e == null) {
            widget = null;
            if (format != null) {
                updateField(0);
                updateField(1);
            }
        }
        else {
            widget = e;
        }

        if ((widget == this.fieldName[index]) && (format != null)) {
            updateOperator(index);
        }

        if (widget == this.useBitsMask[index]) {
            updateUserBitsMask(index);
        }
        if (widget == this.operator[index]) {
            updateCaseSensitive(index);
        }
        if (updateFieldCombo) {
            updateField(index);
        }
        validateInput();
        updateActionsButtons();
    }

    /**
     * Hook for subclasses to update extra buttons after each UI change; empty here.
     */
    protected void updateActionsButtons() {
    }

    /**
     * Enables the mask text only while its check box is ticked, then refreshes the field list for
     * the same index.
     */
    void updateUserBitsMask(int index) {
        boolean checked = useBitsMask[index].getSelection();
        bitMask[index].setEnabled(checked);
        updateField(index);
    }

    // Current Selected operator control
    void updateOperator(int index) {

        try {
            if (fieldName[index].getText().length() != 0) {
                int fieldIndex = format.findField(fieldName[index].getText());
                Class<?> cz = format.getFieldType(fieldIndex);

                String _comboText = operator[index].getText();

                if (format.isIntegral(cz) || format.isFloating(cz) || isNumeric(cz)) {
                    // cz or super-class
                    operator[index].setItems(numericOperations);
                    caseSensitive[index].setEnabled(false);
                    useBitsMask[index].setEnabled(true);
                    bitMask[index].setEnabled(true);
                    // The mask text was just enabled; this call disables it again when the
                    // bit-mask check box is not ticked.
                    updateUserBitsMask(index);
                }
                else if (format.isBoolean(cz)) {
                    // cz is Boolean or super-class boolean
                    operator[index].setItems(booleanOperations);
                    caseSensitive[index].setEnabled(false);
                    useBitsMask[index].setEnabled(false);
                    bitMask[index].setEnabled(false);
                    fieldValue[index].setEnabled(false);
                    fieldValue[index].setText(BOOL_TRUE);

                    // default value
                    if (operator[index].indexOf(_comboText) < 0) {
                        operator[index].select(0);
                        _comboText = operator[index].getText();
                    }

                }
                else {
                    // hopefully stringish
                    operator[index].setItems(stringOperations);
                    caseSensitive[index].setEnabled(true);
                    useBitsMask[index].setEnabled(false);
                    bitMask[index].setEnabled(false);
                }
                // reset the operator to the previously selected one if available
                int ind = operator[index].indexOf(_comboText);
                if (ind >= 0)
                    operator[index].select(ind);

                // Also update caseSensitive if it is not a Boolean type
                if (!format.isBoolean(cz))
                    updateCaseSensitive(index);
            }
        } catch (NoSuchFieldException e) {
            operator[index].setText("");
            fieldValue[index].setText("");
        }
    }

    /**
     * The net effect per operator: "is empty" and "is not empty" disable both the value and case
     * controls, "equals" and "does not equal" enable the value and disable case, and "contains"
     * and "does not contain" enable both. "empty" and "non-empty" disable both. Any other
     * operator, such as ">", enables the value and leaves case as updateOperator set it.
     */
    void updateCaseSensitive(int index) {
        // Enable the caseSensitive check box only for the 'contains' operators
        if (operator[index].getText().equals(NOT_EMPTY_ID) || operator[index].getText().equals(EMPTY_ID) || operator[index].getText().equals(EQUALS_ID)
                || operator[index].getText().equals(NOT_EQUAL_ID)) {
            caseSensitive[index].setEnabled(false);
        }
        else if (operator[index].getText().equals(CONTAINS_ID) || operator[index].getText().equals(NOT_CONTAINS_ID)) {
            caseSensitive[index].setEnabled(true);
        }

        // Disable 'Filter Text' field if required
        if (operator[index].getText().equals(NOT_EMPTY_ID) || operator[index].getText().equals(EMPTY_ID) || operator[index].getText().equals("non-empty")
                || operator[index].getText().equals("empty")) {
            fieldValue[index].setEnabled(false);
            caseSensitive[index].setEnabled(false);
        }
        if (operator[index].getText().equals(NOT_EMPTY_ID) || operator[index].getText().equals(EMPTY_ID)) {
            fieldValue[index].setEnabled(false);
            caseSensitive[index].setEnabled(false);
        }
        else if (operator[index].getText().equals(EQUALS_ID) || operator[index].getText().equals(NOT_EQUAL_ID)) {
            fieldValue[index].setEnabled(true);
            caseSensitive[index].setEnabled(false);
        }

        else if (operator[index].getText().equals(CONTAINS_ID) || operator[index].getText().equals(NOT_CONTAINS_ID)) {
            caseSensitive[index].setEnabled(true);
            fieldValue[index].setEnabled(true);
        }
        else if (operator[index].getText().equals("non-empty") || operator[index].getText().equals("empty")) {
            fieldValue[index].setEnabled(false);
        }
        else {
            fieldValue[index].setEnabled(true);
        }
    }

    // Filter the columns wrt to the visible and invisible columns of the table
    // data model
    void updateField(int index) {
        IDataProvider.IFormat fmt = this.format;
        if (fmt != null) {
            int count = fmt.getFieldCount();
            ArrayList<String> list = new ArrayList<String>(count);
            GridColumnMeta[] columnmeta = null;
            if (pane instanceof TablePane) {
                IContentProvider p = null;
                if (((TablePane) pane).getTableViewer() != null) {

                    p = ((TablePane) pane).getTableViewer().getContentProvider();
                    columnmeta = ((TablePane.ViewContentProvider) p).getColumnMeta((((TablePane) pane).getTableViewer().getInput()), ((TablePane.ViewContentProvider) p).tableMeta, ((TablePane) pane).getTableViewer().getTable().getParent(),
                            ((TablePane) pane).getTableViewer().getTable().getSize().x);
                }
                else {
                    p = ((TablePane) pane).getTreeViewer().getContentProvider();
                    columnmeta = ((TablePane.ViewContentProvider) p).getColumnMeta((((TablePane) pane).getTreeViewer().getInput()), ((TablePane.ViewContentProvider) p).tableMeta, ((TablePane) pane).getTreeViewer().getTree().getParent(),
                            ((TablePane) pane).getTreeViewer().getTree().getSize().x);
                }

            }
            for (int i = 0; i < count; ++i) {
                if (columnmeta != null) {
                    for (int j = 0; j < columnmeta.length; j++) {
                        if (fmt.getFieldName(i).equals(columnmeta[j].getDisplayName()) && columnmeta[j].getVisible()) {
                            list.add(fmt.getFieldName(i));
                            break;
                        }
                    }
                }
                else {
                    list.add(fmt.getFieldName(i));
                }
            }
            // Read before setItems replaces the list, so the earlier choice can be reselected;
            // when it is gone, the operator and value texts are cleared.
            String oldField = fieldName[index].getText();
            String[] inputitems = new String[list.size()];
            list.toArray(inputitems);
            fieldName[index].setItems(inputitems);
            int ind = fieldName[index].indexOf(oldField);
            if (ind >= 0)
                fieldName[index].select(ind);
            else {
                operator[index].setText("");
                fieldValue[index].setText("");
            }
        }
    }

    /**
     * An error shows the message in the platform's error colour and disables the Filter button; a
     * non-error restores the default colour and shows the message, or blank padding when it is
     * null. Only the active tab's label changes.
     */
    protected void setStatusMessage(boolean isError, String mesg) {
        if (isError) {
            statusControl[currentTab].setForeground(JFaceColors.getErrorText(statusControl[currentTab].getDisplay()));
            statusControl[currentTab].setText(mesg);
        }
        else {
            statusControl[currentTab].setForeground(null);
            if (mesg != null) {
                statusControl[currentTab].setText(mesg);
            }
            else {
                statusControl[currentTab]
                        .setText("                                                                                             ");
            }
        }
        // disable the OK/Filter Button if there is an error
        OKButton.setEnabled(!isError);
    }

    // Validates the current input and shows the result in the status bar
    protected void validateInput() {
        String error = null;
        String expression = readUI();
        if (exprHelper != null) {
            if (expression != null && expression.length() != 0) {
                error = FilterExpressionHelper.expressionValidate(expression, pane.getInput());
            }
        }
        setStatusMessage(error != null, error);
    }

    /**
     * True for Number and its subclasses, such as Integer or BigDecimal; primitive classes such as
     * int.class are not subclasses of Number, so they return false.
     */
    public boolean isNumeric(Class<?> c) {
        if (Number.class.isAssignableFrom(c)) {
            return true;
        }
        return false;
    }

    /**
     * Reads only the index-1 helper controls, whichever tab is active, and overwrites the cached
     * ...Value fields that readUI also uses. The mask is passed only while its check box is
     * ticked. A clause that fails validation comes back as "", which And/Or treat as nothing to
     * add.
     */
    String readConstructorUI() {
        fieldNameValue = fieldName[1].getText();
        operatorValue = operator[1].getText();
        fieldValueData = fieldValue[1].getText();
        useBitsMaskValue = useBitsMask[1].getSelection();
        bitMaskValue = bitMask[1].getText();
        caseSensitiveValue = caseSensitive[1].getSelection();
        String bitMaskStr = null;
        String expression;
        String error = null;
        if (useBitsMaskValue) {
            bitMaskStr = bitMaskValue;
        }
        expression = exprHelper.createExpression(fieldNameValue, operatorValue, fieldValueData, bitMaskStr, caseSensitiveValue);
        if ((exprHelper != null) && (expression != null) && (expression.length() != 0)) {
            error = FilterExpressionHelper.expressionValidate(expression, pane.getInput());
        }
        if (error != null && error.length() != 0) {
            return ""; // if error has occured then we return ""
        }
        return expression;
    }

    /**
     * Reads UI controls to an expression string to use for filter.
     */
    protected String readUI() {
        String bitMaskStr = null;
        String expression;
        String retVal = null;

        if (currentTab == FIELD_TAG_INDEX) {
            fieldNameValue = fieldName[0].getText();
            operatorValue = operator[0].getText();
            fieldValueData = fieldValue[0].getText();
            useBitsMaskValue = useBitsMask[0].getSelection();
            bitMaskValue = bitMask[0].getText();
            caseSensitiveValue = caseSensitive[0].getSelection();
            if (useBitsMaskValue) {
                bitMaskStr = bitMaskValue;
            }
            // Create Expression String
            expression = exprHelper.createExpression(fieldNameValue, operatorValue, fieldValueData, bitMaskStr, caseSensitiveValue);
            retVal = expressionValue = expression;
        }
        else {
            retVal = expressionValue = valueControl.getText();
        }

        if (retVal == "") {
            return null;
        }
        else {
            return retVal;
        }
    }

    /**
     * Set selected action performed to dialog
     * 
     * @param action
     */
    public void setAction(FilterAction action) {
        this.action = action;
    }

}
