/*
 * Draws a discrete state chart in which each channel field owns a horizontal band with one row per
 * state value. Each data item shows as a 5-pixel-high bar on its state's row, running to the next
 * item's x position. DataFigure walks the visible items and keeps, per field, the last x pixel,
 * state, row and overlay label, drawing the previous segment when the next value arrives. It then
 * extends any still-open segments to the right edge. VertAxisFigure draws the field names and
 * state labels using the same band layout. Both figures get band heights from getFieldMinorSize
 * and the visible field window from getViewFieldStartEnd.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.AbstractDataProvider;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class DiscretePane extends StatePane {

	protected class DataFigure extends StatePane.DataFigure {
		/**
		 * Per field, yp[f].x holds the band's top pixel and yp[f].y the row offset of the last
		 * state, or -1 when that row is not shown. xp[f] is NaN until the field has a value. A
		 * segment for the old state is drawn only once the next value of the same field is seen.
		 */
		protected void drawStates(Graphics graphics, AbstractDataProvider data, int xFieldIndex,
				Rectangle ca) {

			final int top = ca.y;
			final int bottom = ca.height + top;

			boolean newState = false;
			int stepMinorSize = getStateStepMinorSize();
			// Subtraction binds tighter than the shift, so this is (step - 5) / 2, which centres
			// the 5-pixel bar in a step; a step of 15 gives an offset of 5.
			int stateOffset = stepMinorSize - 5 >> 1;

			StateProp prop = getProp();

			// collect fields
			final ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
			final int[] fieldStartEnd = new int[2];
			getViewFieldStartEnd(fieldProps, fieldStartEnd);

			// An empty window, for example when the bands are scrolled fully out of view, draws
			// nothing.
			if (fieldStartEnd[1] <= fieldStartEnd[0]) {
				return;
			}

			int viewCount = fieldProps.size();
			int[] field = new int[viewCount];
			StateFieldProp[] fieldProp = new StateFieldProp[viewCount];
			double[] xp = new double[viewCount];
			Point[] yp = new Point[viewCount];
			Object[] state = new Object[viewCount];
			int[] labelField = new int[viewCount];
			String[] colorField = new String[viewCount];
			String[] overlayLabels = new String[viewCount];
			final boolean showCrossLinesTrace = prop.getCrossLinesTrace();
			HashMap<Object, Point> transition = new HashMap<Object, Point>();

			int yOffset = getStateFieldRoomStart();
			for (int f = 0; f < viewCount; f++) {
				ChannelProp cp = fieldProps.get(f);
				field[f] = cp.getFieldIndex();
				labelField[f] = cp.getLabelFieldIndex();
				colorField[f] = "";
				if (cp instanceof StateFieldProp) {
					fieldProp[f] = (StateFieldProp) cp;
				}
				xp[f] = Double.NaN;
				yp[f] = new Point();
				// Fields above the window are pinned to the top edge and fields below it to the
				// bottom edge. Dashed transition lines from them then still meet the visible area.
				if (f < fieldStartEnd[0]) {
					yp[f].x = top;
				} else if (f >= fieldStartEnd[1]) {
					yp[f].x = bottom;
				} else {
					yp[f].x = yOffset + stateOffset;
				}
				state[f] = null;
				// yOffset advances for every field, including those before the window, so visible
				// bands get absolute y positions matching the scrolled axis.
				yOffset += getFieldMinorSize(fieldProp[f]) + fieldSpacing;
			}

			// extract data fields
			for (int i = itemStartEnd[0]; i < itemStartEnd[1]; i++) {
				double xp2 = data.getValue(input, i, xFieldIndex);
				int yp2 = -1;
				if (!Double.isNaN(xp2)) {
					xp2 = xValPixelHelper.valueToPixel(xp2);

					for (int f = 0; f < viewCount; f++) {
						if (fieldProp[f] != null) {
							int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
							String key = null;
							// A detect index other than -1 or -2 means each row names its channel
							// in that column. The row then belongs to field f only when that
							// column equals the field name.
							boolean autoDiscoverOnColumn = autodiscoverFieldIndex != -2
									&& autodiscoverFieldIndex != -1;
							if (autoDiscoverOnColumn) {
								key = fieldProp[f].getFieldName();
							}

							Object value = null;
							Object label = null;
							Object c = null;

							// -2 marks a field with no label column, so no overlay text is
							// produced.
							if (labelField[f] != -2) {
								label = data.convertToLongOrString(data.getDataField(input, i, labelField[f]));
							}

							if (prop.colorSchemeIsDefined()) {
								c = data.convertToLongOrString(data.getDataField(input, i, prop.getColorFieldIndex()));
								if (c != null) {
									// The colour key is normalised to a String because colorField
									// stores Strings and prop.getColor looks colours up by that
									// text.
									c = c instanceof Long ? String.valueOf((Long) c) : c.toString();
								}
							}

							if (autoDiscoverOnColumn) {
								value = data.getDataField(input, i, autodiscoverFieldIndex);
							}

							Object data2 = data.convertToLongOrString(data.getDataField(input, i, field[f]));
							if (data2 == null) {
								// A missing value on the first item in the range is taken from an
								// earlier item. A state that began before the window is then still
								// drawn from the window's left edge.
								if (i == itemStartEnd[0]) {
									int prev = data.getPreviousItem(input, i, 0, field[f]);
									if (prev >= 0) {
										if (autoDiscoverOnColumn) {
											value = data.getDataField(input, prev, autodiscoverFieldIndex);
										}
										data2 = data.convertToLongOrString(data.getDataField(input, prev, field[f]));
									}
								}

								if (data2 == null) {
									// Skipping here leaves the field's tracked x, state and row
									// unchanged, so the open segment continues to the next item
									// that carries a value.
									continue;
								}
							}

							if (state[f] != null && !Double.isNaN(xp[f])) {
								boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];

								String stateCat = fieldProp[f].getStateCategoryName();
								StateValueProp svp2 = prop.getStateValueProp(stateCat, data2);
								if (svp2 == null) {
									// Unknown values are registered on the fly. newState makes the
									// legend and vertical axis refresh after drawing.
									svp2 = autoDetectState(prop, stateCat, data2);
									if (svp2 != null) {
										newState = true;
									}
								}

								int svpIndex2 = prop.findStateValuePropIndex(stateCat, svp2, 1);
								// Row 0 of a band is taken by the field name, so state index k
								// sits at step * (k + 1); with step 15, index 0 gives 15 and index
								// 2 gives 45.
								yp2 = visible && svp2 != null && svp2.getVisible() ? stepMinorSize * (svpIndex2 + 1)
										: -1;

								StateValueProp svp = prop.getStateValueProp(stateCat, state[f]);
								if (svp != null && svp.getVisible()
										&& (!autoDiscoverOnColumn || (value != null && key.equals(value.toString())))) {
									// transition is keyed by state, across all fields. It holds
									// the end point of the last segment drawn in that state, which
									// becomes the start of the dashed cross line.
									Point from = showCrossLinesTrace ? transition.get(svp) : null;
									Color color = prop.colorSchemeIsDefined() ? new Color(null,
											prop.getColor(colorField[f])) : null;
									drawState(graphics, ca, yp[f].x, (int) xp[f], yp[f].y, (int) xp2, yp2, svp,
											visible, from, color);

									if (color == null) {
										color = svp.getColor();
									}
									drawOverlayLabel(graphics, ca, yp[f].x, (int) xp[f], (int) xp2, overlayLabels[f],
											color);

									drawOverlayLabel(graphics, ca, yp[f].x, (int) xp[f], (int) xp2, overlayLabels[f],
											svp.getColor());
									// A Color built here owns an SWT resource and must be
									// disposed. Without a colour scheme, color is the state's own
									// colour and is left alone.
									if (prop.colorSchemeIsDefined()) {
										color.dispose();
									}

									if (showCrossLinesTrace) {
										if (from == null) {
											// The stored y is absolute (band top plus row offset),
											// so it compares directly with the target y in
											// drawState.
											transition.put(svp, new Point((int) xp2, yp[f].x + yp[f].y));
										} else {
											from.x = (int) xp2;
											from.y = yp[f].x + yp[f].y;
										}
									}
								}
							} else if (data2 != null) {
								// The first value of a field draws nothing; only its row is worked
								// out so the next segment's step line knows where to go.
								boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];

								String stateCat = fieldProp[f].getStateCategoryName();
								StateValueProp svp2 = prop.getStateValueProp(stateCat, data2);
								if (svp2 != null) {
									int svpIndex2 = prop.findStateValuePropIndex(stateCat, svp2, 1);
									yp2 = visible && svp2 != null && svp2.getVisible() ? stepMinorSize
											* (svpIndex2 + 1) : -1;
								} else {
									yp2 = -1;
								}
							}

							// Rows tagged for another channel do not replace this field's state.
							// Rows with no detect value are still accepted.
							if (!autoDiscoverOnColumn || value == null || key.equals(value.toString())) {
								xp[f] = xp2;
								state[f] = data2;
								yp[f].y = yp2;
								overlayLabels[f] = label == null ? null : label.toString();
								colorField[f] = (String) c;
							}
						}
					}
				}
			}

			// Closes every open segment at the right edge. The end row equals the start row, so no
			// vertical step is drawn.
			for (int f = 0; f < viewCount; f++) {
				if (fieldProp[f] != null && state[f] != null && !Double.isNaN(xp[f])) {
					boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];

					StateValueProp svp = prop.getStateValueProp(fieldProp[f].getStateCategoryName(), state[f]);
					if (svp == null) {
						svp = autoDetectState(prop, fieldProp[f].getStateCategoryName(), state[f]);
						if (svp != null) {
							newState = true;
						}
					}
					if (svp != null && svp.getVisible()) {
						Point from = showCrossLinesTrace ? transition.get(svp) : null;
						Color color = prop
								.colorSchemeIsDefined() ? new Color(null, prop.getColor(colorField[f])) : null;
						drawState(graphics, ca, yp[f].x, (int) xp[f], yp[f].y, ca.right(), yp[f].y, svp, visible, from,
								color);

						if (color == null) {
							color = svp.getColor();
						}
						drawOverlayLabel(graphics, ca, yp[f].x, (int) xp[f], ca.right(), overlayLabels[f], color);

						drawOverlayLabel(graphics, ca, yp[f].x, (int) xp[f], ca.right(), overlayLabels[f],
								svp.getColor());
						if (prop.colorSchemeIsDefined()) {
							color.dispose();
						}
					}
				}
			}

			// Legend and axis sizes depend on the state list, so they are rebuilt after drawing
			// whenever a new state was registered.
			if (newState) {
				legendFigure.update();
				updateVertAxis(0, true, true);
				vertAxisFigure.get(0).repaint();
			}
		}

		private void drawOverlayLabel(Graphics graphics, Rectangle ca, int yp, int xp1, int xp2, String text,
				Color color) {
			// Text is drawn at the band's top, at the segment's start x clamped into the client
			// area.
			if (text == null || text.length() == 0) {
				return;
			}

			if (color != null) {
				graphics.setForegroundColor(color);
			}

			// draw string
			int x1 = Math.min(Math.max(xp1, ca.x - 1), ca.right());

			graphics.drawString(text, x1, yp);
		}

		/**
		 * The colour argument overrides the state's colour, and nothing is drawn when both are
		 * null. The dashed transition is drawn even for bars outside the window, while the bar and
		 * step line need visible.
		 */
		private void drawState(Graphics graphics, Rectangle ca, int ypBase, int xp1, int yp1, int xp2, int yp2,
				StateValueProp svp, boolean visible, Point transitionFrom, Color color) {
			if (color == null) {
				color = svp.getColor();
			}

			if (color != null) {
				// draw transition line
				int x1 = Math.min(Math.max(xp1, ca.x - 1), ca.right());
				int x2 = Math.min(Math.max(xp2, ca.x - 1), ca.right());
				// No dashed line is drawn when the previous segment in this state ended on the
				// same y.
				if (transitionFrom != null && transitionFrom.y != ypBase + yp1) {
					graphics.setForegroundColor(color);
					graphics.setLineStyle(SWT.LINE_DASH);
					int tx = Math.min(Math.max(transitionFrom.x, ca.x - 1), ca.right());
					graphics.drawLine(tx, transitionFrom.y, x1, ypBase + yp1);
				}

				if (visible) {
					// draw step line between state levels
					graphics.setForegroundColor(ColorConstants.lightGray);
					graphics.setLineStyle(SWT.LINE_SOLID);
					// The grey step joins the old row to the new row at the transition x, and only
					// when both rows are shown.
					if (yp1 >= 0 && yp2 >= 0) {
						graphics.drawLine(x2, ypBase + yp1, x2, ypBase + yp2);
					}

					// draw square
					graphics.setBackgroundColor(color);
					// The minimum width of 1 keeps segments shorter than a pixel visible.
					graphics.fillRectangle(x1, ypBase + yp1, Math.max(x2 - x1, 1), 5);
				}
			}
		}
	}

	protected class VertAxisFigure extends StatePane.VertAxisFigure {
		protected void drawLabels(Graphics graphics) {
			AxisProp ap = getAxisProp();
			if (ap == null) {
				return;
			}

			StateProp prop = getProp();
			// The graphics are shifted by the vertical scroll value so labels track the scrolled
			// bands; the shift is undone at the end.
			final int translateY = -prop.getYRange().getScrollModel().getValue();
			graphics.translate(0, translateY);

			Font labelFnt = getSharedFont(1);

			// compute dimension
			Font fnt = getFont();
			Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);

			// draw labels
			int x = 8;
			if (showMesgTitleUnit()) {
				x += dim.height;
			}

			int maxChar = ap.getLabelWidth();
			int sf = ap.getLabelShortForm();
			// Centres text in a 13-pixel indicator row, with rows placed 21 pixels apart.
			int textOffset = 13 - dim.height >> 1;
			int yOffset = 5;
			ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();
			ArrayList<String> yLabels = new ArrayList<String>();
			for (int indicator = 0; indicator < indicatorProps.size(); indicator++) {
				IndicatorProp ip = indicatorProps.get(indicator);
				int fieldIndex = ip.getFieldIndex();
				// Only indicators with a valid field and no valid "on" field get their own label
				// row.
				if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
					int yFieldIndex = ip.getOnFieldIndex();
					if (!AbstractDataProvider.isValidFieldIndex(yFieldIndex)) {
						String s = FmtUtil.getShortForm(ip.getFieldNameLabel(), maxChar, sf);
						if (isTestEnabled()) {
							yLabels.add(s);
						}
						graphics.drawString(s, x, yOffset + textOffset);
						yOffset += 21;
					}
				}
			}

			// compute position & dimension
			int stepMinorSize = Math.max(dim.height, 5);
			textOffset = stepMinorSize - dim.height >> 1;

			ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
			final int[] fieldStartEnd = new int[2];
			getViewFieldStartEnd(fieldProps, fieldStartEnd);

			// Skips the heights of bands above the window so the first label lines up with the
			// first visible band.
			yOffset = getStateFieldRoomStart();
			for (int i = 0; i < fieldStartEnd[0]; i++) {
				yOffset += getFieldMinorSize((StateFieldProp) fieldProps.get(i)) + fieldSpacing;
			}

			// draw labels for states
			Color foreground = graphics.getForegroundColor();
			int indent = FigureUtilities.getStringExtents("EEE", fnt).width;

			for (int field = fieldStartEnd[0]; field < fieldStartEnd[1]; field++) {
				StateFieldProp cp = (StateFieldProp) fieldProps.get(field);
				graphics.setForegroundColor(foreground);
				graphics.setFont(labelFnt);
				String s = FmtUtil.getShortForm(cp.getFieldName(), maxChar, sf);
				graphics.drawString(s, x, yOffset + textOffset);
				if (isTestEnabled()) {
					yLabels.add(s);
				}

				// A field whose field index is not valid has its name struck through with a
				// horizontal line.
				if (!AbstractDataProvider.isValidFieldIndex(cp.getFieldIndex()) && s != null && s.length() > 0) {
					Dimension sDim = FigureUtilities.getStringExtents(s, labelFnt);
					int m = yOffset + textOffset + sDim.height / 2 + 1;
					graphics.drawLine(x - 2, m, x + sDim.width + 2, m);
				}

				graphics.setFont(fnt);
				int yp = stepMinorSize;
				ArrayList<StateValueProp> list = prop.getStateCategory(cp.getStateCategoryName());
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						StateValueProp svp = list.get(i);
						if (svp.getVisible()) {
							// With a colour scheme, each state label gets a freshly created colour
							// looked up by the label, which is disposed once drawn.
							Color color = prop.colorSchemeIsDefined() ? new Color(null, prop.getColor(svp.getLabel()))
									: svp.getColor();
							graphics.setForegroundColor(color);
							s = FmtUtil.getShortForm(svp.getLabel(), maxChar, sf);
							if (isTestEnabled()) {
								yLabels.add("   " + s);
							}
							graphics.drawString(s, x + indent, yOffset + textOffset + yp);
							if (prop.colorSchemeIsDefined()) {
								color.dispose();
							}
							yp += stepMinorSize;
						}
					}
				}

				yOffset += getFieldMinorSize(cp) + fieldSpacing;
			}
			graphics.setForegroundColor(foreground);
			graphics.translate(0, -translateY);

			updateTestableProperty("yLabelText", yLabels.toArray(new String[yLabels.size()]));

		}

		/**
		 * The result is cached in preferredRoom once it is positive. If the fonts or axis are
		 * unavailable, 16 is returned without caching, so a later call retries. The width is the
		 * widest indicator label, field name or visible state label, plus the "EEE" state indent,
		 * the title height when shown, and 16.
		 */
		public int getPreferredRoom(int majorHint) {
			if (preferredRoom > 0) {
				return preferredRoom;
			}

			Font fnt = getSharedFont(0);
			Font labelFnt = getSharedFont(1);
			Font boldItalicFnt = getSharedFont(3);
			int minSpacing = 16;
			AxisProp ap = getAxisProp();
			if (ap == null || majorHint == 0 || fnt == null || fnt.isDisposed() || labelFnt == null
					|| labelFnt.isDisposed() || boldItalicFnt == null || boldItalicFnt.isDisposed()) {
				return minSpacing;
			}

			preferredRoom = getIndicatorLabelWidth(fnt);
			ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
			int fieldCount = fieldProps.size();
			int maxChar = ap.getLabelWidth();
			int sf = ap.getLabelShortForm();

			for (int field = 0; field < fieldCount; field++) {
				ChannelProp cp = fieldProps.get(field);
				String s = FmtUtil.getShortForm(cp.getFieldName(), maxChar, sf);
				Dimension dim = FigureUtilities.getStringExtents(s, labelFnt);
				if (dim.width > preferredRoom) {
					preferredRoom = dim.width;
				}
			}

			Iterator<ArrayList<StateValueProp>> iterator = getProp().getStateCategoryMap().values().iterator();
			while (iterator.hasNext()) {
				ArrayList<StateValueProp> list = iterator.next();
				for (int i = 0; i < list.size(); i++) {
					StateValueProp svp = list.get(i);
					if (svp.getVisible()) {
						String s = FmtUtil.getShortForm(svp.getLabel(), maxChar, sf);
						Dimension dim = FigureUtilities.getStringExtents(s, fnt);
						if (dim.width > preferredRoom) {
							preferredRoom = dim.width;
						}
					}
				}
			}

			if (fieldCount > 0) {
				preferredRoom += FigureUtilities.getStringExtents("EEE", fnt).width;
			}
			if (showMesgTitleUnit()) {
				Dimension dim = FigureUtilities.getStringExtents("Ig", boldItalicFnt);
				preferredRoom += dim.height;
			}

			if (preferredRoom > 0) {
				preferredRoom += minSpacing;
				return preferredRoom;
			}

			return minSpacing;
		}

	}

	/**
	 * Turns off the colour-code figure and the state-value legend update for this pane.
	 */
	protected class LegendFigure extends StatePane.LegendFigure {
		protected Figure createColorCodeFigure() {
			return null;
		}

		protected void updateStateValueLegend() {
		}
	}

	@Override
	protected GraphPane.LegendFigure createLegendFigure() {
		return new LegendFigure();
	}

	@Override
	protected GraphPane.DataFigure createDataFigure() {
		DataFigure fig = new DataFigure();
		fig.connectRange(getProp().getXRange(), getProp().getYRange());
		return fig;
	}

	/**
	 * The vertical range is sized to the total height of all indicator rows and bands, so
	 * scrolling can reach every band.
	 */
	protected AxisFigure createVertAxisFigure(AxisProp ap, int axis) {
		VertAxisFigure fig = new VertAxisFigure();
		fig.bind(ap);
		fig.setHorizontal(false);
		Range yRange = ap.getRange();
		int h = getDataMinorSize();
		yRange.setAll(0, h, h, 0);
		fig.connectRange(null, yRange);
		return fig;
	}

	@Override
	protected void connectMarkerService() {
		// The marker service is created lazily. It is connected with the x range only, since the
		// vertical position comes from the canvas scroll bar.
		if (getMarkerService() == null) {
			markerService = new MarkerService();
		}

		CursorContributor cc = (CursorContributor) getMarkerService().getMarkerContributor("cursor");
		if (cc != null) {
			cc.setHorizontalCursorStyle(2);
		}

		ScrollBar vbar = rootCanvas.getVerticalBar();
		getMarkerService().connect(this, rootCanvas, dataFigure, legendFigure, getProp().getXRange(), null, vbar);
		getMarkerService().setMarkerContent(assistant.getMarkerContent());
	}

	/**
	 * An empty or null pane help context falls back to one derived from the pane title.
	 */
	protected void hookHelpSystem(IWorkbenchHelpSystem helpSys) {
		StateProp p = getProp();
		String s = null;
		if (p != null) {
			s = p.getPaneHelpContext();
		}
		if (p != null && (s == null || s.length() == 0)) {
			s = p.paneHelpContextBasedOnTitle();
		}
		helpSys.setHelp(getControl(), s);
	}

	/**
	 * compute the room size of a field
	 * 
	 * @param fieldProp the state field
	 * @return the room size of the field
	 */
	public int getFieldMinorSize(StateFieldProp fieldProp) {
		// A band holds one row per state plus one for the field name; with 3 states and a step of
		// 15 it is 60 pixels high.
		ArrayList<StateValueProp> list = getProp().getStateCategory(fieldProp.getStateCategoryName());
		int count = list != null ? list.size() + 1 : 1;
		return getStateStepMinorSize() * count;
	}

	/**
	 * compute total room size of the indicators and all state fields
	 * 
	 * @return the total room size
	 */
	int getDataMinorSize() {
		// Every channel prop is cast to StateFieldProp, so the list must hold only those.
		ArrayList<ChannelProp> fp = getProp().getChannelProps(true);
		int size = getIndicatorRoom();
		for (int i = 0; i < fp.size(); i++) {
			size += getFieldMinorSize((StateFieldProp) fp.get(i)) + fieldSpacing;
		}

		return size;
	}

	/**
	 * determine starting and ending field shown in the view; the results
	 * are stored in the result array, clamped to [0 .. fieldProps.size()]
	 * 
	 * @param fieldProps
	 * @param result
	 */
	void getViewFieldStartEnd(ArrayList<ChannelProp> fieldProps, int result[]) {
		// The y window is first shifted past the indicator area; each band, including its spacing,
		// is then subtracted until the remaining offset fits in one. For example, with a room
		// start of 20, a current value of 100 and bands of 64, y becomes 80, then 16 after band 0,
		// so band 1 is the first shown.
		if (result == null || result.length != 2) {
			return;
		}

		int count = fieldProps.size();
		int y = (int) getProp().getYRange().getCurrent();
		int y2 = (int) (getProp().getYRange().getCurrent() + getProp().getYRange().getExtent());

		// adjust for field starting position
		int fs = getStateFieldRoomStart();
		y -= fs;
		y2 -= fs;

		result[0] = -1;
		result[1] = count;
		for (int i = 0; i < count; i++) {
			int minorSize = getFieldMinorSize((StateFieldProp) fieldProps.get(i)) + fieldSpacing;
			if (result[0] < 0) {
				if (y <= minorSize) {
					result[0] = i;
				} else {
					y -= minorSize;
				}
			}
			if (result[1] == count) {
				if (y2 <= minorSize) {
					result[1] = i + 1;
				} else {
					y2 -= minorSize;
				}
			}

			if (result[0] >= 0 && result[1] >= 0) {
				break;
			}
		}

		result[0] = Math.max(result[0], 0);
		result[1] = Math.min(result[1], count);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		boolean updatePropView = true;

		updatePropView = false;

		if (updatePropView) {
			getViewPart().updatePropertiesView();
		} else {
			super.propertyChange(evt);
		}
	}

	void handleStatePropChanged(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();
		// Changes on the prop itself or to visibility fully update the vertical axis, label
		// changes update it only partly, and any event ends in a refresh.
		if (evt.getSource() == getProp() || "visible".equals(propName)) {
			updateVertAxis(0, true, true);
		} else if ("label".equals(propName)) {
			updateVertAxis(0, true, false);
		}
		refresh(44);
	}
}
