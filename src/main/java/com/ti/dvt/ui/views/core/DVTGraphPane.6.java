package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public class DVTGraphPane extends GraphPane {

	protected class DataFigure extends GraphPane.DataFigure {
		
		/**
		 * Shapes are 5 pixels wide, centred on x, with y as the top edge; x=10 fills columns 8 to
		 * 12. With borders on, the current alpha is saved so outlines can be drawn at 120 and the
		 * alpha restored at the end.
		 */
		private void drawShape(GC g, String presentation, int x, int y, boolean visible, String alphabet) {
			int alpha = 0;
			if (getProp().getBorder()) {
				if (g == null || g.isDisposed()) {
					return;
				}
				alpha = g.getAlpha();
			}
			if (presentation.equals("Circle") && visible) {
				if (g == null || g.isDisposed()) {
					return;
				}
				g.fillOval(x - 2, y, 5, 5);
				if (getProp().getBorder()) {				
					if (g == null || g.isDisposed()) {
						return;
					}
					g.setAlpha(120);
					g.drawOval(x - 2, y, 5, 5);
				}
			} else if (presentation.equals("Square") && visible) {
				if (g == null || g.isDisposed()) {
					return;
				}
				g.fillRectangle(x - 2, y, 5, 5);
				if (getProp().getBorder()) {
					if (g == null || g.isDisposed()) {
						return;
					}
					g.setAlpha(120);
					g.drawRectangle(x - 2, y, 5, 5);
				}
			} else if (presentation.equals("Triangle") && visible) {
				PointList triangle = new PointList();
				triangle.addPoint(x, y);
				triangle.addPoint(x - 2, y + 5);
				triangle.addPoint(x + 2, y + 5);
				if (g == null || g.isDisposed()) {
					return;
				}				
				g.fillPolygon(triangle.toIntArray());
				if (getProp().getBorder()) {
					if (g == null || g.isDisposed()) {
						return;
					}					
					g.setAlpha(120);					
					g.drawPolygon(triangle.toIntArray());
				}
			} else if (presentation.equals("Line")) {
				if (g == null || g.isDisposed()) {
					return;
				}
				Color old = g.getForeground();
				g.setForeground(g.getBackground());
				g.setLineStyle(SWT.LINE_SOLID);
				g.setAlpha(100);
				if (g == null || g.isDisposed()) {
					return;
				}				
				if (visible) {
					g.drawLine(x - 1, y, x - 1, y + 10);
				}
				if (g == null || g.isDisposed()) {
					return;
				}				
				g.drawLine(x, 0, x, getProp().getYRange().getScrollModel().getMaximum());
				if (g == null || g.isDisposed()) {
					return;
				}				
				if (visible) {
					g.drawLine(x + 1, y, x + 1, y + 10);
				}
				g.setForeground(old);
			} else if (presentation.equals("Alphabet")) {
				setSmallFont(g);
				if (g == null || g.isDisposed()) {
					return;
				}	
				g.setAlpha(80);
				g.drawText(alphabet, x, y-1);
				// With borders on, the label is drawn again one pixel higher in the background
				// colour at the saved alpha.
				if (getProp().getBorder()) {
					if (g == null || g.isDisposed()) {
						return;
					}					
					g.setAlpha(alpha);
					Color old = g.getForeground();
					g.setForeground(g.getBackground());
					g.drawText(alphabet, x, y-2);
					g.setForeground(old);
				}
				setRegularFont(g);
			} else if (presentation.equals("Arrow") && visible) {
				PointList arrow = new PointList();
				arrow.addPoint(x + 1, y + 10);
				arrow.addPoint(x + 1, y + 5);
				arrow.addPoint(x + 2, y + 5);
				arrow.addPoint(x, y);
				arrow.addPoint(x - 2, y + 5);
				arrow.addPoint(x - 1, y + 5);
				arrow.addPoint(x - 1, y + 10);
				if (g == null || g.isDisposed()) {
					return;
				}					
				g.fillPolygon(arrow.toIntArray());
				if (getProp().getBorder()) {
					g.setAlpha(120);
					g.drawPolygon(arrow.toIntArray());
				}
			} 
			if (getProp().getBorder()) {
				if (g == null || g.isDisposed()) {
					return;
				}				
				g.setAlpha(alpha);				
			}
		}

		/**
		 * An explicit choice wins. The field is read only when auto-assign is on, the channel
		 * still has its default presentation, and a non-default type field name is set.
		 */
		private int getPresentationType(ChannelProperty channel, AbstractDataProvider provider, int record) {
			// auto assign presentation type
			if (!getProp().getAutoAssignPresentation()) {
				return channel.getPresentation();
			}
			
			if (channel.getPresentation() != channel.getPresentationDefault()) {
				return channel.getPresentation();
			}
						
			String presentationTypeFieldName = getProp().getPresentationTypeFieldName();
			if (presentationTypeFieldName.equals(getProp().getPresentationTypeFieldNameDefault())) {
				return channel.getPresentation();
			}
			
			// if presentation type was cached, return cached value
			if (channel.getCachedPresentation() != -1) {
				return channel.getCachedPresentation();
			}
			
			// A missing field leaves the presentation unchanged and uncached, so the lookup is
			// retried on every call.
			try {
				int presentationTypeFieldIndex = provider
						.getFieldIndex(input, presentationTypeFieldName);
				Object presentationType = provider.convertToLongOrString(provider
						.getDataField(input, record, presentationTypeFieldIndex));
				if (presentationType != null) {
					String autoPresentationType = channel.autoAssignedPresentation(presentationType.toString(), getProp().presentationAlias);
					channel.setPresentation(ChannelProperty.PresentationOptions.valueOf(autoPresentationType).ordinal());
				} else {
					channel.setPresentation(ChannelProperty.PresentationOptions.Message.ordinal());
				}
				channel.setCachedPresentation(channel.getPresentation());
			} catch (NoSuchFieldException ignore) {				
			}
			return channel.getPresentation();
		}
		
		private double interpretWaveformValue(Object fieldValue) {
			// interpret a field value as 1 or 0, or as a hex number
			if (fieldValue == null) {
				return 0;
			}			
			String value = fieldValue.toString();		
			try {
				// "true" gives 1. For "0x1F", Integer.valueOf throws, which skips to the hex parse
				// below and gives 31.
				if (Boolean.valueOf(value) || Integer.valueOf(value) == 1 || Double.valueOf(value) == 1)
					return 1;
				else if (!Boolean.valueOf(value) || Integer.valueOf(value) == 0 || Double.valueOf(value) == 0)
					return 0;				
			} catch (Exception ignore) {
			}
			if (value.startsWith("0x")) {
				return Long.valueOf(value.substring(2), 16);
			}
				
			return 0;			
		}
	}
}
