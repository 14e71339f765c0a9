package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

public class DVTGraphPane extends GraphPane {
	/**
	 * The gap in pixels between discrete state rows. It is also the vertical offset of icons.
	 */
	protected int fieldSpacing = 4;

	// Screen span of a drawn item and the record(s) it shows when hovered.
	public class TooltipInfo {
		int recordIndex;
		/**
		 * A value of -1 means the tooltip covers a single record.
		 */
		int endRecordIndex = -1;
		int x1;
		int x2;
		int y;
		String field;
		boolean showFieldName = false;

		/**
		 * Two spans match on x1 and x2 alone. Record indexes, y and field are ignored.
		 */
		public boolean equals(TooltipInfo that) {
			if (x1 == that.x1 && x2 == that.x2) {
				return true;
			}
			return false;
		}

		public void setRecordIndex(int recordIndex) {
			this.recordIndex = recordIndex;
		}

		public void setEndRecordIndex(int endRecordIndex) {
			this.endRecordIndex = endRecordIndex;
		}

		/**
		 * Returns the value so callers can assign the tooltip start in the same expression.
		 */
		public int setX1(int x1) {
			this.x1 = x1;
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

	/**
	 * Estimated pixels per character, used to decide whether a value fits inside its shape.
	 */
	int averageCharWidth = 3;

	protected class DataFigure extends GraphPane.DataFigure {
		Graphics graphics;
		DrawingJob drawingJob = null;

		/**
		 * Channel field names that have already had their first record drawn.
		 */
		ArrayList<String> firstStates = new ArrayList<String>();

		/**
		 * Within this method the name graphics refers to the GC parameter, which hides the draw2d
		 * Graphics field of this figure. The method draws one record as a State, Icon, Shape,
		 * Message, Waveform or Value item and registers tooltip spans for it.
		 */
		private void drawState(GC graphics, int recordIndex, int endRecordIndex,
				Object[] record, org.eclipse.swt.graphics.Rectangle ca, int ypBase,
				int xp1, int yp1, int xp2, int yp2, ChannelProperty channelProperty,
				EventPresentationProperty svp,  boolean visible, Color color,
				boolean discrete, String stateCat, IProgressMonitor monitor,
				Object data) {
			// A cancelled monitor stops the method before anything is drawn or registered.
			if (monitor.isCanceled()) return;

			boolean firstRecord = false;
			boolean lastRecord = false;

			// An explicit color takes precedence over the state property's color.
			if (color == null && svp != null)
				color = svp.getColor();

			int height = 7;

			int right = ca.width + 1;

			//clipping happens here
			int x1 = Math.min(Math.max(xp1, ca.x-1), right);
			int x2 = Math.min(Math.max(xp2, ca.x-1), right);

			// An end clamped onto either bound means the item runs past the visible area. The
			// Value drawing then leaves its right side flat instead of pointed.
			if (x2 == ca.x - 1 || x2 == right)
				lastRecord = true;

			int type = channelProperty.getPresentation();
			String tooltipChannel = channelProperty.getFieldName();

			// The first record drawn for a channel also draws a lead-in from the left edge. It
			// shows the state of the record before it, found with findPreviousRecord.
			if (!firstStates.contains(tooltipChannel)) {
				firstRecord = true;
				firstStates.add(tooltipChannel);
			}

			// Each branch overwrites these with its own hover span. The extra annotation tooltip
			// at the end reuses them, so a branch that sets none leaves the clipped x1..x2.
			int tx1 = x1;
			int tx2 = x2;

			int width = Math.max(x2 - x1, 1);

			// A zero or negative span is drawn one pixel wide ending at x2. Example: x1=x2=50
			// gives width 1 and x1=49.
			if (width == 1 && x2 - x1 < 1)
				x1--;

			AbstractDataProvider dataProvider = getDataProvider();

			// Discrete states keep a tooltip list per channel and state label, keyed
			// "field$label". Otherwise ypBase is zeroed and y positions rest on yp1 alone.
			if (discrete && svp != null) {
				tooltipChannel += "$" + svp.getLabel();
			}
			else
				ypBase = 0;

			if (!getTooltips().containsKey(tooltipChannel))
				getTooltips().put(tooltipChannel, new ArrayList<TooltipInfo>());
			ArrayList<TooltipInfo> tooltipInfos = getTooltips().get(tooltipChannel);

			String channelFieldName = channelProperty.getChannelFieldName(getProp());

			if (type == ChannelProperty.PresentationOptions.State.ordinal()) {
				if (color == null)
					return;

				if (visible) {

					TooltipInfo t = new TooltipInfo();
					tx1 = t.setX1(x1);
					t.x2 = x2;    
					tx2 = x2;

					t.setRecordIndex(recordIndex);
					t.setEndRecordIndex(endRecordIndex);
					t.field = channelFieldName;
					t.y = ypBase + yp1;

					if (graphics == null || graphics.isDisposed())
						return;

					Color bgColor = graphics.getBackground();
					Color fgColor = graphics.getForeground();

					graphics.setBackground(color);

					int prevRecordIndex = -1;
					int firstx1 = 0;

					int widthStart = x1;

					Color firstColor = bgColor;

					EventPresentationProperty svpFirst = null;

					if (firstRecord) {
						// The lead-in runs from the left clip bound to x1. Example: ca.x=0, x1=40
						// gives firstx1=-1 and widthStart=41.
						firstx1 = Math.min(ca.x-1, right);
						widthStart = x1 - firstx1;

						prevRecordIndex = getDataProvider().findPreviousRecord((IDataDecorator) input, channelProperty.getFieldName(), recordIndex);

						if (prevRecordIndex != -1) {
							int field = -1;

							// Auto-discovered channels read the graph's Y field. Other channels
							// read their own field index.
							if (channelProperty.autoDiscovered) {
								field = getProp().getYFieldIndex();
							}
							else {
								field = channelProperty.getFieldIndex();
							}

							Object o = dataProvider.convertToLongOrString(dataProvider.getDataField(input, prevRecordIndex, field));

							if (o != null) {
								String state = o instanceof Long ? String.valueOf((Long) o) : o.toString();

								svpFirst = getProp().getEventValueProp(stateCat, state);

								// When no presentation is defined for the previous value, one is
								// auto-detected.
								if (svpFirst == null) {
									svpFirst = autoDetectState(getProp(), stateCat, state, channelProperty, ChannelProperty.PresentationOptions.State.ordinal());
								}

								// The previous state's color is used only when no color scheme is
								// defined. Otherwise the lead-in keeps the background already set:
								// the current color here, or the original background in the
								// discrete branch.
								if (!getProp().colorSchemeIsDefined() && svpFirst != null) {
									firstColor = svpFirst.getColor();

									if (graphics == null || graphics.isDisposed())
										return;

									graphics.setBackground(firstColor);

								}

							}
						}
					}



					// With no previous state property, the lead-in counts as visible.
					boolean visibleFirst = true;

					if (svpFirst != null)
						visibleFirst = svpFirst.getVisible();

					if (!discrete) {

						if (graphics == null || graphics.isDisposed())
							return;

						int a = graphics.getAlpha();

						if (firstRecord && prevRecordIndex != -1 && visibleFirst) {

							// Spans wider than 3 px get an outline at alpha-100 and a fill one
							// pixel narrower. Narrower spans are filled and only their bottom edge
							// is outlined.
							if (widthStart - 1 > 2) {
								if (svpFirst != null && svpFirst.getErrorCondition()) {
									drawError(graphics, firstx1, yp1, widthStart + firstx1, yp1 + height, svpFirst);
								}
								else {
									if (graphics == null || graphics.isDisposed())
										return;

									if (getProp().getBorder()) {
										graphics.setAlpha(a - 100);
										graphics.drawRectangle(firstx1, yp1, widthStart - 1, height);

										graphics.setAlpha(a);
										graphics.fillRectangle(firstx1, yp1, widthStart - 1, height);
									}
									else {
										graphics.fillRectangle(firstx1, yp1, widthStart, height);
									}
								}

								// The transition tick marks the right end and reaches 2 px below
								// the bar. It is left out when the span ends on the right clip
								// bound.
								if (getProp().getTransition() && x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(firstx1 + widthStart - 1, yp1, firstx1 + widthStart - 1, yp1 + height + 2);
								}

							}
							else {
								if (svpFirst != null && svpFirst.getErrorCondition()) {
									drawError(graphics, firstx1, yp1, widthStart + firstx1, yp1 + height, svpFirst);
								}
								else {
									graphics.fillRectangle(firstx1, yp1, widthStart, height);

									if (getProp().getBorder()) {
										if (graphics == null || graphics.isDisposed())
											return;

										graphics.setAlpha(a - 100);
										graphics.drawLine(firstx1, yp1 + height, firstx1 + widthStart - 1, yp1 + height);
										graphics.setAlpha(a);
									}
								}

								if (getProp().getTransition() && x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(firstx1 + widthStart - 1, yp1, firstx1 + widthStart - 1, yp1 + height + 2);
								}
							}

							// The lead-in's tooltip covers firstx1..x1 and spans from the previous
							// record to this one.
							TooltipInfo startT = new TooltipInfo();
							startT.setX1(firstx1);
							startT.x2 = x1;
							startT.setRecordIndex(prevRecordIndex);
							startT.setEndRecordIndex(recordIndex);
							startT.field = channelFieldName;
							startT.y = ypBase + yp1;

							try {
								tooltipInfos.add(startT);
							}
							catch(Exception ex) {}

						}

						// A record with no state property is treated as visible.
						if ((svp != null && svp.getVisible()) || svp == null) {
							graphics.setBackground(color);

							if (width - 1 > 2) {
								if (svp != null && svp.getErrorCondition()) {
									drawError(graphics, x1, yp1, width + x1, yp1 + height, svp);

								}
								else {
									if (graphics == null || graphics.isDisposed())
										return;

									if (getProp().getBorder()) {
										graphics.setAlpha(a - 100);
										graphics.drawRectangle(x1, yp1, width - 1, height);

										graphics.setAlpha(a);
										graphics.fillRectangle(x1, yp1, width - 1, height);
									}
									else {
										graphics.fillRectangle(x1, yp1, width, height);
									}
								}

								if (getProp().getTransition()
										&& x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(x1 + width - 1, yp1, x1 + width - 1, yp1 + height + 2);
								}
							}
							else {
								if (svp != null && svp.getErrorCondition()) {
									drawError(graphics, x1, yp1, width + x1, yp1 + height, svp);
								}
								else {
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.fillRectangle(x1, yp1, width, height);

									if (getProp().getBorder()) {
										graphics.setAlpha(a - 100);
										graphics.drawLine(x1, yp1 + height, x1 + width - 1, yp1 + height);
										graphics.setAlpha(a);
									}
								}

								if (getProp().getTransition() && x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(x1 + width - 1, yp1, x1 + width - 1, yp1 + height + 2);
								}
							}

						}

					}
					else {

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.setLineStyle(SWT.LINE_SOLID);
						graphics.setForeground(ColorConstants.lightGray);

						if (firstRecord && prevRecordIndex != -1 && visibleFirst) {
							if (graphics == null || graphics.isDisposed())
								return;

							graphics.setBackground(firstColor);

							int ypFirst = -1;

							if (svpFirst != null) {
								// Each discrete state has its own row. Example: minor step 10,
								// fieldSpacing 4, state index 2 gives (10+4)*3 = 42. It stays -1
								// when the previous state is unknown.
								int svpIndex = getProp().findEventValuePropIndex(stateCat, svpFirst, 1);

								ypFirst = (getStateStepMinorSize() + fieldSpacing) * (svpIndex + 1);
							}

							// The vertical connector at x1 joins the previous state's row to the
							// current one. It is drawn only when both rows are non-negative and
							// differ.
							if (ypBase + ypFirst >= 0 && ypBase + yp1 >= 0 && ypFirst != yp1) {
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawLine(x1, ypBase + ypFirst, x1, ypBase + yp1);	
							}
							if (svpFirst != null && svpFirst.getErrorCondition()) {
								drawError(graphics, firstx1, ypBase + ypFirst, widthStart + firstx1, ypBase + ypFirst + height, svpFirst);
							}
							else {
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.fillRectangle(firstx1, ypBase + ypFirst, widthStart, height);
							}

							if (getProp().getTransition() && x2 != right)
							{
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawLine(firstx1 + widthStart - 1, ypBase + ypFirst, firstx1 + widthStart - 1, ypBase + ypFirst + height + 2);
							}

							TooltipInfo startT = new TooltipInfo();
							startT.setX1(firstx1);
							startT.x2 = x1;
							startT.setRecordIndex(prevRecordIndex);
							startT.setEndRecordIndex(recordIndex);
							startT.field = channelFieldName;
							startT.y = ypBase + ypFirst;

							try {
								tooltipInfos.add(startT);
							}
							catch(Exception ex) {}


						}

						if ((svp != null && svp.getVisible()) || svp == null) {
							if (graphics == null || graphics.isDisposed())
								return;

							graphics.setBackground(color);

							// The connector at x2 needs both rows positive and different. When
							// channel transitions are off, the method returns here, so this
							// record's fill, tooltip and the drawPartial call are skipped.
							if (ypBase + yp1 >= 0 && ypBase + yp2 >= 0 && yp1 != yp2 && yp1 > 0 && yp2 > 0) {
								if (graphics == null || graphics.isDisposed())
									return;

								if (!channelProperty.getTransition())
									return;

								graphics.drawLine(x2, ypBase + yp1, x2, ypBase + yp2);	
							}

							if (graphics == null || graphics.isDisposed())
								return;

							graphics.setBackground(color);
							if (svp != null && svp.getErrorCondition()) {
								drawError(graphics, x1, ypBase + yp1, width + x1, ypBase + yp1 + height, svp);
							}
							else {

								if (graphics == null || graphics.isDisposed())
									return;

								graphics.fillRectangle(x1, ypBase + yp1, width, height);
							}

							if (getProp().getTransition() && x2 != right)
							{
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawLine(x1 + width - 1, ypBase + yp1, x1 + width - 1, ypBase + yp1 + height + 2);
							}
						}
					}	

					if (graphics == null || graphics.isDisposed())
						return;

					// The saved GC colors are restored before the item's tooltip is registered.
					graphics.setBackground(bgColor);
					graphics.setForeground(fgColor);

					try {
						tooltipInfos.add(t);
					}
					catch(Exception ex) {}	

				}
			}
			else if (type == ChannelProperty.PresentationOptions.Icon.ordinal() && svp != null && visible) {

				String icon = svp.getIcon();

				Image image =
						DvtUIPlugin.getDefault().getImageRegistry().get(icon);

				// An icon missing from the plugin image registry draws nothing and adds no
				// tooltip.
				if (image == null)
					return;

				org.eclipse.swt.graphics.Rectangle bounds = image.getBounds();

				int iconWidth = bounds.width;
				int iconHeight = bounds.height;

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1 - iconWidth/2);
				tx2 = t.x2 = x1 + iconWidth/2;    

				t.setRecordIndex(recordIndex);
				t.field = channelFieldName;
				t.y = ypBase + yp1;

				if (graphics == null || graphics.isDisposed())
					return;

				// The image is centred on the unclipped xp1 and moved down by fieldSpacing. Its
				// tooltip is centred on the clipped x1.
				graphics.drawImage(image, xp1 - iconWidth/2, ypBase + yp1 - iconHeight/2 + fieldSpacing);

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}

			}
			else if (type == ChannelProperty.PresentationOptions.Shape.ordinal() && svp != null) {
				if (color == null)
					return;				

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1 - 5);
				tx2 = t.x2 = x1 + 5;    

				t.setRecordIndex(recordIndex);
				t.y = ypBase + yp1;
				t.field = channelFieldName;

				if (graphics == null || graphics.isDisposed())
					return;

				Color oldbg = graphics.getBackground();

				graphics.setBackground(color);

				String alphabet = null;

				// For the "Alphabet" shape, the lower-cased first character of the Y field value
				// is passed to drawShape. The value comes from record when given, otherwise from
				// the data provider.
				if (svp.getShape().equals("Alphabet")) {
					int fIndex = getProp().getYFieldIndex();

					Object p = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);

					Object o = dataProvider.convertToLongOrString(p);

					String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

					alphabet = str.substring(0, 1).toLowerCase();
				}

				drawShape(graphics, svp.getShape(), xp1, ypBase + yp1, visible, alphabet);

				if (graphics == null || graphics.isDisposed())
					return;

				graphics.setBackground(oldbg);				

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}

			}
			else if (type == ChannelProperty.PresentationOptions.Message.ordinal() && visible) {

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1 - 5);
				tx2 = t.x2 = x1 + 5;    

				t.setRecordIndex(recordIndex);
				t.setEndRecordIndex(endRecordIndex);
				t.field = channelFieldName;
				t.y = ypBase + yp1;

				// With a border, the "M" sits on a rounded badge as tall as the font. The badge
				// uses swapped foreground and background at alpha 200, and both colors are
				// restored afterwards.
				if (getProp().getBorder()) {

					if (graphics == null || graphics.isDisposed())
						return;

					height = graphics.getFontMetrics().getHeight();

					Color oldbg = graphics.getBackground();
					Color oldfg = graphics.getForeground();
					graphics.setForeground(oldbg);
					graphics.setBackground(oldfg);

					int alpha = graphics.getAlpha();
					graphics.setAlpha(200);
					graphics.fillRoundRectangle(xp1 - 6, ypBase + yp1 - 1, height, height, 4, 4);
					graphics.setAlpha(alpha);

					graphics.drawString("M", xp1 - 4, ypBase + yp1 - 1, true);

					graphics.setForeground(oldfg);
					graphics.setBackground(oldbg);

				}
				else {
					if (graphics == null || graphics.isDisposed())
						return;

					graphics.drawString("M", xp1 - 4, ypBase + yp1 - 1, true);
				}

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}
			}
			else if (type == ChannelProperty.PresentationOptions.Waveform.ordinal() && visible) {

				// Waveforms use a 10 px band starting one pixel higher. A positive value draws the
				// top line and any other value the bottom line. The rising or falling edge at x1
				// is drawn only when yp2 differs from yp1.
				height = height + 3;
				yp1--;

				setSmallFont(graphics);

				int fIndex = channelProperty.getChannelFieldIndex(getProp());

				Object q = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);

				if (q != null ) {
					Object o = dataProvider.convertToLongOrString(q);
					if (interpretWaveformValue(o) > 0.0) {
						if (graphics == null || graphics.isDisposed())
							return;

						if (yp2 != yp1)
							graphics.drawLine(x1, yp1, x1, yp1 + height);

						graphics.drawLine(x1, yp1, x1 + width, yp1);
					}
					else {
						if (graphics == null || graphics.isDisposed())
							return;

						if (yp2 != yp1)
							graphics.drawLine(x1, yp1, x1, yp1 + height);
						graphics.drawLine(x1, yp1+height, x1+width, yp1+height);
					}
				}

				// The tooltip is added even when the field value is null and nothing was drawn.
				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1);
				t.x2 = x2;    
				tx2 = x2;

				t.setRecordIndex(recordIndex);
				t.setEndRecordIndex(endRecordIndex);
				t.field = channelFieldName;
				t.y = ypBase + yp1;

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}

				setRegularFont(graphics);
			}
			else if (type == ChannelProperty.PresentationOptions.Value.ordinal() && visible && !discrete) {

				boolean drawn = false;				

				HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos = ((IDataDecorator) getInput()).getMinMaxInfos();

				// Spans narrower than 10 px with min/max info draw a bar in a doubled 14 px band.
				// Example: value 50, max 200 gives 3.5, cut to 3 px, rising from ypBase+yp1+9.
				if (width < 10 && minMaxInfos.containsKey(channelProperty.getFieldName())) {				

					if (data == null) {
						int fIndex = channelProperty.getChannelFieldIndex(getProp());

						data = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);	
					}

					if (data != null) {

						height = 2 * height;

						IDataDecorator.MinMaxInfo minMaxInfo = minMaxInfos.get(channelProperty.getFieldName());

						if (data instanceof Long) {
							Long l = (Long) data;
							double percentage = ((double) l)/minMaxInfo.max * (double)height;
							graphics.drawLine(xp1, ypBase + yp1 + height - 5, xp1, ypBase + yp1 + height - (int) percentage - 5);
							drawn = true;
						}
						else {
							// A value that does not parse as a number leaves drawn false, so the
							// polygon form below is used instead.
							try {
								double percentage = Double.valueOf(data.toString())/minMaxInfo.max * (double)height;
								graphics.drawLine(xp1, ypBase + yp1 + height - 5, xp1, ypBase + yp1 + height - (int) percentage - 5);
								drawn = true;
							}
							catch(Exception ex) {

							}
						}

						// Restores the 7 px height for the annotation placement below.
						height = height / 2;

					}

					if (drawn) {
						TooltipInfo t = new TooltipInfo();
						tx1 = t.setX1(x1 - 5);
						tx2 = t.x2 = x1 + 5;    

						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;
						t.y = ypBase + yp1;

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}
					}

				}

				if (!drawn) {

					// The polygon forms use a 10 px band, with height_2=5 and height_4=2.
					height = height + 3;
					yp1--;

					setSmallFont(graphics);

					if (firstRecord) {
						int firstx1 = Math.min(ca.x-1, right);

						int prevRecordIndex = getDataProvider().findPreviousRecord((IDataDecorator) input, channelProperty.getFieldName(), recordIndex);

						if (prevRecordIndex != -1) {

							int widthStart = x1 - firstx1;

							int height_2 = height/2;
							int height_4 = height/4;

							if (widthStart > 1) {

								// The lead-in is a pentagon pointing right at x1. The previous
								// value is written in it only when wider than 7 px and the
								// estimated text fits.
								PointList p = new PointList();
								p.addPoint(firstx1, yp1);
								p.addPoint(firstx1 + widthStart - height_4, yp1);
								p.addPoint(firstx1 + widthStart, yp1 + height_2);
								p.addPoint(firstx1 + widthStart - height_4, yp1 + height);
								p.addPoint(firstx1, yp1 + height);

								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawPolygon(p.toIntArray());
							}

							if (widthStart > 7) {

								int fIndex = channelProperty.getChannelFieldIndex(getProp());

								Object q = dataProvider.getDataField(input, prevRecordIndex, fIndex);	

								Object o = dataProvider.convertToLongOrString(q);

								if (o != null) {

									String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

									// This is a width estimate, not a measurement. Example:
									// "12345" at 3 px per character gives 15 px.
									int strWidth = averageCharWidth * str.length();

									if (strWidth <  width - height_4) {

										if (graphics == null || graphics.isDisposed())
											return;

										graphics.drawString(str, firstx1 + (widthStart - strWidth)/2, yp1, true);

									}
								}
							}

						}
					}

					// last record: the right end is open at the clip edge
					if (!firstRecord && lastRecord && width > 1) {

						int height_2 = height/2;
						int height_4 = height/4;

						// The left end is pointed. The right end is flat, since the value
						// continues past the clip bound.
						PointList p = new PointList();
						p.addPoint(x1, yp1 + height_2);
						p.addPoint(x1 + height_4, yp1);
						p.addPoint(x1 + width, yp1);
						p.addPoint(x1 + width, yp1 + height);
						p.addPoint(x1 + height_4, yp1 + height);

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.drawPolygon(p.toIntArray());

						if (width > 7) {

							int fIndex = channelProperty.getChannelFieldIndex(getProp());

							Object q = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);	

							Object o = dataProvider.convertToLongOrString(q);

							if (o != null) {

								String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

								int strWidth = averageCharWidth * str.length();

								if (strWidth <  width - height_4) {

									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawString(str, x1 + (width - strWidth)/2, yp1, true);
								}
							}
						}						

						TooltipInfo t = new TooltipInfo();
						t.x1 = x1;
						tx1 = x1;
						t.x2 = x2;
						tx2 = x2;
						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;
						t.y = ypBase + yp1;

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}							
					}		
					else if (width > 1) {
						int height_2 = height/2;
						int height_4 = height/4;

						// A hexagon pointed at both ends marks a value that starts and ends on
						// screen.
						PointList p = new PointList();
						p.addPoint(x1, yp1 + height_2);
						p.addPoint(x1 + height_4, yp1);
						p.addPoint(x1 + width - height_4, yp1);
						p.addPoint(x1 + width, yp1 + height_2);
						p.addPoint(x1 + width - height_4, yp1 + height);
						p.addPoint(x1 + height_4, yp1 + height);

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.drawPolygon(p.toIntArray());

						if (width > 7) {

							int fIndex = channelProperty.getChannelFieldIndex(getProp());

							Object q = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);	

							Object o = dataProvider.convertToLongOrString(q);

							if (o != null) {

								String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

								int strWidth = averageCharWidth * str.length();

								if (strWidth <  width - height_4) {
									
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawString(str, x1 + (width - strWidth)/2, yp1, true);
								}
							}
						}

						TooltipInfo t = new TooltipInfo();
						t.x1 = x1;
						tx1 = x1;
						t.x2 = x2;
						tx2 = x2;
						t.y = ypBase + yp1;
						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}
					}
					else
					{
						// Spans of 1 px or less draw only a "|" mark with a tooltip 5 px either
						// side of x1.
						TooltipInfo t = new TooltipInfo();
						tx1 = t.setX1(x1 - 5);
						tx2 = t.x2 = x1 + 5;  
						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;

						graphics.drawString("|", x1, ypBase + yp1, true);

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}
					}				

					setRegularFont(graphics);
				}

			} 

			if (visible && dataProvider != null) {
				int fieldIndex = -1;
				int start_text_x = x1;
				// The text goes below the item, using the height the branch last set: 7 px, 10 px
				// for polygons and waveforms, or the font height for a bordered message.
				int start_text_y = ypBase + yp1 + height;

				// A channel annotation other than its default takes precedence over the graph's
				// label field. Neither is drawn while both are at their defaults.
				if (!channelProperty.getAnnotation().equals(channelProperty.getAnnotationDefault())) {
					fieldIndex = dataProvider.getFieldIndex2(input, channelProperty.getAnnotation());
				}
				else if (!getProp().getLabelFieldName().equals(getProp().getLabelFieldNameDefault())) {
					fieldIndex = dataProvider.getFieldIndex2(input, getProp().getLabelFieldName());
				}

				if (fieldIndex >= 0) {
					Object q = record != null && fieldIndex >= 0 ? record[fieldIndex] : dataProvider.getDataField(input, recordIndex, fieldIndex);

					Object o = dataProvider.convertToLongOrString(q);

					if (o != null) {
						setSmallFont(graphics);

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.drawString(o instanceof Long ? String.valueOf((Long) o) : o.toString(), start_text_x, start_text_y, true);

						setRegularFont(graphics);
					}
				}

				// At most one extra tooltip is added, showing a named field over the same span.
				// The channel setting takes precedence over the graph setting.
				if (!channelProperty.getTooltip().equals(channelProperty.getTooltipDefault())) {
					TooltipInfo tooltip = new TooltipInfo();
					tooltip.setX1(tx1);
					tooltip.x2 = tx2;
					tooltip.setRecordIndex(recordIndex);
					tooltip.field = channelProperty.getTooltip();
					tooltip.showFieldName = true;
					tooltip.y = ypBase + yp1;

					try {
						tooltipInfos.add(tooltip);
					}
					catch(Exception ex) {}
				}
				else if (!getProp().getTooltip().equals(getProp().getTooltipDefault())) {
					TooltipInfo tooltip = new TooltipInfo();
					tooltip.setX1(tx1);
					tooltip.x2 = tx2;
					tooltip.setRecordIndex(recordIndex);
					tooltip.field = getProp().getTooltip();
					tooltip.showFieldName = true;
					tooltip.y = yp1 + ypBase;

					try {
						tooltipInfos.add(tooltip);
					}
					catch(Exception ex) {}
				}
			}		

			// This runs after every call that reaches the end, including calls that drew nothing.
			// It does not run after an early return.
			if (drawingJob != null) {
				drawingJob.drawPartial();
			}

		}



	}
}
