/* Stand-in for the maker's data model (can't be had): the caller that opens the views. Started with the
 * workbench; given data files (*.csv) it registers them as data sources and creates a view model with one view of
 * each pane type, connected to the first source; given a saved model (<name>.vmd) as well, it loads that model
 * instead and opens its views. At workbench shutdown the model is saved as <name>.vmd/.vml in the workspace folder. */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.BarProp;
import com.ti.dvt.ui.views.core.ChannelProp;
import com.ti.dvt.ui.views.core.DVTGraphProperty;
import com.ti.dvt.ui.views.core.LineBaseProp;
import com.ti.dvt.ui.views.core.LineFieldProp;
import com.ti.dvt.ui.views.core.StateFieldProp;
import com.ti.dvt.ui.views.core.StateProp;
import com.ti.dvt.ui.views.core.ViewConnectionMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class DataModelStartup implements IStartup {
    /** The pane types of com.ti.dvt.ui and the titles of their views. */
    static final String[][] VIEWS = { { "table", "Records" }, { "line", "Values" }, { "bar", "Bars" },
            { "area", "Areas" }, { "state", "States" }, { "discrete", "Discrete States" }, { "dvtgraph", "Channels" } };
    private static final CsvDataModel dataModel = new CsvDataModel();
    private static volatile IViewModel model;

    public static CsvDataModel getDataModel() {
        return dataModel;
    }

    /** The view model that the start opened, null before it is ready. */
    public static IViewModel getModel() {
        return model;
    }

    public void earlyStartup() {
        final ArrayList<File> dataFiles = new ArrayList<File>();
        File modelFile = null;
        for (String arg : Platform.getApplicationArgs()) {
            if (arg.endsWith(".csv"))
                dataFiles.add(new File(arg).getAbsoluteFile());
            else if (arg.endsWith(".vmd"))
                modelFile = new File(arg).getAbsoluteFile();
        }
        if (dataFiles.isEmpty())
            return;
        for (File file : dataFiles) {
            try {
                dataModel.addSource(CsvData.read(file));
            } catch (IOException e) {
                System.err.println("Can't read data file " + file + ": " + e.getMessage());
            }
        }
        final File saved = modelFile;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                model = saved != null ? load(saved) : create(dataModel.getSourceNames()[0]);
                workbench.addWorkbenchListener(new IWorkbenchListener() {
                    public boolean preShutdown(IWorkbench wb, boolean forced) {
                        save(model, Platform.getInstanceLocation().getURL().getPath());
                        return true;
                    }

                    public void postShutdown(IWorkbench wb) {
                    }
                });
            }
        });
    }

    /** A model with one view of each pane type, fed from the source. */
    public static IViewModel create(String source) {
        IViewModel m = ViewManager.getDefault().createModel();
        m.setName(source);
        m.setUp(dataModel);
        for (String[] view : VIEWS) {
            String id = ViewManager.getDefault().createView(m, "com.ti.dvt.ui.views." + view[0], view[1], null);
            m.getConnectionMgr().connect(source, id);
            configure(((ViewConnectionMgr) m.getConnectionMgr()).getViewPane(id), view[0],
                    (CsvData) dataModel.findInstanceByName(source));
        }
        return m;
    }

    /**
     * Sets the fields a pane type draws, which have no default, from the data's own format: X is the first numeric
     * field, the other numeric fields are the values drawn (an area and a bar take the first), the last text field
     * gives the states and the first text field the channels and bar labels.
     */
    static void configure(IPane pane, String type, CsvData data) {
        String x = "";
        ArrayList<String> values = new ArrayList<String>(), texts = new ArrayList<String>();
        for (int i = 0; i < data.fieldNames.length; i++) {
            if (Number.class.isAssignableFrom(data.types[i])) {
                if (x.isEmpty())
                    x = data.fieldNames[i];
                else
                    values.add(data.fieldNames[i]);
            } else if (data.types[i] == String.class)
                texts.add(data.fieldNames[i]);
        }
        String state = texts.isEmpty() ? "" : texts.get(texts.size() - 1), channel = texts.isEmpty() ? "" : texts.get(0);
        Object prop = pane.getProperties();
        if (prop instanceof LineBaseProp) {
            LineBaseProp p = (LineBaseProp) prop;
            p.setXFieldName(x);
            ArrayList<ChannelProp> channels = new ArrayList<ChannelProp>();
            for (String field : type.equals("line") ? values
                    : type.equals("area") ? values.subList(0, Math.min(1, values.size()))
                    : texts.subList(Math.max(0, texts.size() - 1), texts.size())) {
                ChannelProp c = p instanceof StateProp ? new StateFieldProp() : new LineFieldProp();
                c.setFieldName(field);
                channels.add(c);
            }
            p.setChannelProps(channels);
            if (p instanceof StateProp)
                ((StateProp) p).setStateDetect(true);
        } else if (prop instanceof BarProp && !values.isEmpty()) {
            BarProp p = (BarProp) prop;
            p.setBarFieldName(channel);
            // A bar is added as the Properties view adds one, so it gets the pane's providers and listeners.
            for (IPropertyDescriptor d : p.getPropertyDescriptors())
                if ("Number of bars".equals(d.getDisplayName()))
                    p.setPropertyValue(d.getId(), "1");
            p.getValueProps().get(0).setFieldName(values.get(0));
        } else if (prop instanceof DVTGraphProperty) {
            DVTGraphProperty p = (DVTGraphProperty) prop;
            p.setXFieldName(x);
            p.setChannelDiscovery(true);
            p.setChannelColumnDetectName(channel);
            p.setYFieldName(state);
        }
    }

    static IViewModel load(File file) {
        String name = file.getName().substring(0, file.getName().length() - ".vmd".length());
        ArrayList<Exception> errors = new ArrayList<Exception>();
        IViewModel m = ViewManager.getDefault().load(file.getParent(), name, null, false, false, errors);
        if (m != null) {
            m.setUp(dataModel);
            for (String id : m.getViewIDs())
                ((com.ti.dvt.ui.views.core.ViewManager) ViewManager.getDefault()).openView(m, id, null);
        }
        for (Exception e : errors)
            System.err.println("Loading " + file + ": " + e);
        return m;
    }

    static boolean save(IViewModel m, String folder) {
        return m != null && ViewManager.getDefault().save(m, folder, m.getName(), false);
    }
}
