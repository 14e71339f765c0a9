/*
 * Shows a graph's channel properties as an editable table tree, either as a flat numbered list or
 * as a hierarchy, and writes edits back into the ChannelProperty objects. buildTreeObject creates
 * one ChannelRow per channel, gives it an order string ("3" when flat, "2.3" when nested) and
 * registers it in the channels map under that string. initGUI runs it before the base viewer sets
 * up, and the Tree and Delete actions run it again. Up and Down never move row objects: they swap
 * every column value between two rows found by order, then move the selection onto the rows that
 * now hold the moved data. Rows without a ChannelProperty, such as hierarchy groups, forward
 * setters to their children and derive their checkbox values from them.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.tabletree.Info;
import com.ti.dvt.ui.tabletree.TableTreeConfigViewer;
import com.ti.dvt.ui.views.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;

public class DVTChannelPropertyView extends TableTreeConfigViewer {

    /**
     * Source of the channel list, the hierarchical flag and the value lists for the annotation,
     * tooltip and category combo boxes; shared by every ChannelRow.
     */
    private DVTGraphProperty dvtGraphProperty;

    public DVTChannelPropertyView(Composite parent, DVTGraphProperty graphProperty) {
	super(parent);
	this.dvtGraphProperty = graphProperty;
    }

    @Override
    public void initGUI() {
	// The table must exist before the base viewer builds its widgets, so the rows are built first.
	buildTreeObject();
	super.initGUI();
    }

    /**
     * Maps each row's order string to its row; up, down, move and buildTreePath all find rows
     * through it.
     */
    HashMap<String, ChannelRow> channels = new HashMap<String, ChannelRow>();
    /**
     * Root of the hierarchical mode; it is never added to the table itself, only its children are.
     */
    ChannelRow rootChannelRow;
    // channel properties listed in the non-hierarchical view
    ArrayList<ChannelProperty> channelProps;
    TableTreeElement table;
    
    /**
     * Build up the tree from internal data.
     */
    private void buildTreeObject() {
	// Orders are reused as keys on each build, so stale entries must go or up and down could swap
	// with a row that is no longer shown.
	channels.clear();
	table = new TableTreeElement("Channel Properties");
	// setRow gets a bare ChannelRow with no property, order or viewer set; the data rows are added
	// after it.
	table.setRow(new ChannelRow());

	if (!dvtGraphProperty.getHierarchical()) {
	    // Fetched once and then kept, so rows removed by delete stay removed on every later flat
	    // rebuild.
	    if (channelProps == null) {
		channelProps = dvtGraphProperty.getChannelProperties();
	    }
	    // Flat orders start at 1: the third channel gets order "3" and is stored under key "3".
	    int i = 1;
	    for (ChannelProperty channelProperty : channelProps) {
		ChannelRow channelRow = new ChannelRow();
		channelRow.setChannelProperty(channelProperty);
		channelRow.setName(channelProperty.getFieldName());
		channelRow.setOrder(String.valueOf(i));
		channelRow.setTableTreeConfigViewer(this);

		channels.put(String.valueOf(i), channelRow);
		i++;
		table.addRow(channelRow);
	    }
	} else {
	    rootChannelRow = new ChannelRow();
	    rootChannelRow.setTableTreeConfigViewer(this);
	    rootChannelRow.setName("root");
	    // An empty property tree is rebuilt from the graph property before rows are made from it.
	    if(!dvtGraphProperty.getChannelPropertyRoot().hasChildren()){
		dvtGraphProperty.rebuildChannelPropertyTree();
	    }
	    // A null order makes first-level children get plain numbers "1", "2" and so on, without a
	    // leading dot.
	    buildHierarchicalTree(rootChannelRow, dvtGraphProperty.getChannelPropertyRoot(), null);
	    if (rootChannelRow.hasChildren())
		for (TreeRow firstLevelRow : rootChannelRow.getChildren())
		    table.addRow(firstLevelRow);
	}
	// Only hands the table to the root element; callers that rebuild once the GUI exists must also
	// reset the viewer input, as tree and delete do.
	root.setTable(table);

    }
    /**
     * Numbers the children of channelTree in sorted order, attaches a ChannelRow for each under
     * row, and recurses into nodes that have children. Each order is the parent's order, a dot and
     * the 1-based position: under "2" the third sorted child becomes "2.3", and its first child
     * "2.3.1".
     */
    private void buildHierarchicalTree(TreeRow row, ChannelNode channelTree, String order) {
	// The map's values are copied into a list so they can be sorted by ChannelNode's natural
	// ordering without touching the map.
	List<ChannelNode> mchannels = Arrays.asList(channelTree.getChildren().values()
		.toArray(new ChannelNode[channelTree.getChildren().size()]));
	Collections.sort(mchannels);
	ChannelRow channelRow;
	int i = 1;
	String ord = order == null ? "" : order + '.';
	for (ChannelNode channelNode : mchannels) {
	    String o = ord + i;
	    channelRow = new ChannelRow();
	    channelRow.setName(channelNode.getName());
	    channelRow.setChannelNode(channelNode);
	    channelRow.setOrder(o);
	    row.addChild(channelRow);	    
	    channels.put(o, channelRow);
	    i++;
	    if(channelNode.hasChildren()){
		buildHierarchicalTree(channelRow, channelNode, o);	
	    }
	}	
    }
    
    /**
     * One table line, an inner class so it reaches the outer dvtGraphProperty, channels,
     * treeViewer and root. A row with a ChannelProperty edits that property; a row without one
     * forwards setters to its children and reports "" for its text columns.
     */
    public class ChannelRow extends TreeRow {

	private static final long serialVersionUID = 1L;

	@Override
	public String[] getItems() {
	    // Column names; each matches a getX, setX and getXInfo trio in this class, so adding a
	    // column needs all three.
	    return new String[] { "Name", "Order", "Visibility","Discrete",  "Presentation", "Category", "Annotation", "Tooltip" , "Alias"};
	}

	public void setChannelProperty(ChannelProperty channelProperty) {
	    this.channelProperty = channelProperty;
	}
	
	/**
	 * Rows built from a ChannelNode edit the node's own property, so changes here reach the
	 * hierarchy.
	 */
	public void setChannelNode(ChannelNode channelNode){
	    this.channelNode = channelNode;	    
	    channelProperty = channelNode.getChannelProperty();
	}
	
	private ChannelProperty channelProperty;
	private ChannelNode channelNode;
	public void setOrder(String order){
	    this.order = order;
	}
	private String order;
	public String getOrder(){
	    return order;
	}
	
	public Info getOrderInfo() {
	    Info info = new Info(Info.Mode.TEXTBOX);
	    info.setReadOnly(true);
	    info.setLabel("Order");
	    return info;
	}

	
	public void setName(String name) {
	    this.name = name;
	}

	private String name;
	
	public String getName() {
	    return name;
	}

	public Info getNameInfo() {
	    Info info = new Info(Info.Mode.TEXTBOX);
	    info.setReadOnly(true);
	    info.setLabel("Channel Name");
	    return info;
	}
	
	public void setPresentation(String presentation) {
	    // Null or empty input is ignored, so the presentation is never cleared.
	    if(presentation == null || presentation.length() == 0){
		return;
	    }
	    if(channelProperty == null){
		for (TreeRow row : getChildren()) {
		    ((ChannelRow) row).setPresentation(presentation);
		}
		return;
	    }
	    // The text must be an exact PresentationOptions constant name or valueOf throws
	    // IllegalArgumentException; the constant's ordinal is what gets stored.
	    channelProperty.setPresentation(ChannelProperty.PresentationOptions.valueOf(presentation).ordinal());	    
	    channelProperty.setModified(true);
	}

	public String getPresentation() {
	    return channelProperty != null ? channelProperty.getPresentationString() : "";
	}

	public Info getPresentationInfo() {
	    Info info = new Info(Info.Mode.LISTBOX);
	    info.setLabel("Presentation");
	    // The list shows the enum names, so any choice passes straight through valueOf in
	    // setPresentation.
	    ChannelProperty.PresentationOptions[] values = ChannelProperty.PresentationOptions.values();
	    String[] options = new String[values.length];
	    for(int i = 0; i < values.length; i++){
		options[i] = values[i].name();
	    }
	    info.setCombo(options);
	    return info;
	}
	
	/**
	 * A group row sets the same flag on every child, recursively down to the leaves.
	 */
	public void setVisibility(Boolean visibility) {
	    if(channelProperty == null){
		for (TreeRow row : getChildren()) {
		    ((ChannelRow) row).setVisibility(visibility);
		}
		return;
	    }
	    channelProperty.setVisible(visibility);	    
	    channelProperty.setModified(true);
	}

	
	/**
	 * Holds the result of the last getVisibility call: true when this group's children disagree or
	 * one of them is mixed. It is only current after that call.
	 */
	boolean tristate = false;
	/**
	 * Leaf rows return the stored flag. A group returns its first child's flag when all children
	 * agree and none is mixed, otherwise false with tristate set; for children visible and hidden,
	 * the second differs, so the result is false and tristate true. A group with no children
	 * returns true.
	 */
	public boolean getVisibility() {
	    if(channelProperty != null)
	    {
		tristate = false;
		return channelProperty.getVisible();
	    }
	    // a parent row is in the mixed state when its children differ
	    boolean first = true;
	    boolean visibility = true;

	    if (getChildren() != null) {
		for (TreeRow row : getChildren()) {
		    if (first) {
			visibility = ((ChannelRow) row).getVisibility();
			first = false;
		    }else{
			if(((ChannelRow) row).getVisibility() != visibility ){
			    tristate = true;
			    return false;
			}
		    }
		    // A mixed child makes this row mixed even when its false matches its siblings.
		    if(((ChannelRow) row).tristate){
			tristate = true;
			return false;
		    }
		}
	    }
	    tristate = false;
	    return visibility;
	}

	public Info getVisibilityInfo() {
	    Info info = new Info(Info.Mode.CHECKBOX);
	    info.setLabel("Visible");
	    // tristate is read before getVisibility runs here, so the grey mark shows the previous
	    // evaluation.
	    if(tristate)
		info.setImage(ViewManager.getSharedImage("check_grey"));
	    else
		info.setImage(ViewManager.getSharedImage(getVisibility() ? "check" : "uncheck"));
	    return info;
	}

	/**
	 * A group row with a null child list is left unchanged.
	 */
	public void setDiscrete(Boolean discrete) {
	    if(channelProperty != null){
		channelProperty.setDiscrete(discrete);
		channelProperty.setModified(true);
	    }else if(getChildren() !=null) {
		for( TreeRow row : getChildren()){
		    ((ChannelRow) row).setDiscrete(discrete);
		}	
		return;
	    }
	}

	/**
	 * Same rule as getVisibility, with dtristate as the mixed flag.
	 */
	public boolean getDiscrete() {
	    if (channelProperty != null) {
		dtristate = false;
		return channelProperty.getDiscrete();
	    }
	    boolean first = true;
	    boolean discrete = true;
	    if (getChildren() != null) {
		for (TreeRow row : getChildren()) {
		    if (first) {
			discrete = ((ChannelRow) row).getDiscrete();
			first = false;
		    } else {
			if (((ChannelRow) row).getDiscrete() != discrete) {
			    dtristate = true;
			    return false;
			}
		    }
		    if (((ChannelRow) row).dtristate) {
			dtristate = true;
			return false;
		    }
		}
	    }
	    dtristate = false;
	    return discrete;
	}

	boolean dtristate = false;

	
	public Info getDiscreteInfo() {
	    Info info = new Info(Info.Mode.CHECKBOX);
	    info.setLabel("Expand");
	    // disable discrete field for message, value and waveform presentations
	    String presentation = getPresentation();
	    // Message, Value and Waveform force discrete off, which marks a leaf property modified
	    // just by building this info, and show a disabled read-only box. Group rows return "" from
	    // getPresentation and so never take this branch.
	    if(presentation.equals(ChannelProperty.PresentationOptions.Message.toString()) || presentation.equals(ChannelProperty.PresentationOptions.Value.toString()) || presentation.equals(ChannelProperty.PresentationOptions.Waveform.toString())){
		setDiscrete(false);
		info.setIcon("internal/unchecked_disabled.gif");
		info.setReadOnly(true);
	    }
	    else if (dtristate)
		info.setImage(ViewManager.getSharedImage("check_grey"));
	    else
		info.setImage(ViewManager.getSharedImage(getDiscrete() ? "check" : "uncheck"));

	    return info;
	}

	/**
	 * The Alias column is stored as the property's hierarchy category; null is ignored but "" is
	 * written.
	 */
	public void setAlias(String alias) {
	    	if(alias == null)
	    		return;
	    	if(channelProperty == null){
			for (TreeRow row : getChildren()) {			    
			   ((ChannelRow) row).setAlias(alias);
			}
			return;
		}
	    	

	    	channelProperty.setHierarchyCategory(alias);
		channelProperty.setModified(true);
	}

	public String getAlias() {
	    return channelProperty != null ? channelProperty.getHierarchyCategory() : "";
	}

	public Info getAliasInfo() {
	    Info info = new Info();
	    info.setLabel("Alias");
	    return info;
	}

	public void setAnnotation(String annotation) {
	    	if(annotation == null)
	    		return;
	    	if(channelProperty == null){
			for (TreeRow row : getChildren()) {			    
			   ((ChannelRow) row).setAnnotation(annotation);
			}
			return;
		}
		channelProperty.setAnnotation(annotation);
		channelProperty.setModified(true);

	}

	public String getAnnotation() {
	    return channelProperty != null ? channelProperty.getAnnotation() : "";
	}

	public Info getAnnotationInfo() {
	    Info info = new Info(Info.Mode.COMBOBOX);
	    info.setLabel("Annotation");
	    // Annotation and tooltip offer the same field list from the field provider.
	    info.setCombo(dvtGraphProperty.getFieldProvider().getValues());
	    return info;
	}
	
	public void setTooltip(String tooltip) {
	    	if(tooltip == null)
	    		return;
	    	if(channelProperty == null){
			for (TreeRow row : getChildren()) {			    
			   ((ChannelRow) row).setTooltip(tooltip);
			}
			return;
		}
	    	
		channelProperty.setTooltip(tooltip);
		channelProperty.setModified(true);	    
	}

	public String getTooltip() {
	    return channelProperty != null ? channelProperty.getTooltip() : "";
	}

	public Info getTooltipInfo() {
	    Info info = new Info(Info.Mode.COMBOBOX);
	    info.setLabel("Tooltip");
	    info.setCombo(dvtGraphProperty.getFieldProvider().getValues());
	    return info;
	}
	
	public void setCategory(String category) {
	    	if(category == null)
	    		return;
		if (channelProperty == null)
		  {
			for (TreeRow row : getChildren()) 
			   ((ChannelRow) row).setCategory(category);
			
			return;
		}
		channelProperty.setStateCategoryName(category);
		channelProperty.setModified(true);
	}

	public String getCategory() {
	    return (channelProperty != null) ? channelProperty.getStateCategoryName() : "";
	}

	public Info getCategoryInfo() {
	    Info info = new Info(Info.Mode.COMBOBOX);
	    info.setLabel("Category");
	    // Categories come from the state category provider, not the field provider.
	    info.setCombo(dvtGraphProperty.getStateCatProvider().getValues());
	    return info;
	}

	
	@Override
	public String[] getActions() {
	    // Action names; each maps to a same-named lower-case method and a getXInfo, such as
	    // "ExpandAll" to expandAll and getExpandAllInfo.
	    return new String[] { "Up","Down", "Delete", "Tree","AutoFit","ExpandAll","CollapseAll"};
	}

	/**
	 * Flips between flat and hierarchical mode, rebuilds the property tree and the rows, then
	 * feeds the new table to the viewer, since buildTreeObject alone does not update the widget.
	 */
	public void tree() {
	    boolean b= dvtGraphProperty.getHierarchical();
	    dvtGraphProperty.setHierarchical(!b);
	    dvtGraphProperty.rebuildChannelPropertyTree();
	    buildTreeObject();
	    treeViewer.setInput(root.getTable());
	    treeViewer.refresh();
	    autofit();
	}
	
	public Info getTreeInfo() {
	    Info info = new Info();
	    info.setDescription("Toggle Tree Mode Viewing");
            info.setIcon("treegrid.gif");
            return info;
	}
	
	public void expandAll() {
	    treeViewer.expandAll();
	    autoFit();
	}

	public Info getExpandAllInfo() {
	    Info info = new Info();
	    info.setDescription("Expand All");
	    info.setIcon("internal/expand.gif");
	    return info;
	}
	
	public void collapseAll() {
	    treeViewer.collapseAll();
	    autoFit();
	}

	public Info getCollapseAllInfo() {
	    Info info = new Info();
	    info.setDescription("Collapse All");
	    info.setIcon("internal/collapse.gif");
	    return info;
	}
	
	public void autoFit() {
	    autofit();
	}
	
	public Info getAutoFitInfo() {
	    Info info = new Info();
	    info.setDescription("Auto Fit");
	    info.setIcon("internal/auto_fit.gif");
	    return info;
	}

	
	/**
	 * Removes the selected rows' properties from channelProps, the list flat mode builds from,
	 * then rebuilds so remaining rows get fresh consecutive orders. Rows without a property are
	 * skipped.
	 */
	public void delete() {
	    ISelection selection = treeViewer.getSelection();
	    if (selection != null && selection instanceof IStructuredSelection) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		// The selection is read as ChannelRow, the only row type this viewer puts into its table.
		for (Iterator<ChannelRow> iterator = sel.iterator(); iterator.hasNext();) {
		    ChannelRow cr = iterator.next();
		    if (cr.channelProperty != null && channelProps != null)
			channelProps.remove(cr.channelProperty);
		}
		buildTreeObject();
		treeViewer.setInput(root.getTable());
	    }
	}

	public Info getDeleteInfo() {
	    Info info = new Info();
	    info.setDescription("Delete selected Channel");
	    info.setIcon("internal/delete.gif");
	    return info;
	}
	
	/**
	 * Moves each selected flat row up one place by swapping its data with the row above. The row
	 * objects stay where they are, so the selection is then moved onto the rows that received the
	 * data. Hierarchical mode goes to upHierarchical.
	 */
	public void up() {
	    ISelection selection = treeViewer.getSelection();
	    if (selection != null && selection instanceof IStructuredSelection) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		if (!dvtGraphProperty.getHierarchical()) {
		    ArrayList<ChannelRow> seq = new ArrayList<ChannelRow>();
		    for (Iterator<ChannelRow> iterator = sel.iterator(); iterator.hasNext();) {
			ChannelRow channelRow = iterator.next();
			String sourceIndex = channelRow.getOrder();
			// Row 1 has nothing above it and is skipped; if nothing moves at all the selection is
			// left alone.
			if((int)Integer.valueOf(sourceIndex) == 1)
			    continue; 
			
			String destinationIndex = String.valueOf(((int)Integer.valueOf(sourceIndex) - 1));
			// With row "3" selected, its data goes to row "2", and row "2" is what gets selected
			// afterwards.
			seq.add(channels.get(destinationIndex));			
			move(sourceIndex, destinationIndex);			
		    }
		    if(seq.size() == 0)
			return;
		    //move selection
		    TreePath[] tp = new TreePath[seq.size()];
		    for(int i =0;i< seq.size();i++){
			// Flat rows sit directly under the root, so a two-element path reaches them.
			tp[i] = new TreePath(new Object[]{root, seq.get(i)});
		    }
		    treeViewer.setSelection(new TreeSelection(tp),true);
		}
		else{
		    upHierarchical(sel);
		}
		treeViewer.refresh();
	    }
	}
	/**
	 * Swaps within one parent only: order "2.3" gives prefix "2.", index 2 and destination "2.2".
	 * Top-level orders have no dot and first children give 0, so both are skipped, as is any pair
	 * where either row has children; only sibling leaves swap.
	 */
	private void upHierarchical(IStructuredSelection sel) {
	    ArrayList<String> seq = new ArrayList<String>();
	    for (Iterator<ChannelRow> iterator = sel.iterator(); iterator.hasNext();) {
		ChannelRow channelRow = iterator.next();
		int sourceIndexInt = 0;
		String sourceIndex = channelRow.getOrder();
		String prefix="";

		if(sourceIndex.indexOf('.') > 0){
		    int i = sourceIndex.lastIndexOf('.');
		    prefix = sourceIndex.substring(0,i+1);
		    sourceIndexInt = Integer.valueOf(sourceIndex.substring(i+1)) - 1;
		    
		}
		if(sourceIndexInt == 0){
		    continue;
		}
		String destinationIndex = prefix + String.valueOf(sourceIndexInt );
		if(channels.get(sourceIndex).hasChildren() || channels.get(destinationIndex).hasChildren()){
		    continue;
		}
		seq.add(destinationIndex);
		move(sourceIndex, destinationIndex);
		// The rows swap data but keep their ChannelNodes, so the node orders are set here: for
		// "2.3" the node at "2.3" gets 1 and the node at "2.2" gets 2.
		channels.get(sourceIndex).channelNode.setOrder(sourceIndexInt - 1);
		channels.get(destinationIndex).channelNode.setOrder(sourceIndexInt);			
	    }
	    if(seq.size() == 0)
		return;
	    //move selection
	    TreePath[] tp = new TreePath[seq.size()];
	    for(int i =0;i< seq.size();i++){
		// Nested rows need the full path from the root, which buildTreePath derives from the
		// order.
		tp[i] = buildTreePath(seq.get(i));		
	    }
	    treeViewer.setSelection(new TreeSelection(tp),true);
	}

	public Info getUpInfo() {
	    Info info = new Info();
	    info.setDescription("Move Up");
	    info.setIcon("internal/prev_nav.gif");
	    return info;
	}

	/**
	 * Mirror of up. Walking the selection backwards means that, when it lists rows top to bottom,
	 * the lowest row moves first: selecting 2 and 3 of 5 gives 3 with 4, then 2 with 3, yielding
	 * 1,4,2,3,5, where forward order would give 1,3,4,2,5.
	 */
	public void down() {
	    ISelection selection = treeViewer.getSelection();
	    if (selection != null && selection instanceof IStructuredSelection) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		if (!dvtGraphProperty.getHierarchical()) {
		    ArrayList<ChannelRow> seq = new ArrayList<ChannelRow>();
		    Object[] channelRows = sel.toArray();
		    for (int i = channelRows.length - 1; i >= 0;i--) {
			ChannelRow channelRow = (ChannelRow)channelRows[i];
			String sourceIndex = channelRow.getOrder();
			// The last flat row, whose order equals the number of rows in channels, has nothing
			// below it.
			if((int)Integer.valueOf(sourceIndex) == channels.size())
			    continue; 
			
			String destinationIndex = String.valueOf(((int)Integer.valueOf(sourceIndex) + 1));
			seq.add(channels.get(destinationIndex));			
			move(sourceIndex, destinationIndex);			
		    }
		    if(seq.size() == 0)
			return;
		    //move selection
		    TreePath[] tp = new TreePath[seq.size()];
		    for(int i =0;i< seq.size();i++){
			tp[i] = new TreePath(new Object[]{root, seq.get(i)});
		    }
		    treeViewer.setSelection(new TreeSelection(tp),true);
		}
		else{
		    downHierarchical(sel);
		}
		treeViewer.refresh();
	    }
	}
	public Info getDownInfo() {
	    Info info = new Info();
	    info.setDescription("Move Down");
	    info.setIcon("internal/next_nav.gif");
	    return info;
	}
	
	/**
	 * For "2.3" the destination is "2.4"; a missing key marks the last sibling and is skipped, as
	 * are top-level rows and rows with children.
	 */
	private void downHierarchical(IStructuredSelection sel) {
	    ArrayList<String> seq = new ArrayList<String>();
	    Object[] channelRows = sel.toArray();
	    for (int j = channelRows.length - 1; j >= 0; j--) {
		ChannelRow channelRow = (ChannelRow)channelRows[j];
		int sourceIndexInt = 0;
		String sourceIndex = channelRow.getOrder();
		String prefix="";

		if(sourceIndex.indexOf('.') > 0){
		    int i = sourceIndex.lastIndexOf('.');
		    prefix = sourceIndex.substring(0,i+1);
		    sourceIndexInt = Integer.valueOf(sourceIndex.substring(i+1));
		    
		}
		if(sourceIndexInt == 0){
		    continue;
		}
		String destinationIndex = prefix + String.valueOf(sourceIndexInt + 1);
		if (!channels.containsKey(destinationIndex))
		    continue;
		if (channels.get(sourceIndex).hasChildren() || channels.get(destinationIndex).hasChildren()) {
		    continue;
		}
		seq.add(destinationIndex);
		move(sourceIndex, destinationIndex);
		// For "2.3" moving to "2.4", the node at "2.3" gets order 3 and the node at "2.4" gets 2.
		channels.get(sourceIndex).channelNode.setOrder(sourceIndexInt);
		channels.get(destinationIndex).channelNode.setOrder(sourceIndexInt - 1);			
	    }
	    if(seq.size() == 0)
		return;
	    //move selection
	    TreePath[] tp = new TreePath[seq.size()];
	    for(int i =0;i< seq.size();i++){
		tp[i] = buildTreePath(seq.get(i));
	    }
	    treeViewer.setSelection(new TreeSelection(tp),true);
	    treeViewer.refresh();
	}
	
	/**
	 * Turns an order into the viewer path from the root down: "2.13.1" gives root, then the rows
	 * at "2", "2.13" and "2.13.1". Characters build up in o and a row is looked up each time a
	 * segment ends, so multi-digit segments work.
	 */
	private TreePath buildTreePath(String order) {
	    ArrayList<Object> path = new ArrayList<Object>();
	    path.add(root);
	    String o = "";
	    for(int i = 0; i < order.length(); i++){
		char c= order.charAt(i);
		o += c;
		// one path element per complete order segment
		if(c != '.' && (i + 1 == order.length() || order.charAt(i + 1) == '.'))
		    path.add(channels.get(o));
	    }	    
	    return new TreePath(path.toArray(new Object[path.size()]));	    
	}
	
	/**
	 * Swaps every column value, plus the property's auto-discovered flag, field name and field
	 * index, between two rows; the row objects and their channels keys stay fixed. Values pass
	 * through the row setters, so a row with a property writes it and marks it modified.
	 */
	private void move(String sourceIndex , String destinationIndex) {
	    //move data
	    String name = channels.get(destinationIndex).getName();
	    channels.get(destinationIndex).setName(channels.get(sourceIndex).getName());
	    channels.get(sourceIndex).setName(name);
	    
	    String annotation = channels.get(destinationIndex).getAnnotation();
	    channels.get(destinationIndex).setAnnotation(channels.get(sourceIndex).getAnnotation());
	    channels.get(sourceIndex).setAnnotation(annotation);
	    
	    String category = channels.get(destinationIndex).getCategory();
	    channels.get(destinationIndex).setCategory(channels.get(sourceIndex).getCategory());
	    channels.get(sourceIndex).setCategory(category);
	    
	    String presentation = channels.get(destinationIndex).getPresentation();
	    // setPresentation ignores "", so a side whose presentation is empty keeps its own value
	    // instead of taking the empty one.
	    channels.get(destinationIndex).setPresentation(channels.get(sourceIndex).getPresentation());
	    channels.get(sourceIndex).setPresentation(presentation);
	    
	    String tooltip = channels.get(destinationIndex).getTooltip();
	    channels.get(destinationIndex).setTooltip(channels.get(sourceIndex).getTooltip());
	    channels.get(sourceIndex).setTooltip(tooltip);
	    
	    String alias = channels.get(destinationIndex).getAlias();
	    channels.get(destinationIndex).setAlias(channels.get(sourceIndex).getAlias());
	    channels.get(sourceIndex).setAlias(alias);

	    boolean visibility = channels.get(destinationIndex).getVisibility();
	    channels.get(destinationIndex).setVisibility(channels.get(sourceIndex).getVisibility());
	    channels.get(sourceIndex).setVisibility(visibility);

	    boolean discrete = channels.get(destinationIndex).getDiscrete();
	    channels.get(destinationIndex).setDiscrete(channels.get(sourceIndex).getDiscrete());
	    channels.get(sourceIndex).setDiscrete(discrete);

	    // These fields exist only on the properties, so they are swapped only when both rows have
	    // one.
	    if (channels.get(destinationIndex).channelProperty != null && channels.get(sourceIndex).channelProperty != null) {
		boolean autoDiscovered = channels.get(destinationIndex).channelProperty.autoDiscovered;
		channels.get(destinationIndex).channelProperty.autoDiscovered = channels.get(sourceIndex).channelProperty.autoDiscovered;
		channels.get(sourceIndex).channelProperty.autoDiscovered = autoDiscovered;

		String fieldName = channels.get(destinationIndex).channelProperty.getFieldName();
		channels.get(destinationIndex).channelProperty.setFieldName(channels.get(sourceIndex).channelProperty.getFieldName());
		channels.get(sourceIndex).channelProperty.setFieldName(fieldName);

		int fieldIndex = channels.get(destinationIndex).channelProperty.fieldIndex;
		channels.get(destinationIndex).channelProperty.fieldIndex = channels.get(sourceIndex).channelProperty.fieldIndex;
		channels.get(sourceIndex).channelProperty.fieldIndex = fieldIndex;
	    }

	    // mark as modified
	    channels.get(destinationIndex).channelProperty.setModified(true);
	    channels.get(sourceIndex).channelProperty.setModified(true);
	}
    }
}
