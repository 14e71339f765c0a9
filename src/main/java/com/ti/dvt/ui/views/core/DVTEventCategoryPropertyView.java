/*
 * Shows event categories and their events as a two-level editable table tree, built from a map of
 * category name to presentation properties taken from the graph property object. initGUI reads
 * that map and builds the rows before calling the superclass initGUI, so root already holds the
 * table when that runs. Category rows carry the map's list and no epp; event rows wrap one
 * property and are children of a category row. On a category row the checkbox getters combine the
 * children's values and the setters pass the value down to every child, while the Delete action
 * edits the map and lists and then rebuilds the whole tree.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.tabletree.Info;
import com.ti.dvt.ui.tabletree.Info.Mode;
import com.ti.dvt.ui.tabletree.TableTreeConfigViewer;
import com.ti.dvt.ui.views.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class DVTEventCategoryPropertyView extends TableTreeConfigViewer {

	/**
	 * Supplies the category map, read again on each initGUI call.
	 */
	private DVTGraphProperty dvtGraphProperty;
	
	/**
	 * Top table element; buildTreeObject replaces it with a new one rather than updating it.
	 */
	TableTreeElement table;
	/**
	 * Category name to property list, as returned by getStateCategoryMap; delete removes keys from
	 * this map and entries from its lists.
	 */
	HashMap<String, ArrayList<EventPresentationProperty>> stateMap;
	
	/**
	 * One image per iconOption entry, filled once at class load in the same index order, so index
	 * i of the combo matches image i.
	 */
	private static Image[] IconImages = new Image[EventPresentationProperty.iconOption.length];
	static {
		for (int i = 0; i < IconImages.length; i++) {
			IconImages[i] = DvtUIPlugin.getDefault().getImageRegistry().get(EventPresentationProperty.iconOption[i]);
		}
	}
	
	public DVTEventCategoryPropertyView(Composite composite, DVTGraphProperty dvtGraphProperty) {
		super(composite);
		
		this.dvtGraphProperty = dvtGraphProperty;
	}
	
	@Override
	public void initGUI() {
		// The map must be in place before buildTreeObject, which reads every key and list from it.
		stateMap = dvtGraphProperty.getStateCategoryMap();
		buildTreeObject();
		
		super.initGUI();
	}
	
	private void buildTreeObject() {
		table = new TableTreeElement("Event Properties");
		table.setRow(new EventRow());
		
		// Sorting the keys gives alphabetical category order regardless of HashMap iteration
		// order; events inside a category keep their list order.
		ArrayList<String> keys = new ArrayList<String>(stateMap.keySet());
		Collections.sort(keys);
		
		// Add category rows
		for(String categoryName : keys) {
			EventRow catRow = new EventRow();
			catRow.setName(categoryName);
			catRow.setTableTreeConfigViewer(this);
			// Holds the map's own list, so delete can remove an event's property straight from it.
			catRow.category = stateMap.get(categoryName);
			table.addRow(catRow);
	
			// Add event rows to the category
			for (EventPresentationProperty epp : stateMap.get(categoryName)) {
				EventRow eventRow = new EventRow();
				eventRow.setName(epp.getLabel());
				eventRow.epp = epp;
				catRow.addChild(eventRow);
			}
		}
		
		// Hands the freshly built table to the root held by the superclass.
		root.setTable(table);
	}
	
	/**
	 * A row with a non-null epp is an event row; a row with a null epp is a category row whose
	 * values come from or go to its children.
	 */
	public class EventRow extends TableTreeConfigViewer.TreeRow {

		private static final long serialVersionUID = 1L;
		
		EventPresentationProperty epp;
		ArrayList<EventPresentationProperty> category;
		private String name;
		
		@Override
		public String[] getItems() {
			return new String[] {
			    "Name", "Visibility", "Color", "Shape", "Icon", "Tooltip", "ErrorCondition", "ErrorStyle"
			};
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}

		public Info getNameInfo() {
			Info info = new Info(Mode.TEXTBOX);
			info.setReadOnly(true);
			info.setLabel("Event/State Name");
			return info;
		}
		
		public void setTooltip(String tooltip) {
			if (epp != null) {
			  epp.setEventTooltip(tooltip);
			}
		}
		
		public String getTooltip() {
			// Category rows show an empty tooltip.
			return (epp != null) ? epp.getEventTooltip() : "";
        }
		
		public Info getTooltipInfo() {
			Info info = new Info(Mode.TEXTBOX);
			info.setLabel("Tooltip");
			// Only event rows allow editing the tooltip.
			info.setReadOnly(epp == null);
			return info;
		}

	    /**
	     * Set as a side effect of getVisibility and read later by getVisibilityInfo.
	     */
	    boolean tristate = false;
		
	    /**
	     * Return true if Visibility state is true, or if the visibility
	     * of any of the child states is true (tristate when only some
	     * of them are). This is used for to keep the category in sync
	     * with the child components.
	     */
		public boolean getVisibility() {
	        tristate = false;
			if (epp != null) {
				return epp.getVisible();
			} else if (getChildren() != null) {
				// visible ends true only if every child is visible, invisible ends true if any
				// child is; for children true and false the row reports true with tristate set,
				// and an empty child list leaves visible true.
				boolean visible = true;
				boolean invisible = false;
				
				for (TreeRow treeRow : getChildren()) {
					EventRow row = (EventRow) treeRow;
					boolean rowVisible = row.getVisibility();
					visible = visible && rowVisible;
					invisible = invisible || rowVisible;
				}
				
				if (visible) {
					return true;
				}
				
				if (invisible) {
				    tristate = true;
				    return true;
				}
				
				return false;
			}
			// A category row whose children list is null counts as visible.
			return true;
		}
		
		public void setVisibility(boolean visibility) {
		    if (epp == null) {
                // Every child gets the same value, so the mixed state no longer applies.
                tristate = false;
		        // Set visibility for children state
		        for (TreeRow treeRow : getChildren()) {
		            EventRow row = (EventRow) treeRow;
		            row.setVisibility(visibility);
		        }
		    }
		    else {
		        epp.setVisible(visibility);
		    }
		}
		
		public Info getVisibilityInfo() {
			Info info = new Info(Mode.CHECKBOX);
			info.setLabel("Visible");
			// Uses the flag left by the last getVisibility call; when it is false, getVisibility
			// runs again to pick the check or uncheck image.
			if (tristate) {
	            info.setImage(ViewManager.getSharedImage("check_grey"));
			} else {
	    		info.setImage(ViewManager.getSharedImage(getVisibility()?"check":"uncheck"));			    
			}
			return info;
		}

        /**
         * Mixed flag for error condition, kept the same way as tristate is for visibility.
         */
        boolean tristateErrorCondition = false;
        
        public boolean getErrorCondition() {
            tristateErrorCondition = false;
            if (epp != null) {
                return epp.getErrorCondition();
            } else if (getChildren() != null) {
                // Same all-true and any-true combining as getVisibility, applied to each child's
                // error condition.
                boolean visible = true;
                boolean invisible = false;
                
                for (TreeRow treeRow : getChildren()) {
                    EventRow row = (EventRow) treeRow;
                    boolean rowVisible = row.getErrorCondition();
                    visible = visible && rowVisible;
                    invisible = invisible || rowVisible;
                }
                
                if (visible) {
                    return true;
                }
                
                if (invisible) {
                    tristateErrorCondition = true;
                    return true;
                }
                
                return false;
            }
            return true;
        }
        
        public void setErrorCondition(boolean errorCondition) {
            if (epp == null) {
                tristateErrorCondition = false;
                for (TreeRow treeRow : getChildren()) {
                    EventRow row = (EventRow) treeRow;
                    row.setErrorCondition(errorCondition);
                }
            }
            else {
                epp.setErrorCondition(errorCondition);
            }
        }
        
        public Info getErrorConditionInfo() {
            Info info = new Info(Mode.CHECKBOX);
            info.setLabel("Error Condition");
            if (tristateErrorCondition) {
                info.setImage(ViewManager.getSharedImage("check_grey"));
            } else {
                info.setImage(ViewManager.getSharedImage(getErrorCondition()?"check":"uncheck"));               
            }
            return info;
        }		
		
		public RGB getColor() {
			// Category rows have no colour, so getColorInfo sets no swatch for them.
			return epp == null ? null : epp.getRGB();
		}

		public void setColor(RGB rgb) {
		    // Setting a colour on a category applies it to every event in that category.
		    if (epp == null) {
		        // Set color for subordinate item
                for (TreeRow treeRow : getChildren()) {
                    EventRow row = (EventRow) treeRow;
                    row.setColor(rgb);
                }
		    }
		    else {
		        epp.setRGB(rgb);
		    }
		}
		
		public Info getColorInfo() {
			Info info = new Info(Mode.COLOR);
			info.setLabel("Color");
			RGB rgb = getColor();
			if (rgb != null) {
				// The swatch image is looked up by the colour's string form, so equal colours
				// share one key.
				info.setImage(getColorImage(rgb.toString(), rgb));
			}
			return info;
		}		
    
		public String getShape() {
		    return epp == null ? null : epp.getShape();
		}

        public void setShape(String shape) {
            if (epp == null) {
                // Set shape for subordinate item
                for (TreeRow treeRow : getChildren()) {
                    EventRow row = (EventRow) treeRow;
                    row.setShape(shape);
                }
            }
            else {
                epp.setShape(shape);
            }
        }

        public Info getShapeInfo() {
            Info info = new Info(Mode.LISTBOX);
            info.setLabel("Shape");
            info.setCombo(EventPresentationProperty.shapeOption);
            return info;
        }
        
        public String getErrorStyle() {
            // When the event's error condition is off, the style shows as empty although the
            // stored style is left as it is.
            return epp == null ? null : (!epp.getErrorCondition() ? "" : epp.getErrorStyle());
        }

        public void setErrorStyle(String errorStyle) {
            if (epp == null) {
                // Set error style for subordinate item
                for (TreeRow treeRow : getChildren()) {
                    EventRow row = (EventRow) treeRow;
                    row.setErrorStyle(errorStyle);
                }
            }
            else {
                epp.setErrorStyle(errorStyle);
            }
        }

        public Info getErrorStyleInfo() {
            Info info = new Info(Mode.LISTBOX);
            info.setLabel("Error Style");
            info.setCombo(EventPresentationProperty.errorStyleOption);
            return info;
        }
		
		public String getIcon() {
		    return epp == null ? null : epp.getIcon();
		}

        public void setIcon(String icon) {
            if (epp == null) {
                // Set icon for subordinate item
                for (TreeRow treeRow : getChildren()) {
                    EventRow row = (EventRow) treeRow;
                    row.setIcon(icon);
                }
            }
            else {
                epp.setIcon(icon);
            }
        }

		public Info getIconInfo() {
		    Info info = new Info(Mode.IMAGEBOX);
		    info.setLabel("Icon");
		    info.setCombo(EventPresentationProperty.iconOption);
		    info.setImages(IconImages);
		    
            if (epp != null) {
                // Only event rows show their current icon; the image is looked up in the plugin
                // registry by the icon name.
                info.setImage(DvtUIPlugin.getDefault().getImageRegistry().get(getIcon()));
            }
            
		    return info;
		}
		
		@Override
		public String[] getActions() {
			// Each action name matches a method and an Info method, such as delete and
			// getDeleteInfo.
			return new String[] {
				"AutoFit", "ExpandAll", "CollapseAll", "Delete"    
			};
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
		
		public void expandAll() {
	        treeViewer.expandAll();
	        autofit();
	    }
	    
	    public Info getExpandAllInfo() {
	        Info info = new Info();
	        info.setDescription("Expand All");
	        info.setIcon("internal/expand.gif");
	        return info;
	    }
	    
	    public void collapseAll() {
	        treeViewer.collapseAll();
	        autofit();
	    }
	    
	    public Info getCollapseAllInfo() {
	        Info info = new Info();
	        info.setDescription("Collapse All");
	        info.setIcon("internal/collapse.gif");
	        return info;
	    }
	    
	    public void delete() {
			// Event rows are taken out of their parent category's list and category rows out of
			// the map by name, which equals the map key because buildTreeObject set it from that
			// key.
			ISelection sel = treeViewer.getSelection();
			if (sel != null && sel instanceof IStructuredSelection) {
			    IStructuredSelection ssel = (IStructuredSelection) sel;
		        for (Iterator<EventRow> iterator = ssel.iterator(); iterator.hasNext();) {
		            EventRow er = iterator.next();
		            if (er.epp != null) {
		                ((EventRow) er.parent).category.remove(er.epp);
		            } else {
		                stateMap.remove(er.name);
		            }		            
		        }
		        
		        // The tree is rebuilt from the edited map and set as the viewer input again, so
		        // removed rows disappear and emptied categories stay as rows with no children.
		        buildTreeObject();
	            treeViewer.setInput(root.getTable());
			}	    
	    }
	    
	    public Info getDeleteInfo() {
            Info info = new Info();
            info.setDescription("Delete selected Category or Event/State");
            info.setIcon("internal/delete.gif");
            return info;	    
	    }
	    
		@Override
		public boolean getChecked() {
			if (epp != null) {
				return epp.getVisible();
			} else {
				boolean result = false;
			    for (TreeRow treeRow : getChildren()) {
			    	EventRow row = (EventRow) treeRow;
			    	result = row.getChecked() || result;
			    }
			    
			    return result;
			}
		}

		@Override
		public void setChecked(boolean checked) {
			// Checking a category sets the visibility of every event under it.
			if (epp == null) {
			    for (TreeRow treeRow : getChildren()) {
			    	EventRow row = (EventRow) treeRow;
			    	row.setChecked(checked);
			    }
			}
			else {
				epp.setVisible(checked);
			}
		}		
	}
	
}
