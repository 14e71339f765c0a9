/*
 * Builds a tree of channel names split on a separator and lets a chart legend draw it and respond
 * to clicks on it. DrawTree paints the rows and records each node's x and y. MousePressed
 * hit-tests clicks against those stored y values, so drawing must come first: a click toggles
 * expansion on a branch or the discrete state legend on a leaf. CopyState carries expansion and
 * positions from an old tree into a rebuilt one by matching names. toArrayList flattens the
 * visible rows into ChannelProps, using the same child-map iteration that DrawTree uses.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ChannelPropNode {

		private String name = null;
		private ChannelProp channelProp = null;
		private ChannelPropNode parent = null;
		/**
		 * Keyed by a single name segment; iteration follows HashMap order, not insertion or
		 * alphabetical order.
		 */
		private HashMap<String, ChannelPropNode> children = new HashMap<String, ChannelPropNode>();
		private boolean expanded = true;
		private int x;
		private int y;
		private ArrayList<StateValueProp> states;

		public ChannelPropNode(ChannelPropNode parent, String name, ChannelProp channelProp, ArrayList<StateValueProp> states) {
			this.name = name;
			this.channelProp = channelProp;
			this.parent = parent;
			this.states = states;
		}
		
		public boolean isExpanded() {
			return this.expanded;
		}
		
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
		
		public boolean isDiscrete() {
			// Only StateFieldProp channels can be discrete; every other node reports false, and
			// setDiscrete and toggleDiscrete ignore it.
			if(this.channelProp == null) return false;
				if(!(this.channelProp instanceof StateFieldProp)) return false;
			return ((StateFieldProp)this.channelProp).getDiscrete();
		}
		
		public void setDiscrete(boolean discrete) {
			if(this.channelProp == null) return;
			if(!(this.channelProp instanceof StateFieldProp)) return;
			((StateFieldProp)this.channelProp).setDiscrete(discrete);
		}
		
		public void toggleDiscrete() {
			if(this.channelProp == null) return;
			if(!(this.channelProp instanceof StateFieldProp)) return;
			StateFieldProp s = (StateFieldProp)this.channelProp;
			s.setDiscrete(!s.getDiscrete());
		}
		
		public int getX() {
			return x;
		}
		
		public void setX(int x) {
			this.x = x;
		}
		
		public int getY() {
			return y;
		}
		
		public void setY(int y) {
			this.y = y;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public ChannelPropNode getParent() {
			return parent;
		}
		
		public boolean hasChildren() {
			if (children.size() > 0)
				return true;
			return false;
		}
		
		public HashMap<String, ChannelPropNode> getChildren() {
			return children;
		}
		
		public ChannelProp getChannelProp() {
			return channelProp;
		}
		
		public void addChild(ChannelPropNode parent, String name, ChannelProp channelProp, String separator, ArrayList<StateValueProp> states) {
			// For example, "cpu.core0.load" with separator "." creates cpu, then core0, then load.
			// Only the last segment gets channelProp, while the segments before it get null.
			// Existing nodes are reused, so a leaf that is already present keeps its original
			// channelProp. StringTokenizer treats each character of separator as a delimiter and
			// skips empty segments.
			StringTokenizer st = new StringTokenizer(name, separator);
			HashMap<String, ChannelPropNode> node = children;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (!node.containsKey(token)) {
					ChannelPropNode childNode;
					if (st.hasMoreTokens())
						childNode = new ChannelPropNode(parent, token, null, states);
					else
						childNode = new ChannelPropNode(parent, token, channelProp, states);
					node.put(token, childNode);
				}
				parent = node.get(token).parent;
				node = node.get(token).children;
			}
		}
		public ArrayList<ChannelProp> toArrayList(int level) {
			
			// A branch child adds one row and then its own rows when expanded. A leaf adds its
			// channelProp, followed by one StateFieldProp per visible state when it is discrete,
			// matching the legend lines that DrawTree draws.
			ArrayList<ChannelProp> result = new ArrayList<ChannelProp>();

			for (String name : this.children.keySet()) {

				if (this.children.get(name).children.size() > 0) {
					if (channelProp == null)
						result.add(new ChannelProp());
					else
						result.add(this.channelProp);
					if (this.children.get(name).expanded)
						result.addAll(this.children.get(name).toArrayList(level + 1));
				} else {
					result.add(this.children.get(name).channelProp);
					if(children.get(name) != null && children.get(name).states != null && children.get(name).isDiscrete()) {
						if (children.get(name).states.size() > 0) {
							for(StateValueProp state : children.get(name).states) {
								if(!state.getVisible())
									continue;
								StateFieldProp fp = new StateFieldProp(); 
								fp.setFieldName(state.getLabel());
								fp.setForegroundRGB(state.getRGB());
								result.add(fp);
							}
						}
					}
				}
			}
			return result;
		}
		
		public void copyState(ChannelPropNode source) {
			this.expanded = source.expanded;
			this.x = source.x;
			this.y = source.y;
		}

		/**
		 * Walks the children in map order and compares mouseEvent.y + currentY with each stored y
		 * within tolerance. It returns at the first child drawn below the click, because DrawTree
		 * assigns increasing y values in this same order. Consuming the event stops other handlers
		 * from reacting to the same click.
		 */
		public static void MousePressed(MouseEvent mouseEvent, ChannelPropNode node, int currentY, int tolerance) {
			for (String name : node.children.keySet()) {
				ChannelPropNode childNode = node.children.get(name);
				if (childNode.y > mouseEvent.y + tolerance + currentY)
					return;
				if (childNode.children.size() > 0) {
					if (Math.abs((mouseEvent.y + currentY - childNode.y)) < tolerance) {
						childNode.expanded = !childNode.expanded;
						mouseEvent.consume();
						return;
					}
				} else {
					// Allow users to click on discrete channels to view
					// the color legend.  
					if (Math.abs((mouseEvent.y + currentY - childNode.y)) < tolerance) {
						childNode.toggleDiscrete();
						mouseEvent.consume();
						return;
					}					
				}

				if (childNode.expanded)
					MousePressed(mouseEvent, node.children.get(name), currentY, tolerance);

			}
		}

		public static void CopyState(ChannelPropNode source, ChannelPropNode destination) {

			// Nodes found in only one of the two trees are skipped, so newly added channels keep
			// their defaults.
			if (source.children == null || destination.children == null)
				return;

			for (String name : source.children.keySet()) {
				ChannelPropNode sourceChildNode = source.children.get(name);
				ChannelPropNode destinationChildNode = destination.children.get(name);
				
				// Only nodes present in both trees are updated
				if(sourceChildNode != null && destinationChildNode != null)
				{
					destinationChildNode.copyState(sourceChildNode);
					
					if (sourceChildNode.children.size() > 0)
						CopyState(sourceChildNode, destinationChildNode);
				}
			}
		}
		
		/**
		 * Loaded once when the class initializes and shared by every tree.
		 */
		private static Image minus = DvtUIPlugin.getImageDescriptor("icons/internal/minus.gif").createImage();
		private static Image plus = DvtUIPlugin.getImageDescriptor("icons/internal/plus.gif").createImage();

		
		/**
		 * Returns the y below the last drawn row; for example, two collapsed leaves starting at y
		 * 0 with spacing 15 return 30. Each level is indented 10 pixels, and the stored y is the
		 * row y + 3, the offset at which the expand icon is drawn.
		 */
		public static int DrawTree(Graphics graphics, ChannelPropNode node, int x, int y, int spacing) {
			for (String name : node.getChildren().keySet()) {

				graphics.drawString("    " + name, x, y);
				ChannelPropNode childNode = (ChannelPropNode) node.getChildren().get(name);
				childNode.setX(x);
				childNode.setY(y + 3);
				if (childNode.hasChildren()) {
					if (childNode.isExpanded())
						graphics.drawImage(minus, x, y + 3);
					else
						graphics.drawImage(plus, x, y + 3);
				}
				y += spacing;
				if (childNode.hasChildren() && childNode.isExpanded()) {
					y = DrawTree(graphics, (ChannelPropNode) node.getChildren().get(name), x + 10, y, spacing);
				} else {
					// State colors are created for this draw only, then disposed after the
					// previous foreground color is restored.
					Color oldColor = graphics.getForegroundColor();
					ArrayList<Color> stateColors = new ArrayList<Color>();
					if(childNode != null && childNode.states != null && childNode.isDiscrete()) {
						if (childNode.states.size() > 0) {
							for(StateValueProp state : childNode.states) {
								if(!state.getVisible())
									continue;
								Color stateColor = new Color(null, state.getRGB());
								stateColors.add(stateColor);
								graphics.setForegroundColor(stateColor);
								graphics.drawString("       " + state.getLabel(), x, y);
								y += spacing;
							}

						}
					}
					graphics.setForegroundColor(oldColor);
					for (Color stateColor : stateColors)
						stateColor.dispose();
				}

			}
			return y;
		}

	}
