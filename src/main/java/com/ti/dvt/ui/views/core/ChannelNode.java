package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.FmtUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.swt.graphics.Image;

/**
 * ChannelNode
 *   A node in the tree.  The tree is created from the channel names and 
 *   the separator character.
 *   
 *   This class builds the tree, draws the tree in the axis, and 
 *   captures the user interaction
 */
public class ChannelNode implements Comparable<ChannelNode> {

  /** Sort order; set to the insertion index when added hierarchically */
  private int order;
  public int getOrder()
  {
    return order;
  }
  public void setOrder(int order) 
  {
    this.order = order;
  }
  
  /** Full channel name */
  private String fullName = null;
  
  /** Channel name */
  private String name = null;
  
  /** Reference to the channel properties, may be null */
  private ChannelProperty channelProp = null;
  
  /** reference to the parent */
  private ChannelNode parent = null;
  
  /** children keyed by name */
  private HashMap<String,ChannelNode> children =new HashMap<String,ChannelNode>();
  
  /** Children Array (List<ChannelNode) in insert order  */
  private ArrayList<ChannelNode> childrenArray =new ArrayList<ChannelNode>();
  
  /** Expanded flag */
  private boolean expanded = true;
  
  /** Y location, for hit detection */
  private int y;
  
  /** Discrete hit detection - y location */
  HashMap<String, Integer> discreteY = new HashMap<String, Integer>();
  
  /** Discrete hit detection - name of the discrete state */
  private String discreteName = null;
  
  /** List of discrete states */
  private ArrayList<EventPresentationProperty> states;
  
  /** Currently discrete state selected */
  public String getDiscreteName() {
    return discreteName;
  }
  
  /** Constructor */
  public ChannelNode(ChannelNode parent, String name,String fullName, ChannelProperty channelProp, ArrayList<EventPresentationProperty> states ) 
  {
    this.name        = name;
    this.channelProp = channelProp;
    this.parent      = parent;
    this.states      = states;
    this.fullName    = fullName; 

  }
  
  /** Return whether this is expanded */
  public boolean isExpanded() {
    return expanded;
  }
  
  /** Set the expanded flag */
  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }
  
  /** Whether this is a discrete channel */
  public boolean isDiscrete() {
    if (channelProp == null)
      return false;
    return channelProp.getDiscrete();
  }
  
  public boolean isPresentationExpandable() {
    if (channelProp == null)
      return false;
    return channelProp.isPresentationExpandable();
      
  }
  
  /** Toggle the discrete channel */
  public void toggleDiscrete() {
    if (channelProp == null) {
      return;
    }
    /** if it was discrete - clear the discrete info, and then toggle */
    if ( channelProp.getDiscrete() ) {
      discreteY.clear();
      discreteName = null;
    }
    channelProp.setDiscrete(!channelProp.getDiscrete());
  }
  
  /** return the y position, for hit detection */
  public int getY() {
    return y;
  }
  
  /** set the y position, for hit detection */
  public void setY(int y) {
    this.y = y;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public String getFullName() {
    return fullName;
  }
  
  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  /** get parent */
  public ChannelNode getParent() {
    return parent;
  }
  
  /** Whether there are children in the map */
  public boolean hasChildren() {
    if (children.size() > 0) {
      return true;
    }
    return false;
  }
  
  /** Get the children */
  public HashMap<String,ChannelNode> getChildren() {
    return children;
  }
  
  /** Get the children */
  public ArrayList<ChannelNode> getChildrenArray() {
    return childrenArray;
  }

  /** Get the channel properties, may be null */
  public ChannelProperty getChannelProperty() {
    return channelProp;
  }
    /**
     * add a channel (name) to the tree
     */
    public void addChild(ChannelNode parent, String name, ChannelProperty channelProp, String separator, boolean hierarchical, ArrayList<EventPresentationProperty> states) 
  {
      if (hierarchical) {
        // Empty tokens are dropped by StringTokenizer, so "a..b" builds the same path as "a.b",
        // and a name made only of separators adds nothing.
        StringTokenizer st = new StringTokenizer(name,separator);
        
        HashMap<String,ChannelNode> node = this.children;
        
        while (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (!node.containsKey(token)) {
            ChannelNode n;
            // only the leaf token carries the channel properties
            if (st.hasMoreTokens() ) {
              // Interior nodes store the whole channel name as fullName, the same as the leaf, so
              // fullName does not identify an interior path.
              n = new ChannelNode(parent,token,name,null, states);
            } else {
            	n = new ChannelNode(parent,token,name,channelProp, states);
            }
            node.put(token,n);
            // Order is the map size after the put minus one, so siblings number 0, 1, 2... in
            // first-seen order; the other branches sort on this to recover insertion order from
            // the unordered map.
            node.get(token).order = node.size()-1;
          }
          // Descending reuses the existing node when the token was already present, so "a.b" and
          // "a.c" share one "a" node and only "c" is new.
          parent = node.get(token).parent;
          node = node.get(token).children;
        }
      }
    else {
      HashMap<String,ChannelNode> node = this.children;
      if (!node.containsKey(name)) {
        ChannelNode n = new ChannelNode(parent,name,name,channelProp, states);
        node.put(name,n);
        // Only flat children go into childrenArray; hierarchical children live only in the map,
        // which is why every walker chooses its branch on whether childrenArray is empty.
        childrenArray.add(n);
      }
      parent = node.get(name).parent;
      node = node.get(name).children;
    }
  }
    /**
     * Convert the tree to an ArrayList used to write out the profile
     */
  public ArrayList<ChannelProperty> toArrayList(int level) {
    ArrayList<ChannelProperty> result = new ArrayList<ChannelProperty> ();
        
    //if this node has channels - for each of the children 
    // look at the channel object and add to result
    if (this.childrenArray.size()>0) {
      // Entries are emitted in the same row order that DrawTree uses, one per label plus one per
      // visible discrete state, so positions in the list line up with the axis rows.
      for (ChannelNode n: this.childrenArray ) {
        if (n.channelProp == null)
          result.add(new ChannelProperty());
        else
          result.add(n.channelProp);
        /** if it is expanded get its children channels */
        if (n.isExpanded())
          result.addAll(n.toArrayList(level+1));
        
        //add all the discrete events if they are visible
        if (n.states != null && n.isDiscrete() && n.states.size()>0) {
          
          for (EventPresentationProperty state : n.states) {
            if (!state.getVisible())
              continue;
            ChannelProperty cp = new ChannelProperty();
            cp.setFieldName(state.getLabel());
            result.add(cp);
          }
          
        }
      }
    }
    //if this node does not have any channels 
    else {
    	// The values are copied to an array and sorted by order, because HashMap iteration order
    	// would otherwise shuffle the rows between calls.
    	List<ChannelNode> channels = Arrays.asList(children.values().toArray(new ChannelNode[children.size()]));
	    Collections.sort(channels);

      for (ChannelNode node: channels) {
        String name = node.name;
        /** If it is hierarchical - over the children - not leaves */
        if (children.get(name).children.size()>0) {
          // A grouping row adds this node's property, not the child's, or a blank placeholder when
          // there is none, so the list keeps one entry per drawn row.
          if (this.channelProp == null)
            result.add(new ChannelProperty());
          else
            result.add(this.channelProp);
          if (children.get(name).isExpanded())
            result.addAll(children.get(name).toArrayList(level+1));
        }
        /** Not hierarchical, just add from the channel list */
        else {
          // This may add null when the leaf was created without properties.
          result.add(children.get(name).channelProp);
          
          //add all the discrete events if they are visible
          if (children.get(name) != null && children.get(name).states != null && 
            children.get(name).isDiscrete() && children.get(name).states.size()>0) {
            for (EventPresentationProperty state : children.get(name).states) {
              if (!state.getVisible())
                continue;
              ChannelProperty cp = new ChannelProperty();
              cp.setFieldName(state.getLabel());
              result.add(cp);
            }
            
          }
          
        }
      }
    }

    return result;
  }

  /** copy the expanded and discrete display state from another node */
  public void copyState(ChannelNode other) {
    this.expanded = other.expanded;
    this.y = other.y;
    this.discreteName = other.discreteName;
    // The map is shared rather than copied, so later discrete hits written into either node show
    // up in both.
    this.discreteY = other.discreteY;
  }

  /** mouse pressed, for expandable, and discrete expandable */
  public static void MousePressed(MouseEvent me, ChannelNode root, int startsAt, int tol) {
    
    if (root.getChildrenArray().size() > 0) {
      for (ChannelNode n : root.getChildrenArray() ) {
        // Rows are visited top to bottom, so once a row lies below the click plus the tolerance no
        // later row can match and the search stops early.
        if (n.y > me.y + tol + startsAt)
          return;
        
        if (n.children.size() > 0) {
          // A click within tol of a row's stored y toggles it; the y values come from DrawTree, so
          // this only works after the tree has been drawn at least once.
          if (Math.abs(me.y+startsAt - n.y) < tol) {
            n.setExpanded(!n.isExpanded());
            me.consume();
            return;
          }
        }
        else {
          // A leaf row consumes the click even when it cannot toggle discrete display, so the
          // event does not fall through to other handlers.
          if (Math.abs(me.y+startsAt - n.y) < tol) {
            if(n.isPresentationExpandable()){
              n.toggleDiscrete();
            }
            me.consume();
            return;
          }
        }
        if (n.expanded) {
          ChannelNode.MousePressed(me,root.children.get(n.name),startsAt,tol);
        }
      }
    }
    else {
    	List<ChannelNode> channels = Arrays.asList(root.getChildren().values().toArray(new ChannelNode[root.getChildren().size()]));
	    Collections.sort(channels);
      for (ChannelNode n : channels ) {
        if (n.y > me.y + tol + startsAt)
          return;
          
        if (n.children.size() > 0) {
          if (Math.abs(me.y+startsAt - n.y) < tol) {
            n.setExpanded(!n.isExpanded());
            me.consume();
            return;
          }
        }
        else {
          if (Math.abs(me.y+startsAt - n.y) < tol){
            if(n.isPresentationExpandable()){
              n.toggleDiscrete();
            }
            me.consume();
            return;
          }
        }
        if (n.expanded) {
          ChannelNode.MousePressed(me,root.children.get(n.name),startsAt,tol);
        }
      }
    }
  }

  /** recursively copy the display state of matching nodes from old to derived */
  public static void CopyState(ChannelNode old, ChannelNode derived) {
    // nodes that only exist in the derived tree keep their own state
    if (old.children != null && derived.children != null) 
      for (String n : old.children.keySet() ) {
        ChannelNode o = old.children.get(n);
        ChannelNode d = derived.children.get(n);
        if ( o!= null && d!= null ) {
          d.copyState(o);
          if (o.children.size()>0) {
            ChannelNode.CopyState(o,d);
          }
        }
      }
  }
  
  /** expand / collapse icons */
  private static Image minus = DvtUIPlugin.getImageDescriptor("icons/internal/minus.gif").createImage();
  private static Image plus = DvtUIPlugin.getImageDescriptor("icons/internal/plus.gif").createImage();
  
  /** string of num spaces */
  private static String Spaces(int num) {
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<num;i++)
      sb.append(' ');
    return sb.toString();
  }
  
  public static String DISCRETE_PAD = "      ";
  public static String DISCRETE_PAD_TREE = "          ";
  public static String HIERARCHY_PAD     = "    ";
  /**
   * Draw the tree.  This is called recursively to fill the axis hierarchy
   */
  public static int DrawTree(Graphics gc, ChannelNode root, int x, int y, int inc,boolean hierarchical, AxisProp ap,ArrayList<String> ylabels) {
    
    int maxChars = ap.getLabelWidth();

    int shortForm = ap.getLabelShortForm();
    //use short form in nodes
    if (hierarchical) {
    	List<ChannelNode> channels = Arrays.asList(root.getChildren().values().toArray(new ChannelNode[root.getChildren().size()]));
	    Collections.sort(channels);

      for (ChannelNode n : channels) {      
        String draw;
        draw = n.name;
        draw = HIERARCHY_PAD + FmtUtil.getShortForm(draw, maxChars, shortForm );
        gc.drawString(draw,x,y);
        // The +3 offset matches the icon drawn at y+3, so hit tests line up with the icon rather
        // than the text baseline.
        n.setY(y+3);
        if (n.hasChildren()) {
          if (n.isExpanded()) {
            // The "+"/"-" marker is added only to the ylabels text, after drawString, so the
            // textual copy shows expansion state while the axis shows the icon.
            draw = "-"+draw;
            gc.drawImage(minus,x,y+3);
          }
          else {
            draw = "+"+draw;
            gc.drawImage(plus,x,y+3);
          }
        }
        ylabels.add(ChannelNode.Spaces(x)+draw); 
        y = y + inc;
        if (n.hasChildren() && n.isExpanded()) {
          // The y returned by the recursive call is the next free row, so subtrees push later
          // siblings down by their own height.
          y = ChannelNode.DrawTree(gc, root.getChildren().get(n.name), x+10, y, inc, hierarchical, ap, ylabels);
        }
        else {
          //draw all the discrete events if they are visible
          if (n != null && n.states != null && n.isDiscrete() && n.states.size()>0) {
            //draw a clicker
            if(n.isPresentationExpandable()){
              // The expand icon sits 14 pixels above the row cursor, which was already advanced by
              // inc, so it lands beside the channel row just drawn.
              gc.drawImage(minus,x,y-14);
            }
            
            for (EventPresentationProperty state : n.states) {
              if (!state.getVisible()) {
                continue;
              }
              // An empty label falls back to the numeric state value, and that same string keys
              // discreteY for hover lookup.
              String stateString = (state.getLabel().length() > 0 ?
                                    state.getLabel() :
                                    String.valueOf(state.getValue()));

              draw = stateString;
              draw = DISCRETE_PAD_TREE + FmtUtil.getShortForm(draw, maxChars, shortForm );
              ylabels.add(ChannelNode.Spaces(x)+draw);
              gc.drawString(draw,x,y);
              // Discrete rows are recorded by label, so two visible states with the same label
              // keep only the last y.
              n.discreteY.put(stateString, y);
              y = y + inc;
            }
          }
          else if(!n.isDiscrete() && n.isPresentationExpandable()){
              gc.drawImage(plus,x,y-14);
	          }
        }
      }
    }
    else {
      
      // The flat layout indents by five pixels so the clicker drawn at x-10 stays close to the
      // labels.
      int halfWidth = 5;
      x = x + halfWidth;
      
      for (ChannelNode n : root.getChildrenArray()) {
        //need to draw the short version
        String draw;
        draw = n.name;
        draw = FmtUtil.getShortForm(draw, maxChars, shortForm);
        ylabels.add(ChannelNode.Spaces(x)+draw);
        gc.drawString(draw,x,y);
        n.setY(y+3);
        
        if (n.hasChildren()) {
          if (n.isExpanded()) {
            gc.drawImage(minus,x,y+3);
          }
          else {
            gc.drawImage(plus,x,y+3);
          }
        }
  
        y = y + inc;
        if (n != null && n.states != null && n.isDiscrete() && n.states.size()>0 ) {
          //draw the clicker at level 1 spaces in
          if(n.isPresentationExpandable()){
            gc.drawImage(minus,x-10,y-14);
          }
          for (EventPresentationProperty state : n.states) {
            if (!state.getVisible()) {
              continue;
            }
            String stateString = (state.getLabel().length() > 0 ?
                                  state.getLabel() :
                                  String.valueOf(state.getValue()));
            draw = stateString;
            draw = DISCRETE_PAD+FmtUtil.getShortForm(draw,maxChars,shortForm);
            gc.drawString(draw,x,y);
            ylabels.add(ChannelNode.Spaces(x)+draw);
            n.discreteY.put(stateString, y);
            y = y + inc;
          }
        }
        else if(!n.isDiscrete() && n.isPresentationExpandable()){
          gc.drawImage(plus,x-10,y-14);
        }
      }
    }
    
    
    return y;
  }
  
  /**
   * Given an X and Y position, attempt to find a node with that position, used for
   * tool tips.
   * @return null if there is no node
   */
  public static ChannelNode MouseMoved(MouseEvent me, ChannelNode root, int startsAt,int tol) {
    // The root itself is tested first so that a hover on a grouping row returns that row's node.
    if (Math.abs(me.y+startsAt - root.y) < tol) {
      return root;
    }
    if (root.childrenArray.size() > 0) {
      for (ChannelNode n : root.childrenArray) {
        // The previous discrete hit is cleared on every visited child, so getDiscreteName reports
        // only the state found by this pass.
        n.discreteName = null;
        if (n.isExpanded()) {
          ChannelNode node = ChannelNode.MouseMoved(me,n,startsAt, tol);
          if (node!=null)
            return node;
        }
        if ( n.isDiscrete()) {
          for ( String name : n.discreteY.keySet() ) {
            if ( Math.abs(me.y+startsAt - n.discreteY.get(name).intValue()) < tol) {
              n.discreteName=name;
              return n;
            }
          }
        }
      }
      return null;
    }
    else {
    	List<ChannelNode> channels = Arrays.asList(root.getChildren().values().toArray(new ChannelNode[root.children.size()]));
	    Collections.sort(channels);
      for (ChannelNode n : channels) {
        n.discreteName = null;
        if (n.isExpanded()) {
          ChannelNode node = ChannelNode.MouseMoved(me,n,startsAt, tol);
          if (node!=null)
            return node;
        }
        if ( n.isDiscrete()) {
          for ( String name : n.discreteY.keySet() ) {
            if ( Math.abs(me.y+startsAt - n.discreteY.get(name).intValue()) < tol) {
              n.discreteName=name;
              return n;
            }
          }
        }
      }
      return null;
    }
  }

  public static ChannelNode MouseMoved(int x, int y, ChannelNode root, int startsAt,int tol) {
    if (Math.abs(y+startsAt - root.y) < tol) {
      return root;
    }
    if (root.childrenArray.size() > 0) {
      for (ChannelNode n : root.childrenArray) {
        n.discreteName = null;
        if (n.isExpanded()) {
          ChannelNode node = ChannelNode.MouseMoved(x, y,n,startsAt, tol);
          if (node!=null)
            return node;
        }
        if ( n.isDiscrete()) {
          for ( String name : n.discreteY.keySet() ) {
            // Unlike the event overload, this one also subtracts root.y before comparing against
            // the discrete positions.
            if ( Math.abs(y+startsAt-root.y - n.discreteY.get(name).intValue()) < tol) {
              n.discreteName=name;
              return n;
            }
          }
        }
      }
      return null;
    }
    else {
    	List<ChannelNode> channels = Arrays.asList(root.getChildren().values().toArray(new ChannelNode[root.children.size()]));
	    Collections.sort(channels);
        for (ChannelNode n : channels) {
        n.discreteName = null;
        if (n.isExpanded()) {
          ChannelNode node = ChannelNode.MouseMoved(x, y,n,startsAt, tol);
          if (node!=null)
            return node;
        }
        if ( n.isDiscrete()) {
          for ( String name : n.discreteY.keySet() ) {
            if ( Math.abs(y+startsAt-root.y - n.discreteY.get(name).intValue()) < tol) {
              n.discreteName=name;
              return n;
            }
          }
        }
      }
      return null;
    }
  }
  
  /**
   * Given a label set - find the longest label to give the axis the right 
   * width
   */
  public static String HierarchicalLongestString(ChannelNode node, AxisProp ap) {
   
    int maxChars = ap.getLabelWidth();

    int shortForm = ap.getLabelShortForm();
    
    // Without a name the start is empty, and the result is the longest of the padded, shortened
    // child and discrete labels.
    String longestString="";
    if(node.name != null)
      longestString = node.name; // node at the top of hierarchy
    //use short form in nodes
    longestString = FmtUtil.getShortForm(longestString, maxChars, shortForm );
    
    String draw;
    
    
    List<ChannelNode> channels = Arrays.asList(node.getChildren().values().toArray(new ChannelNode[node.getChildren().size()]));
    Collections.sort(channels);

    for (ChannelNode n : channels) {
      draw = n.name;
      String preferredChild;
      
      if (n.isExpanded()) {
        preferredChild = HIERARCHY_PAD+ChannelNode.HierarchicalLongestString(n,ap);
        // Lengths are compared in characters, so ties keep the earlier string, and the padding
        // counts toward the width.
        longestString = longestString.length() > preferredChild.length() ? longestString : preferredChild;
      }
      else{
        preferredChild= HIERARCHY_PAD + FmtUtil.getShortForm(draw, maxChars, shortForm );
        longestString = longestString.length() > preferredChild.length() ? longestString : preferredChild;
    
      }
      // Check the discretes to see if they are longer
      if ( n.isDiscrete() ) 
        for ( String state : n.discreteY.keySet() ) {
          draw = ChannelNode.DISCRETE_PAD_TREE + state;
          draw = FmtUtil.getShortForm(draw, maxChars, shortForm );
          longestString = longestString.length() > draw.length() ? longestString : draw;
        }
    }
    return longestString;
  } 
  
  @Override
  public String toString()
  {
    return name + " " + order; 
  }

  @Override
  public int compareTo(ChannelNode arg0) 
  {
    // Plain subtraction is safe here because order values are small non-negative indices; it ties
    // nodes that share an order, so sorting is only stable among siblings.
    return order - arg0.order;
  }
}
