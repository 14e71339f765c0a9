package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class LinePane extends LineBasePane {

	protected class DataFigure extends GraphPane.DataFigure {

		private void drawGrid(GC graphics, Rectangle area) {
			LineProp prop = LinePane.this.getProp();
			if (prop.getGridOption().equals("No Grid")) {
				return;
			}
			RGB gridRGB = prop.getGridColor();
			Color gridColor = new Color(Display.getCurrent(), gridRGB);
			if (graphics != null && !graphics.isDisposed()) {
				Color currentForgroundColor = graphics.getForeground();
				ArrayList<AxesProp> apList = prop.getAxesProps();
				try {
					// Automatic mode records the chosen Major or Minor setting on each axis before
					// drawing, because the regular grid reads it back from the axis properties.
					if (prop.getGridOption().equals("Automatic")) {
						String gridAutoXOption = prop.getGridAutoXOption();
						for (int f = 0; f < LinePane.this.horzAxisFigure.size() && f < apList.size(); f++) {
							AxisProp ap = apList.get(f).getXAxis();
							if (gridAutoXOption.equals("Major")) {
								ap.setShowGridLines("Major");
								drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							} else if (gridAutoXOption.equals("Minor")) {
								ap.setShowGridLines("Minor");
								drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							} else {
								ap.setShowGridLines("None");
							}
						}
						String gridAutoYOption = prop.getGridAutoYOption();
						for (int f = 0; f < LinePane.this.vertAxisFigure.size() && f < apList.size(); f++) {
							AxisProp ap = apList.get(f).getYAxis();
							if (gridAutoYOption.equals("Major")) {
								ap.setShowGridLines("Major");
								drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							} else if (gridAutoYOption.equals("Minor")) {
								ap.setShowGridLines("Minor");
								drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							}
						}
						return;
					}

					// Custom grid: optional reference line plus lines every interval on both sides of it
					double gridXStartPoint = prop.gridCustomXReferencePoint;
					double gridXInterval = prop.gridCustomXInterval;
					if (graphics == null || graphics.isDisposed()) {
						return;
					}
					Color currentColor = graphics.getForeground();
					// A reference point of exactly 0.0 means no reference line. A zero interval
					// then falls back to the tick-based grid.
					if (gridXStartPoint == 0.0) {
						if (gridXInterval != 0.0) {
							// The custom grid needs at least one axis figure of each direction; a
							// missing one ends drawing through the catch below.
							VertAxisFigure fig = (VertAxisFigure) LinePane.this.vertAxisFigure.get(0);
							int yMax = fig.getBounds().y + fig.getBounds().height;
							int pixelEnd = xValPixelHelper.getPixelEnd();
							double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = xValPixelHelper.getPixelStart();
							double xValueStart = xValPixelHelper.pixelToValue(pixelStart);
							// With no reference point, lines start one interval past the left edge
							// and stop before the right edge. A range of 0 to 100 with an interval
							// of 25 draws lines at 25, 50 and 75.
							for (double gridX = xValueStart + gridXInterval; gridX < xValueEnd; gridX += gridXInterval) {
								int gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								// Interval lines use alpha 40, reference lines 125 and labelled
								// tick lines 120. The foreground is restored after each line.
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					} else {
						VertAxisFigure fig = (VertAxisFigure) LinePane.this.vertAxisFigure.get(0);
						int yMax = fig.getBounds().y + fig.getBounds().height;
						drawXReferencePoint(graphics, currentColor, gridColor, gridXStartPoint, yMax);
						if (gridXInterval != 0.0) {
							int pixelEnd = xValPixelHelper.getPixelEnd();
							double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = xValPixelHelper.getPixelStart();
							double xValueStart = xValPixelHelper.pixelToValue(pixelStart);
							// With a reference line, the lines step outward from it in both
							// directions. For example, a visible range of 0 to 100, a reference of
							// 30 and an interval of 20 draw lines at 50, 70 and 90, then at 10.
							for (double gridX = gridXStartPoint + gridXInterval; gridX < xValueEnd; gridX += gridXInterval) {
								int gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
								graphics.setForeground(currentForgroundColor);
							}
							for (double gridX = gridXStartPoint - gridXInterval; gridX > xValueStart; gridX -= gridXInterval) {
								int gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					}

					double gridYStartPoint = prop.gridCustomYReferencePoint;
					double gridYInterval = prop.gridCustomYInterval;
					// The casts truncate, so any reference point or interval with magnitude below
					// 1 counts as zero here. For example, a reference of 0.5 draws no reference
					// line, and an interval of 0.5 falls back to the regular grid.
					if ((int) gridYStartPoint == 0) {
						if ((int) gridYInterval != 0) {
							LineBasePane.HorzAxisFigure fig = (LineBasePane.HorzAxisFigure) LinePane.this.horzAxisFigure.get(0);
							int xMax = fig.getBounds().x + fig.getBounds().width;
							int pixelEnd = yValPixelHelper.getPixelEnd();
							double yValueEnd = yValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = yValPixelHelper.getPixelStart();
							double yValueStart = yValPixelHelper.pixelToValue(pixelStart);
							// The loop starts at the value of the pixel end and climbs toward the
							// value of the pixel start. It therefore draws only when the pixel end
							// maps to the smaller value.
							for (double gridY = yValueEnd + gridYInterval; gridY < yValueStart; gridY += gridYInterval) {
								int gridPixelY = (int) yValPixelHelper.valueToPixel(gridY);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(0, gridPixelY, xMax, gridPixelY);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					} else {
						LineBasePane.HorzAxisFigure fig = (LineBasePane.HorzAxisFigure) LinePane.this.horzAxisFigure.get(0);
						int xMax = fig.getBounds().x + fig.getBounds().width;
						drawYRefrencePoint(graphics, currentColor, gridColor, gridYStartPoint, xMax);
						if (gridYInterval != 0.0) {
							int pixelEnd = yValPixelHelper.getPixelEnd();
							double yValueEnd = yValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = yValPixelHelper.getPixelStart();
							double yValueStart = yValPixelHelper.pixelToValue(pixelStart);
							for (double gridY = gridYStartPoint + gridYInterval; gridY < yValueStart; gridY += gridYInterval) {
								int gridPixelY = (int) yValPixelHelper.valueToPixel(gridY);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(0, gridPixelY, xMax, gridPixelY);
								graphics.setForeground(currentForgroundColor);
							}
							for (double gridY = gridYStartPoint - gridYInterval; gridY > yValueEnd; gridY -= gridYInterval) {
								int gridPixelY = (int) yValPixelHelper.valueToPixel(gridY);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(0, gridPixelY, xMax, gridPixelY);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					}
					if (graphics == null || graphics.isDisposed()) {
						return;
					}
					graphics.setForeground(currentColor);
				} catch (Exception e) {
				}
				return;
			}
		}

		/**
		 * Returns the pixel of the reference value whether or not it was drawn.
		 */
		private int drawYRefrencePoint(GC graphics, Color currentColor, Color gridColor, double gridYStartPoint,
				int xMax) {
			int yPixelStart = (int) yValPixelHelper.valueToPixel(gridYStartPoint);
			if (graphics != null && !graphics.isDisposed()) {
				graphics.setForeground(gridColor);
				graphics.setAlpha(125);
				graphics.drawLine(0, yPixelStart, xMax, yPixelStart);
				graphics.setForeground(currentColor);
				return yPixelStart;
			}
			return yPixelStart;
		}

		private int drawXReferencePoint(GC graphics, Color currentColor, Color gridColor, double gridXStartPoint,
				int yMax) {
			int xPixelStart = (int) xValPixelHelper.valueToPixel(gridXStartPoint);
			if (graphics != null && !graphics.isDisposed()) {
				graphics.setForeground(gridColor);
				graphics.setAlpha(125);
				graphics.drawLine(xPixelStart, 0, xPixelStart, yMax);
				graphics.setForeground(currentColor);
				return xPixelStart;
			}
			return xPixelStart;
		}

		private void drawRegularYGrid(GC graphics, Rectangle area, ArrayList<AxesProp> apList, int startY,
				Color currentForgroundColor, Color gridColor) {
			// Expects apList to hold an entry for each vertical axis figure.
			for (int f = 0; f < LinePane.this.vertAxisFigure.size(); f++) {
				AxisProp ap = apList.get(f).getYAxis();
				if (ap.getAllowGridLines() && !"None".equals(ap.getShowGridLines())) {
					VertAxisFigure fig = (VertAxisFigure) LinePane.this.vertAxisFigure.get(f);
					fig.prepareLabels(-1);
					String[] text = fig.labelText;
					if (text != null) {
						boolean minor = "Minor".equals(ap.getShowGridLines());
						for (int i = 0; i < text.length; i++) {
							// Tick positions are relative to the area, so area.y is added. Ticks
							// within one pixel of the top or bottom edge, or NaN, are skipped.
							double yp = fig.tickPos[i] + area.y;
							if (!Double.isNaN(yp) && !(yp <= area.y + 1) && !(yp >= area.bottom() - 1)) {
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								// labelled ticks are major lines, unlabelled ones minor
								if (text[i] != null && text[i].length() > 0) {
									graphics.setAlpha(120);
								} else {
									// Unlabelled ticks are drawn only when the axis shows minor
									// lines.
									if (!minor) {
										continue;
									}
									graphics.setAlpha(40);
								}
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setForeground(gridColor);
								graphics.drawLine(area.x, (int) yp, area.right(), (int) yp);
								graphics.setForeground(currentForgroundColor);
							}
						}
					}
				}
			}
		}

		private void drawRegularXGrid(GC graphics, Rectangle area, ArrayList<AxesProp> apList, int startX,
				Color currentForgroundColor, Color gridColor) {
			for (int f = 0; f < LinePane.this.horzAxisFigure.size() && f < apList.size(); f++) {
				AxisProp ap = apList.get(f).getXAxis();
				if (ap.getAllowGridLines() && !"None".equals(ap.getShowGridLines())) {
					LineBasePane.HorzAxisFigure fig = (LineBasePane.HorzAxisFigure) LinePane.this.horzAxisFigure.get(f);
					fig.prepareLabels(-1, -1);
					String[] text = fig.labelText;
					if (text != null) {
						boolean minor = "Minor".equals(ap.getShowGridLines());
						for (int i = 0; i < text.length; i++) {
							// Horizontal tick positions are used as they are, without adding
							// area.x.
							double xp = fig.tickPos[i];
							if (!Double.isNaN(xp) && !(xp <= area.x + 1) && !(xp >= area.right() - 1)) {
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								// labelled ticks are major lines, unlabelled ones minor
								if (text[i] != null && text[i].length() > 0) {
									graphics.setAlpha(120);
								} else {
									if (!minor) {
										continue;
									}
									graphics.setAlpha(40);
								}
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setForeground(gridColor);
								graphics.drawLine((int) xp, area.y, (int) xp, area.bottom());
								graphics.setForeground(currentForgroundColor);
							}
						}
					}
				}
			}
		}

		private void drawInputData(GC graphics, AbstractDataProvider dataProvider, Rectangle clientArea, LineProp prop,
				IProgressMonitor monitor) {
			// Nothing is drawn unless the provider supports the input and the x field index is
			// defined.
			if (!dataProvider.isInputSupported(LinePane.this.input)) {
				return;
			}
			int xFieldIndex = prop.getXFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex)) {
				return;
			}
			ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
			int size = LinePane.this.itemStartEnd[1] - LinePane.this.itemStartEnd[0];
			// An empty detect name turns column auto-discovery off.
			boolean autoDiscoverOnColumn = !prop.getChannelColumnDetectName().equals("");
			String drawAsP = prop.getDrawAs();
			// Per-channel drawing is used unless the plot draws lines and a channel column detect
			// name is set. In that case every channel goes through the range-based
			// drawConnectedPoints call at the end.
			if (!drawAsP.equals("Connected line") && !drawAsP.equals("Discrete line")
					&& !drawAsP.equals("Connected line with markers") && !drawAsP.equals("Discrete line with markers")
					|| !autoDiscoverOnColumn) {
				for (int i = 0; i < fieldProps.size(); i++) {
					LineFieldProp fp = (LineFieldProp) fieldProps.get(i);
					int fieldIndex = fp.getFieldIndex();
					AxesProp ap = LinePane.this.getAxesProp(fp);
					Range xRange = ((AxesProp) LinePane.this.getProp().getAxesProps().get(0)).getXAxis().getRange();
					Range yRange = ap.getYAxis().getRange();
					// A zero-extent range is widened to 1 before pixels are mapped, but only while
					// an end-refresh listener is set. The x range always comes from the first axes
					// and is shared by all channels.
					if (xRange.getExtent() == 0.0 && LinePane.this.endRefreshListener != null) {
						xRange.setExtent(1.0);
					}
					if (yRange.getExtent() == 0.0 && LinePane.this.endRefreshListener != null) {
						yRange.setExtent(1.0);
					}
					if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
						DvtUIPlugin.trace("Invalid Field Index: " + fieldIndex);
					} else {
						// A null monitor is treated like a cancelled one and stops all drawing.
						if (monitor == null || monitor.isCanceled()) {
							return;
						}
						if (!initValuePixel(ap, clientArea, xValPixelHelper, yValPixelHelper)) {
							DvtUIPlugin.trace("Invalid initValuePixel");
						} else {
							// The channel's own draw style applies only when it differs from its
							// default. Otherwise the plot-wide style is used.
							String drawAs = fp.getDrawAs().equals(fp.getDrawAsDefault()) ? prop.getDrawAs()
									: fp.getDrawAs();
							// An empty item range ends the method for every channel, not just this
							// one.
							if (size == 0) {
								return;
							}
							boolean drawn = true;
							if (!drawAs.equals("Connected line") && !drawAs.equals("Discrete line")
									&& !drawAs.equals("Connected line with markers")
									&& !drawAs.equals("Discrete line with markers")) {
								if (drawAs.equals("Vertical line")) {
									drawSpike(graphics, dataProvider, fp, LinePane.this.itemStartEnd[0],
											LinePane.this.itemStartEnd[1], xFieldIndex, clientArea.height, prop,
											monitor);
								} else if (drawAs.equals("Small x") || drawAs.equals("Medium x")
										|| drawAs.equals("Large x") || drawAs.equals("Small dot")
										|| drawAs.equals("Medium dot") || drawAs.equals("Large dot")
										|| drawAs.equals("Small +") || drawAs.equals("Medium +")
										|| drawAs.equals("Large +") || drawAs.equals("Small Square")
										|| drawAs.equals("Medium Square") || drawAs.equals("Large Square")
										|| drawAs.equals("Small Circle") || drawAs.equals("Medium Circle")
										|| drawAs.equals("Large Circle")) {
									drawScatterPoints(graphics, dataProvider, fp, LinePane.this.itemStartEnd[0],
											LinePane.this.itemStartEnd[1], xFieldIndex, prop, monitor);
								}
							} else {
								drawn = drawConnectedPoints(graphics, dataProvider, fp, LinePane.this.itemStartEnd[0],
										LinePane.this.itemStartEnd[1], xFieldIndex, prop, monitor);
							}
							// Nothing visible in range: connect the nearest records before and after it
							if (!drawn) {
								try {
									PointList pointList = new PointList(2);
									int prevRecordIndex = -1;
									boolean eliminateBinarySearch = false;
									// When the data is sorted, up to 10 records just before the
									// range are checked for a valid field value. This avoids the
									// search. If none of them is valid, the x value is truncated
									// to long and passed to findPreviousRecord.
									if (LinePane.this.getProp().getAlreadySorted()) {
										int itemIndex = LinePane.this.itemStartEnd[0] - 1;
										int numAttempts = 10;
										for (; itemIndex >= 0 && numAttempts > 0; itemIndex--, numAttempts--) {
											if (dataProvider.isFieldValid(dataProvider.getDataField(LinePane.this.input,
													itemIndex, fieldIndex))) {
												eliminateBinarySearch = true;
												break;
											}
										}
										if (eliminateBinarySearch && itemIndex >= 0) {
											prevRecordIndex = itemIndex;
										}
									}
									if (!eliminateBinarySearch) {
										double x0 = dataProvider.getValue(LinePane.this.input,
												LinePane.this.itemStartEnd[0], xFieldIndex);
										prevRecordIndex = LinePane.this.getDataProvider()
												.findPreviousRecord((IDataDecorator) LinePane.this.input, xFieldIndex,
														(long) x0);
									}
									if (prevRecordIndex != -1) {
										double prevX = dataProvider.getValue(LinePane.this.input, prevRecordIndex,
												xFieldIndex);
										double prevY = dataProvider.getValue(LinePane.this.input, prevRecordIndex,
												fieldIndex);
										if (!Double.isNaN(prevX) && !Double.isNaN(prevY)) {
											int prevXp = (int) xValPixelHelper.valueToPixel(prevX);
											int prevYp = (int) yValPixelHelper.valueToPixel(prevY);
											pointList.addPoint(prevXp, prevYp);
										}
									}
									int nextRecordIndex = -1;
									eliminateBinarySearch = false;
									if (LinePane.this.getProp().getAlreadySorted()) {
										int count = LinePane.this.getDataProvider()
												.getItemCount(LinePane.this.getInput());
										// The forward scan starts one past the end index and is
										// bounded by the item count. The search fallback below
										// runs only while the end index is inside the data.
										int itemIndex = LinePane.this.itemStartEnd[1] + 1;
										int numAttempts = 10;
										for (; itemIndex < count && numAttempts > 0; itemIndex++, numAttempts--) {
											if (dataProvider.isFieldValid(dataProvider.getDataField(LinePane.this.input,
													itemIndex, fieldIndex))) {
												eliminateBinarySearch = true;
												break;
											}
										}
										if (eliminateBinarySearch && itemIndex < count) {
											nextRecordIndex = itemIndex;
										}
									}
									if (!eliminateBinarySearch) {
										if (LinePane.this.itemStartEnd[1]
												< dataProvider.getItemCount(LinePane.this.input)) {
											double x1 = dataProvider.getValue(LinePane.this.input,
													LinePane.this.itemStartEnd[1], xFieldIndex);
											nextRecordIndex = LinePane.this.getDataProvider()
													.findNextRecord((IDataDecorator) LinePane.this.input, xFieldIndex,
															(long) x1);
										} else {
											nextRecordIndex = -1;
										}
									}
									if (nextRecordIndex != -1) {
										double nextX = dataProvider.getValue(LinePane.this.input, nextRecordIndex,
												xFieldIndex);
										double nextY = dataProvider.getValue(LinePane.this.input, nextRecordIndex,
												fieldIndex);
										if (!Double.isNaN(nextX) && !Double.isNaN(nextY)) {
											int nextXp = (int) xValPixelHelper.valueToPixel(nextX);
											int nextYp = (int) yValPixelHelper.valueToPixel(nextY);
											pointList.addPoint(nextXp, nextYp);
										}
									}
									if (graphics != null && !graphics.isDisposed()) {
										graphics.drawPolyline(pointList.toIntArray());
										// Moves on to the next channel. A disposed GC ends the
										// drawing of all channels.
										continue;
									}
									return;
								} catch (Exception e) {
								}
							}
						}
					}
				}
				return;
			}
			drawConnectedPoints(graphics, dataProvider, LinePane.this.itemStartEnd[0], LinePane.this.itemStartEnd[1],
					xFieldIndex, prop, clientArea, monitor);
		}
	}
}
