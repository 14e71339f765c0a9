package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.draw2d.Figure;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class LinePane extends LineBasePane {
	boolean autoRangeValid = true;
	double lastDataReceivedTime = 0;


	Figure colorCodes;

	boolean drawFromScratch = true;

	/**
	 * data listener is the event center of the graph. It triggers draw.
	 */
	private class DataListener extends PaneDataListener {

		DataListener(IPane p) {
			super(p);
		}

		boolean processingUpdate = false;

		@Override
		protected void doUpdate() {
			// Guards against re-entry while the base update runs. 95 has bits 1 and 2 set, so both
			// the X and Y range passes run afterwards.
			if (processingUpdate)
				return;
			processingUpdate = true;
			super.doUpdate();
			processingUpdate = false;
			refresh(95);
		}

		@Override
		public void onNewFormat(IDataProvider.IFormat fmt) {
			refresh(-1);
		}

		@Override
		public void onUpdate(Object ref, int iRecord, int hint) {
			// Hint 4 only refreshes the status bar. Hints 1 and 3 and whole-set updates (iRecord <
			// 0) fall through to the canUpdate and drawFromScratch checks. Hint 2 records the
			// arrival time and may redraw at once, skipping those checks. Any other hint is
			// ignored.
			if (hint == 4) {
				refreshStatusBarAsync();
				return;
			} else if (iRecord < 0) { // the whole data set
			} else if (hint == 3) {
			} else if (hint == 2) {
				lastDataReceivedTime = System.currentTimeMillis();
				if(getProp().isRefreshOnUpdate()){
					doUpdate();
					return;
				}
			} else if (hint == 1) {
			} else {
				return;
			}

			if (!canUpdate())
				return;
			if (!drawFromScratch) {
				return;
			}
			doUpdate();
		}

		@Override
		public void onDiscontinuity() {
			if (endRefreshListener != null) {
				PaneView paneview = (PaneView) getViewPart();
				// A pending end-refresh is counted only when this pane is shown in a visible view.
				// Otherwise the end is signalled at once and the counter is lowered, never below
				// zero.
				if (paneview.getPane() == getPane() && paneview.isPartVisible()) {
					endrefresh_pending++;
					doUpdate();
				} else {
					endRefreshListener.onEndRefresh();
					if (endrefresh_pending > 0)
						endrefresh_pending--;
				}
			}
		}

		@Override
		public void onReset() {
			  // These sentinels mean "no data yet". updateAutoRange skips an axis while its min or
			  // max still holds one.
			  max[0] = -Double.MAX_VALUE;
			  max[1] = -Double.MAX_VALUE;
			  min[0] = Double.MAX_VALUE;
			  min[1] = Double.MAX_VALUE;

				MarkerContributor mc = (MarkerContributor) getMarkerService().getMarkerContributor("measureMark");
				if(mc != null)
					mc.resetMarkers();

				// preserve the manually selected channels.
				ArrayList<ChannelProp> manual = new ArrayList<ChannelProp>();
				// The channel list is copied on the calling thread. The UI runnable then keeps
				// only the channels that were not auto-discovered.
				for(ChannelProp channelProperty:getProp().getChannelProps()){
					if(channelProperty.autoDiscovered)
						continue;
					manual.add(channelProperty);
				}

				Display.getDefault().asyncExec(new Runnable(){

					@Override
					public void run() {
						if (legendFigure != null && colorCodes != null && colorCodes.getChildren() != null) {
							colorCodes.removeAll();
							colorCodes.repaint();
							legendFigure.doUpdate();
							legendFigure.repaint();
						}

						if (getProp() == null)
							return;

						Range yRange = getProp().getAxesProps().get(0).getYAxis().getRange();
						if (yRange instanceof AutoRange && ((AutoRange)yRange).getAuto()){
							AutoRange r = (AutoRange)yRange;
							r.setStart(0);
							r.setEnd(100);
						}
						getProp().setChannelProps(manual);
					}});

		}

	}


	@Override
	protected void registerInputListener() {
		if (dataListener == null) {
			dataListener = new DataListener(this);
		}

		((IDataDecorator) input).setProperties(getProperties());
		getDataProvider().registerListener(input, dataListener);
	}



	@Override
	protected void refresh(int hint) {
		// -1 marks a format change. The field indexes are rebuilt and every hint bit is set.
		if (hint == -1) {
			getProp().updateFieldIndex();
			hint = 127;
		}

		int hintMask = hint;

		// Each pass below clears its bit once handled. Bit 0x20 is added when a Y auto-range must
		// be recomputed.
		refreshPending = hintMask;

		IWorkbench wbench = PlatformUI.getWorkbench();
		final Display display = wbench.getDisplay();
		if (display == null)
			return;
		if (display != null && !display.isDisposed()) {
			UIRunnable uiRunnable = new UIRunnable(getControl()) {
				@Override
				protected void doRun() {
					getGraphAssistant().refreshAutoDiscovered();
					LineProp prop = getProp();
					if ((hintMask & 1) != 0) {
						// auto X-range while time changes;
						ArrayList<AxesProp> apList = prop.getAxesProps();
						for (int i = 0; i < apList.size(); i++) {
							TimeSeqRange r = (TimeSeqRange) apList.get(i)
									.getXAxis().getRange();
							// The scroll position is saved before invalidate, so that scroll lock
							// can restore it after validate.
							double current = r.getCurrent();
							r.invalidate();
							refreshPending &= ~1;

							try {
								HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos = ((IDataDecorator) getInput())
										.getMinMaxInfos();
								if (minMaxInfos != null
										&& minMaxInfos.containsKey(prop
												.getXFieldName())) {
									// endDefault only grows here, never shrinks. If getMinMaxInfos
									// fails, the range is validated without it.
									r.endDefault = Math
											.max(r.endDefault,
													minMaxInfos.get(prop
															.getXFieldName()).max);
								}
							} catch (Exception e) {
							}

							r.validate();

							if (properties.getScrollLock()) {
								r.setCurrent(current, true);
							}
						}
					}

					if ((hintMask & 2) != 0) {
						refreshPending &= ~2;
						// auto Y-range
						ArrayList<AxesProp> apList = prop.getAxesProps();
						for (int i = 0; i < apList.size(); i++) {
							AutoRange r = (AutoRange) apList.get(i).getYAxis()
									.getRange();
							// One auto axis is enough to mark the whole auto-range invalid.
							if (r.getAuto()) {
								autoRangeValid = false;
								refreshPending |= 0x20;
								break;
							}
						}

					}

					repaintPart(hintMask);
					refreshStatusBar();
				}
			};
			display.asyncExec(uiRunnable);
		}

	}

	@Override
	protected boolean isSynchronousRefresh() {
		LineProp prop = getProp();
		if (prop == null)
			return false;
		return prop.isSynchronousRefresh();
	}

	boolean resetScaleNeeded = false;

	public void resetScale() {
		// Calls made while a reset is pending are merged into one. The reset runs 500 ms later on
		// the UI thread. 10 includes bit 2, so the Y pass runs.
		if (resetScaleNeeded)
			return;
		resetScaleNeeded = true;
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				Display.getDefault().timerExec(500, new Runnable() {

					@Override
					public void run() {
						resetScaleNeeded = false;
						autoRangeValid = false;
						updateAutoRange(getDataProvider(), true);
						refresh(10);

					}
				});
			}
		});

	}

	boolean autoYRangeIncludeInvisibleChannels = false;

	public void setAutoYRangeIncludeInvisibleChannels(boolean isInclude){
		this.autoYRangeIncludeInvisibleChannels = isInclude;
	}

	public boolean getAutoYRangeIncludeInvisibleChannels(){
		return autoYRangeIncludeInvisibleChannels;
	}

	void updateAutoRange(AbstractDataProvider dataProvider, boolean alignCurExtent) {
		/*
		 * Check if previous min/max have changed, in which case
		 * autorange is invalid.
		 */
		if (min[0] != Double.MAX_VALUE
				&& max[0] != -Double.MAX_VALUE
				&& (min[0] != prevMin[0] || max[0] != prevMax[0]
				))autoRangeValid = false;

		if (min[1] != Double.MAX_VALUE
				&& max[1] != -Double.MAX_VALUE
				&& (min[1] != prevMin[1] || max[1] != prevMax[1]
				))autoRangeValid = false;

		if (autoRangeValid)
			return;

		// The early returns leave autoRangeValid false, so the next call tries again.
		if (getInput() == null)
			return;

		HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos=null;

		try {
			minMaxInfos = ((IDataDecorator) getInput())
					.getMinMaxInfos();
		} catch (Exception e) {
			return;
		}
		if ((minMaxInfos == null) || (minMaxInfos.size() == 0))
			return;

 		double max0 = -Double.MAX_VALUE, min0=Double.MAX_VALUE;
			if (getProp().getYFieldName() != null &&
				minMaxInfos.containsKey(getProp().getYFieldName()))
			{
				max0 = minMaxInfos.get(getProp().getYFieldName()).max;
				min0 = minMaxInfos.get(getProp().getYFieldName()).min;
			}


		ArrayList<ChannelProp> fieldProps = getProp().getChannelProps();
		for (ChannelProp channelProp : fieldProps) {
			// Hidden channels count only when autoYRangeIncludeInvisibleChannels is set.
			if (channelProp.getVisible() || getAutoYRangeIncludeInvisibleChannels()) {
				if (!minMaxInfos.containsKey(channelProp.getFieldName()))
					continue;
				max0 = Math.max(max0, minMaxInfos.get(channelProp.getFieldName()).max);
				min0 = Math.min(min0, minMaxInfos.get(channelProp.getFieldName()).min);
			}
		}

			// max only grows. When it grows, 10% headroom is added over the data span: min 0, max
			// 50 and a previous max of 40 give 55. min is always replaced. Both axes get the same
			// values.
			if (max0 <= max[0])//do not resize if unnecessary
				max0=max[0];
			else
				max0 = (max0 - min0)*1.1 + min0;

			max[0] =max0;
			max[1] =max0;
			min[0] =min0;
			min[1] =min0;


		// compute the Y-axis extents of every axes
		LineProp prop = getProp();
		ArrayList<AxesProp> apList = prop.getAxesProps();
		double[] s = new double[apList.size()];
		double[] e = new double[apList.size()];
		for (int i = 0; i < apList.size(); i++) {
			s[i] = Double.NaN;
			e[i] = Double.NaN;
		}
		int fieldCount = fieldProps.size();
		for (int field = 0; field < fieldCount; field++) {
			LineFieldProp fp = (LineFieldProp) fieldProps.get(field);
			int fieldIndex = fp.getFieldIndex();
			if (!AbstractDataProvider.isValidFieldIndex(fieldIndex))
				continue;

			int apIndex = getAxesPropIndex(fp);
			if (apIndex < 0 || apIndex >= apList.size())
				continue;

			AutoRange r;

			// Axes with a manual Y range keep s and e as NaN, so the apply loop leaves them
			// untouched.
			if(((AutoRange)apList.get(apIndex).getYAxis().getRange()).getAuto() == false)
				continue;


			// Axis number 1 or 2 selects index 0 or 1 of min and max.
			Integer a= Integer.valueOf(fp.getAxes()) - 1;//convert axises 1 or 2 to 0 or 1
			r = (AutoRange)apList.get(apIndex).getYAxis().getRange();

			// Combine range retrieved from the YAxis with the
			// range retrieved from the data (minMaxInfos).
			if (!Double.isInfinite(r.getLowerBound())) {
				min[a] = Math.min(min[a], r.getLowerBound());
			}
			if (!Double.isInfinite(r.getUpperBound())) {
				max[a] = Math.max(max[a], r.getUpperBound());
			}

			if (min[a] != Double.MAX_VALUE
					&& max[a] != -Double.MAX_VALUE){
				s[apIndex] = min[a] ;
				e[apIndex] = max[a] ;

			}



			AutoRange r1 = (AutoRange)apList.get(apIndex).getYAxis().getRange();

			boolean uses_fixmidpoint = r1.getUseMidpointValue();

			double midpointvalue = r1.getMidpointValue();


			// With mid point 0 and extent 2..10, s becomes -10. With -4..10, the nearer side is
			// pushed out, also giving -10..10. When the extent collapses onto the mid point, it is
			// widened by 1 on each side.
			if (uses_fixmidpoint)
				{
					/*
					 * Mid point handling: the extent is first widened so that it
					 * includes the mid point, then made symmetric around it.
					 */


					if (midpointvalue > e[apIndex])
					{
					e[apIndex] = 2*midpointvalue-s[apIndex];

					}

					 else if (midpointvalue < s[apIndex])
					{

						s[apIndex] = 2*midpointvalue-e[apIndex];

					}
					 // the extent (s, e) includes the mid point here

					 else if ((e[apIndex] - midpointvalue) > (midpointvalue - s[apIndex] ))
					{
					s[apIndex] = 2*midpointvalue-e[apIndex]; //update s[apIndex] to let mid point at center
					}
					else if ((e[apIndex] - midpointvalue) < (midpointvalue - s[apIndex] ))
					{
					e[apIndex] = 2*midpointvalue-s[apIndex]; //update e[apIndex] to let mid point at center
					}
					else
					{

					assert(s[apIndex] == e[apIndex]);

					if (midpointvalue > e[apIndex])
					{
					e[apIndex] = 2*midpointvalue-s[apIndex];

					}

					 else if (midpointvalue < s[apIndex])
					{

						s[apIndex] = 2*midpointvalue-e[apIndex];

					}
				 else
					 {
					 s[apIndex] = s[apIndex] - 1;
				    e[apIndex] = e[apIndex] + 1;
					 }
					}
			}
			else if (s[apIndex] == e[apIndex]) {
				e[apIndex] += 1;
			}
		}

		for (int i = 0; i < apList.size(); i++) {
			if (Double.isNaN(s[i]) || (Double.isNaN(e[i])))
				continue;

			// Add padding to range and
			// apply to range

            double x = (e[i] - s[i]) * 0.05;

			AutoRange r = (AutoRange) apList.get(i).getYAxis().getRange();

			boolean align = alignCurExtent;
			if (!align) {
				// Alignment is forced when the current extent already covers the whole start-end
				// span.
				boolean same = r.getExtent() >= (r.getEnd()-r.getStart());
				if(same)
					align = true;
			}

			r.setExtrema(s[i] - (Double.isInfinite(r.getLowerBound()) ? x : 0),
					e[i] + (Double.isInfinite(r.getUpperBound()) ? x : 0),
					align);


		}

		// Remember previous maxima and minima.
		// If the same maxima and minima are found in the next round,
		// then autorange is considered valid, and won't change
		// anymore until the data provider or the data itself changes.

		boolean needRefresh = false;

		if (min[0] != Double.MAX_VALUE
				&& max[0] != -Double.MAX_VALUE
						){
			// A refresh is requested only when the stored extrema changed. Once they repeat, the
			// recompute stops.
			autoRangeValid = true;
			if (min[0] != prevMin[0] || max[0] != prevMax[0]){
				prevMin[0] = min[0];
				prevMax[0] = max[0];
				needRefresh = true;
			}
		}

		if (min[1] != Double.MAX_VALUE
				&& max[1] != -Double.MAX_VALUE
						){
			autoRangeValid = true;
			if (min[1] != prevMin[1] || max[1] != prevMax[1]){
				prevMin[1] = min[1];
				prevMax[1] = max[1];
				needRefresh = true;
			}
		}

		if (needRefresh)
			refresh(-1);

	}

	private double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE };
	private double[] min = { Double.MAX_VALUE, Double.MAX_VALUE };

	private double[] prevMin = { Double.NaN, Double.NaN };
	private double[] prevMax = { Double.NaN, Double.NaN };

	@Override
	public void fillActionBarsToolBar(IToolBarManager manager) {
		super.fillActionBarsToolBar(manager);
		if (properties == null)
			return;
		if (properties.getShowProperties()) {
			Action displayProperty = new Action("Display Properties") {
				@Override
				public void run() {
					LinePropView v = new LinePropView(Display.getDefault()
							.getActiveShell(), getPane());
					v.open();
				}
			};
			displayProperty.setImageDescriptor(DvtUIPlugin
					.getImageDescriptor("/icons/properties.gif"));
			displayProperty.setToolTipText("Display Properties");
			manager.add(displayProperty);
		}

	}

}
