package com.ti.dvt.ui.views.core;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class DVTGraphPane extends GraphPane {

	/**
	 * Gap in pixels between channel rows and between state steps.
	 */
	protected int fieldSpacing = 4;

	public class TooltipInfo {
		/**
		 * Only endRecordIndex starts at -1, meaning no end record. The other fields start at 0.
		 */
		int recordIndex, endRecordIndex = -1, x1, x2, y;
		String field;
		boolean showFieldName = false;

		/**
		 * Two tooltips compare equal when they span the same x1..x2. Record, field and y are
		 * ignored.
		 */
		public boolean equals(TooltipInfo that)
		{
			if (this.x1 == that.x1 && this.x2 == that.x2)
				return true;
			return false;
		}

		public void setRecordIndex(int index) {
			recordIndex = index;
		}

		public void setEndRecordIndex(int index) {
			endRecordIndex = index;
		}

		public int setX1(int newX1) {
			x1 = newX1;
			return x1;
		}

		public int getX1() {
			return x1;
		}

		public int getX2() {
			return x2;
		}

		public int getRecordIndex() {
			return recordIndex;
		}

		public int getEndRecordIndex() {
			return endRecordIndex;
		}

		public int getY() {
			return y;
		}

		public String getField() {
			return field;
		}
	}

	// Cleared while drawStates is running
	boolean drawFromScratch = true;

	protected class DataFigure extends GraphPane.DataFigure {
		Graphics graphics;

		// Names of channels that have reported their first state
		ArrayList<String> firstStates = new ArrayList<String>();

		protected void drawStates(GC graphics, int xFieldIndex, org.eclipse.swt.graphics.Rectangle clientArea, IProgressMonitor monitor) {
			// Get the effective height of the drawing area
			int top = clientArea.y; // top offset within client area
			int bottom = top + clientArea.height;

			boolean newState = false;

			// States are centered within the data field
			int minorSize = getFieldMinorSize(null);
			// The 5px state bar is centered in the row. For example, minorSize 15 gives an offset
			// of (15 - 5) >> 1 = 5.
			int stateOffset = (minorSize - 5) >> 1;

			if (monitor.isCanceled())
				return;

			DVTGraphProperty prop = getProp();

			ArrayList<ChannelProperty> fieldProps = prop.getChannelPropertyRoot()
					.toArrayList(0);
			int fieldStartEnd[] = getViewFieldStartEnd(fieldProps);

			// With no visible channel rows, nothing is drawn.
			if (fieldStartEnd[1] <= fieldStartEnd[0])
				return;

			// Process the data sets one by one
			int channelCount = fieldProps.size();
			int field[] = new int[channelCount];
			int recordIndex[] = new int[channelCount];
			String colorField[] = new String[channelCount];
			ChannelProperty fieldProp[] = new ChannelProperty[channelCount];
			Object state[] = new Object[channelCount];
			double xp[] = new double[channelCount];
			int yp[] = new int[channelCount];
			// Each Point is used as a pair. x is the row's base y, and y is the step y of the last
			// state (-1 if none).
			org.eclipse.draw2d.geometry.Point ypp[] = new org.eclipse.draw2d.geometry.Point[channelCount];
			int f;
			drawFromScratch = false;

			int yOffset = 5; // Offset the drawn channels by 5px from the top

			for (f = 0; f < channelCount; f++) { // Initialize the arrays
				if (monitor.isCanceled())
					return;
				fieldProp[f] = fieldProps.get(f);
				if (fieldProp[f].autoDiscovered)
					field[f] = getProp().getYFieldIndex();
				else
					field[f] = fieldProp[f].getFieldIndex();
				colorField[f] = "";
				recordIndex[f] = -1;
				xp[f] = Double.NaN;
				ypp[f] = new org.eclipse.draw2d.geometry.Point();
				// The row y is yOffset + f * (minorSize + fieldSpacing) + stateOffset. For
				// example, with minorSize 15 and spacing 4, channel 2 sits at 5 + 38 + 5 = 48.
				yp[f] = yOffset + f * (minorSize + fieldSpacing) + stateOffset;
				ypp[f].x = yOffset + f * (minorSize + fieldSpacing) + stateOffset;
				// Channels above the visible rows are pinned to the top edge and those below to
				// the bottom. This only happens when the client area does not start at 0.
				if (f < fieldStartEnd[0] && top > 0) {
					yp[f] = top;
					ypp[f].x = top;
				} else if (f >= fieldStartEnd[1] && top > 0){
					yp[f] = bottom;
					ypp[f].x = bottom;
				}
				state[f] = null; // no state seen yet for this field
				// Tooltips are rebuilt on every pass. Each channel's list is replaced by an empty
				// one.
				getTooltips().put(fieldProp[f].getFieldName(), new ArrayList<TooltipInfo>());
				// Each label of the " Main" state category gets its own empty tooltip list per
				// channel. Any failure while listing them leaves discrete states without tooltips.
				ArrayList<EventPresentationProperty> stateProps = getProp().getStateCategory(" Main");
				if (stateProps != null) {
					try {
						for (EventPresentationProperty evp : stateProps.toArray(new EventPresentationProperty[stateProps.size()])) {
							getTooltips().put(fieldProp[f].getFieldName() + "$" + evp.getLabel(), new ArrayList<TooltipInfo>());
						}
					} catch (Exception e) {
						;// Do nothing. We'll just not have any tooltips on discrete states
					}
				}
			}

			// Get the value of the requested field for every record
			// on lower resolution resample, we don't want the data at the requested index, we have to reach back to the previous index
			AbstractDataProvider dataProvider = getDataProvider();
			AbstractDataProvider.ROI roi = dataProvider.getROI(input);
			// The range starts one record before the first visible item, so the state in force at
			// the left edge can still be read. With itemStartEnd {0, n} it is 0..n-1.
			roi.setRange(itemStartEnd[0] > 0 ? itemStartEnd[0]-1 :0, itemStartEnd[1] - 1);// always add another entry
			roi.setFields(xFieldIndex, -1);

			// The loop steps by the resampling window, so at low resolution not every record is
			// visited.
			for (int i = itemStartEnd[0]; i < itemStartEnd[1]; i += roi.getWindow()) {
				if (monitor.isCanceled())
					return;
				monitor.worked(1);
				// get X value for each of the entries
				double pixelX = dataProvider.getValue(input, i, xFieldIndex);
				int pixelY = -1;// -1 means there is no state to draw
				// Samples with no x value are skipped entirely and do not update any channel's
				// state.
				if (!Double.isNaN(pixelX))
					pixelX = xValPixelHelper.valueToPixel(pixelX);
				else
					continue;

				// The record is read once per sample and shared by all channels. When it is null,
				// or a field index is negative, each field is read separately with getDataField.
				Object[] record = null;
				if (dataProvider.isInputSupported(input)) {
					try {
						record = dataProvider.getFormat(input).createRecord();
						dataProvider.getDataRecord(input, i, record);
					} catch (IllegalAccessException | InstantiationException e) {
						// Do nothing.
					}
				}

				for (f = 0; f < channelCount; f++) {
					if (monitor.isCanceled())
						return;
					if (fieldProp[f] == null)
						continue;
					int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
					String key = null;
					boolean autoDiscoverOnColumn = fieldProp[f].autoDiscovered;
					if (autoDiscoverOnColumn)
						key = fieldProp[f].getFieldName();
					Object value = null;
					if (autoDiscoverOnColumn) {
						value = record != null && autodiscoverFieldIndex >= 0 ? record[autodiscoverFieldIndex] : dataProvider.getDataField(input, i, autodiscoverFieldIndex);
					}
					Object dt = record != null && field[f] >= 0 ? record[field[f]] : dataProvider.getDataField(input, i, field[f]);

					Object data = dataProvider.convertToLongOrString(dt);
					// A null value is looked up again only on the first visible sample, by
					// reaching back with findPreviousRecord. On any later sample the channel is
					// simply skipped.
					if (data == null) {//Either we are on the first() sample (which means we must go back to find information)
						// or we have a non-match key requiring us to go back to find and update based on a wave from that spot.
						// check one back and then if and only if that is visible, request rendering.
						if (i == itemStartEnd[0]) {
							int prev = dataProvider.findPreviousRecord((IDataDecorator) input, key, i);
							Object[] prevRecord = null;
							if (dataProvider.isInputSupported(input)) {
								if (prev >= 0) {
									try {
										prevRecord = dataProvider.getFormat(input).createRecord();
										dataProvider.getDataRecord(input, prev, prevRecord);
									} catch (IllegalAccessException | InstantiationException e) {
										// Do nothing.
									}
								}
							}
							if (prev >= 0) {
								if (autoDiscoverOnColumn)
									value = prevRecord != null && autodiscoverFieldIndex >= 0 ? prevRecord[autodiscoverFieldIndex] : dataProvider.getDataField(input, prev, autodiscoverFieldIndex);
								Object pdt = prevRecord != null && field[f] >= 0 ? prevRecord[field[f]] : dataProvider.getDataField(input, prev, field[f]);
								data = dataProvider.convertToLongOrString(pdt);
							}
						}
						if (autoDiscoverOnColumn) {
							// For an auto-discovered channel, a record whose detection column
							// names another channel must not draw or update this one.
							if (value != null && !key.equals(value.toString()))
								continue;
						}
						if (data == null)
							continue; //no prior
					}
					// lookup matching waveform index in datum
					String stateCat = fieldProp[f].getStateCategoryName();
					EventPresentationProperty nextStateProp = prop.getEventValueProp(stateCat, data);
					// if first one, then only save data value for next time else draw a line between x1,y1 x2, y2
					if (state[f] != null && !Double.isNaN(xp[f])) {
						// Is this entry visible?
						boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
						boolean discrete = fieldProp[f].getDiscrete();

						int discreteOffset = ypp[f].x;
						// Discrete channels are drawn even when scrolled out of the visible rows,
						// shifted down by 10px.
						if (discrete && visible == false) {
							visible = true;
							discreteOffset += 10;
						}
						EventPresentationProperty svp = prop.getEventValueProp(stateCat, state[f]);
						// The presentation type is taken from the record where the previous state
						// began, and stored on the channel property before drawing.
						int presType = getPresentationType(fieldProp[f], dataProvider, recordIndex[f]);
						fieldProp[f].setPresentation(presType);
						// For a value with no presentation property yet, autoDetectState may
						// create one. newState then triggers a refresh and a vertical axis update
						// after drawing.
						if (svp == null) {
							svp = autoDetectState(prop, stateCat, state[f], fieldProp[f], presType);
							if (svp != null)
								newState = true;
						}

						int nextStateIndex = prop.findEventValuePropIndex(stateCat, nextStateProp, 1);
						// This is the step height of the next state, (stepSize + fieldSpacing) *
						// (index + 1). For example, step 7, spacing 4, index 2 gives 33. It is -1
						// when the row is hidden or the value has no visible property.
						pixelY =  visible && nextStateProp != null && nextStateProp.getVisible() ? (getStateStepMinorSize() + fieldSpacing) * (nextStateIndex + 1) : -1;

						boolean draw = false;
						if (svp != null && svp.getVisible()) {
							if (!autoDiscoverOnColumn)
								draw = true;
							else if (value != null && key.equals(value.toString()))
								draw = true;
						}
						else if (svp != null && svp.getVisible() == false)
						{// Draw the state if the channel has not reported a first state yet
							String tooltipChannel = fieldProp[f].getFieldName();
							if (!firstStates.contains(tooltipChannel))
								draw = true;
						}
						else if (svp == null && fieldProp[f].getVisible()) {
							if (!autoDiscoverOnColumn)
								draw = true;
							else if (value != null && key.equals(value.toString()))
								draw = true;
						}

						if (draw) {
							Color color = null;
							if (prop.colorSchemeIsDefined()) {
								color = new Color(null, prop.getColor(colorField[f]));
							}
							drawState(graphics, recordIndex[f], i, null, clientArea, discreteOffset, (int) xp[f], discrete ? ypp[f].y : yp[f], (int) pixelX,
									pixelY, fieldProp[f], svp, visible, color, discrete, stateCat, monitor, data);
						}
					} else if (data != null) {
						// Is this entry visible?
						boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];

						pixelY = -1;
						if (nextStateProp != null) {
							int nextStateIndex = prop.findEventValuePropIndex(stateCat, nextStateProp, 1);
							pixelY =  visible && nextStateProp != null && nextStateProp.getVisible() ? (getStateStepMinorSize() + fieldSpacing) * (nextStateIndex + 1) : -1;
						}
					}

					// Records of another auto-discovered channel don't update this one
					if (autoDiscoverOnColumn && value != null) {
						if (!key.equals(value.toString()))
						{
							continue;
						}
					}

					// This sample becomes the previous state for the next segment of this channel.
					xp[f] = pixelX;
					state[f] = data;
					ypp[f].y = pixelY;
					recordIndex[f] = i;

					if (prop.colorSchemeIsDefined()) {
						int cIndex = prop.getColorFieldIndex();
						// The color value is read from the shared record unless there is none or
						// the color field index is negative.
						Object t = record == null || cIndex < 0 ? dataProvider.getDataField(input, i, cIndex) : record[cIndex];
						Object converted = dataProvider.convertToLongOrString(t);
						if (converted != null)
							colorField[f] = converted instanceof Long ? String.valueOf((long) converted) : converted.toString();
					}
				}
			}

			// Draw the last point when the x-range is NOT fixed
			if (!getProp().getXRange().getFixedSpan()) {
				for (f = 0; f < channelCount; f++) {
					if (monitor.isCanceled())
						return;
					if (fieldProp[f] == null)
						continue;
					String stateCat = fieldProp[f].getStateCategoryName();
					if (state[f] != null && !Double.isNaN(xp[f])) {
						int presType = getPresentationType(fieldProp[f],dataProvider, recordIndex[f]);
						fieldProp[f].setPresentation(presType);

						EventPresentationProperty svp = prop.getEventValueProp(stateCat, state[f]);
						if (svp == null) {
							svp = autoDetectState(prop, stateCat, state[f], fieldProp[f], presType);
							if (svp != null)
								newState = true;
						}
						boolean draw = false;
						if (svp != null && svp.getVisible())
							draw = true;
						else if (svp != null && svp.getVisible() == false)
						{// Draw the state if the channel has not reported a first state yet
							String tooltipChannel = fieldProp[f].getFieldName();
							if (!firstStates.contains(tooltipChannel))
								draw = true;
						}
						else if (svp == null && fieldProp[f].getVisible())
							draw = true;

						boolean discrete = fieldProp[f].getDiscrete();


						if (draw) {
							int discreteOffset = ypp[f].x;
							boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
							if (discrete && visible == false) {
								visible = true;
								discreteOffset += 10;
							}

							Color color = null;
							if (prop.colorSchemeIsDefined()) {
								color = new Color(null, prop.getColor(colorField[f]));
							}
							// The last state is stretched to the right edge of the client area. No
							// next record index or data value is passed.
							drawState(graphics, recordIndex[f], -1, null, clientArea, discreteOffset, (int) xp[f], discrete ? ypp[f].y : yp[f], (int) clientArea.width,
									ypp[f].y, fieldProp[f], svp, visible, color, discrete, stateCat, monitor, null);
						}
					} else if (fieldStartEnd[0] <= f && f < fieldStartEnd[1]) {

						// Get the state property and draw it
						// If there was no initial update, assume the last frame had the last recorded state
						AbstractDataProvider.RecordInfo recordInfo = null;
						if (dataProvider.isInputSupported(input)) {
							try {
								recordInfo = dataProvider.findClosestRecord(input, fieldProp[f].getFieldName(), xFieldIndex, prop.getXRange().current);
							} catch (IllegalAccessException | InstantiationException e) {
								// Do nothing.
							}
						}
						if (recordInfo != null) {
							int presType = getPresentationType(fieldProp[f],dataProvider, recordInfo.recordIndex);
							fieldProp[f].setPresentation(presType);
							String s = "";
							if (recordInfo.record[field[f]] != null) {
								Object converted = dataProvider.convertToLongOrString(recordInfo.record[field[f]]);
								if (converted != null)
									s = converted.toString();
							}
							EventPresentationProperty svp = prop.getEventValueProp(stateCat, s);
							if (svp == null) {
								svp = autoDetectState(prop, stateCat, s, fieldProp[f], presType);
								if (svp != null)
									newState = true;
							}

							boolean draw = false;
							if (svp != null && svp.getVisible())
								draw = true;
							else if (svp == null && fieldProp[f].getVisible())
								draw = true;

							if (draw) {
								boolean discrete = fieldProp[f].getDiscrete();

								// x2 is one past the client width so the bar reaches the right
								// edge. The width is never less than 1.
								int x1 = 0, x2 = clientArea.width + 1;
								int width = Math.max(x2 - x1, 1);
								//Tooltips
								String tooltipChannel = fieldProp[f].getFieldName();
								int ypBase = ypp[f].x;
								if(discrete) {
									// Discrete tooltips are keyed by channel name plus "$" plus
									// state label. This matches the keys created for each label
									// when the arrays are initialized.
									tooltipChannel = tooltipChannel + "$" + svp.getLabel();
								} else {
									// Non-discrete tooltips use yp[f] alone as their y.
									ypBase = 0;
								}

								if (!getTooltips().containsKey(tooltipChannel))
								{
									getTooltips().put(tooltipChannel, new ArrayList<TooltipInfo>());
								}

								ArrayList<TooltipInfo> tooltipInfos = getTooltips().get(tooltipChannel);
								String channelFieldName = fieldProp[f].getChannelFieldName(getProp());

								if (presType == ChannelProperty.PresentationOptions.State.ordinal()) {
									Color color = svp.getColor();
									if (prop.colorSchemeIsDefined()) {
										int cIndex = prop.getColorFieldIndex();
										if (recordInfo.record[cIndex] != null) {
											Object converted = dataProvider.convertToLongOrString(recordInfo.record[cIndex]);
											if (converted != null)
												s = converted.toString();
											if (converted != null) {
												String colorString = converted instanceof Long ? String.valueOf((long) converted) : converted.toString();
												color = new Color(null, prop.getColor(colorString));
											}
										}
									}

									TooltipInfo tooltip = new TooltipInfo();
									tooltip.x1 = x1;
									tooltip.x2 = x2;
									tooltip.setRecordIndex(recordInfo.recordIndex);
									tooltip.field = channelFieldName;
									tooltip.y = ypBase + yp[f];
									try {
										tooltipInfos.add(tooltip);
									} catch (Exception e) {
										;// Don't update the tooltip. We will repopulate it soon anyway
									}

									if (graphics == null || graphics.isDisposed())
										return;
									// Background and foreground are restored after the bar is
									// drawn.
									Color bgColor = graphics.getBackground();
									Color fgColor = graphics.getForeground();
									int alpha = graphics.getAlpha();
									int height = 7;
									graphics.setBackground(color);
									if (!discrete) {
										if (graphics == null || graphics.isDisposed())
											return;
										// Bars 3px or narrower get only a bottom line as border
										// instead of an outlined rectangle.
										if (width - 1 <= 2) {
											if(svp != null && svp.getErrorCondition()) {
												drawError(graphics, x1, yp[f], x1 + width, yp[f] + height, svp);
											} else {
												graphics.fillRectangle(x1, yp[f], width, height);
												if (getProp().getBorder()) {
													graphics.setAlpha(alpha - 100);
													graphics.drawLine(x1, yp[f] + height, x1 + width - 1, yp[f] + height);
													graphics.setAlpha(alpha);
												}
											}
										} else {
											if(svp != null && svp.getErrorCondition()) {
												drawError(graphics, x1, yp[f], x1 + width, yp[f] + height, svp);
											} else {
												if (getProp().getBorder()) {
													graphics.setAlpha(alpha - 100);
													graphics.drawRectangle(x1, yp[f], width - 1, height);
													graphics.setAlpha(alpha);
													graphics.fillRectangle(x1, yp[f], width - 1, height);
												} else {
													graphics.fillRectangle(x1, yp[f], width, height);
												}
											}
											if (getProp().getTransition())
												graphics.drawLine(x1 + width - 1, yp[f], x1 + width - 1, yp[f] + height + 2);
										}
									} else {
										if (graphics == null || graphics.isDisposed())
											return;
										graphics.setBackground(color);

										int ypf = ypp[f].y;
										if(svp != null) {
											int svpIndex = getProp().findEventValuePropIndex(stateCat, svp, 1);
											// The discrete row height comes from the state's
											// index, using the same formula as the step y of the
											// main loop.
											ypf = (getStateStepMinorSize() + fieldSpacing) * (svpIndex + 1);
										}

										if(svp != null && svp.getErrorCondition()) {
											drawError(graphics, x1, ypBase + ypf, x1 + width, ypBase + ypf + height, svp);
										} else {
											graphics.fillRectangle(x1, ypBase + ypf, width, height);
										}
										if (getProp().getTransition())
											graphics.drawLine(x1 + width - 1, ypBase + ypf, x1 + width - 1, ypBase + ypf + height + 2);
									}
									if (graphics == null || graphics.isDisposed())
										return;
									graphics.setBackground(bgColor);
									graphics.setForeground(fgColor);

								} else if (presType == ChannelProperty.PresentationOptions.Value.ordinal()) {
									// The value box is half the font height plus 3px tall.
									int height = graphics.getFontMetrics().getHeight() / 2 + 3;
									if (graphics == null || graphics.isDisposed())
										return;
									graphics.drawLine(x1, yp[f] - 1, x2, yp[f] - 1);
									graphics.drawLine(x1, yp[f] + height, x2, yp[f] + height);
									// Text is drawn only when the box is wider than 7px and the
									// estimated text width (average char width times length) fits.
									// It is then centered between 0 and width.
									if (width > 7) {
										int fIndex = fieldProp[f].getChannelFieldIndex(getProp());
										Object converted = dataProvider.convertToLongOrString(recordInfo.record[fIndex]);
										if (converted != null) {

											if (graphics == null || graphics.isDisposed())
												return;
											setSmallFont(graphics);
											String str = converted instanceof Long ? String.valueOf((long) converted) : converted.toString();
											int strWidth = graphics.getFontMetrics().getAverageCharWidth() * str.length();
											if (strWidth < width)
												graphics.drawString(str, (width - strWidth) / 2, yp[f] - 1, true);
											setRegularFont(graphics);

											TooltipInfo tooltip = new TooltipInfo();
											tooltip.x1 = x1;
											tooltip.x2 = x2;
											tooltip.setRecordIndex(recordInfo.recordIndex);
											tooltip.field = channelFieldName;
											tooltip.y = ypBase + yp[f];
											try {
												tooltipInfos.add(tooltip);
											} catch (Exception e) {
												;// Don't update the tooltip. We will repopulate it soon anyway
											}
										}
									}
								} else if (presType == ChannelProperty.PresentationOptions.Waveform.ordinal()) {

								}
							}
						}
					}
				}
			}
			// A newly detected state changes the vertical axis labels. The axis figure is
			// repainted later on the display thread.
			if (newState) {
				refresh(40);
				updateVertAxis(0, true, true);

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						vertAxisFigure.get(0).repaint();
					}
				});
			}

			// Set back to true only on normal completion. A cancelled pass returns early and
			// leaves it false.
			drawFromScratch = true;
		}
	}
}
