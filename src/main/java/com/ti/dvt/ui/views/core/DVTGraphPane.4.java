package com.ti.dvt.ui.views.core;
import java.util.ArrayList;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public class DVTGraphPane extends GraphPane {

	DVTGraphAssistant assistant = new DVTGraphAssistant(this);

	/**
	 * DataFigure is the "canvas" or surface onto which the data
	 * formatted for the specified presentation by the related
	 * EventPresentationProperty or ChannelProperty is drawn during
	 * view rendering.
	 */
	protected class DataFigure extends GraphPane.DataFigure
	{

		/**
		 * Returns the state property whose label equals p.toString(), or null when cprop is null,
		 * the presentation is Message, Value or Waveform, or no label matches.
		 */
		EventPresentationProperty autoDetectState(DVTGraphProperty prop,
				String stateCategory, Object p, ChannelProperty cprop,
				int thisPresentation ) {
		
			EventPresentationProperty oprop = null;

			if (cprop == null)
				return oprop;

			// see if "auto-detect state" should be bypassed based on the
			// presentation (e.g. Event state detection only)
			if (thisPresentation != ChannelProperty.PresentationOptions.Message.ordinal()  &&
			    thisPresentation != ChannelProperty.PresentationOptions.Value.ordinal()    &&
			    thisPresentation != ChannelProperty.PresentationOptions.Waveform.ordinal() ) {

				// With state detection on, the field name becomes the category and the value is
				// added through the assistant rather than looked up.
				if (prop.getStateDetect()) {
					stateCategory = cprop.getFieldName() ;
					cprop.setStateCategoryName(stateCategory) ;
					oprop = assistant.addStateValue(prop, stateCategory, p);
				} else if (cprop.getStateCategoryName().equals(
						cprop.getStateCategoryNameDefault())) {
		
					// Lookup only runs while the category name is still the default; the field
					// name is tried first, then " Main", then "Category_1".
					stateCategory = cprop.getFieldName() ;
		
					ArrayList<EventPresentationProperty> oprops = prop.getStateCategory(stateCategory);
		
					if (oprops != null) {
						
						cprop.setStateCategoryName(stateCategory);
						
						for (Iterator<EventPresentationProperty> iter = oprops
							.iterator(); iter.hasNext();) {
							
							EventPresentationProperty opropTmp = (EventPresentationProperty) iter
								.next();
							
							if (opropTmp.getLabel().equals(p.toString())) {
								oprop = opropTmp;
								break;
							}
						}
					} else if (prop.getStateCategoryMap().containsKey(" Main")) {
						// The key " Main" includes its leading space and must match the map key
						// exactly.
						cprop.setStateCategoryName(" Main");
						ArrayList<EventPresentationProperty> oldProps = prop
								.getStateCategory(" Main");
						for (Iterator<EventPresentationProperty> iter = oldProps.iterator(); iter
								.hasNext();) {
							EventPresentationProperty opropTmp = iter.next();
							if (opropTmp.getLabel().equals(p.toString())) {
								oprop = opropTmp;
								break;
							}
						}
					} else if (prop.getStateCategoryMap().containsKey("Category_1")) {
						cprop.setStateCategoryName("Category_1");
						ArrayList<EventPresentationProperty> oldProps = prop
								.getStateCategory("Category_1");
						for (Iterator<EventPresentationProperty> iter = oldProps.iterator(); iter
								.hasNext();) {
							EventPresentationProperty opropTmp = iter.next();
							if (opropTmp.getLabel().equals(p.toString())) {
								oprop = opropTmp;
								break;
							}
						}
					}
				}
			}

			return oprop;

		}

		private void drawError(GC graphics, int x1, int y1, int x2, int y2,
				EventPresentationProperty epp) {

			if (graphics == null || graphics.isDisposed())
				return ;

			Color oldForeground = graphics.getForeground();
			Color oldBackground = graphics.getBackground();
			// Swapping colours draws the error line in the background colour; both are restored at
			// the end.
			graphics.setForeground(oldBackground);
			graphics.setBackground(oldForeground);
	
			// Any other error style keeps the GC's current line style.
			if (epp.getErrorStyle().equals("Dash Dot"))
				graphics.setLineStyle(SWT.LINE_DASHDOT);
	
			if (epp.getErrorStyle().equals("Dot"))
				graphics.setLineStyle(SWT.LINE_DOT);
	
			// Vertical midpoint, e.g. y1=10 and y2=20 give yc=15.
			int yc = (y1 + y2) / 2;
			graphics.drawLine(x1, yc, x2, yc);
			// Reset to solid so later drawing on this GC is not dashed or dotted.
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setForeground(oldForeground);
			graphics.setBackground(oldBackground);
		}

        }
}
