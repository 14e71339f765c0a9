/*
 * Adds color assignment and tooltips to a line-based graph for a StatePane, whose prop, figure,
 * data provider and input it reads on each call. addStateValue registers a new state value under a
 * named category of a StateProp and gives it a color chosen to differ from the category's earlier
 * colors and from the foreground and background. getToolTipText turns the mouse X into an X-axis
 * value and finds the data item whose icon lies under the cursor or within 2 pixels of it. For
 * each indicator of that item whose icon is also near the cursor vertically, it adds two
 * description lines.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.ValuePixel;

import java.util.ArrayList;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StateGraphAssistant extends LineBaseGraphAssistant {
	
	StatePane statePane;
	
	StateGraphAssistant(StatePane p){
		super(p);
		statePane = p;
	}

	void assignChannelColor(LineBaseProp prop, ArrayList<ChannelProp> existItems, ArrayList<ChannelProp> newItems){
		/* this is used to create channel, not needed for state */
	}
	
	// Returns null when state detection is off, or when an IllegalArgumentException is raised
	// while adding or coloring. Otherwise it returns whatever addStateValueProp gave, which can
	// itself be null.
	StateValueProp addStateValue(StateProp prop, String stateCategory, Object state){
		if(!prop.getStateDetect())
			return null;
		
		try{
			ArrayList<StateValueProp> oldProps = prop.getStateCategory(stateCategory);
			
			/* check if category exist, create one if not */
			if(oldProps == null){
				oldProps = new ArrayList<StateValueProp>();
				prop.addStateCategory(stateCategory, oldProps);
			}
			
			/* collect colors already used in this category */
			ArrayList<RGB> used = new ArrayList<RGB>();
			// Colors are gathered before the new value is created, so only the category's earlier
			// values are avoided.
			for(int i = 0;i < oldProps.size(); i++)
				used.add(oldProps.get(i).getRGB());
			
			/* create state value prop */
			StateValueProp svp = prop.addStateValueProp(stateCategory, state);
			
			/* assign color */
			if(svp != null){
				// Asks for a single color apart from the foreground, the background and the used
				// list, and takes index 0 of the result.
				ArrayList<RGB> bestColors = Utils.FindNBestColors(prop.getForegroundRGB(), prop.getBackgroundRGB(), 
						1, used);
				svp.setRGB(bestColors.get(0));
			}
			return svp;
		}catch(IllegalArgumentException e){
			
		}
		return null;
	}

	// The channel number is shown as plain decimal text, e.g. 42 becomes "42".
	String decodeChannel(long value){
		return String.valueOf(value);
	}
	
	public ArrayList<String> getToolTipText(int mouseX, int mouseY){
		StateProp prop = (StateProp)statePane.getProp();
		Rectangle rect = statePane.dataFigure.getClientArea();

		/* convert mouse X pixel to a value on the X axis */
		TimeSeqRange xRange = prop.getXRange();
		double start = xRange.getCurrent();
		double end = start + xRange.getExtent();
		double pixelEnd = rect.x + rect.width;
		// Maps mouseX linearly from the client area [rect.x, rect.x + width] into the visible
		// range [current, current + extent], honoring the axis direction.
		double xVal = ValuePixel.pixelToValue(mouseX, start, end, rect.x, pixelEnd, xRange.getIncreasing());

		int xFieldIndex = prop.getXFieldIndex();
		if(!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
			return null;
		
		/* get all data inside draw area */
		int itemStartEnd[] = xRange.getItemStartEnd(null);
		// An empty or inverted visible item range leaves nothing to hover over.
		if(itemStartEnd[0] >= itemStartEnd[1])
			return null;
		
		// Adds the vertical scroll offset so the mouse Y can be compared with the indicator Y
		// pixels in content coordinates.
		int atY = mouseY + prop.getYRange().getScrollModel().getValue();
		
		int iconSize = prop.getIconWidthAndHeight();
		// A configured icon size of 0 falls back to 16 pixels for the horizontal hit test.
		if(iconSize == 0)
			iconSize = 16;

		AbstractDataProvider dataProvider = (AbstractDataProvider)statePane.getDataProvider();
		Object input = (Object)statePane.getInput();
		
		/* get item first match collect X value, round down, round up */
		int item = dataProvider.findItem(input, itemStartEnd[0], itemStartEnd[1] - 1, xFieldIndex, xVal);
		// A negative result means no exact match, and its negation is taken as the candidate item;
		// the nearest valid item before it is the other candidate.
		if(item < 0){

			/* if not found, get the closer one, previous one and the item pointed by "item" */
			item = -item;
			int xp, xpPrev;
			boolean inside, insidePrev;
			xpPrev = Integer.MAX_VALUE;
			insidePrev = false;
			int prevItem = dataProvider.findValidItem(input, itemStartEnd[0], item - 1, item - 1, -1, 
					xFieldIndex);
			// A result below the visible start means no earlier candidate, so xpPrev stays at
			// Integer.MAX_VALUE and loses every comparison.
			if(prevItem >= itemStartEnd[0]){
				double v = dataProvider.getValue(input, prevItem, xFieldIndex);
				if(!Double.isNaN(v)){
					/* get X pixel location including left draw indentation */
					xpPrev = (int)ValuePixel.valueToPixel(v, start, end, rect.x, pixelEnd, 
							xRange.getIncreasing());;
					// Distance from the cursor to the icon box [xpPrev, xpPrev + iconSize].
					// Outside the box it is the gap to the nearer edge; inside it is the smaller
					// distance to either edge. Example: icon at 100 with size 16 and mouse at 120
					// gives 4; mouse at 110 is inside and gives min(10, 6) = 6.
					if(mouseX < xpPrev)
						xpPrev -= mouseX;
					else if(mouseX > xpPrev + iconSize)
						xpPrev = mouseX - xpPrev - iconSize;
					else{
						/* inside icon box */
						xpPrev = Math.min(mouseX - xpPrev, xpPrev + iconSize - mouseX);
						insidePrev = true;
					}
				}
			}
			xp = Integer.MAX_VALUE;
			inside = false;
			if(item < itemStartEnd[1]){
				double v = dataProvider.getValue(input, item, xFieldIndex); 
				if(!Double.isNaN(v)){
					xp = (int)ValuePixel.valueToPixel(v, start, end, rect.x, pixelEnd, 
							xRange.getIncreasing());;
					// Same distance measure for the candidate item, which is only measured when it
					// lies inside the visible range.
					if(mouseX < xp)
						xp -= mouseX;
					else if(mouseX > xp + iconSize)
						xp = mouseX - xp - iconSize;
					else{
						xp = Math.min(mouseX - xp, xp + iconSize - mouseX);
						inside = true;
					}
				}
			}
			// When neither box holds the cursor, the closer item is used only within 2 pixels;
			// otherwise there is no tooltip. When both boxes hold it, the previous item wins only
			// if its distance is strictly smaller. When only one box holds it, that item is used.
			if(!insidePrev && !inside){
				/* neither inside icon box, so locate closer one */
				if(xpPrev < xp){
					if(xpPrev <= 2){
						item = prevItem;
					}else
						return null;
				}else if(xp <= 2){
					/* item already assigned */
				}else
					return null;
			}else if(insidePrev && inside){
				if(xpPrev < xp)
					item = prevItem;
			}else if(insidePrev && !inside)
				item = prevItem;
			/* else inside only, keep item */
		}
		/* here need to check HScrollable and item cover */
		if(item < itemStartEnd[0] && item >= itemStartEnd[1])
			return null;
		
		ArrayList<String> result = new ArrayList<String>();
		// Starts at 5 and grows by 10 for each matched indicator. It is passed to
		// getIndicatorYPixel as the vertical offset.
		int yImage = 5;

		ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();
		// Re-read without the 16 fallback; a value of 0 makes each event use its own icon height
		// below.
		iconSize = prop.getIconWidthAndHeight();

		for(int indicator = 0; indicator < indicatorProps.size(); ++indicator){
			IndicatorProp ip = indicatorProps.get(indicator);
 			int fieldIndex = ip.getFieldIndex();
			if(AbstractDataProvider.isValidFieldIndex(fieldIndex)){

				int yFieldIndex = ip.getOnFieldIndex();
				double val = dataProvider.getValue(input, item, fieldIndex);
				
				if(!Double.isNaN(val)){
					IndicatorProp.EventProp ep = statePane.dataFigure.getEventProp(ip, (int)val);
					if(ep != null){
						Image image = ep.getIconImage();
						if(image != null){
							int h = (iconSize == 0) ? ep.getIconHeight() : iconSize;
							int yp = statePane.dataFigure.getIndicatorYPixel(dataProvider, item, yFieldIndex, h, yImage);
							// now we got top left point of icon image
							boolean inside = false;
							// Same test as along X, against atY and the icon height h. A hit is
							// inside the box or within 2 pixels of it.
							if(atY < yp)
								yp -= atY;
							else if(atY > yp + h)
								yp = atY - yp - h;
							else{
								/* inside icon box */
								yp = Math.min(atY - yp, yp + h - atY);
								inside = true;
							}
							if(inside || (yp <= 2)){
								StringBuffer sb;
								sb = new StringBuffer();
								// Each hit adds two lines: the X field name with the item index,
								// then the indicator's field name, the name of the field it is
								// drawn on, and its raw value.
								sb.append("xFieldName = ").append(prop.getXFieldName()).append(", item = ").
										append(item);
								result.add(sb.toString());
								
								sb = new StringBuffer();
								sb.append("yFieldName = ").append(ip.getFieldName()).
										append(", onFieldName = ").append(ip.getOnFieldName()).
										append(", value = ").append(val);
								result.add(sb.toString());
								yImage += 10;
							}
						}
					}
				}
			}
		}
		// The list is empty when an item was chosen but no indicator icon is near the cursor
		// vertically.
		return result;
	}

}
