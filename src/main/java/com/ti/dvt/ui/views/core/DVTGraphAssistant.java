/*
 * Supports a graph pane with derived presentation data: it assigns labels and distinct colours to
 * state values, merges newly discovered channel names from the data provider into the channel
 * list, builds hover text for indicator icons under the mouse, and builds marker readouts with
 * distances between neighbouring markers. All methods read or write the pane's DVTGraphProperty,
 * so the lists they change are the ones the pane and its properties view show.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.ValuePixel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Graph assistant for a {@link DVTGraphPane}: provides tooltips, marker
 * text, state presentations and refreshing of auto-discovered channels.
 */
public class DVTGraphAssistant extends GraphAssistant {

	/**
	 * Same object as the inherited pane, kept with its concrete type so the graph-specific figures
	 * and properties can be reached without casts.
	 */
	DVTGraphPane dVTGraphPane;
	/**
	 * 
	 * @param graphPane
	 *            is used to get information about the current configuration and
	 *            update it
	 */
	DVTGraphAssistant(DVTGraphPane graphPane) {
		super(graphPane);
		dVTGraphPane = graphPane;
	}

	/**
	 * Returns the presentation for a state within a category, creating it on first sight, or null
	 * when state detection is off. Matching is by label against state.toString(), so two states
	 * with the same text share one entry. A new entry copies colour, icon, shape, visibility,
	 * error settings and tooltip from the ' Main' presentation, so a state looks the same in every
	 * category.
	 */
	EventPresentationProperty addStateValue(DVTGraphProperty prop,
			String stateCategory, Object state) {

		if (!prop.getStateDetect())
			return null;

		ArrayList<EventPresentationProperty> oldProps = prop
				.getStateCategory(stateCategory);

		// The category is registered before the search so later calls for the same name find and
		// extend this list.
		if (oldProps == null) {
			oldProps = new ArrayList<EventPresentationProperty>();
			prop.addStateCategory(stateCategory, oldProps);
		}

		for (EventPresentationProperty epp : oldProps) {

			if (epp.getLabel().equals(state.toString())) {

				return epp;
			}
		}

		EventPresentationProperty svp = prop.addEventValueProp(stateCategory,
				state);
		// May itself create the ' Main' entry, picking its colour at that moment.
		EventPresentationProperty source = presentationForState(state
				.toString());
		svp.setRGB(source.getRGB());
		svp.setIcon(source.getIcon());
		svp.setShape(source.getShape());
		svp.setVisible(source.getVisible());
		svp.setErrorCondition(source.getErrorCondition());
		svp.setErrorStyle(source.getErrorStyle());
		svp.setEventTooltip(source.getEventTooltip());

		return svp;
	}

	public void autoDiscoverOldChannels(AbstractDataProvider dataProvider,
			IDataDecorator decorator) {

	}

	public void autoDiscover(DVTGraphProperty prop, Object record) {

	}

	/**
	 * Looks the state up by label in the ' Main' category; if it is absent, appends a new entry
	 * whose colour comes from Utils.FindNBestColors, asked for one colour given the foreground,
	 * the background and the colours already in use. Example: with entries red and blue and a
	 * black foreground, the list passed in is red, blue, black.
	 */
	public EventPresentationProperty presentationForState(String state) {

		DVTGraphProperty prop = (DVTGraphProperty) pane.getProperties();

		ArrayList<EventPresentationProperty> mainCategory = prop
				.getStateCategory(" Main");

		if (mainCategory == null) {
			mainCategory = new ArrayList<EventPresentationProperty>();
			prop.addStateCategory(" Main",
					mainCategory);
		}

		// Collects the colours of entries passed before a match; it is only used when no entry
		// matches.
		ArrayList<RGB> used = new ArrayList<RGB>();

		for (EventPresentationProperty epp : mainCategory) {
			if (epp.getLabel().equals(state.toString())) {
				return epp;
			} else {
				used.add(epp.getRGB());
			}
		}

		used.add(prop.getForegroundRGB()); // avoid event/foreground collision

		ArrayList<RGB> bestColors = Utils.FindNBestColors(
				prop.getForegroundRGB(), prop.getBackgroundRGB(), 1, used);
		EventPresentationProperty epp = new EventPresentationProperty();
		epp.setLabel(state);
		epp.setRGB(bestColors.get(0));
		mainCategory.add(epp);
		return epp;
	}

	public void autoDiscoverChannels(Object record) {

	}

	/**
	 * Merges channel names the data provider discovered for the current input into the channel
	 * list. Existing channels keep their ChannelProperty objects; new names get a fresh property
	 * on the Y field index, marked autoDiscovered and appended, then the whole list is sorted by
	 * field name when the sort setting asks for it.
	 */
	public void refreshAutoDiscovered() {
		// Leaves before touching the properties when nothing has been discovered.
		if (pane.getDataProvider().getAutodiscoveredChannels(
				(IDataDecorator) pane.getInput()).size() == 0)
			return;

		Object prop = pane.getProperties();
		if (!(prop instanceof DVTGraphProperty)) {
			return;
		}

		final DVTGraphProperty properties = (DVTGraphProperty) prop;

		ArrayList<ChannelProperty> newProps = new ArrayList<ChannelProperty>();

		// Keyed by field name; with duplicate names the later channel is the one found.
		HashMap<String, ChannelProperty> oldChannelMap = new HashMap<String, ChannelProperty>();

		ArrayList<ChannelProperty> channelProps = properties
				.getChannelProperties();
		/**
		 * Prepare the list of old channels and prepare a map with Property
		 * Name, channelProperty
		 */
		for (int i = 0; i < channelProps.size(); i++) {

			ChannelProperty cp = channelProps.get(i);
			oldChannelMap.put(cp.getFieldName(), cp);
		}

		ArrayList<ChannelProperty> toAddChannelProps = new ArrayList<ChannelProperty>();
		ArrayList<ChannelProperty> toKeepChannelProps = new ArrayList<ChannelProperty>();

		Vector<String> keyVector = pane.getDataProvider()
				.getAutodiscoveredChannels((IDataDecorator) pane.getInput());
		int size = keyVector.size();
		if (size == 0)
			return;

		// If copying throws ConcurrentModificationException the refresh is abandoned without
		// clearing, so the names stay for a later call.
		String[] keyValues = new String[0];
		try {
			keyValues = keyVector.toArray(new String[size]);
		} catch (ConcurrentModificationException ex) {

			return;
		}
		for (String keyValue : keyValues) {

			ChannelProperty cp = oldChannelMap.get(keyValue);

			if (cp == null) {
				cp = properties.createChannelProperty(keyValue);
				cp.setFieldIndex(properties.getYFieldIndex());
				cp.autoDiscovered = true;
				toAddChannelProps.add(cp);
			} else {
				toKeepChannelProps.add(cp);
			}
		}
		// Cleared once copied, so names are consumed even when all already exist; in that case the
		// method returns below without rewriting the channel list.
		pane.getDataProvider().getAutodiscoveredChannels(
				(IDataDecorator) pane.getInput()).clear();

		// A new list is built so setChannelProperties receives a list other than the one read
		// above.
		for (int i = 0; i < channelProps.size(); i++) {
			newProps.add(channelProps.get(i));
		}
		if (toAddChannelProps.size() == 0)
			return;

		for (int i = 0; i < toAddChannelProps.size(); i++) {
			newProps.add(toAddChannelProps.get(i));
		}
		// Sorting ignores case. Example: existing [b, A] plus new [c] becomes [A, b, c] ascending;
		// any other sort value keeps existing channels first in their order and new ones after
		// them.
		if (properties.getSort().equals(DVTGraphProperty.SORT_ASCENDING)) {
			Collections.sort(newProps, new Comparator<ChannelProperty>() {
				public int compare(ChannelProperty o1, ChannelProperty o2) {
					ChannelProperty c1 = o1;
					ChannelProperty c2 = o2;
					return c1.getFieldName().compareToIgnoreCase(
							c2.getFieldName());
				}
			});
		}

		else if (properties.getSort().equals(DVTGraphProperty.SORT_DESCENDING)) {
			Collections.sort(newProps, new Comparator<ChannelProperty>() {
				public int compare(ChannelProperty o1, ChannelProperty o2) {

					ChannelProperty c1 = o1;
					ChannelProperty c2 = o2;
					return c2.getFieldName().compareToIgnoreCase(
							c1.getFieldName());
				}
			});
		}

		// The properties view is refreshed after the list is replaced so it shows the new
		// channels.
		properties.setChannelProperties(newProps);
		pane.getViewPart().updatePropertiesView();

	}

	public void onNewFormat(IDataProvider.IFormat fmt) {
	}

	void doNewFormat(DVTGraphProperty prop, IDataProvider.IFormat fmt) {

	}

	/**
	 * Returns two lines per indicator icon under the mouse, or null when there is no X field, no
	 * visible item, or no item near the pointer. The mouse X becomes a data value over the visible
	 * range, the matching item is found or snapped, then each indicator's icon for that item is
	 * hit-tested vertically.
	 */
	public ArrayList<String> getToolTipText(int mouseX, int mouseY) {
		DVTGraphProperty prop = dVTGraphPane.getProp();
		Rectangle rect = dVTGraphPane.dataFigure.getClientArea();
		DVTGraphProperty.TimeSequenceRange xRange = prop.getXRange();
		double start = xRange.getCurrent();
		// The visible X window is [current, current + extent]; pixelToValue maps the client area's
		// x span onto it.
		double end = start + xRange.getExtent();
		double xVal = ValuePixel.pixelToValue(mouseX, start, end, rect.x, rect.x
				+ rect.width, xRange.getIncreasing());
		int xFieldIndex = prop.getXFieldIndex();
		if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
			return null;
		// Holds the visible item range as [first, end), with end exclusive, as the findItem call
		// with end - 1 shows.
		int[] itemStartEnd = xRange.getItemStartEnd(null);
		if (itemStartEnd[0] >= itemStartEnd[1])
			return null;
		// Adds the vertical scroll offset so the mouse Y is in the same coordinates as the
		// indicator positions.
		int atY = mouseY + prop.getYRange().getScrollModel().getValue();
		int iconSize = prop.getIconWidthAndHeight();
		// Fallback icon width for the horizontal hit test when no icon size is set.
		if (iconSize == 0)
			iconSize = 16;
		Object input = dVTGraphPane.getInput();
		AbstractDataProvider dataProvider = dVTGraphPane.getDataProvider();
		int item = dataProvider.findItem(input, itemStartEnd[0],
				itemStartEnd[1] - 1, xFieldIndex, xVal);
		// A negative result is treated as a miss whose negation is the position to compare
		// against; prevItem is the nearest valid item before it. Each candidate gets a pixel
		// distance to its icon span [x, x + iconSize], or inside the span the distance to the
		// nearer edge.
		if (item < 0) { // need to snap it to an existing x value
			item = -item;

			int xpPrev = Integer.MAX_VALUE;
			boolean insidePrev = false;
			int prevItem = dataProvider.findValidItem(input, itemStartEnd[0],
					item - 1, item - 1, -1, xFieldIndex);

			if ((prevItem >= itemStartEnd[0])) {

				double v = dataProvider.getValue(input, prevItem, xFieldIndex);
				if (!Double.isNaN(v)) {

					xpPrev = (int) ValuePixel.valueToPixel(v, start, end, rect.x,
							rect.x + rect.width, xRange.getIncreasing());
					// Example: icon at x=100 with size 16: mouse 95 gives 5, mouse 120 gives 4,
					// mouse 104 is inside with min(4, 12) = 4.
					if (mouseX < xpPrev) // to the left of the icon
						xpPrev -= mouseX;
					else if (mouseX > xpPrev + iconSize)
						// to the right of the icon
						xpPrev = mouseX - xpPrev - iconSize;
					else {
						// inside the icon
						xpPrev = Math.min(mouseX - xpPrev, xpPrev + iconSize
								- mouseX);
						insidePrev = true;
					}
				}
			}
			// Stays MAX_VALUE when item is past the visible range or its value is NaN, so it never
			// wins the comparison below.
			int xp = Integer.MAX_VALUE;
			boolean inside = false;
			if (item < itemStartEnd[1]) {
				{
					// compute distance to icon
					double v = dataProvider.getValue(input, item, xFieldIndex);
					if (!Double.isNaN(v)) {

						xp = (int) ValuePixel.valueToPixel(v, start, end, rect.x,
								rect.x + rect.width, xRange.getIncreasing());
						if (mouseX < xp) // to the left of the icon
							xp -= mouseX;
						else if (mouseX > xp + iconSize)
							// to the right of the icon
							xp = mouseX - xp - iconSize;
						else {
							// inside the icon
							xp = Math.min(mouseX - xp, xp + iconSize - mouseX);
							inside = true;
						}
					}
				}
			}
			// Outside both icons, the closer one is used only within 2 pixels, else there is no
			// tooltip. Inside both, prevItem wins only when strictly closer to an edge. Inside
			// only the later icon, item is kept; ties always keep item.
			if (!(insidePrev || inside)) { // both to the left or to the right,
											// snap to
											// the closer one
				if (xpPrev < xp) { // left
					if (xpPrev > 2) // 2 is about a pixel or two away
						return null;
					item = prevItem; // snap to the previous value

				} else {
					if (xp > 2) // 2 is about a pixel or two away
						return null;
				}
			} else if (insidePrev && inside) { // both inside, pick the closer
												// one
				if (xpPrev < xp) {
					item = prevItem; // snap to the previous value

				}
			} else if (insidePrev && !inside) {

				item = prevItem; // snap to the previous value

			}
		}

		if (item < itemStartEnd[0] && item >= itemStartEnd[1]) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();

		// Starts at 5 and grows by 10 per matched indicator; it is passed to getIndicatorYPixel
		// for placement.
		int yImage = 5;

		// iconSize is read again without the 16-pixel fallback; a zero value here means each
		// image's own height is used for placement and the vertical hit test.
		iconSize = prop.getIconWidthAndHeight();

		// Indicators with an invalid field index, a NaN value, no event property or no image add
		// nothing.
		for (int indicator = 0; indicator < indicatorProps.size(); indicator++) {

			IndicatorProp ip = indicatorProps.get(indicator);

			int fieldIndex = ip.getFieldIndex();

			if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) {

				int yFieldIndex = ip.getOnFieldIndex();

				// The cast to int below truncates, so a value of 2.7 selects event entry 2.
				double val = dataProvider.getValue(input, item, fieldIndex);
				if (!Double.isNaN(val)) {
					// use the value as the index into the loaded images
					IndicatorProp.EventProp ep = dVTGraphPane.dataFigure.getEventProp(ip, (int) val);
					if (ep != null) {

						Image image = ep.getIconImage();

						if (image != null) {
							int h = iconSize == 0 ? ep.getIconHeight() : iconSize;

							int yp = dVTGraphPane.dataFigure.getIndicatorYPixel(dataProvider,
									item, yFieldIndex, h, yImage);
							boolean inside = false;
							// Same distance rule as horizontally, against [yp, yp + h]; a hit
							// needs the pointer inside or within 2 pixels.
							if (atY < yp) // above the icon
								yp -= atY;
							else if (atY > yp + h)
								// below the icon
								yp = atY - yp - h;
							else {
								// inside the icon
								yp = Math.min(atY - yp, yp + h - atY);
								inside = true;
							}

							if (inside || yp <= 2) {
								// Each hit adds two lines: the X field with the item, then the
								// indicator field, its on-field and the value.
								StringBuffer sb = new StringBuffer();
								sb.append("xFieldName = ").append(
										prop.getXFieldName()).append(", item = ")
										.append(item);
								result.add(sb.toString());

								sb = new StringBuffer();
								sb.append("yFieldName = ").append(
										ip.getFieldName()).append(
										", onFieldName = ").append(
										ip.getOnFieldName()).append(", value = ")
										.append(val);
								result.add(sb.toString());
								yImage += 10;
							}
						}
					}
				}
			}
		}
		return result;

	}

	/**
	 * Builds readout lines for the 'measureMark' contributor: one line per marker with its
	 * formatted position, then one per neighbouring pair of vertical markers and of horizontal
	 * markers with their distance. Returns null when the service, contributor, markers or axes
	 * list is missing. A formatting failure does not abort; its message is shown as a warning in
	 * the pane status bar and the exception's fallback value is used.
	 */
	public ArrayList<String> getMarkerText() {

		IMarkerService service = pane.getMarkerService();
		if (service == null)
			return null;
		MarkerService markerSvr = null;
		// Stays null for other service types, which keeps horizontal markers out of the readout
		// since the vertical range is only read through MarkerService.
		if (service instanceof MarkerService)
			markerSvr = (MarkerService) service;
		IMarkerContributor contributor = service
				.getMarkerContributor("measureMark");
		if (contributor == null)
			return null;
		int count = contributor.getMarkerCount();
		if (count < 1)
			return null;
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<Marker> xMarkers = new ArrayList<Marker>();
		ArrayList<Marker> yMarkers = new ArrayList<Marker>();
		IDataProvider dataProvider = pane.getDataProvider();
		ArrayList<AxesProp> apList = null;
		Object properties = pane.getProperties();
		if (properties instanceof DVTGraphProperty) {
			DVTGraphProperty prop = (DVTGraphProperty) properties;
			apList = prop.getAxesProps(); // only use the first one
		}
		if (apList == null)
			return null;
		// Only the first horizontal axis figure's conversion is used, for X positions and X
		// distances and never for Y.
		UnitConversion xunit = dVTGraphPane.horzAxisFigure.get(0).unitConversion;

		for (int i = 0; i < count; i++) {
			Marker m = contributor.getMarker(i);
			String name = m.getName();
			String xDisplayFmt = apList.get(0).getXAxis().getDisplayFormat();
			String yDisplayFmt = apList.get(0).getYAxis().getDisplayFormat();
			// A NaN Y position marks a vertical line located by X; otherwise it is a horizontal
			// line, listed only when a vertical range exists.
			if (Double.isNaN(m.getYPosition())) {
				// vertical line
				double xPos = m.getXPosition();
				// With a conversion, the converted value is formatted with the property's unit;
				// without one, the raw value uses the first axis's X unit.
				if (xunit != null) {
					double converted;
					try {
						converted = xunit.convert(xPos);
					} catch (UnitConversion.ConversionException e) {
						((Pane) pane).uiStatusText = e
								.getMessage();
						((Pane) pane).uiIconName = "warning";
						((Pane) pane).uiStatusVisible = true;
						((Pane) pane)
								.refreshStatusBarAsync();
						// Falls back to the value carried by the exception so the readout still
						// shows a number.
						converted = e.value;
					}
					String s;
					try {
						s = dataProvider.format(converted, Double.NaN,
								xDisplayFmt, ((DVTGraphProperty) properties).getUnit(),
								pane.getDataProvider().getFormat(
										pane.getInput()),
								((DVTGraphProperty) properties).getXFieldIndex());

					} catch (UnitConversion.ConversionException e) {
						((Pane) pane).uiStatusText = e
								.getMessage();
						((Pane) pane).uiIconName = "warning";
						((Pane) pane).uiStatusVisible = true;
						((Pane) pane)
								.refreshStatusBarAsync();
						s = e.getStringValue();
					}

					result.add(name + ": " + s);
				} else {
					String s;
					// no unit conversion available, format the raw value
					try {
						s = dataProvider.format(xPos, Double.NaN, xDisplayFmt,
								apList.get(0).getXAxis().getUnit(),
								pane.getDataProvider().getFormat(
										pane.getInput()),
								((DVTGraphProperty) properties).getXFieldIndex());

					} catch (UnitConversion.ConversionException e) {
						((Pane) pane)
								.uiStatusText = e.getMessage();
						((Pane) pane).uiIconName = "warning";
						((Pane) pane).uiStatusVisible = true;
						((Pane) pane)
								.refreshStatusBarAsync();
						s = e.getStringValue();
					}

					result.add(name + ": " + s);
				}
				// Collected for the distance lines; a marker that is neither vertical nor an
				// accepted horizontal one adds no line.
				xMarkers.add(m);
			} else if (markerSvr != null
					&& markerSvr.getVerticalRange() != null) {
				// horizontal line
				double yPos = Double.isNaN(m.getSnapY()) ? m.getYPosition()
						: m.getSnapY();
				String s;
				try {
					s = dataProvider.format(yPos, Double.NaN, yDisplayFmt,
							apList.get(0).getYAxis().getUnit(),
							pane.getDataProvider().getFormat(pane.getInput()),
							((DVTGraphProperty) properties).getYFieldIndex());

				} catch (UnitConversion.ConversionException e) {
					((Pane) pane).uiStatusText = e.getMessage();
					((Pane) pane).uiIconName = "warning";
					((Pane) pane).uiStatusVisible = true;
					((Pane) pane)
							.refreshStatusBarAsync();
					s = e.getStringValue();
				}

				result.add(name + ": " + s);
				yMarkers.add(m);
			}
		}

		// Sorted by snapped X when set, else raw X, while the distance uses raw X. Example: A at
		// 10 and B at 4 sort to [B, A], giving 'A-B = ' with |10 - 4| = 6.
		Marker[] xArray = xMarkers.toArray(new Marker[xMarkers.size()]);
		Arrays.sort(xArray, new Comparator<Marker>() {
			public int compare(Marker o1, Marker o2) {
				return Double.compare(Double.isNaN(o1.getSnapX()) ? o1
						.getXPosition() : o1.getSnapX(), Double.isNaN(o2
						.getSnapX()) ? o2.getXPosition() : o2.getSnapX());
			}
		});
		String displayFmt = apList.get(0).getXAxis().getDisplayFormat();
		// n markers give n - 1 distance lines; fewer than two give none.
		for (int i = 1; i < xArray.length; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append(xArray[i].getName()).append("-").append(
					xArray[i - 1].getName()).append(" = ");

			double xi = xArray[i].getXPosition();
			double xi_1 = xArray[i - 1].getXPosition();

			double delta = Math.abs(xi - xi_1);

			if (xunit != null) {
				double converted;
				try {
					// The distance passes through the same conversion as the positions.
					converted = xunit.convert(delta);
				} catch (UnitConversion.ConversionException e) {
					((Pane) pane).uiStatusText = e
							.getMessage();
					((Pane) pane).uiIconName = "warning";
					((Pane) pane).uiStatusVisible = true;
					((Pane) pane).refreshStatusBarAsync();
					converted = e.value;
				}
				String s;
				try {
					s = dataProvider.format(converted, Double.NaN, displayFmt,
							apList.get(0).getXAxis().getUnit(),
							pane.getDataProvider().getFormat(pane.getInput()),
							((DVTGraphProperty) properties).getXFieldIndex());

				} catch (UnitConversion.ConversionException e) {
					((Pane) pane).uiStatusText = e
							.getMessage();
					((Pane) pane).uiIconName = "warning";
					((Pane) pane).uiStatusVisible = true;
					((Pane) pane)
							.refreshStatusBarAsync();
					s = e.getStringValue();
				}

				sb.append(s);
			} else {
				String s;
				try {
					s = dataProvider.format(delta, Double.NaN, displayFmt,
							apList.get(0).getXAxis().getUnit(),
							pane.getDataProvider().getFormat(pane.getInput()),
							((DVTGraphProperty) properties).getXFieldIndex());

				} catch (UnitConversion.ConversionException e) {
					((Pane) pane)
							.uiStatusText = e.getMessage();
					((Pane) pane).uiIconName = "warning";
					((Pane) pane).uiStatusVisible = true;
					((Pane) pane)
							.refreshStatusBarAsync();
					s = e.getStringValue();
				}

				sb.append(s);
			}
			result.add(sb.toString());
		}

		Marker[] yArray = yMarkers.toArray(new Marker[yMarkers.size()]);
		// Horizontal markers sort and measure by snapped Y when set, else raw Y; Y distances get
		// no unit conversion.
		Arrays.sort(yArray, new Comparator<Marker>() {
			public int compare(Marker o1, Marker o2) {
				return Double.compare(
						Double.isNaN(o1.getSnapY()) ? o1.getYPosition()
								: o1.getSnapY(),
						Double.isNaN(o2.getSnapY()) ? o2.getYPosition()
								: o2.getSnapY());
			}
		});
		displayFmt = apList.get(0).getYAxis().getDisplayFormat();
		for (int i = 1; i < yArray.length; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append(yArray[i].getName()).append("-").append(
					yArray[i - 1].getName()).append(" = ");

			double yi = Double.isNaN(yArray[i].getSnapY()) ? yArray[i]
					.getYPosition() : yArray[i].getSnapY();
			double yi_1 = Double.isNaN(yArray[i - 1].getSnapY()) ? yArray[i - 1]
					.getYPosition()
					: yArray[i - 1].getSnapY();

			String s;
			try {
				s = dataProvider.format(Math.abs(yi - yi_1), Double.NaN,
						displayFmt, apList.get(0).getYAxis().getUnit(),
						pane.getDataProvider().getFormat(pane.getInput()),
						((DVTGraphProperty) properties).getYFieldIndex());

			} catch (UnitConversion.ConversionException e) {
				((Pane) pane).uiStatusText = e
						.getMessage();
				((Pane) pane).uiIconName = "warning";
				((Pane) pane).uiStatusVisible = true;
				((Pane) pane)
						.refreshStatusBarAsync();
				s = e.getStringValue();
			}

			sb.append(s);
			result.add(sb.toString());
		}

		return result;
	}
}
