package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Line graph pane that draws one field's points as markers and records the y-value range per axis
 * in max and min.
 */
public class LinePane extends LineBasePane {

	/**
	 * Slot 0 is axis 1 and slot 1 is axis 2; the extreme starting values make the first drawn
	 * point replace both bounds.
	 */
	private double[] max = new double[] {-Double.MAX_VALUE, -Double.MAX_VALUE};
    private double[] min = new double[] {Double.MAX_VALUE, Double.MAX_VALUE};

	protected class DataFigure extends GraphPane.DataFigure {

		DrawingJob drawingJob = null;

		/**
		 * Draw scatter API
		 * 
		 * @param graphics - graphics context pointer
		 * @param dataProvider - data provider used
		 * @param fp - LineFieldProp for the specific field being drawn on the graph
		 * @param start - starting item index
		 * @param end - ending item index
		 * @param xfi - x-axis field index
		 * @param prop - line properties of the graph
		 * @param monitor - used to handle cancellations
		 */
		private void drawScatterPoints(GC graphics, AbstractDataProvider dataProvider, LineFieldProp fp, int start, int end, int xfi, LineProp prop, IProgressMonitor monitor) {
			if(graphics == null || graphics.isDisposed())
				return;

			graphics.setLineWidth(1);
			double xp, yp;
			int size = 2;
			String drawAs;
			 if(graphics == null || graphics.isDisposed())
					return;

			if(fp.getToggle())
				graphics.setLineWidth(2);
			else
				graphics.setLineWidth(1);

			// Pick the marker size for the drawing style
			drawAs = fp.getDrawAs().equals(fp.getDrawAsDefault())?getProp().getDrawAs():fp.getDrawAs();
			// An unrecognised style returns before any point is drawn or counted into the range.
			if (drawAs.equals("Small +"))
				size = 1;
			else if (drawAs.equals("Medium +"))
				size = 2;
			else if (drawAs.equals("Large +"))
				size = 3;
			else if (drawAs.equals("Small x"))
				size = 1;
			else if (drawAs.equals("Medium x"))
				size = 2;
			else if (drawAs.equals("Large x"))
				size = 3;
			else if (drawAs.equals("Small dot"))
				size = 1;
			else if (drawAs.equals("Medium dot"))
				size = 2;
			else if (drawAs.equals("Large dot"))
				size = 4;
			else if (drawAs.equals("Small Square"))
				size = 2;
			else if (drawAs.equals("Medium Square"))
				size = 4;
			else if (drawAs.equals("Large Square"))
				size = 6;
			else if (drawAs.equals("Small Circle"))
				size = 2;
			else if (drawAs.equals("Medium Circle"))
				size = 4;
			else if (drawAs.equals("Large Circle"))
				size = 6;
			else
				return;

			int field_index = fp.getFieldIndex();

			//set field properties
			 if(graphics == null || graphics.isDisposed())
					return;

			graphics.setForeground(fp.getForegroundColor());
			graphics.setBackground(fp.getForegroundColor());
			
			// determine channel column and channel name for dynamic recognition (-2 means no channel column)
			int channelColumnIndex = prop.getChannelColumnDetectIndex();
			boolean channelColumn = channelColumnIndex != -2;
			String channelName = null;
			if(channelColumn)
				channelName = fp.getFieldName();
			
			// Read and draw data
			for (int i = start; i < end; i++) {
				// The monitor is checked and advanced once per item, so a caller's total work
				// should be end - start.
				if (monitor.isCanceled())
					return;
				monitor.worked(1);
				if (drawingJob != null) {
					drawingJob.drawPartial();
				}

				// A point is drawn only if both its x and its y are numbers.
				xp = dataProvider.getValue(input, i, xfi);
				if (Double.isNaN(xp)) {
					continue;
				}

				yp = dataProvider.getValue(input, i, field_index);
				if (Double.isNaN(yp)) {
					continue;
				}

				if(channelColumn) {
					Object channelValue = dataProvider.getDataField(input, i, channelColumnIndex);
					// A row with no channel value is drawn for every channel.
					if(channelValue != null) {
						// if this is not our target channel, skip
						if(!channelName.equals(channelValue.toString()))
							continue;
					}
				}

				// The axis number minus one selects the range slot, so only axes 1 and 2 are valid
				// here; any other value would index outside max and min.
				Integer axis = Integer.valueOf(fp.getAxes())-1;

				// The range is kept in data units, before pixel conversion, and only for points
				// that pass the NaN and channel filters.
				if (yp > max[axis])
				    max[axis] = yp;
				if (yp < min[axis])
				    min[axis] = yp;

				xp = xValPixelHelper.valueToPixel(xp);
				yp = yValPixelHelper.valueToPixel(yp);

				// Set point to proper color
				 if(graphics == null || graphics.isDisposed())
						return;

				// Taken before any scheme colour is applied, so the annotation text below is drawn
				// in the colour in effect beforehand.
				Color fg = graphics.getForeground();				
				Color schemeColor = null;

				// color scheme handling: find the field and value for this point and, if
				// it exists, find the color for the value
				int schemeFieldIndex = fp.getSchemeFieldIndex();
				if (schemeFieldIndex >= 0) { // -1 means field not set
					String fieldValue = dataProvider.getLabel(input, i, schemeFieldIndex);
					// With no colour scheme defined, the point keeps the field's colour.
					schemeColor = prop.colorSchemeIsDefined()
							? new Color(null, prop.getColor(fieldValue))
							: null;
				}

				if(schemeColor != null) {
					if(graphics == null || graphics.isDisposed())
						return;
					graphics.setBackground(schemeColor);
					graphics.setForeground(schemeColor);
				}

				if (drawAs.equals("Small +") || drawAs.equals("Medium +") || drawAs.equals("Large +")) {
					if(graphics == null || graphics.isDisposed())
						return;

					// Each arm reaches size pixels either side of the centre; Large + (size 3)
					// gives two crossing 7-pixel lines.
					graphics.drawLine((int)xp-size, (int)yp, (int)xp+size, (int)yp);
					graphics.drawLine((int)xp, (int)yp-size, (int)xp, (int)yp+size);
				}
				else if (drawAs.equals("Small x") || drawAs.equals("Medium x") || drawAs.equals("Large x")) {
					if(graphics == null || graphics.isDisposed())
						return;

					graphics.drawLine((int)xp-size, (int)yp-size, (int)xp+size, (int)yp+size);
					graphics.drawLine((int)xp-size, (int)yp+size, (int)xp+size, (int)yp-size);
				}
				else if (drawAs.equals("Small Square") || drawAs.equals("Medium Square") || drawAs.equals("Large Square")) {
					if(graphics == null || graphics.isDisposed())
						return;
					// The square is centred by halving size; Large Square at x = 100 starts at 97.
					graphics.fillRectangle((int)xp-(size/2), (int)yp-(size/2), size, size);
					graphics.setForeground(ColorConstants.darkGray);
					if(graphics == null || graphics.isDisposed())
						return;
					graphics.drawRectangle((int)xp-(size/2), (int)yp-(size/2), size, size);
				}
				else if (drawAs.equals("Small Circle") || drawAs.equals("Medium Circle") || drawAs.equals("Large Circle")  ) {
					if(graphics == null || graphics.isDisposed())
						return;
					graphics.drawPoint((int)xp, (int)yp);
					graphics.fillOval((int)xp-(size/2), (int)yp-(size/2), size, size);
				}
				else { // dots
					if(graphics == null || graphics.isDisposed())
						return;

					// A size-1 dot is a single pixel; larger dots are outlined ovals.
					if(size==1)
						graphics.drawPoint((int)xp, (int)yp);
					else
						graphics.drawOval((int)xp-(size/2), (int)yp-(size/2), size, size);
				}

				int annotationIndex = fp.getAnnotationFieldIndex();
				if (annotationIndex >= 0) {
					if(graphics == null || graphics.isDisposed())
						return;

					graphics.setForeground(fg);
					String annotateText = dataProvider.getLabel(input, i, annotationIndex);
					if (annotateText != null) {
						if(graphics == null || graphics.isDisposed())
							return;

						// The label starts just below the marker, at y + 1 + size/2.
						graphics.drawString(annotateText, (int)xp, (int)yp + 1 + (size/2));
					}	
				}				 
			}
		}

		/**
		 * 1-bit image where black (index 0) is transparent and white forms a plus through the
		 * centre; width 5 puts the vertical bar at x = 2.
		 */
		ImageData createPlusImage(int width, int height) {
			int whiteIndex = 1;
			RGB[] rgbs = new RGB[] { new RGB(0, 0, 0), new RGB(0xFF, 0xFF, 0xFF)
			};
			PaletteData palette = new PaletteData(rgbs);
			ImageData data = new ImageData(width, height, 1, palette);
			int centerX = width / 2;
			int centerY = height / 2;
			// X-axis
			for (int i = 0; i < width; i++) {
				data.setPixel(i, centerY, whiteIndex);
			}
			// Y-axis
			for (int i = 0; i < height; i++) {
				data.setPixel(centerX, i, whiteIndex);
			}
			data.transparentPixel = data.palette.getPixel(new RGB(0, 0, 0));
			return data;
		}

		/**
		 * Both diagonals are set; with size 5 they run (0,0)-(4,4) and (0,4)-(4,0) and share the
		 * centre pixel.
		 */
		ImageData createCrossImage(int size) {
			int whiteIndex = 1;
			RGB[] rgbs = new RGB[] { new RGB(0, 0, 0), new RGB(0xFF, 0xFF, 0xFF)
			};
			PaletteData palette = new PaletteData(rgbs);
			ImageData data = new ImageData(size, size, 1, palette);
			// both diagonals
			for (int i = 0; i < size; i++) {
				data.setPixel(i, i, whiteIndex);
				data.setPixel(i, size - i - 1, whiteIndex);
			}

			data.transparentPixel = data.palette.getPixel(new RGB(0, 0, 0));
			return data;
		}
	}

}
