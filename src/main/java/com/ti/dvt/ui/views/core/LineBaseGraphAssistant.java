package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.graphics.RGB;

public class LineBaseGraphAssistant extends GraphAssistant {

    public LineBaseGraphAssistant(IPane pane) {
        super(pane);
    }

    /**
     * Called when new format message is received
     * 
     * @param fmt the new format
     */
    public void onNewFormat(IDataProvider.IFormat fmt) {
    }

    /**
     * Called when new format message is received
     * 
     * @param prop properties to be used
     * @param fmt the new format
     */
    void doNewFormat(LineBaseProp prop, IDataProvider.IFormat fmt) {
    }

    /**
     * Returns true if the detection name is set for x-axis
     * 
     * @param prop properties to be used
     * @return true if the detection name is set for x-axis
     */
    boolean detectXFieldName(LineBaseProp prop) {
        // Null and an empty string both count as "not set".
        String s = prop.getXFieldDetectName();
        if (s != null && s.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the fldName parameter is for x-axis
     * 
     * @param prop properties to be used
     * @param fldName name of the field
     * @return true if the fldName parameter is for x-axis
     */
    boolean isXFieldName(LineBaseProp prop, String fldName) {
        String s = prop.getXFieldDetectName();
        return match(fldName, s);
    }

    /**
     * Search for an On field for the given Off field name
     * 
     * @param offField name of the Off field
     * @return the ON field equivalent
     */
    String isIndicatorOnFieldName(String offField) {
        // on/off detection is disabled; the data semantics of "on" and "off"
        // are not settled
        final boolean temp = true;
        // The guard always returns null, so callers always see "no On field" for any input,
        // including null.
        if (temp) {
            return null;
        }

        String lookUp = null;
        // The lookup keeps the first four characters of "_evton" and drops the last two, so
        // "a_evton_b" becomes "a_ev_b". This code never runs while the guard above returns null.
        int atOn = offField.indexOf("_evton");
        if (atOn >= 0) {
            lookUp = offField.substring(0, atOn + 4);
            lookUp += offField.substring(atOn + 6);
        }
        return lookUp;
    }

    /**
     * Returns true if the detection name is set for channel field
     * 
     * @param prop properties to be used
     * @return true if the detection name is set for channel field
     */
    boolean detectChannelFieldName(LineBaseProp prop) {
        String s = prop.getChannelFieldDetectName();
        if (s != null && s.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the detection name for channel is set
     * 
     * @param prop properties to be used
     * @return true if the detection name for channel is set
     */
    boolean detectAutoDiscoverKeyName(LineBaseProp prop) {
        String s = prop.getChannelColumnDetectName();
        if (s != null && s.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the detection name for data is set explicitly
     * 
     * @param prop properties to be used
     * @return true if the detection name for data is set explicitly
     */
    boolean detectAutoDiscoverDataName(LineBaseProp prop) {
        String s = prop.getYFieldName();
        if (s != null && s.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the fldName parameter is used to detect channel
     * 
     * @param prop properties to be used
     * 
     * @param fldName name of the field
     * @return true if the fldName parameter is used to detect channel
     */
    boolean isChannelFieldName(LineBaseProp prop, String fldName) {
        String s = prop.getChannelFieldDetectName();
        return match(fldName, s);
    }

    /**
     * Distribute colors to channels
     * 
     * @param prop properties to be used
     * @param existItems existing items
     * @param newItems items to add
     */
    void assignChannelColor(LineBaseProp prop, ArrayList<ChannelProp> existItems, ArrayList<ChannelProp> newItems) {
        // Collects the colors already taken by existing channels; on an empty list every color is
        // available.
        ArrayList<RGB> used = new ArrayList<RGB>();
        for (int i = 0; i < existItems.size(); i++) {
            used.add(existItems.get(i).getForegroundRGB());
        }
        // Asks for exactly one color per new item and indexes the result by n, so it assumes the
        // list holds at least newItems.size() entries. Existing colors are passed as used so new
        // channels avoid them.
        ArrayList<RGB> bestColors = Utils.FindNBestColors(prop.getForegroundRGB(), prop.getBackgroundRGB(),
                newItems.size(), used);
        for (int n = 0; n < newItems.size(); n++) {
            newItems.get(n).setForegroundRGB(bestColors.get(n));
        }
    }

    /**
     * Returns the marker texts.
     * 
     * One line "name: value" per marker, followed by the distances between
     * neighbouring markers, sorted by position.
     */
    public ArrayList<String> getMarkerText() {
        // Returns null rather than an empty list when there is no marker service, no "measureMark"
        // contributor, no markers, or no axes properties. Callers must handle null.
        IMarkerService service = pane.getMarkerService();
        if (service == null) {
            return null;
        }
        MarkerService markerSvr = null;
        if (service instanceof MarkerService) {
            markerSvr = (MarkerService) service;
        }
        // Only the "measureMark" contributor is read; markers from other contributors never appear
        // in the text.
        IMarkerContributor contributor = service.getMarkerContributor("measureMark");
        if (contributor == null) {
            return null;
        }
        int count = contributor.getMarkerCount();
        if (count < 1) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Marker> xMarkers = new ArrayList<Marker>();
        ArrayList<Marker> yMarkers = new ArrayList<Marker>();
        IDataProvider dataProvider = pane.getDataProvider();
        ArrayList<AxesProp> apList = null;
        Object p = pane.getProperties();
        if (p instanceof LineBaseProp) {
            LineBaseProp prop = (LineBaseProp) p;
            apList = prop.getAxesProps();
        }

        // apList is set only when the pane's properties are a LineBaseProp. Every later cast of p
        // to LineBaseProp relies on this early return.
        if (apList == null) {
            return null;
        }

        UnitConversion xunit = null;
        // The x unit conversion comes from the first horizontal axis figure only, and applies only
        // when the pane is a GraphPane.
        if (pane instanceof GraphPane) {
            xunit = ((GraphPane) pane).horzAxisFigure.get(0).unitConversion;
        }

        for (int i = 0; i < count; i++) {
            Marker m = contributor.getMarker(i);
            String name = m.getName();

            // The display formats always come from the first axes entry, even if a channel uses
            // another axis.
            String xDisplayFmt = apList.get(0).getXAxis().getDisplayFormat();
            String yDisplayFmt = apList.get(0).getYAxis().getDisplayFormat();

            // a marker without y position is a marker on x
            if (Double.isNaN(m.getYPosition())) {
                // marker on x
                double xPos = m.getXPosition();

                if (xunit != null) {
                    try {
                        xPos = xunit.convert(xPos);
                    } catch (UnitConversion.ConversionException ex) {
                        ((Pane) pane).uiStatusText = ex.getMessage();
                        ((Pane) pane).uiIconName = "warning";
                        ((Pane) pane).uiStatusVisible = true;
                        ((Pane) pane).refreshStatusBarAsync();
                        // On a failed conversion the status bar shows a warning and the value
                        // carried by the exception is used, so a line is still produced for the
                        // marker.
                        xPos = ex.value;
                    }
                }
                String s;
                try {
                    s = dataProvider.format(xPos, Double.NaN, xDisplayFmt, ((LineBaseProp) p).getXUnit(), pane
                            .getDataProvider().getFormat(pane.getInput()), ((LineBaseProp) p).getXFieldIndex());
                } catch (UnitConversion.ConversionException ex) {
                    ((Pane) pane).uiStatusText = ex.getMessage();
                    ((Pane) pane).uiIconName = "warning";
                    ((Pane) pane).uiStatusVisible = true;
                    ((Pane) pane).refreshStatusBarAsync();
                    s = ex.getStringValue();
                }
                result.add(name + ": " + s);
                xMarkers.add(m);
            } else {
                // Y markers are listed only when the service is a MarkerService with a vertical
                // range set. Otherwise they are left out of both the text and the distance list.
                if (markerSvr != null && markerSvr.getVerticalRange() != null) {
                    // marker on y
                    double yPos = m.getYPosition();
                    String s;
                    try {
                        s = dataProvider.format(yPos, Double.NaN, yDisplayFmt, ((LineBaseProp) p).getYUnit(),
                                pane.getDataProvider().getFormat(pane.getInput()), ((LineBaseProp) p).getYFieldIndex());
                    } catch (UnitConversion.ConversionException ex) {
                        ((Pane) pane).uiStatusText = ex.getMessage();
                        ((Pane) pane).uiIconName = "warning";
                        ((Pane) pane).uiStatusVisible = true;
                        ((Pane) pane).refreshStatusBarAsync();
                        s = ex.getStringValue();
                    }

                    result.add(name + ": " + s);
                    yMarkers.add(m);
                }
            }
        }

        // sort x markers
        Marker[] xArray = xMarkers.toArray(new Marker[xMarkers.size()]);
        // The markers are sorted by their raw x position, so the distances are between neighbours.
        // For markers at 5, 1 and 3 the order is 1, 3, 5, giving the deltas 2 and 2, not 4.
        Arrays.sort(xArray, new Comparator<Marker>() {
            public int compare(Marker o1, Marker o2) {
                double x1 = o1.getXPosition();
                double x2 = o2.getXPosition();

                return Double.compare(x1, x2);
            }
        });
        // append distance
        String displayFmt = apList.get(0).getXAxis().getDisplayFormat();
        // Starting at 1 pairs each marker with the one before it. With zero or one marker, no
        // distance lines are added.
        for (int i = 1; i < xArray.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(xArray[i].getName()).append("-").append(xArray[i - 1].getName()).append(" = ");
            double xi = xArray[i].getXPosition();
            double xi_1 = xArray[i - 1].getXPosition();
            // The distance is an absolute difference in raw units. When a unit conversion exists,
            // it is converted before formatting, the same way as the marker positions.
            double delta = Math.abs(xi - xi_1);
            if (xunit != null) {
                try {
                    delta = xunit.convert(delta);
                } catch (UnitConversion.ConversionException ex) {
                    ((Pane) pane).uiStatusText = ex.getMessage();
                    ((Pane) pane).uiIconName = "warning";
                    ((Pane) pane).uiStatusVisible = true;
                    ((Pane) pane).refreshStatusBarAsync();
                    delta = ex.value;
                }
                String s;
                try {
                    s = dataProvider.format(delta, Double.NaN, displayFmt, ((LineBaseProp) p).getXUnit(), pane
                            .getDataProvider().getFormat(pane.getInput()), ((LineBaseProp) p).getXFieldIndex());
                } catch (UnitConversion.ConversionException ex) {
                    ((Pane) pane).uiStatusText = ex.getMessage();
                    ((Pane) pane).uiIconName = "warning";
                    ((Pane) pane).uiStatusVisible = true;
                    ((Pane) pane).refreshStatusBarAsync();
                    s = ex.getStringValue();
                }
                sb.append(s);
            } else {
                String s;
                try {
                    s = dataProvider.format(delta, Double.NaN, displayFmt, ((LineBaseProp) p).getXUnit(), pane
                            .getDataProvider().getFormat(pane.getInput()), ((LineBaseProp) p).getXFieldIndex());
                } catch (UnitConversion.ConversionException ex) {
                    ((Pane) pane).uiStatusText = ex.getMessage();
                    ((Pane) pane).uiIconName = "warning";
                    ((Pane) pane).uiStatusVisible = true;
                    ((Pane) pane).refreshStatusBarAsync();
                    s = ex.getStringValue();
                }
                sb.append(s);
            }
            result.add(sb.toString());
        }

        // sort y markers
        Marker[] yArray = yMarkers.toArray(new Marker[yMarkers.size()]);
        Arrays.sort(yArray, new Comparator<Marker>() {
            public int compare(Marker o1, Marker o2) {
                // A snapped y value, when set, takes priority over the marker's own y position.
                // This applies both when sorting and when computing the distance.
                double y1 = Double.isNaN(o1.getSnapY()) ? o1.getYPosition() : o1.getSnapY();
                double y2 = Double.isNaN(o2.getSnapY()) ? o2.getYPosition() : o2.getSnapY();
                return Double.compare(y1, y2);
            }
        });
        // append distance
        displayFmt = apList.get(0).getYAxis().getDisplayFormat();
        for (int i = 1; i < yArray.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(yArray[i].getName()).append("-").append(yArray[i - 1].getName()).append(" = ");
            double yi = Double.isNaN(yArray[i].getSnapY()) ? yArray[i].getYPosition() : yArray[i].getSnapY();
            double yi_1 = Double.isNaN(yArray[i - 1].getSnapY()) ? yArray[i - 1].getYPosition() : yArray[i - 1]
                    .getSnapY();
            String s;
            try {
                // Y distances are formatted without any unit conversion, unlike the x distances.
                s = dataProvider.format(Math.abs(yi - yi_1), Double.NaN, displayFmt, ((LineBaseProp) p).getYUnit(),
                        pane.getDataProvider().getFormat(pane.getInput()), ((LineBaseProp) p).getYFieldIndex());
            } catch (UnitConversion.ConversionException ex) {
                ((Pane) pane).uiStatusText = ex.getMessage();
                ((Pane) pane).uiIconName = "warning";
                ((Pane) pane).uiStatusVisible = true;
                ((Pane) pane).refreshStatusBarAsync();
                s = ex.getStringValue();
            }

            sb.append(s);
            result.add(sb.toString());
        }

        return result;
    }

    /**
     * Does nothing in this assistant.
     * 
     * @param dataProvider data provider to be used
     * @param record the record
     */
    public void autoDiscoverOldChannels(AbstractDataProvider dataProvider, IDataDecorator record) {
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void autoDiscoverChannels(Object record) {
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void refreshAutoDiscovered() {
        // get the discovered channels
        Vector<String> v = pane.getDataProvider().getAutodiscoveredChannels(
                (IDataDecorator) pane.getInput());
        // An empty discovery list ends the method before anything is read or cleared.
        String[] discovered = v.toArray(new String[v.size()]);
        if (discovered.length == 0) {
            return;
        }

        // get the pane property
        Object prop = pane.getProperties();
        if (!(prop instanceof LineBaseProp)) {
            return;
        }
        LineBaseProp properties = (LineBaseProp) prop;
        // create the new array list of channel props
        ArrayList<ChannelProp> newProps = new ArrayList<ChannelProp>();
        // create the map of old channel props
        HashMap<String, ChannelProp> oldChannelMap = new HashMap<String, ChannelProp>();
        // Existing channels are keyed by field name. If two channels share a name, the later one
        // wins in the map, but both stay in channelProps.
        ArrayList<ChannelProp> channelProps = properties.getChannelProps();
        for (int i = 0; i < channelProps.size(); i++) {
            ChannelProp cp = channelProps.get(i);
            oldChannelMap.put(cp.getFieldName(), cp);
        }
        ArrayList<ChannelProp> toAddChannelProps = new ArrayList<ChannelProp>();
        ArrayList<ChannelProp> toKeepChannelProps = new ArrayList<ChannelProp>();
        for (String keyValue : discovered) {
            ChannelProp cp = oldChannelMap.get(keyValue);
            if (cp == null) {
                cp = properties.createChannelProp();
                cp.setFieldName(keyValue);
                // New channels read the y field index from the pane's properties. A StateProp also
                // copies its label field index.
                cp.setFieldIndex(properties.getYFieldIndex());
                if (properties instanceof StateProp) {
                    cp.setLabelFieldIndex(((StateProp) properties).getLabelFieldIndex());
                }

                cp.autoDiscovered = true;
                toAddChannelProps.add(cp);
            } else {
                toKeepChannelProps.add(cp);
            }
        }

        // The provider's discovered list is cleared once it is read, so the same names are not
        // processed again on the next refresh. This happens even when nothing new is added.
        pane.getDataProvider().getAutodiscoveredChannels((IDataDecorator) pane.getInput()).clear();

        // assign different colors to the new channel props
        assignChannelColor(properties, channelProps, toAddChannelProps);

        // add old channels first then the new ones
        for (int i = 0; i < channelProps.size(); i++) {
            newProps.add(channelProps.get(i));
        }

        // If nothing is new, the channel props and the properties view are left untouched.
        if (toAddChannelProps.size() == 0) {
            // no channel to be added
            return;
        }

        for (int i = 0; i < toAddChannelProps.size(); i++) {
            newProps.add(toAddChannelProps.get(i));
        }

        // The list is replaced with a new one, with the existing channels first in their original
        // order and the new channels after them.
        properties.setChannelProps(newProps);
        // update the properties view since the channel props changed
        pane.getViewPart().updatePropertiesView();
    }
}
